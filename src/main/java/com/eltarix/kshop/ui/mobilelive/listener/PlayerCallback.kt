/*
 * Reports player lifecycle: broadcast start and end, playback begin, errors and numeric events.
 */
package com.eltarix.kshop.ui.mobilelive.listener

interface PlayerCallback {
    fun onBroadcastEnd()
    fun onBroadcastStart()
    fun onPlayError()
    fun onPlayEvent(event: Int)
    fun onPlayBegin()
}
