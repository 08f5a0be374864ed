package C2

/** A player that answers whether it has a command. */
interface j_2 {
    fun H0(command: Int): Boolean
}
