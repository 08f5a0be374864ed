package fragment

/** A fragment told when it is on top of its screen's back stack again. */
interface OnFrontFragment {
    fun onFront()
}
