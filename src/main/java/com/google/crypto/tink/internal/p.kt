package com.google.crypto.tink.internal

/** The binding of a push row: d = root, e_2 = date, i_2 = message, v = divider, w = bottom space, C = title. */
class p {
    @JvmField var d: Any? = null
    @JvmField var e_2: Any? = null
    @JvmField var i_2: Any? = null
    @JvmField var v: Any? = null
    @JvmField var w: Any? = null
    @JvmField var C: Any? = null
}
