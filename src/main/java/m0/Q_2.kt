package m0

/** A track group with its type [c]. */
class Q_2(@JvmField val c: Any?)
