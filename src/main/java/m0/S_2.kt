package m0

/** A track selection override: the group [a] and the chosen [indices]. */
class S_2(@JvmField val a: Q_2, @JvmField val indices: Any?)
