/*
 * Picks a converter from the declared type and its annotations: Strings get none (null), and enums
 * get IndexedLambda(29). Every other type gets a ValueHandler whose kind tells ValueHandler.C how
 * to turn the value into a string.
 */
package app.network

import a8.U_2
import a8.i
import a8.j_2
import annotations.EpochSeconds
import annotations.SerializedMap
import lambdas.IndexedLambda
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.Date

class TypeConverterFactory : i() {

    override fun c(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: U_2
    ): j_2<*, *>? {
        if (type == String::class.java) {
            return null
        }

        if (type is Class<*> && type.isEnum) {
            return IndexedLambda(29)
        }

        // Dates marked with EpochSeconds are sent as seconds since the epoch.
        if (type == Date::class.java) {
            val filtered = annotations.filterIsInstance<EpochSeconds>()
            if (filtered.firstOrNull() != null) {
                return ValueHandler(0)
            }
        }

        // Only a Map with SerializedMap gets kind 1; an unannotated Map, like a Date without
        // EpochSeconds, falls through to kind 2 and is written with GsonHolder.toJson.
        if (type is ParameterizedType && type.rawType == Map::class.java) {
            val filtered = annotations.filterIsInstance<SerializedMap>()
            if (filtered.firstOrNull() != null) {
                return ValueHandler(1)
            }
        }

        return ValueHandler(2)
    }
}
