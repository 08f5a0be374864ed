/*
 * Routes a tap on a campaign row or its button to CampAdapter.onCampSelected. The item is fetched
 * from the adapter's items at the index holder.b() gives at click time, not at bind time.
 */
package app.camp.ui

import android.view.View

class CampClickListener(
    val adapter: CampAdapter,
    val viewHolder: CampViewHolder,
    val action: Int,
): View.OnClickListener {
    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                adapter.run viewSwitch@ {
                    items!![viewHolder.b()].run {
                        this@viewSwitch.onCampSelected(this, viewHolder)
                    }
                }
            }

            else -> {
                adapter.run viewSwitch@ {
                    items!![viewHolder.b()].run {
                        this@viewSwitch.onCampSelected(this, viewHolder)
                    }
                }
            }
        }
    }
}
