/*
 * Lets the tasks package name runnables.ImageShowRunnable; both names refer to one type.
 */
package tasks

typealias ImageShowRunnable = runnables.ImageShowRunnable
