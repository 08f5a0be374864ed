/*
 * Inflates the bar's layout into this LinearLayout and keeps its title view behind the title
 * property. Taps on the back and home views become BackAction and HomeAction values for the action
 * callback.
 */
package com.eltarix.kshop.ui.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.eltarix.kshop.R

/** The top bar of the line's pages: back, the title, home. Taps go to [action]. */
class TopBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    sealed interface Action {
        class BackAction : Action
        class HomeAction : Action
        class PopAction : Action
        class PushAction(val url: String, val title: String) : Action
        class PushWithHomeCheckAction(val url: String, val title: String) : Action
    }

    /**
     * The click listeners read this at tap time, so taps while it is null are dropped.
     */
    var action: ((Action) -> Unit)? = null

    private val titleView: TextView

    var title: String
        get() = titleView.text.toString()
        set(value) {
            titleView.text = value
        }

    init {
        // With attachToRoot true, the layout's views become children of this bar, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.top_bar, this, true)
        titleView = findViewById(R.id.topBarTitle)
        findViewById<TextView>(R.id.topBarBack).setOnClickListener { action?.invoke(Action.BackAction()) }
        findViewById<TextView>(R.id.topBarHome).setOnClickListener { action?.invoke(Action.HomeAction()) }
    }
}
