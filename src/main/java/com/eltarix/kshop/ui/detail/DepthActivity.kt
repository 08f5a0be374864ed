package com.eltarix.kshop.ui.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract.CommonDataKinds.Phone
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import com.google.android.material.appbar.AppBarLayout
import com.eltarix.kshop.R
import com.eltarix.kshop.core.JsCallbackMessages
import com.eltarix.kshop.ui.component.BottomFragment
import com.eltarix.kshop.ui.component.LoadingView
import com.eltarix.kshop.ui.component.TopBar
import com.eltarix.kshop.ui.component.WebViewFragment
import com.eltarix.kshop.ui.home.BaseActivity
import com.eltarix.kshop.ui.home.HomeActivity
import extensions.goOnAir
import extensions.pop
import extensions.push
import extensions.present
import extensions.replace
import extensions.visible
import logging.Logger

/**
 * A page of the line opened over the home (a "depth"): its URL in a [WebViewFragment], which keeps
 * the line's bridge, headers and links, under the top bar with its title (back, home), over the
 * line's bottom bar, whose actions go as the gift page's do. The fragment styles an OTT page dark.
 */
class DepthActivity : BaseActivity() {
    enum class PageType { NORMAL, OTT }

    val type: PageType get() = intent.getSerializableExtra(EXTRA_TYPE) as? PageType ?: PageType.NORMAL

    private lateinit var topBar: TopBar
    private lateinit var webFragment: WebViewFragment

    /** Whether the page shows a popup of its own (its popupCycle); back closes that first. */
    private var isWebPopVisible = false

    /** The picked contact's name and number go to the page, as the answer to its getUserAddress. */
    private val addrBookLauncher = registerForActivityResult(StartActivityForResult()) { result ->
        val contact = result.data?.data ?: return@registerForActivityResult
        contentResolver.query(contact, arrayOf(Phone.DISPLAY_NAME, Phone.NUMBER), null, null, null)?.use {
            if (it.moveToFirst()) webFragment.callJS(JsCallbackMessages.getUserAddress(it.getString(0) ?: "", it.getString(1) ?: ""))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.depth)
        topBar = findViewById(R.id.topBar)
        topBar.title = intent.getStringExtra(EXTRA_TITLE) ?: ""
        topBar.action = {
            if (it is TopBar.Action.HomeAction) present(HomeActivity.clear(this)) else onBackPressed()
        }
        val bottomBar = supportFragmentManager.findFragmentById(R.id.bottomContainer) as BottomFragment
        bottomBar.action = { onBottomAction(it) }
        webFragment = WebViewFragment.new(intent.getStringExtra(EXTRA_URL) ?: "")
        webFragment.setLoadHandler { _, isShow -> findViewById<LoadingView>(R.id.loadingView).show(isShow) }
        webFragment.setAction {
            when (it) {
                is WebViewFragment.Action.ToolbarVisibleAction -> bottomBar.isShow = it.isVisible()
                is WebViewFragment.Action.TopbarVisibleAction -> topBar.visible = it.isVisible()
                is WebViewFragment.Action.AppBarOffsetAction -> findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener(it.listener)
                else -> {}
            }
        }
        replace(webFragment, R.id.container)
    }

    private fun onBottomAction(action: BottomFragment.Action) {
        when (action) {
            is BottomFragment.Action.HomeAction -> present(HomeActivity.clear(this))
            is BottomFragment.Action.MyAction -> push(new(this, action.url, action.title))
            is BottomFragment.Action.OrderAction -> push(new(this, action.url, action.title))
            is BottomFragment.Action.RecentAction -> if (action.goHome) {
                push(HomeActivity.clear(this, bundle = Bundle().apply { putSerializable("Next", HomeActivity.TargetScreen.RECENT) }))
            } else {
                webFragment.callJS(action.script)
            }
            is BottomFragment.Action.OttAction -> push(new(this, action.url, action.title, PageType.OTT), true)
            is BottomFragment.Action.MsAction -> goOnAir(webFragment)
            else -> {}
        }
    }

    override fun onBackPressed() {
        // A popup of the page closes as a step back in the page.
        if (isWebPopVisible && webFragment.goGack()) return
        pop()
    }

    /** The page goes on to [url]: it starts with the top bar shown, though the page before hid it. */
    fun setUi(url: String) {
        Logger.d("DepthActivity:setUi $url")
        topBar.visible = true
    }

    /** Shows or hides the top bar once the page has settled: after [UI_DELAY] ms when [delayed]. */
    fun setDelayUi(isShow: Boolean, delayed: Boolean) {
        topBar.postDelayed({ topBar.visible = isShow }, if (delayed) UI_DELAY else 0L)
    }

    fun setMIsWebPopVisible(visible: Boolean) {
        isWebPopVisible = visible
    }

    /** The device's contact picker. */
    fun openAddrBook() = runOnUiThread { addrBookLauncher.launch(Intent(Intent.ACTION_PICK, Phone.CONTENT_URI)) }

    companion object {
        private const val EXTRA_URL = "URL"
        private const val EXTRA_TITLE = "TITLE"
        private const val EXTRA_TYPE = "TYPE"
        private const val UI_DELAY = 500L

        /** The page on [title] (its URL), titled [msg]. */
        fun new(activity: Context, title: String, msg: String?, type: PageType = PageType.NORMAL): Intent =
            Intent(activity, DepthActivity::class.java).putExtra(EXTRA_URL, title).putExtra(EXTRA_TITLE, msg).putExtra(EXTRA_TYPE, type)

        /** The page on [url], titled [title], in place of a page opened before it and all over that. */
        fun clearAll(activity: Context, url: String, title: String?): Intent =
            new(activity, url, title).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    }
}
