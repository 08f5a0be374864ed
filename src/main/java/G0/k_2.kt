package G0

/** A builder of track-selection parameters, from the current ones. */
class k_2(@JvmField val from: Any?) {
    @JvmField
    val q = HashMap<Any, Any>()
    @JvmField
    val cleared = ArrayList<Any?>()
    @JvmField
    var enabledType: Any? = null

    fun a(trackType: Any?) {
        cleared += trackType
    }

    fun e(type: Any?) {
        enabledType = type
    }
}

/** The parameters a [k_2] builds. */
class l_2(@JvmField val builder: k_2)
