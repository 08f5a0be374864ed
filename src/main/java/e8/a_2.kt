package e8

import logging.AppLogHolder

/**
 * The planted log trees that PlatformBridge's log functions go through; none is planted.
 */
object a_2 {
    @JvmField
    val b: Array<AppLogHolder.Tree> = emptyArray()
}
