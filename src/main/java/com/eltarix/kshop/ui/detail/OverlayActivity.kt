/*
 * Shows a web page in a WebViewFragment under a title bar, and can shorten the body to a fraction
 * of the screen height. Callers build the launch Intent with the companion functions, which set
 * the TITLE, URL and HEIGHT_RATIO extras that onCreate and onNewIntent read. onCreate sends the
 * app through AppRestarter when neither HomeActivity nor PresentActivity has started. Later page
 * changes reuse the same fragment through loadUrl.
 */
package com.eltarix.kshop.ui.detail

import app.AppRestarter
import util.CookieHelper
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import com.eltarix.kshop.R
import com.eltarix.kshop.ui.component.WebCommandSupport
import com.eltarix.kshop.ui.component.WebViewFragment
import com.eltarix.kshop.ui.home.BaseActivity
import com.eltarix.kshop.ui.home.HomeActivity
import com.eltarix.kshop.ui.present.PresentActivity
import databinding.ActivityOverlayBinding
import extensions.DialogUtils
import helper.FragmentReplacer

class OverlayActivity : BaseActivity(), WebCommandSupport {

    private lateinit var binding: ActivityOverlayBinding
    private lateinit var webFragment: WebViewFragment

    /**
     * Usable height is device height minus status bar height, scaled by the ratio; e.g. 2000 and
     * 80 with a ratio of 0.5 give 960 pixels.
     */
    private fun calculateHeight(heightRatio: Float) =
        (CookieHelper.getDeviceHeight(this) - CookieHelper.getStatusBarHeight(this)) * heightRatio

    private fun onBackButtonClick(v: View) {
        // The web view gets the first chance to go back, and only when goGack returns false is the
        // screen handed to DialogUtils.pop.
        if (!webFragment.goGack()) DialogUtils.pop(this)
    }

    private fun onCloseButtonClick(v: View) = DialogUtils.pop(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The early return skips all view setup, so the activity shows nothing while the restart
        // runs.
        if (!HomeActivity.isStart && !PresentActivity.isStart) {
            return AppRestarter.restartApp(this)
        }
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        binding = ActivityOverlayBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val heightRatio = intent.getFloatExtra("HEIGHT_RATIO", 1f)
        // A ratio of 1 or more keeps the body height from the layout, so the ratio can only shrink
        // the body.
        if (heightRatio < 1f) {
            binding.body.layoutParams.height = calculateHeight(heightRatio).toInt()
        }
        val url = intent.getStringExtra("URL") ?: return
        val title = intent.getStringExtra("TITLE") ?: "-"
        webFragment = WebViewFragment.new(url)
        webFragment.setLoadHandler { _, isLoading ->
            binding.loadingView.show(isLoading)
        }
        FragmentReplacer.replace(this, webFragment, R.id.content)

        binding.titleLabel.text = title
        binding.backButton.setOnClickListener { onBackButtonClick(it) }
        binding.closeButton.setOnClickListener { onCloseButtonClick(it) }
    }

    /** A singleClear start on an open overlay loads its page and title here. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val url = intent.getStringExtra("URL") ?: return
        loadUrl(intent.getStringExtra("TITLE") ?: "-", url, false)
    }

    override fun onResume() {
        super.onResume()
        if (HomeActivity.isDozeMode) { //도즈모드인 경우 재시작
            AppRestarter.restartApp(this)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Empties the bundle after the superclass has filled it, so nothing saved here reaches a
        // recreated instance.
        outState.clear()
    }

    override fun onBackPressed() {
        // With fewer than two back stack entries, the single web fragment is kept and the screen
        // is popped instead.
        if (supportFragmentManager.backStackEntryCount >= 2) {
            supportFragmentManager.popBackStack()
        } else {
            DialogUtils.pop(this)
        }
    }

    /**
     * These WebCommandSupport hooks do nothing on this screen.
     */
    override fun isBottomBarShow(show: Boolean) { }
    override fun isMenuBarShow(show: Boolean) { }
    override fun loadUrl(title: String, url: String, isForced: Boolean) {
        // An empty title keeps the current label, and isForced is ignored; onNewIntent always
        // passes at least "-".
        if (title.isNotEmpty()) {
            binding.titleLabel.text = title
        }
        webFragment.loadUrl(url)
    }
    override fun setBrdTooltip(msg: String) { }

    companion object {

        fun create(activity: Activity, title: String, url: String): Intent {
            return Intent(activity, OverlayActivity::class.java).apply {
                putExtra("TITLE", title)
                putExtra("URL", url)
            }
        }

        /**
         * NEW_TASK plus CLEAR_TOP; the ratio defaults to full height.
         */
        fun newClear(activity: Activity, title: String, url: String, heightRatio: Float = 1f): Intent {
            return create(activity, title, url).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                putExtra("HEIGHT_RATIO", heightRatio)
            }
        }

        /**
         * SINGLE_TOP plus CLEAR_TOP, so an instance already on top receives the extras in
         * onNewIntent instead of being recreated.
         */
        fun singleClear(activity: Activity, title: String, url: String, heightRatio: Float = 1f): Intent {
            return create(activity, title, url).apply {
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                putExtra("HEIGHT_RATIO", heightRatio)
            }
        }
    }
}
