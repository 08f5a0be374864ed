package logging

/**
 * The planted log trees.
 */
object LogRoot {
    val forest: Array<Any>
        get() = e8.a_2.b
}
