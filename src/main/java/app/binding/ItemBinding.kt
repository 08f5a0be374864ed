package app.binding

import android.view.View

/** The binding of a license row: its name (title), link (subtitle) and divider. */
class ItemBinding(
    kind: Int,
    @JvmField val root: View,
    @JvmField val titleView: View,
    @JvmField val dividerView: View,
    @JvmField val subtitleView: View,
)
