/*
 * Another name for AppLogHolder.Tree, so AppLogger calls reach the same "KShop" log.
 */
package logging

typealias AppLogger = AppLogHolder.Tree
