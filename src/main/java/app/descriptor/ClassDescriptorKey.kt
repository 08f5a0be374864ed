/*
 * Wraps a ClassDescriptor so that it can serve as a map or set key. Equality and hash come from
 * the descriptor alone, and any object that is not a ClassDescriptorKey compares unequal.
 */
package app.descriptor

import descriptors.ClassDescriptor
import types.KotlinType

class ClassDescriptorKey(val classDescriptor: ClassDescriptor) : TypeProvider {
    override val defaultType: KotlinType
        get() = classDescriptor.defaultType

    override fun equals(other: Any?): Boolean {
        return this.classDescriptor == (other as? ClassDescriptorKey)?.classDescriptor
    }

    override fun hashCode(): Int {
        return classDescriptor.hashCode()
    }

    override fun toString(): String {
        return "Class{${classDescriptor.defaultType}}"
    }
}
