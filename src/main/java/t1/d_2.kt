package t1

import android.app.Dialog

/** The player's track menu as the library's track-selection branch of ParamClickListener reads it. */
class d_2(@JvmField val f: Int, @JvmField val g: Settings, @JvmField val e: Menu) {
    class Settings(@JvmField val C: Labels)
    class Labels(@JvmField val e: Array<String?>)
    class Menu(@JvmField val H: Dialog)
}
