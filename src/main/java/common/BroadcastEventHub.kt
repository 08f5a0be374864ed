package common

import java.util.Observable

/**
 * Tells the live screens of the broadcast's events: "group_join_success", a broadcast's new
 * status (BroadcastInfoResponse.BroadcastInfo), "MUTE_ON"/"MUTE_OFF", "FREEZE_ON"/"FREEZE_OFF",
 * and LiveChatFragment.SHOW_LIKE_ANIMATION.
 */
class BroadcastEventHub : Observable() {
    fun updateValue(value: Any?) {
        setChanged()
        notifyObservers(value)
    }

    companion object {
        private val instance = BroadcastEventHub()

        fun getInstance() = instance
    }
}
