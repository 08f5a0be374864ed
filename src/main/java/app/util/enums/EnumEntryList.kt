/*
 * Read-only List view over an enum entries array. It answers contains and indexOf in constant time
 * by checking that the element's ordinal slot holds the same instance, which relies on the array
 * being in ordinal order. A constant of a different enum class fails the identity check and counts
 * as absent.
 */
package app.util.enums

import java.io.Serializable

internal class EnumEntryList(private val entries: Array<out Enum<*>>) : AbstractList<Enum<*>>(), Serializable {
    override val size: Int get() = entries.size
    override fun get(index: Int): Enum<*> {
        if (index < 0 || index >= entries.size) {
            throw IndexOutOfBoundsException("index: $index, size: ${entries.size}")
        }
        return entries[index]
    }

    override fun contains(element: Enum<*>): Boolean {
        val ordinal = element.ordinal
        return entries.getOrNull(ordinal) === element
    }

    override fun indexOf(element: Enum<*>): Int {
        val ordinal = element.ordinal
        return if (entries.getOrNull(ordinal) === element) ordinal else -1
    }

    override fun lastIndexOf(element: Enum<*>): Int {
        return indexOf(element)
    }
}
