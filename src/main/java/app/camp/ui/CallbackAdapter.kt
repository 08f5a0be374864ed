/*
 * Dispatches callbacks according to the kind passed at construction, so one class can serve
 * several callback interfaces. The kind value selects what invoke does with its argument. The
 * apply, c and h methods keep the same behaviour for every kind except that c checks whether kind
 * is zero.
 */
package app.camp.ui

import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.ExoTimeoutException
import app.api.ResponseCallback
import com.mitetix.nstation.ui.control.AdCarouselView
import m0.I_2
import java.util.Objects

class CallbackAdapter(val kind: Int) : ResponseCallback, u4.f_2, p0.e, p0.f_2 {

        override fun invoke(item: Any?) {
            when (kind) {
                // Kind 2 passes the item an ExoPlaybackException that wraps an ExoTimeoutException
                // for a player release that timed out.
                2 -> {
                    item as I_2
                    item.x(
                        ExoPlaybackException(
                            2,
                            ExoTimeoutException("Player release timed out."),
                            1003
                        )
                    )
                }

                3 -> {
                    item as I_2
                    item.i()
                }

                // Every other kind only casts the item, so an argument of another type fails here
                // and nothing else happens.
                13, 14, 20, 21, 5, 6, 7, 8, 9, 10, 11, 12, 23, 24, 25, 26, 27, 28, 15, 16, 17, 18, 19 -> {
                    item as u0.h
                }

                else -> {
                    item as u0.h
                }
            }
        }

        override fun apply(input: Any?): Any {
            // Casts the input to p0.m_2 and wraps it in a new u0.c_2.
            return u0.c_2(input as p0.m_2)
        }

        override fun c(success: Boolean, obj: Any, response: String) {
            // AdCarouselView.E is read only when kind is nonzero.
            if (kind != 0) {
                // touches AdCarouselView so that class is initialized
                AdCarouselView.E
            }
            if (!success) {
                Objects.toString(obj)
            }
        }

        override fun h(listener: Any?, flags: m0.n_2?) {
            listener as u0.h
        }
    }
