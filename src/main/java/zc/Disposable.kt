package zc

typealias Disposable = io.reactivex.disposables.Disposable
