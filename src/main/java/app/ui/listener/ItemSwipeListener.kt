package app.ui.listener

/** Told the carousel page just selected. */
fun interface ItemSwipeListener {
    fun carouselItemSwiped(position: Int)
}
