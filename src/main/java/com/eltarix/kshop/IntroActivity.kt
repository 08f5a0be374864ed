package com.eltarix.kshop

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.CookieManager
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import app.notice.IntroViewModel
import app.ui.handlers.BaseAppActivity
import app.ui.handlers.IntroAction
import app.ui.handlers.IntroResultHandler
import app.ui.handlers.IntroValueCallback
import app.ui.handlers.LiveDataObserverAdapter
import app.ui.handlers.UpdateLinkAction
import app.ui.handlers.retryIntroErrorPage
import com.eltarix.kshop.api.response.IntroResponse
import com.eltarix.kshop.ui.home.HomeActivity
import databinding.ActivityIntroBinding
import kotlinx.coroutines.launch
import manager.DeepLinkHolder
import java.io.IOException

/**
 * The launcher: asks the server for the intro info, then shows its urgent notice, its update
 * alert, or goes on to MainActivity.
 */
class IntroActivity : BaseAppActivity() {
    lateinit var binding: ActivityIntroBinding

    @get:JvmName("getIntroViewModel")
    val viewModel: IntroViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityIntroBinding.inflate(layoutInflater)
        setContentView(binding.root)
        viewModel.introLiveData.observe(this, LiveDataObserverAdapter(IntroResultHandler(this)))
        startInitialization()
    }

    fun startInitialization() {
        viewModel.requestIntro()
    }

    /** An update alert that the answer asks for, shown as often as it allows; else MainActivity. */
    fun handleUpdateResponse(response: IntroResponse) {
        val info = response.data?.updateInfo
        if (info == null || response.updateType == 0 || !response.doNeedShowAlert()) {
            routeToNextScreen()
            return
        }
        val dialog = AlertDialog.Builder(this)
            .setTitle(info.title)
            .setMessage(info.message)
            .setCancelable(false)
            .setPositiveButton(R.string.update) { _, _ -> UpdateLinkAction(this, response).invoke() }
        // Type 1 may be put off; any other type must be installed.
        if (response.updateType == 1) {
            dialog.setNegativeButton(R.string.later) { _, _ -> IntroAction(this, 5).invoke() }
        }
        dialog.show()
    }

    fun markUpdateChecked() {
        routeToNextScreen()
    }

    /**
     * MainActivity takes over the intent, so a landing link it carries still lands; an intro
     * started for a result answers RESULT_OK instead. A link that the dispatcher hands on (it starts
     * the intro as [DISPATCHED]) opens in the line's home, which takes it.
     */
    fun routeToNextScreen() {
        if (intent.getBooleanExtra(EXTRA_FOR_RESULT, false)) {
            setResult(RESULT_OK)
            finish()
            return
        }
        val linked = DeepLinkHolder.instance.uri != null && intent.component?.className == DISPATCHED
        startActivity(if (linked) HomeActivity.clear(this) else Intent(intent).setClass(this, MainActivity::class.java))
        finish()
    }

    /** The error with a choice: retry after clearing the cache, or [onClose]. */
    override fun showErrorDialog(error: Throwable?, onClose: (() -> Any?)?) {
        AlertDialog.Builder(this)
            .setMessage(if (error is IOException) R.string.error_network else R.string.error_common)
            .setCancelable(false)
            .setPositiveButton(R.string.retry) { _, _ -> IntroAction(this, 2).invoke() }
            .setNegativeButton(R.string.close) { _, _ -> onClose?.invoke() }
            .show()
    }

    fun buildErrorPage(): Any? = lifecycleScope.launch { retryIntroErrorPage(this@IntroActivity) }

    /** Retries with the web session's cookies cleared. */
    fun createRetryAction(): Any? = CookieManager.getInstance().removeAllCookies(IntroValueCallback(this))

    fun createDialogAction(): Any? = showErrorDialog(Throwable(), IntroAction(this, 0))

    companion object {
        private const val EXTRA_FOR_RESULT = "extra_for_result"
        /** The intro's name (an activity-alias) under which the dispatcher starts it. */
        private const val DISPATCHED = "com.eltarix.kshop.Intro"

        /** The intro; [forResult]: once through, it answers its starter instead of opening MainActivity. */
        fun new(context: Context, forResult: Boolean): Intent =
            Intent(context, IntroActivity::class.java).putExtra(EXTRA_FOR_RESULT, forResult)
    }
}
