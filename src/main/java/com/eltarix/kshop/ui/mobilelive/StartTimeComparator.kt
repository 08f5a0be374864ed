/*
 * Same brdBgnDtm ascending order, nulls first; used for the list passed in the intent.
 */
package com.eltarix.kshop.ui.mobilelive

import com.eltarix.kshop.model.livemobile.response.GetBroadcastMainListResponse.BrdInfo
import java.util.Comparator

class StartTimeComparator : Comparator<BrdInfo> {
    override fun compare(o1: BrdInfo, o2: BrdInfo): Int {
        return compareValues(o1.brdBgnDtm, o2.brdBgnDtm)
    }
}
