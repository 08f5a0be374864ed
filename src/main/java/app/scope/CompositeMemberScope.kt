/*
 * Every method loops over inner, casts each element to CompositeMemberScope and calls the same
 * method on it, so calls recurse down nested composites and end at ones whose inner is empty. The
 * add methods append into the caller's list, while the get methods build a fresh list per level
 * and concatenate the delegates' results in iteration order, keeping duplicates. Any element that
 * is not a CompositeMemberScope makes the cast throw ClassCastException; an empty inner leaves
 * result unchanged or returns an empty list.
 */
package app.scope

import app.context.ScopeContext
import app.descriptor.ClassDescriptor
import app.name.Name
import app.property.PropertyDescriptor
import app.result.ResultCollector
import kotlin.collections.I_2

// Forwards every call to each inner scope and merges what they return.
class CompositeMemberScope(@JvmField val inner: I_2) : MemberScopeSource {
    /**
     * All delegates write into the same result list, so entries from earlier delegates come first.
     */
    fun addFunctions(
        context: ScopeContext,
        thisDescriptor: ClassDescriptor,
        result: ArrayList<Any>
    ) {
        for (delegate in inner) {
            (delegate as CompositeMemberScope).addFunctions(context, thisDescriptor, result)
        }
    }

    fun addFunctionsNamed(
        context: ScopeContext,
        thisDescriptor: ClassDescriptor,
        name: Name,
        result: ArrayList<Any>
    ) {
        for (delegate in inner) {
            (delegate as CompositeMemberScope).addFunctionsNamed(
                context,
                thisDescriptor,
                name,
                result
            )
        }
    }

    fun addClassifiersNamed(
        context: ScopeContext,
        thisDescriptor: ClassDescriptor,
        name: Name,
        result: ResultCollector
    ) {
        for (delegate in inner) {
            (delegate as CompositeMemberScope).addClassifiersNamed(
                context,
                thisDescriptor,
                name,
                result
            )
        }
    }

    /**
     * Unlike the other lookups, this one passes a PropertyDescriptor rather than a ClassDescriptor
     * down to each delegate.
     */
    fun addPropertiesNamed(
        context: ScopeContext,
        thisDescriptor: PropertyDescriptor,
        name: Name,
        result: ArrayList<Any>
    ) {
        for (delegate in inner) {
            (delegate as CompositeMemberScope).addPropertiesNamed(
                context,
                thisDescriptor,
                name,
                result
            )
        }
    }

    /**
     * Each nesting level copies its delegates' lists into a new one, so deep trees copy entries
     * once per level.
     */
    fun getContributedFunctions(
        context: ScopeContext,
        thisDescriptor: ClassDescriptor
    ): ArrayList<Any> {
        val result = ArrayList<Any>()
        for (delegate in inner) {
            result.addAll((delegate as CompositeMemberScope).getContributedFunctions(context, thisDescriptor))
        }
        return result
    }

    fun getContributedClassifiers(
        context: ScopeContext,
        thisDescriptor: ClassDescriptor
    ): ArrayList<Any> {
        val result = ArrayList<Any>()
        for (delegate in inner) {
            result.addAll((delegate as CompositeMemberScope).getContributedClassifiers(context, thisDescriptor))
        }
        return result
    }

    fun getContributedProperties(
        context: ScopeContext,
        thisDescriptor: PropertyDescriptor
    ): ArrayList<Any> {
        val result = ArrayList<Any>()
        for (delegate in inner) {
            result.addAll((delegate as CompositeMemberScope).getContributedProperties(context, thisDescriptor))
        }
        return result
    }
}
