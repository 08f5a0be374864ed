/*
 * Hosts the video player fragment in a full-screen immersive activity. The intent built by `new`
 * carries salescd and cstid as extras, and onCreate passes all of the intent's extras on as the
 * KPlayFragment's arguments. A back-stack listener is registered in onCreate and removed in
 * onDestroy. On every back-stack change it runs notifyFrontFragment, which tells the topmost
 * fragment it is in front if that fragment implements OnFrontFragment. A back press when at most
 * one entry remains goes to DialogUtils.pop instead of popping the player fragment.
 */
package com.eltarix.kshop.ui.video

import logging.Logger
import player.KPlayFragment
import app.AppRestarter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import com.eltarix.kshop.R
import com.eltarix.kshop.ui.home.BaseActivity
import com.eltarix.kshop.ui.home.HomeActivity
import com.eltarix.kshop.ui.present.PresentActivity
import extensions.DialogUtils
import utils.FragmentUtils
import fragment.OnFrontFragment

class KPlayActivity : BaseActivity() {

    companion object {
        const val EXTRA_SALESCD = "kplay.extra.salescd"
        const val EXTRA_CSTID = "kplay.extra.cstid"

        /**
         * FLAG_ACTIVITY_CLEAR_TOP makes an existing instance in the task come forward, with the
         * activities above it cleared, instead of a new one being stacked.
         */
        fun new(context: Context, salescd: String, cstid: String): Intent =
            Intent(context, KPlayActivity::class.java)
                .putExtra(EXTRA_SALESCD, salescd)
                .putExtra(EXTRA_CSTID, cstid)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    }

    /**
     * Called from onResume, so the immersive flags are set again each time the activity returns to
     * the foreground.
     */
    private fun hideSystemUI() {
        Logger.d("PlayerActivity:hideSystemUI")
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                // Hide the nav bar and status bar
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }

    /**
     * Kept in a field so that onDestroy can remove the same listener instance it added.
     */
    private val backStackListener = FragmentManager.OnBackStackChangedListener {
        notifyFrontFragment(this)
    }

    override fun onBackPressed() {
        // With one entry left, only the player fragment from onCreate is on the stack, and popping
        // it would leave flPlayRoot empty.
        if (supportFragmentManager.backStackEntryCount <= 1) {
            DialogUtils.pop(this)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before the restart check, so the removal in onDestroy always matches an
        // earlier add.
        supportFragmentManager.addOnBackStackChangedListener(backStackListener)

        // If neither home nor present activity reports started, the app is restarted and the
        // layout and fragment are never set up.
        if (!HomeActivity.isStart && !PresentActivity.isStart())
            return AppRestarter.restartApp(this)

        setContentView(R.layout.activity_play)

        // On recreation the fragment manager restores the existing fragment, so adding a new one
        // here would duplicate it.
        if (savedInstanceState != null) return

        val fragment = KPlayFragment()
        fragment.arguments = intent.extras
        FragmentUtils.replaceWithBackStack(this, fragment, R.id.flPlayRoot)
    }

    override fun onDestroy() {
        super.onDestroy()
        supportFragmentManager.removeOnBackStackChangedListener(backStackListener)
    }

    override fun onResume() {
        super.onResume()
        hideSystemUI()
    }
}

/**
 * Looks up the top fragment by the name of the last back-stack entry, so this only works when
 * fragments are added with a tag equal to their back-stack name; for example, with three entries
 * it reads entry 2. An empty stack returns early because index -1 would throw.
 */
private fun notifyFrontFragment(activity: KPlayActivity) {
    val fm = activity.supportFragmentManager

    if (fm.backStackEntryCount <= 0)
        return

    fm.findFragmentByTag(fm.getBackStackEntryAt(fm.backStackEntryCount - 1).name)
        ?.also { fragment -> if (fragment is OnFrontFragment) fragment.onFront() }
}
