package m0

/** The library target handed to I_2.b. */
open class y_2
