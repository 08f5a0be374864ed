package t0

/** A library holder of one value [a]. */
class S_2(@JvmField val a: Any?)
