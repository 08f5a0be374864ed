/*
 * Hosts a payment web page in a WebViewFragment and exposes three JavaScript objects to it: one
 * launches the ISP card app, one opens the PayPin app, and one returns a one-shot confirm flag
 * from DeepLinkHolder. openExternalUrl turns page URIs into app intents and sends the user to a
 * store listing when the target app is missing. For URLs containing "kthshop" it stores a
 * transaction id in AppConfig.ispTid and starts the app for a result. When that result arrives,
 * onActivityResult loads a confirmation page built from the stored id, so the id must be set
 * before the launch.
 */
package com.eltarix.kshop.ui.detail

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.Toast
import com.eltarix.kshop.R
import config.AppConfig
import com.eltarix.kshop.model.AlertAction
import com.eltarix.kshop.ui.component.WebCommandSupport
import com.eltarix.kshop.ui.component.WebViewFragment
import com.eltarix.kshop.ui.home.BaseActivity
import manager.DeepLinkHolder
import databinding.ActivityPaymentBinding
import extensions.DialogUtils
import helper.FragmentReplacer
import install.PackageInstallChecker
import java.net.URISyntaxException

class PaymentActivity : BaseActivity(), WebCommandSupport {

    /**
     * ISP's ordinal, 0, is the request code shared by openExternalUrl and onActivityResult.
     */
    private enum class ResultCode { ISP }

    private lateinit var binding: ActivityPaymentBinding
    private lateinit var webFragment: WebViewFragment

    private fun onBackButtonClick(v: View) {
        if (!webFragment.goGack()) DialogUtils.pop(this)
    }

    private fun onCloseButtonClick(v: View) = DialogUtils.pop(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPaymentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val url = intent.getStringExtra("URL") ?: return
        val title = intent.getStringExtra("TITLE") ?: "결제하기"
        webFragment = WebViewFragment.new(url)
        webFragment.setLoadHandler { _, isLoading ->
            binding.loadingView.show(isLoading)
        }
        // The second value in each pair is the name the page's script uses to call that bridge
        // object.
        webFragment.setScriptList(arrayListOf(
            JavascriptBridge() to "KCPPayApp",
            PinInfoBridge() to "KCPPayPinInfo",
            ConfirmBridge() to "KCPPayPinRet"
        ))
        FragmentReplacer.replace(this, webFragment, R.id.content)

        binding.titleLabel.text = title
        binding.backButton.setOnClickListener { onBackButtonClick(it) }
        binding.closeButton.setOnClickListener { onCloseButtonClick(it) }
    }

    /**
     * Empties the bundle after the superclass fills it, so a recreated instance restores nothing
     * from here.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.clear()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ResultCode.ISP.ordinal) {
            // Runs for any result code, including a cancel, and does nothing while the fragment
            // has no web view.
            webFragment.webView?.loadUrl("https://smpay.smilepay.co.kr/card/payISPConfirm_UX?TID=${AppConfig.ispTid}")
        }
    }

    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount >= 2) {
            supportFragmentManager.popBackStack()
        } else {
            DialogUtils.pop(this)
        }
    }

    override fun isBottomBarShow(show: Boolean) { }
    override fun isMenuBarShow(show: Boolean) { }
    override fun loadUrl(title: String, url: String, isForced: Boolean) {
        if (title.isNotEmpty()) {
            binding.titleLabel.text = title
        }
        webFragment.loadUrl(url)
    }
    override fun setBrdTooltip(msg: String) { }

    private inner class JavascriptBridge {
        @JavascriptInterface
        fun launchMISP(arg: String) {
            Handler().post {
                val checker = PackageInstallChecker(this@PaymentActivity)
                // An arg other than "Install" is kept only if the MISP package reports installed;
                // e.g. a non-"Install" arg with the app absent becomes "Install".
                val pkgId = if (arg != "Install" && !checker.getPackageDownloadInstallState("kvp.jjy.MispAndroid")) "Install" else arg
                // "Install" opens the MISP market listing; any other value is parsed as the URI to
                // open.
                val strUrl = if (pkgId == "Install") "market://details?id=kvp.jjy.MispAndroid320" else pkgId
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(strUrl))
                try {
                    startActivity(intent)
                } catch (ignored: ActivityNotFoundException) { }
            }
        }
    }

    inner class PinInfoBridge {
        @JavascriptInterface
        fun getPaypinInfo(url: String) {
            // JavaScript interface calls arrive off the main thread, so the install check and the
            // launch are moved onto the UI thread.
            runOnUiThread {
                val checker = PackageInstallChecker(this@PaymentActivity)
                val isDownload = checker.getPackageAllInstallState("com.skp.android.paypin")
                if (!isDownload) {
                    showInstallAlert()
                } else {
                    // the page's link opens in the PayPin app alone
                    try {
                        // Nulling component and selector stops the parsed URI from naming another
                        // target, and the package pins resolution.
                        startActivity(Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                            .apply { component = null; selector = null; `package` = "com.skp.android.paypin" })
                    } catch (ignored: ActivityNotFoundException) {
                    } catch (ignored: URISyntaxException) { }
                }
            }
        }

        private fun showInstallAlert() {
            val context: Activity = this@PaymentActivity
            DialogUtils.showAlert(context, R.string.msg_notice, R.string.pay_pin_no_app, R.string.download) {
                // The second action opens the PayPin store listing, the first shows a cancel
                // toast, and any other action does nothing.
                when (it) {
                    is AlertAction.SecondAlertAction -> {
                        openExternalUrl("market://details?id=com.skp.android.paypin&feature=search_result#?t=W251bGwsMSwxLDEsImNvbS5za3AuYW5kcm9pZC5wYXlwaW4iXQ.k")
                    }
                    is AlertAction.FirstAlertAction -> {
                        Toast.makeText(context, R.string.pay_pin_cancel, Toast.LENGTH_SHORT).show()
                    }
                    else -> { }
                }
            }
        }
    }

    private inner class ConfirmBridge {
        @JavascriptInterface
        fun getConfirm(): String = if (DeepLinkHolder.instance.isKcpType) {
            DeepLinkHolder.instance.isKcpType = false
            "true"
        } else {
            "false"
        }
    }

    /**
     * Returns false when the URI cannot be parsed or no activity takes the final intent; store
     * redirects count as true.
     */
    fun openExternalUrl(url: String): Boolean {
        val intent = try {
            Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
        } catch (e: URISyntaxException) {
            return false
        }
        if (packageManager.resolveActivity(intent, 0) == null && intent.getPackage() != null) {
            val pattern = ".+package=([a-zA-Z0-9.]+).*"
            val packageId = url.replaceFirst(pattern.toRegex(), "$1")
            val targetUrl: String = if (url.startsWith("ispmobile:")) {
                "market://details?id=kvp.jjy.MispAndroid320"
            } else {
                "market://details?id=$packageId"
            }
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl)))
            } catch (e: ActivityNotFoundException) {
                return false
            }
            return true
        }
        // When MISP is installed, an ispmobile URL falls through to the generic launch below.
        if (url.run { startsWith("ispmobile:") }) {
            val isDownload = PackageInstallChecker(this).getPackageDownloadInstallState("kvp.jjy.MispAndroid")
            if (!isDownload) {
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kvp.jjy.MispAndroid320")))
                } catch (e: ActivityNotFoundException) {
                    return false
                }
                return true
            }
        } else if (url.startsWith("paypin")) {
            val isDownload = PackageInstallChecker(this).getPackageDownloadInstallState("com.skp.android.paypin")
            if (!isDownload) {
                // The tstore link is tried first and the Play listing only if that fails; true is
                // returned either way.
                if (!openExternalUrl("tstore://PRODUCT_VIEW/0000284061/0")) {
                    openExternalUrl("market://details?id=com.skp.android.paypin&feature=search_result#?t=W251bGwsMSwxLDEsImNvbS5za3AuYW5kcm9pZC5wYXlwaW4iXQ.k")
                }
                return true
            }
        }
        // Only the data URI carries over; the package and extras of the parsed intent are not
        // copied.
        val targetIntent = Intent(Intent.ACTION_VIEW, Uri.parse(intent.dataString))
        return try {
            if (url.contains("kthshop")) {
                // the transaction id is the last non-empty part after splitting on "="
                val urls = url.split("=".toRegex(), 0).reversed()
                val findValue = urls.asSequence().firstOrNull { it.isNotEmpty() } ?: ""
                val findIndex = urls.indexOfFirst { it.isNotEmpty() }
                // findValue contains no "=", so this split returns it whole; e.g. "pay?TID=T123="
                // splits to ["pay?TID", "T123", ""], and the first non-empty part from the end is
                // "T123".
                val tid = findValue.split("=", ignoreCase = false, limit = findIndex)
                    .toTypedArray()[findValue.split("=", ignoreCase = false, limit = findIndex).toTypedArray().size - 1]
                // Stored before the launch so that onActivityResult can build the confirmation
                // URL.
                AppConfig.ispTid = tid
                startActivityForResult(targetIntent, ResultCode.ISP.ordinal)
            } else {
                startActivity(targetIntent)
            }
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }

    companion object {

        /**
         * Parameters are url and then title, the reverse of OverlayActivity.create; CLEAR_TOP
         * reuses an existing instance in the stack.
         */
        fun clearTop(activity: Activity, url: String, title: String): Intent {
            return Intent(activity, PaymentActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                putExtra("URL", url)
                putExtra("TITLE", title)
            }
        }
    }
}
