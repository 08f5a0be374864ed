/*
 * Runs the bottom tab bar: each button click becomes an Action object handed to the host through
 * the action callback. The bar slides in and out with ViewCompat animations, and each slide first
 * publishes a BOTTOM_VISIBLE show or hide map to AuthObservable. A live-text banner is shown by
 * showOnAirText and timed by an Rx ticker counted in textTimeProgress. It is faded by the hide
 * slide through progressLiveText, or fades out in hideOnAirText. The companion vars are shared by
 * every instance, so one fragment's countdown or request flags also affect any other.
 */
package com.eltarix.kshop.ui.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListener
import config.AppConfig
import com.eltarix.kshop.core.JsCallbackMessages
import databinding.BottomBarBinding
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import logging.Logger
import observer.AuthObservable
import extensions.getOrCompletion

class BottomFragment : androidx.fragment.app.Fragment() {
    /**
     * Events sent to the host through action; where present, index and name come from the clicked
     * button's tag and label.
     */
    sealed interface Action {
        class HomeAction(
            val index: String = "",
            val name: String = ""
        ) : Action

        class MyAction(
            val index: String = "",
            val name: String = "",
            val url: String,
            val title: String
        ) : Action

        class RecentAction(
            val index: String = "",
            val name: String = "",
            val url: String,
            val title: String,
            val script: String,
            val goHome: Boolean = false
        ) : Action

        class OpenUrlAction(
            val url: String,
            val title: String,
        ) : Action

        class OpenLinkAction(
            val url: String,
            val title: String,
        ) : Action

        class MsAction(
            val index: String = "",
            val name: String = "",
            val url: String,
            val title: String
        ) : Action

        class MenuAction(
            val index: String = "",
            val name: String = ""
        ) : Action

        class OttAction(
            val url: String,
            val title: String,
        ) : Action

        class OrderAction(
            val url: String,
            val title: String,
        ) : Action
    }

    companion object {
        fun new() = BottomFragment()
        /**
         * Ticks of 100 ms the live text stays up, so 29 gives about 2.9 s; it is also written into
         * textTimeProgress to mark the text as done.
         */
        const val intervalTakeCount = 29L
        /**
         * Ticks elapsed for the live text; while it is above zero, showOnAirText does nothing.
         */
        var textTimeProgress = 0L
        var isRequestOnAirText: Boolean = false
        var isLiveTextFirst: Boolean = true
    }

    /**
     * Subscription of the live-text ticker; every hide path disposes it so no stale tick can call
     * hideOnAirText.
     */
    var liveTextHideDisposable: Disposable? = null
    /**
     * True while hideOnAirText's fade runs, so progressLiveText leaves the alpha alone instead of
     * starting an animation that would cancel the fade.
     */
    var forceHideAnimate = false
    /**
     * Counts hide slides so a cancelled slide can tell whether a newer hideBottomBar replaced it.
     */
    private var hideRequest = 0
    /**
     * Last live-text alpha derived from the hide slide, from 1 for the bar fully in to 0 for fully
     * out.
     */
    var progress = 0f

    var action: ((BottomFragment.Action) -> Unit)? = null

    /** The tab whose page the host shows. */
    var selectedTabType: WebViewFragment.TabType? = null

    /**
     * Set only between onCreateView and onDestroyView; every use goes through ?. so calls made
     * without a view do nothing.
     */
    private var binding: BottomBarBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = BottomBarBinding.inflate(inflater, container, false)
        val binding = binding!!
        // All buttons share clickListener, which tells them apart by view identity.
        binding.homeButton?.setOnClickListener(clickListener)
        binding.myButton?.setOnClickListener(clickListener)
        binding.menuButton?.setOnClickListener(clickListener)
        binding.mlButton?.setOnClickListener(clickListener)
        binding.recentlyButton?.setOnClickListener(clickListener)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The bar starts hidden; showBottomBar or isShow = true makes it visible.
        view.visibility = View.INVISIBLE
    }

    /**
     * A button with no tag yields the index "null", because Kotlin's nullable toString returns
     * that text.
     */
    private val clickListener = View.OnClickListener { view ->

        binding?.apply {
            when (view) {
                homeButton -> {
                    action?.invoke(
                        BottomFragment.Action.HomeAction(
                            homeButton.tag.toString(),
                            tvTabHome.text.toString()
                        )
                    )
                }
                myButton -> {
                    action?.invoke(
                        BottomFragment.Action.MyAction(
                            myButton.tag.toString(),
                            tvTabMy.text.toString(),
                            url = AppConfig.url.myPage.getOrCompletion(),
                            title = "마이쇼핑"
                        )
                    )
                }
                menuButton -> {
                    action?.invoke(
                        BottomFragment.Action.MenuAction(
                            menuButton.tag.toString(),
                            tvTabMenu.text.toString()
                        )
                    )
                }
                // Unlike the other tabs, the name here is a fixed string rather than the label's
                // text.
                mlButton -> {
                    action?.invoke(
                        BottomFragment.Action.MsAction(
                            mlButton.tag.toString(),
                            "온에어",
                            url = AppConfig.url.ml.getOrCompletion(),
                            title = "모바일라이브"
                        )
                    )
                }
                recentlyButton -> {
                    // RecentAction also carries a script from JsCallbackMessages; goHome keeps its
                    // false default.
                    action?.invoke(
                        BottomFragment.Action.RecentAction(
                            recentlyButton.tag.toString(),
                            tvTabRecent.text.toString(),
                            url = AppConfig.url.recentViewedProduct.getOrCompletion(),
                            title = "최근본상품",
                            script = JsCallbackMessages.recentlyScript()
                        )
                    )
                }
            }
        }
    }

    /**
     * Reads true only when the root is VISIBLE, and false with no view. Setting false uses GONE
     * rather than INVISIBLE and also clears the live text, blocks it via textTimeProgress, stops
     * the ticker and leaves the Lottie on its last frame.
     */
    var isShow: Boolean
        get() {
            return view?.visibility == View.VISIBLE
        }

        set(value) {
            val v = if (value) View.VISIBLE else View.GONE
            view?.visibility = v
            if (!value) {
                forceHideAnimate = false
                binding?.liveText?.visibility = View.GONE
                textTimeProgress = intervalTakeCount
                liveTextHideDisposable?.dispose()
                binding?.mlLottie?.pauseAnimation()
                binding?.mlLottie?.progress = 1f
            }
        }

    fun setIsRequestOnAirText(isRequest: Boolean) {
        isRequestOnAirText = isRequest
    }

    /**
     * Returns before publishing if there is no view; otherwise it slides the bar back to
     * translationY 0.
     */
    fun showBottomBar(duration: Long) {
        val view = this.view ?: return

        AuthObservable.getInstance().updateValue(
            mutableMapOf<String, String>().apply {
                put("name", "BOTTOM_VISIBLE")
                put("result", "show")
            }
        )

        view.visibility = View.VISIBLE
        ViewCompat.animate(view)
            .setDuration(duration)
            .translationY(0f)
            .setInterpolator(WebViewFragment.IN_INTERPOLATOR)
            .setListener(object : ViewPropertyAnimatorListener {
                override fun onAnimationStart(view: View) {
                }

                override fun onAnimationEnd(view: View) {
                }

                override fun onAnimationCancel(view: View) {
                    // Starting a new animation on the view cancels this one. So if hideBottomBar
                    // starts during the slide-in, this cancel runs hideBottomBar a second time,
                    // and that second call's request number wins.
                    hideBottomBar(duration)
                }
            })
            .start()


    }

    /**
     * Always records progress, but applies it as alpha only when the live text is visible and no
     * forced fade is running. The zero-duration animation sets the alpha at once and drops any
     * earlier listener.
     */
    private fun progressLiveText(progress: Float) {
        val isLiveTextShow = binding?.liveText?.visibility
        val forceHideAnimate = forceHideAnimate
        Logger.d("BottomFragment:progressLiveText progress $progress, isLiveTextShow $isLiveTextShow, forceHideAnimate $forceHideAnimate")

        // Stored before the early returns so a later showOnAirText can start the text at the bar's
        // current alpha.
        this@BottomFragment.progress = progress

        if (!isLiveTextVisible()) {
            return
        }

        if (forceHideAnimate) {
            return
        }

        binding?.liveText?.apply {
            ViewCompat.animate(this)
                .setDuration(0)
                .alpha(progress)
                .setListener(null)
                .start()
        }
    }

    private fun isLiveTextVisible(): Boolean {
        return binding?.liveText?.run {
            visibility == View.VISIBLE
        } ?: false
    }

    fun hideBottomBar(duration: Long) {
        val view = this.view ?: return

        AuthObservable.getInstance().updateValue(
            mutableMapOf<String, String>().apply {
                put("name", "BOTTOM_VISIBLE")
                put("result", "hide")
            }
        )

        // The bar slides down by its own height, so it ends just out of sight.
        val hideHeight = view.height.toFloat()
        // Captured per call; only the newest hide still matches hideRequest when it is cancelled.
        val request = ++hideRequest

        ViewCompat.animate(view)
            .setDuration(duration)
            .translationY(hideHeight)
            .setInterpolator(WebViewFragment.OUT_INTERPOLATOR)
            .setUpdateListener {
                // fades the live text along with the bar's slide-out
                val translationY = it.translationY
                // Example: height 200 and translationY 50 give 1 - 0.25 = 0.75. With zero height
                // translationY stays 0, and the first branch avoids 0/0.
                progressLiveText(if (translationY == 0f) 1f else 1 - (translationY / hideHeight))
            }
            .setListener(object : ViewPropertyAnimatorListener {
                // Hiding the text at once makes progressLiveText's visibility check stop alpha
                // changes from then on, so the slide mostly just records progress.
                override fun onAnimationStart(view: View) {
                    binding?.run {
                        liveText.visibility = View.GONE
                    }
                    textTimeProgress = intervalTakeCount
                    liveTextHideDisposable?.dispose()
                }

                override fun onAnimationEnd(view: View) {
                    binding?.run {
                        liveText.visibility = View.GONE
                    }
                    textTimeProgress = intervalTakeCount
                    liveTextHideDisposable?.dispose()

                }

                // If the slide out is cancelled by anything other than a newer slide out, the bar
                // slides back in.
                override fun onAnimationCancel(view: View) {
                    // Example: hide 1 is cancelled by hide 2, so request 1 differs from
                    // hideRequest 2 and the bar is not slid back in.
                    if (request == hideRequest) {
                        showBottomBar(duration)
                    }
                }
            })
            .start()
    }

    /**
     * Shows msg only when textTimeProgress is zero or below, then plays the Lottie once and starts
     * a ticker that calls hideOnAirText when the count runs out.
     */
    fun showOnAirText(msg: String) {
        Logger.d("BottomFragment:showOnAirText progress ${this.progress}, textTimeProgress $textTimeProgress")

        if (textTimeProgress > 0) {
            return
        }


        binding?.run {
            val intervalTakeCount = intervalTakeCount

            liveText.visibility = View.VISIBLE

            liveText.text = msg

            // A positive progress means the bar is mid-slide, so the text takes that alpha;
            // otherwise it starts at 0 and is raised to 1 by a zero-duration animation.
            if (progress > 0) {
                liveText.alpha = progress
            } else {
                liveText.alpha = 0f

                ViewCompat.animate(liveText)
                    .setDuration(0)
                    .alpha(1f)
                    .setInterpolator(WebViewFragment.IN_INTERPOLATOR)
                    .setListener(object : ViewPropertyAnimatorListener {
                        override fun onAnimationStart(view: View) {

                        }

                        override fun onAnimationEnd(view: View) {
                            liveText.visibility = View.VISIBLE
                        }

                        override fun onAnimationCancel(view: View) {
                            Logger.d("BottomFragment:showOnAirText onAnimationCancel")
                            liveText.visibility = View.VISIBLE
                        }
                    })
                    .start()
            }

            binding?.run {

                mlLottie.repeatCount = 0
                mlLottie.playAnimation()

                // Reached only with textTimeProgress at or below zero, so from 0 this gives 29
                // ticks.
                val takeCount = intervalTakeCount - textTimeProgress

                // Disposes any earlier ticker so two countdowns never run together.
                liveTextHideDisposable?.dispose()

                // ticks every 100 ms and hides the text after takeCount ticks
                liveTextHideDisposable = Flowable.interval(100L, 100L, TimeUnit.MILLISECONDS)
                    .take(takeCount)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {

                        Logger.d("BottomFragment:hideLiveText $it")
                        // interval emits 0, 1, 2..., so the count runs 1 to takeCount; the 29th
                        // tick (it = 28) reaches 29 and starts the fade. Being non-zero after the
                        // first tick also blocks a second showOnAirText.
                        textTimeProgress = it + 1

                        if (textTimeProgress == takeCount) {
                            hideOnAirText()
                        }
                    }
            }
        }
    }

    fun requestOnAirText(webViewFragment: WebViewFragment) {
        Logger.d("BottomFragment:requestOnAirText isRequestOnAirText $isRequestOnAirText, isLiveTextFirst $isLiveTextFirst")
        if (!isRequestOnAirText) {
            return
        }
        if (!isLiveTextFirst) {
            return
        }

        // Cleared before the call, so only the first call that passes both checks asks the page
        // for the tooltip.
        isLiveTextFirst = false

        webViewFragment.apply {
            val javascript = JsCallbackMessages.requestBrdTooltip()
            callJSAfterLoad(javascript, true)
        }
    }

    /**
     * Fades the live text to 0 over one second with forceHideAnimate set. Whether the fade ends or
     * is cancelled, it clears the flag, hides the text, marks the countdown done and stops the
     * ticker.
     */
    internal fun hideOnAirText() {
        Logger.d("BottomFragment:hideOnAirText")
        binding?.run {
            // This return leaves hideOnAirText itself when the view is gone.
            val liveText = binding?.liveText ?: return
            forceHideAnimate = true

            ViewCompat.animate(liveText)
                .setDuration(1000L)
                .alpha(0f)
                .setInterpolator(WebViewFragment.OUT_INTERPOLATOR)
                .setListener(object : ViewPropertyAnimatorListener {
                    override fun onAnimationStart(view: View) {

                    }

                    override fun onAnimationEnd(view: View) {
                        this@BottomFragment.forceHideAnimate = false
                        liveText.visibility = View.GONE
                        textTimeProgress = intervalTakeCount
                        liveTextHideDisposable?.dispose()
                    }

                    override fun onAnimationCancel(view: View) {
                        Logger.d("BottomFragment:hideLiveText onAnimationCancel")
                        this@BottomFragment.forceHideAnimate = false
                        liveText.visibility = View.GONE
                        textTimeProgress = intervalTakeCount
                        liveTextHideDisposable?.dispose()
                    }
                })
                .start()
        }
    }
}
