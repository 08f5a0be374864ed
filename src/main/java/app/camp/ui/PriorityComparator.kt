package app.camp.ui

import app.ad.CampItem

/**
 * Orders campaign items by ascending orderSeq.
 */
class PriorityComparator : Function2<CampItem, CampItem, Int> {
    override fun invoke(p1: CampItem, p2: CampItem): Int {
        return p1.orderSeq.compareTo(p2.orderSeq)
    }
}
