package p0

import android.view.View

/** A library view command; CampaignStateCallback answers it. */
interface e {
    fun j(view: View?): Boolean
}
