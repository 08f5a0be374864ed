package com.google.android.gms.internal.measurement

/** The binding of WebViewActivity's layout: e_2 = root, i_2 = its web view. */
class J1_2(@JvmField val e_2: Any, @JvmField val i_2: Any, kind: Int, flag: Boolean)
