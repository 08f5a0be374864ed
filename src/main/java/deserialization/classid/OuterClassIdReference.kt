/*
 * Exposes ClassId.getOuterClassId as a one-argument function reference, reporting its owner, name
 * and JVM signature for Kotlin reflection.
 */
package deserialization.classid

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import name.ClassId

object OuterClassIdReference : FunctionReference(1), (Any?) -> Any? {
    /**
     * Non-ClassId input throws ClassCastException.
     */
    override fun invoke(input: Any?): Any? = ((input as ClassId).getOuterClassId())

    override fun getOwner(): KDeclarationContainer =
        Reflection.getOrCreateKotlinClass((ClassId::class.java))

    override fun getName(): String = "getOuterClassId"

    override fun getSignature(): String = "getOuterClassId()Lorg/jetbrains/kotlin/name/ClassId;"
}
