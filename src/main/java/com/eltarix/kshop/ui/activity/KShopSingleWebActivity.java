/*
 * Shows one web page in a modal screen, optionally in payment mode, and carries a payment round
 * trip through an external card-payment app. onCreate reads the url, title and pay flag from the
 * launching intent, builds a chain of URL rules that ends in a rule specific to this activity,
 * exposes three JavaScript bridges and loads the url with an app=1 query flag. When page script
 * calls launchMISP, stateCode moves to 2 and the payment app or its store page is opened. When the
 * activity restarts in state 2, checkPaymentResult reads the result URI stored on the application
 * object, sets stateCode to 3, and either loads the result page with the approval key or finishes.
 * onRestart then clears that stored URI whatever the state.
 */
package com.eltarix.kshop.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltarix.kshop.AppSettings;
import com.eltarix.kshop.KShopApplication;
import com.eltarix.kshop.R;
import com.eltarix.kshop.core.ServerUrls;
import com.eltarix.kshop.common.extra.BridgeField;
import com.eltarix.kshop.common.extra.ExtrasInjector;
import com.eltarix.kshop.common.extra.IntentExtras;
import com.eltarix.kshop.common.util.AppLog;
import com.eltarix.kshop.common.util.IntentUtils;
import com.eltarix.kshop.common.util.ToastUtils;
import com.eltarix.kshop.common.web.AppWebChromeClient;
import com.eltarix.kshop.common.web.CompositeWebViewClient;
import com.eltarix.kshop.common.web.WebViewSetup;
import com.eltarix.kshop.common.web.rule.AppLinkRule;
import com.eltarix.kshop.common.web.rule.BrowserRule;
import com.eltarix.kshop.common.web.rule.CartRule;
import com.eltarix.kshop.common.web.rule.CloseRule;
import com.eltarix.kshop.common.web.rule.DefaultUrlRule;
import com.eltarix.kshop.common.web.rule.EmailRule;
import com.eltarix.kshop.common.web.rule.IntentSchemeRule;
import com.eltarix.kshop.common.web.rule.KShopSchemeRule;
import com.eltarix.kshop.common.web.rule.MarketRule;
import com.eltarix.kshop.common.web.rule.NewWindowRule;
import com.eltarix.kshop.common.web.rule.PayAppRule;
import com.eltarix.kshop.common.web.rule.PaymentRule;
import com.eltarix.kshop.common.web.rule.PhoneRule;
import com.eltarix.kshop.common.web.rule.SmsRule;
import com.eltarix.kshop.common.web.rule.UrlRule;

import install.PackageInstallChecker;

public class KShopSingleWebActivity extends BaseActivity
{
    /**
     * Filled by ExtrasInjector.inject from the intent extra whose key is given in the annotation;
     * createIntent writes the same three keys.
     */
    @BridgeField(key = "load_url")
    private String loadUrl;
    @BridgeField(key = "title")
    private String title;
    /**
     * In payment mode, back closes the screen instead of walking the history, base-site links are
     * loaded here instead of being returned to the caller, and the transition is horizontal.
     */
    @BridgeField(key = "is_pay")
    private boolean isPay;

    private WebView webView = null;
    /**
     * URL the WebView showed when back was last pressed; the final URL rule compares the next
     * http(s) URL against it.
     */
    private String lastUrl;

    // 1: 기본, 2: ISP 앱 호출 후, 3: 결제 결과 처리됨
    private int stateCode = 1;

    /**
     * Builds the launch intent with the three extras that are injected back into the annotated
     * fields. FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance of this
     * activity in the task instead of stacking another copy on top.
     */
    public static Intent createIntent(Context context, String title, String loadUrl, boolean isPay)
    {
        Intent i = new Intent(context, KShopSingleWebActivity.class);
        IntentExtras.of(i).put("title", title).put("load_url", loadUrl)
                .put("is_pay", isPay).apply();
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }

    /**
     * Only onRestart calls this, in state 2. The approval_key parameter holds the approval key
     * followed by a four-character result code. For example, "ABCD12340000" gives code "0000" and
     * key "ABCD1234"; the key is passed to ServerUrls.buildUrl with the configured result URL, and
     * that URL is loaded. Code "3001", any other code, and a missing value all finish the activity
     * through handlePaymentError.
     */
    private void checkPaymentResult()
    {
        try
        {
            Uri m_hResult = KShopApplication.getInstance().getPayResultUri();
            if (m_hResult != null)
            {
                // Set as soon as a stored URI exists, before the value is checked, so the state
                // shows the result was consumed even when it turns out to be an error.
                stateCode = 3;
                String result = m_hResult.getQueryParameter("approval_key");

                // Four characters or fewer leave no key in front of the code, so the value is
                // treated as an error.
                if (result == null || result.length() <= 4)
                {
                    handlePaymentError("ISP 결제 오류");
                    return;
                }

                // 마지막 4자리는 결과 코드, 나머지는 승인 키
                String res_cd = result.substring(result.length() - 4);
                AppLog.debug("[KShopSingleWebActivity]", "checkFrom result=[" + result + "]+res_cd=[" + res_cd + "]");

                if (res_cd.equals("0000"))
                {
                    String approval_key = result.substring(0, result.length() - 4);
                    AppLog.debug("[KShopSingleWebActivity]", "checkFrom approval_key=[" + approval_key + "]");

                    // Without config data there is no result URL to build, so the current page
                    // stays as it is.
                    if (webView != null && AppSettings.getConfig(this).data != null)
                    {
                        String kcpPgUrl = ServerUrls.buildUrl(AppSettings.getConfig(this).data.url.kcpResult, approval_key);
                        AppLog.debug("[KShopSingleWebActivity]", "checkFrom kcpPgUrl=[" + kcpPgUrl + "]");
                        webView.loadUrl(kcpPgUrl);
                    }
                }
                else if (res_cd.equals("3001"))
                {
                    handlePaymentError("ISP 결제 사용자 취소");
                }
                else
                {
                    handlePaymentError("ISP 결제 기타 오류");
                }
            }
        } catch (Exception e)
        {
            // Exceptions are printed and swallowed so that onRestart goes on and still clears the
            // stored URI.
            e.printStackTrace();
        }
    }

    public void setTitleText(String title)
    {
        // A null or empty title keeps whatever text the layout already shows.
        if (!TextUtils.isEmpty(title))
        {
            TextView tvTitle = (TextView) findViewById(R.id.tv_title);
            tvTitle.setText(title);
        }
    }

    /**
     * Logs the message when one is given and finishes either way, so every failed or cancelled
     * payment path closes this screen.
     */
    public void handlePaymentError(String msg)
    {
        if (msg != null)
        {
            AppLog.printError("결제 오류" + " : " + msg);
        }
        finish();
    }

    @Override
    protected MenuType getTransitionType() {
        // Payment screens slide horizontally; all other screens slide vertically.
        return isPay ? MenuType.HORIZONTAL : MenuType.VERTICAL;
    }

    @Override
    public void onBackPressed()
    {
        // With history available, payment mode closes the screen rather than stepping back through
        // payment pages. Otherwise the current URL is saved in lastUrl before goBack. With no
        // history, the superclass handles back.
        if (webView.canGoBack())
        {
            if (isPay)
                finish();
            else
            {
                lastUrl = webView.getUrl();
                webView.goBack();
            }
        }
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Injected before super.onCreate, so the fields, including the isPay value read by
        // getTransitionType, are set before any base-class setup runs.
        ExtrasInjector.inject(this);

        AppLog.debug("[KShopSingleWebActivity]", "url : " + loadUrl + ", pay : " + isPay);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_modal_web_layout);

        setTitleText(title);

        final ImageView ivBack = (ImageView) findViewById(R.id.iv_arrow_close);
        ImageView ivClose = (ImageView) findViewById(R.id.iv_close);

        // Payment mode shows only the arrow button, which finishes at once. Otherwise only the
        // close button shows, and it goes through onBackPressed so that it steps back through
        // history first.
        if (isPay)
        {
            ivBack.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finish();
                }
            });
            ivBack.setVisibility(View.VISIBLE);
            ivClose.setVisibility(View.GONE);
        }
        else
        {
            ivClose.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onBackPressed();
                }
            });

            ivBack.setVisibility(View.GONE);
            ivClose.setVisibility(View.VISIBLE);
        }


        webView = (WebView) findViewById(R.id.webView);

        CompositeWebViewClient webViewClient = new CompositeWebViewClient();
        webViewClient
                .addRule(new DefaultUrlRule())
                .addRule(new AppLinkRule(this))
                .addRule(new KShopSchemeRule(this))
                .addRule(new NewWindowRule(this))
                .addRule(new PhoneRule(this))
                .addRule(new EmailRule(this))
                .addRule(new SmsRule(this))
                .addRule(new CloseRule(this))
                .addRule(new CartRule(this))
                .addRule(new MarketRule(this))
                .addRule(new IntentSchemeRule(this))
                .addRule(new BrowserRule(this))
                .addRule(new PayAppRule(this))
                .addRule(new PaymentRule(this))
                .addRule(new UrlRule()
                {
                    // Last rule added. For http(s), store links and .apk URLs are handed to
                    // IntentUtils.openUrl, and other URLs are loaded in this WebView with false
                    // returned. The kshop actionBarYn and menuBarYn hosts are consumed with no
                    // effect on this modal screen. Every other scheme is passed to openUrl.
                    @Override
                    public boolean handleUrl(WebView view, Uri uri)
                    {
                        String uriString = uri.toString();
                        String scheme = uri.getScheme();
                        String host = uri.getHost();

                        AppLog.debug("[KShopSingleWebActivity]", "KShopExtraRule handleUrl Uri : " + uriString);
                        if ("http".equals(scheme) || "https".equals(scheme))
                        {
                            // Outside payment mode, a link under ServerUrls.getBaseUrl(true) is
                            // returned to the caller as the load_url extra with RESULT_OK, and
                            // this screen closes instead of showing it.
                            if (!isPay && uriString.startsWith(ServerUrls.getBaseUrl(true)))
                            {
                                Intent data = new Intent();
                                data.putExtra("load_url", uriString);
                                setResult(Activity.RESULT_OK, data);
                                finish();
                                return true;
                            }
                            else if (uriString.contains("http://market.android.com") || uriString.contains("http://m.ahnlab.com/kr/site/download") || uriString.endsWith(".apk"))
                            {
                                return IntentUtils.openUrl(KShopSingleWebActivity.this, uriString);
                            }
                            else
                            {
                                // A link back to the URL just left by back navigation steps back
                                // again instead of loading it anew. lastUrl is cleared, so this
                                // happens only once per back press.
                                if (lastUrl != null && lastUrl.equals(uriString))
                                {
                                    view.goBack();
                                    lastUrl = null;
                                }
                                else
                                {
                                    view.loadUrl(uriString);
                                }
                                return false;
                            }
                        }
                        else if ("kshop".equals(scheme) && "actionBarYn".equals(host))
                        {
                            return true;
                        }
                        else if ("kshop".equals(scheme) && "menuBarYn".equals(host))
                        {
                            return true;
                        }
                        return IntentUtils.openUrl(KShopSingleWebActivity.this, uriString);
                    }
                });

        // The loading indicator follows each page load from start to finish.
        webViewClient.setPageLoadListener(new CompositeWebViewClient.PageLoadListener()
        {
            @Override
            public void onPageStarted(WebView view, String url)
            {
                showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                hideLoading();
            }
        });

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new AppWebChromeClient(this));

        // Page script reaches three bridge objects under these fixed names: one launches the
        // payment app, one opens the PIN payment app, and one reports whether a payment return was
        // recorded.
        webView.addJavascriptInterface(new PayLaunchBridge(), "KCPPayApp");

        webView.addJavascriptInterface(new PayPinInfoBridge(), "KCPPayPinInfo");
        webView.addJavascriptInterface(new PayPinReturnBridge(), "KCPPayPinRet");

        // These settings exist only from API 21. Compatibility mode lets an HTTPS page load some
        // HTTP content, and this WebView accepts third-party cookies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        WebViewSetup.configure(webView);

        if (!TextUtils.isEmpty(loadUrl))
        {
            if (!loadUrl.contains("app"))
            {
                if (loadUrl.contains("?"))
                {
                    loadUrl += "&app=1";
                }
                else
                {
                    loadUrl += "?app=1";
                }
            }

            webView.loadUrl(loadUrl);
        }
    }

    private class PayLaunchBridge
    {
        @JavascriptInterface
        public void launchMISP(final String appId)
        {
            final Handler handle = new Handler(Looper.getMainLooper());

            handle.post(new Runnable()
            {
                @Override
                public void run()
                {
                    AppLog.debug("[KShopSingleWebActivity]", "KCPPayBridge > launchMISP");
                    String strPackageURL = "Install";

                    String isp_packageName = "kvp.jjy.MispAndroid";

                    PackageInstallChecker m_util = new PackageInstallChecker(KShopSingleWebActivity.this);

                    // The store page is used when the page passes "Install" or the app's package
                    // is not reported as installed. Otherwise the page-supplied appId is opened as
                    // the URI.
                    if (appId.equals(strPackageURL) || !m_util.getPackageDownloadInstallState(isp_packageName)) {
                        strPackageURL = "Install";
                    }
                    else
                    {
                        strPackageURL = appId;
                    }

                    if (strPackageURL.equals("Install"))
                    {
                        strPackageURL = "market://details?id=kvp.jjy.MispAndroid" + "320";
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strPackageURL));
                    // Set before startActivity, and whether or not the start succeeds, so that the
                    // next onRestart runs checkPaymentResult.
                    stateCode = 2;

                    try
                    {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e)
                    {
                        AppLog.error("[KShopSingleWebActivity]", "launchMISP ActivityNotFoundException=[" + e.getMessage() + "]");
                    }
                }
            });
        }
    }

    /**
     * Receives an intent: URI from page script and, on the main thread, either offers to install
     * the PIN payment app or opens the URI in that app.
     */
    private class PayPinInfoBridge
    {
        @JavascriptInterface
        public void getPaypinInfo(final String data)
        {
            final Handler handle = new Handler(Looper.getMainLooper());
            handle.post(new Runnable()
            {
                @Override
                public void run()
                {
                    AppLog.debug("[KShopSingleWebActivity]", "KCPPayPinInfoBridge > getPaypinInfo");

                    PackageInstallChecker m_Util = new PackageInstallChecker(KShopSingleWebActivity.this);
                    boolean result = m_Util.getPackageAllInstallState("com.skp.android.paypin");

                    if (!result)
                    {
                        showPaypinInstallDialog();
                    }
                    else
                    {
                        // the page's link opens in the PayPin app alone
                        try
                        {
                            Intent intent = Intent.parseUri(data, Intent.URI_INTENT_SCHEME);
                            // Clearing the component and selector stops the parsed URI from naming
                            // another target class, or a selector intent that would resolve
                            // outside the package set below.
                            intent.setComponent(null);
                            intent.setSelector(null);
                            startActivity(intent.setPackage("com.skp.android.paypin"));
                        }
                        catch (ActivityNotFoundException | java.net.URISyntaxException e)
                        {
                            // A malformed URI, or a package with no matching activity, is only
                            // logged.
                            AppLog.w("[KShopSingleWebActivity]", "getPaypinInfo : " + e);
                        }
                    }
                }
            });
        }

        /**
         * The install button opens the store listing through IntentUtils.openUrl; cancel only
         * shows a toast.
         */
        private void showPaypinInstallDialog()
        {
            AppLog.debug("[KShopSingleWebActivity]", "KCPPayPinInfoBridge > paypinConfim");
            new AlertDialog.Builder(KShopSingleWebActivity.this).setMessage(getString(R.string.payment_paypin_error)).setPositiveButton(R.string.payment_install, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    IntentUtils.openUrl(KShopSingleWebActivity.this, "market://details?id=com.skp.android.paypin&feature=search_result#?t=W251bGwsMSwxLDEsImNvbS5za3AuYW5kcm9pZC5wYXlwaW4iXQ.k");
                }

            }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    ToastUtils.make(KShopSingleWebActivity.this, R.string.payment_cacel).show();
                }
            }).show();
        }
    }

    /**
     * Lets page script ask whether a payment return was recorded. A "true" answer also clears the
     * flag, so each return is reported once.
     */
    private class PayPinReturnBridge
    {
        @JavascriptInterface
        public String getConfirm()
        {
            AppLog.debug("[KShopSingleWebActivity]", "KCPPayPinReturn > getConfirm");
            String strReturn;
            KShopApplication app = KShopApplication.getInstance();
            if (app.isPayReturned())
            {
                app.setPayReturned(false);
                strReturn = "true";
            }
            else
            {
                strReturn = "false";
            }
            return strReturn;
        }
    }

    /**
     * Only state 2 does any work: it checks the stored result and clears the returned flag. The
     * stored URI is then cleared in every state, so one result is checked at most once and cannot
     * reach a later restart.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        AppLog.debug("[KShopSingleWebActivity]", "onRestart m_nStat : " + stateCode);
        KShopApplication hApp = KShopApplication.getInstance();

        if (hApp.getPayResultUri() != null)
        {
        }

        switch (stateCode)
        {
            case 0:
                break;
            case 1:
                break;
            case 2:
            {
                checkPaymentResult();
                // Clearing the flag here makes getConfirm answer "false" for a return already
                // handled through the result URI.
                hApp.setPayReturned(false);
            }
            break;
            case 3:
                break;
            default:
                break;
        }

        hApp.setPayResultUri((Uri) null);
    }
}
