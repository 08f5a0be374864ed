package callbacks

// A dialog button action that runs the given callback, if any.
class DialogCallbackLambda(
    private val action: (() -> Any?)?,
    private val kind: Int
) : () -> Unit {
    override fun invoke() {
        action?.invoke()
    }
}
