package app.ui.handlers

/**
 * BaseAppActivity의 viewModel delegate용 람다 class.
 * index 0: ViewModel factory, 1: ViewModelStore, 그 외: CreationExtras.
 */
class BaseActivityProviderLambda(
    private val owner: BaseAppActivity,
    private val index: Int,
) : Function0<Any?> {
    /**
     * Indices must match the argument order given to ScopeContext in BaseAppActivity (1 store, 0
     * factory, 2 extras). Any other index returns the creation extras.
     */
    override fun invoke(): Any? = when (index) {
        0 -> owner.defaultViewModelProviderFactory
        1 -> owner.viewModelStore
        else -> owner.defaultViewModelCreationExtras
    }
}
