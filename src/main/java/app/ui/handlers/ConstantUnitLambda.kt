/*
 * Supplies four shared no-argument callbacks. Every branch of invoke is empty, so each instance
 * does nothing whatever its stored index.
 */
package app.ui.handlers

/**
 * 아무 동작도 하지 않는 Lambda 인스턴스
 */
class ConstantUnitLambda private constructor(private val index: Int) : () -> Unit {
    override fun invoke() {
        when (index) {
            0 -> {}
            1 -> {}
            2 -> {}
            else -> {}
        }
    }

    companion object {
        val FIRST = ConstantUnitLambda(0)
        val SECOND = ConstantUnitLambda(1)
        val THIRD = ConstantUnitLambda(2)
        val FOURTH = ConstantUnitLambda(3)
    }
}
