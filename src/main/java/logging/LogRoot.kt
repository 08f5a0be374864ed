package logging

/**
 * The planted log trees.
 */
object LogRoot {
    val forest: Array<AppLogHolder.Tree>
        get() = e8.a_2.b
}
