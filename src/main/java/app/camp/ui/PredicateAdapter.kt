/*
 * Wraps a CampItem function as a java.util.function Predicate. For every type value it casts the
 * argument to CampItem and returns proxy's result.
 */
package app.camp.ui

import app.ad.CampItem
import java.util.function.Predicate

class PredicateAdapter(
    val type: Int,
    val proxy: Function1<CampItem, Boolean>
) :
    Predicate<Any?> {
    override fun test(t: Any?): Boolean {
        return when (type) {
            1 -> proxy.invoke(t as CampItem)
            2 -> proxy.invoke(t as CampItem)
            0 -> proxy.invoke(t as CampItem)
            else -> proxy.invoke(t as CampItem)
        }
    }
}
