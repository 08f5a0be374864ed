/*
 * Wraps one of three lookups as a function object chosen by an integer kind, all reading the
 * owning TypeDeserializer's context: index lookups go through its NameResolver, outer-type lookups
 * through its TypeTable.
 */
package deserialization.classid

import com.bumptech.glide.c_2
import descriptors.TypeAliasDescriptor
import lookup.findClassifier
import metadata.NameResolver
import metadata.TypeTable
import proto.TypeProto
import typeutil.outerType

// kind 0 resolves a classifier by name index, kind 1 a type alias, any other kind the outer type of a type proto
class ClassIdLookupFunction(private val owner: TypeDeserializer, private val kind: Int) : (Any?) -> Any? {
    /**
     * Kinds 0 and 1 expect a Number index; the else branch expects a TypeProto, and other inputs
     * throw ClassCastException.
     */
    override fun invoke(input: Any?): Any? = when (kind) {
        0 -> {
            val context = owner.context
            val classId = c_2.l(context.b as NameResolver, ((input as Number).toInt()))
            // Local class ids are deserialized through the components, not looked up in the
            // module.
            if (classId.isLocal) (context.a as DeserializationComponents).deserializeClass(classId) else (context.a as DeserializationComponents).module.findClassifier(classId)
        }
        1 -> {
            val context = owner.context
            val classId = c_2.l(context.b as NameResolver, ((input as Number).toInt()))
            // Yields null for a local id, and for any found classifier that is not a
            // TypeAliasDescriptor.
            if (classId.isLocal) null else (context.a as DeserializationComponents).module.findClassifier(classId) as? TypeAliasDescriptor
        }
        else -> outerType((input as TypeProto), owner.context.d as TypeTable)
    }
}
