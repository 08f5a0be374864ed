package t1

/** A track row of the player's track menu: its group info [a], track indices [b] and label [c]. */
class m_2(@JvmField val a: Info, @JvmField val b: Any?, @JvmField val c: String?) {
    class Info(@JvmField val b: Format)
    class Format(@JvmField val c: Any?)
}
