package com.eltarix.kshop.ui.home

import androidx.appcompat.app.AppCompatActivity
import io.reactivex.disposables.CompositeDisposable

/** The base of the earlier Kotlin line's screens. */
open class BaseActivity : AppCompatActivity() {
    /** The screen's subscriptions, disposed of with it. */
    val compositeDisposable = CompositeDisposable()

    override fun onDestroy() {
        compositeDisposable.dispose()
        super.onDestroy()
    }
}
