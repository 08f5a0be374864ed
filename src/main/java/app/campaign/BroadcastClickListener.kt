/*
 * Turns a dialog button press into three app-wide broadcasts, list change, detail finish and
 * carousel change, sent from the given activity in that order. The kind chooses a branch, but each
 * branch sends the same three actions, including the else branch that type_delete and any unknown
 * value fall into, so receivers cannot tell the kinds apart.
 */
package app.campaign

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent

class BroadcastClickListener(val activity: Activity, val kind: Int) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {

        when (kind) {
            type_loading -> {
                activity.sendBroadcast(Intent().setAction("action_list_change"))
                activity.sendBroadcast(Intent().setAction("action_detail_finish"))
                activity.sendBroadcast(Intent().setAction("action_carousel_change"))
            }

            type_re_loading -> {
                activity.sendBroadcast(Intent().setAction("action_list_change"))
                activity.sendBroadcast(Intent().setAction("action_detail_finish"))
                activity.sendBroadcast(Intent().setAction("action_carousel_change"))
            }

            else -> {
                activity.sendBroadcast(Intent().setAction("action_list_change"))
                activity.sendBroadcast(Intent().setAction("action_detail_finish"))
                activity.sendBroadcast(Intent().setAction("action_carousel_change"))
            }
        }

    }

    companion object {
        const val type_loading = 0
        const val type_re_loading = 1
        /**
         * Not matched by name in onClick, so it reaches the else branch.
         */
        const val type_delete = 2
    }
}
