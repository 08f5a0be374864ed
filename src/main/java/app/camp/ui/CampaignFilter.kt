/*
 * Accepts a CampItem by its bm value, chosen by kind. Kind 2 accepts 2 or 3, kind 0 accepts 6 to
 * 8, kind 1 accepts 1, and any other kind accepts 5.
 */
package app.camp.ui

import app.ad.CampItem

class CampaignFilter(val kind: Int) : Function1<CampItem, Boolean> {
    override fun invoke(p1: CampItem): Boolean {
        return when (kind) {
            2 -> {
                p1.bm == 3 || p1.bm == 2
            }

            0 -> {
                p1.bm == 7 || p1.bm == 8 || p1.bm == 6
            }

            1 -> {
                p1.bm == 1
            }

            else -> {
                p1.bm == 5
            }
        }
    }
}
