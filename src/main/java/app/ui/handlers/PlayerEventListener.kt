/*
 * Ties the splash video player's state to MainActivity: buffering starts a delayed refresh job,
 * ready and idle cancel it, and reaching the end releases the player and hides the splash.
 */
package app.ui.handlers

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import com.eltarix.kshop.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.AppLogHolder

class PlayerEventListener(private val activity: MainActivity) : Player.Listener {

    override fun onPlaybackStateChanged(state: Int): Unit = with(activity) {
        when (state) {
            Player.STATE_ENDED -> {
                cancelSplashJob()
                releasePlayer()
                hideSplash(false)
            }

            Player.STATE_READY -> {
                cancelSplashJob()
            }

            Player.STATE_BUFFERING -> {
                // A job is started only when none is pending, so repeated buffering events do not
                // stack refreshes.
                if (splashJob == null) {
                    splashJob = CoroutineScope(Dispatchers.Main).launch {
                        MainActivityDelayedRefresh(activity).refresh()
                    }
                }
                AppLogHolder.logger.v()
            }

            Player.STATE_IDLE -> {
                cancelSplashJob()
            }
        }
    }

    /**
     * A playback error also releases the player and hides the splash, but it does not cancel a
     * pending buffering job.
     */
    override fun onPlayerError(error: PlaybackException): Unit = with(activity) {
        error.message
        AppLogHolder.logger.v()
        releasePlayer()
        hideSplash(false)
    }
}
