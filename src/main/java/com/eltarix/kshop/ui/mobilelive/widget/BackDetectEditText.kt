/*
 * EditText that reports the back key through an optional listener and still passes the key on.
 * setOnBackPressListener wraps a Kotlin lambda in BackPressListenerAdapter, and onKeyPreIme
 * invokes it.
 */
package com.eltarix.kshop.ui.mobilelive.widget

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.EditText

class BackDetectEditText : EditText {
    private var backPressListener: OnBackPressListener? = null

    constructor(context: Context) : super(context)


    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)


    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)


    /**
     * Runs before the soft keyboard consumes the key, so back is seen while the keyboard is open;
     * the action isn't checked, so down and up events both fire the listener.
     */
    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressListener?.onBackPress()
        }
        return super.onKeyPreIme(keyCode, event)
    }

    fun setOnBackPressListener(listener: (Unit) -> Unit) {
        this.backPressListener = BackPressListenerAdapter(listener)
    }

    interface OnBackPressListener {
        fun onBackPress()
    }

    class BackPressListenerAdapter(private val listener: (Unit) -> Unit) : OnBackPressListener {
        override fun onBackPress() {
            listener(Unit)
        }
    }
}
