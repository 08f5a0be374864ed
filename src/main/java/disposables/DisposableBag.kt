package disposables

typealias DisposableBag = io.reactivex.rxjava3.disposables.CompositeDisposable
