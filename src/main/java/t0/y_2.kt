package t0

/** A player whose track-selection parameters can be read ([o1]) and set ([A1]). */
interface y_2 {
    fun o1(): Any?
    fun A1(parameters: Any?)
}
