/*
 * Shows a general web page whose action bar, menu bar and pull-to-refresh can be switched from the
 * page through kshop: URLs. onCreate and onNewIntent both inject the url, view type and action-bar
 * flag, reset the menu bar to follow the action-bar flag, apply visibility and load the url. A
 * chain of URL rules ends in a rule specific to this activity that loads http(s) links in place,
 * sends store and .apk links out, and handles the actionBarYn and menuBarYn hosts. An is_loading
 * tag on the WebView, kept by the page-load listener, lets a pull-to-refresh be refused while a
 * page loads. Menu-bar clicks navigate home, to categories or to the my page.
 */
package com.eltarix.kshop.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.eltarix.kshop.AppSettings;
import com.eltarix.kshop.R;
import com.eltarix.kshop.core.MainUrls;
import com.eltarix.kshop.common.extra.BridgeField;
import com.eltarix.kshop.common.extra.ExtrasInjector;
import com.eltarix.kshop.common.extra.IntentExtras;
import com.eltarix.kshop.common.util.AppLog;
import com.eltarix.kshop.common.util.IntentUtils;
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
import com.eltarix.kshop.common.web.rule.LoginRule;
import com.eltarix.kshop.common.web.rule.LogoutRule;
import com.eltarix.kshop.common.web.rule.MarketRule;
import com.eltarix.kshop.common.web.rule.NewWindowRule;
import com.eltarix.kshop.common.web.rule.PhoneRule;
import com.eltarix.kshop.common.web.rule.SearchRule;
import com.eltarix.kshop.common.web.rule.ShareRule;
import com.eltarix.kshop.common.web.rule.SmsRule;
import com.eltarix.kshop.common.web.rule.UrlRule;
import com.eltarix.kshop.ui.fragment.MenuBarFragment;
import com.eltarix.kshop.ui.component.webview.NestedWebView;
import com.eltarix.kshop.ui.component.webview.PullToRefreshNestedWebView;

public class KShopWebActivity extends BaseWebActivity implements MenuBarFragment.OnMenuBarClickListener {

    private NestedWebView webView = null;
    private PullToRefreshNestedWebView pullToRefreshView;

    /**
     * Injected from the intent key named in the annotation; also gives menuBarVisible its starting
     * value.
     */
    @BridgeField(key = "isActionbar")
    private boolean actionBarVisible;
    @BridgeField(key = "type")
    private String viewType;
    @BridgeField(key = "url")
    private String url;

    /**
     * Not injected: copied from actionBarVisible in onCreate and onNewIntent, then changed by
     * menuBarYn URLs.
     */
    private boolean menuBarVisible;

    public static Intent createIntent(Context context, String url, String viewType, boolean isActionbar) {
        Intent i = new Intent(context, KShopWebActivity.class);
        IntentExtras.of(i).put("url", url).put("type", viewType).put("isActionbar", isActionbar).apply();
        return i;
    }

    /**
     * Only shows or hides the menu bar container according to menuBarVisible; the page is not
     * reloaded.
     */
    private void refreshWeb()
    {
        findViewById(R.id.menuBarFragment).setVisibility(menuBarVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Applies both bars: the action bar through the base class from actionBarVisible, then the
     * menu bar.
     */
    private void updateActionBarVisibility() {
        setActionBarHidden(!actionBarVisible);
        refreshWeb();
    }

    private void initWebView() {
        pullToRefreshView = (PullToRefreshNestedWebView) findViewById(R.id.pullToRefreshNestedWebView);
        webView = pullToRefreshView.getRefreshableView();
        // Starts as false so the refresh listener's cast to Boolean finds a value even before the
        // first page starts.
        webView.setTag(R.id.is_loading, false);

        CompositeWebViewClient webViewClient = new CompositeWebViewClient();
        webViewClient
                .addRule(new DefaultUrlRule())
                .addRule(new AppLinkRule(this))
                .addRule(new KShopSchemeRule(this))
                .addRule(new PhoneRule(this))
                .addRule(new NewWindowRule(this))
                .addRule(new ShareRule(this))
                .addRule(new LoginRule(this))
                .addRule(new LogoutRule(this))
                .addRule(new EmailRule(this))
                .addRule(new SmsRule(this))
                .addRule(new CloseRule(this))
                .addRule(new SearchRule(this))
                .addRule(new CartRule(this))
                .addRule(new MarketRule(this))
                .addRule(new IntentSchemeRule(this))
                .addRule(new BrowserRule(this))
                .addRule(new UrlRule() {
                    // Last rule added. Store and .apk http(s) links open externally through
                    // IntentUtils.openUrl; other http(s) URLs load in this WebView and return
                    // false. Schemes not handled here also go to openUrl.
                    @Override
                    public boolean handleUrl(WebView view, Uri uri) {
                        String uriString = uri.toString();
                        String scheme = uri.getScheme();
                        String host = uri.getHost();

                        if ("http".equals(scheme) || "https".equals(scheme)) {
                            if (uriString.contains("http://market.android.com") || uriString.contains("http://m.ahnlab.com/kr/site/download") || uriString.endsWith(".apk")) {
                                return IntentUtils.openUrl(KShopWebActivity.this, uriString);
                            } else {
                                view.loadUrl(uriString);
                                return false;
                            }
                        } else if ("kshop".equals(scheme) && "actionBarYn".equals(host)) {
                            // 앱 전용 스키마에서 호출하는 케이스. (앱으로 들어 왔을 때 ActionBar를 보여줄 지 말지에 대한 처리)
                            final boolean showYn = IntentUtils.getParam(uri, "showYn", "Y").equals("Y");
                            final boolean pullRefreshYn = IntentUtils.getParam(uri, "pullToRefreshYn", "N").equals("Y");

                            // Posted to the view's queue so the mode changes on the UI thread
                            // after the current callback returns.
                            pullToRefreshView.post(new Runnable() {
                                @Override
                                public void run()
                                {
                                    // pull to refresh는 showYn과 별개로 pullToRefreshYn 값으로 활성화 / 비활성화 여부를 결정한다.
                                    pullToRefreshView.setMode(pullRefreshYn ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.DISABLED);
                                }
                            });

                            // Also reapplies the menu bar, through updateActionBarVisibility.
                            setActionBarShown(showYn);
                            return true;
                        }
                        else if ("kshop".equals(scheme) && "menuBarYn".equals(host))
                        {
                            // 앱 전용 스키마에서 호출하는 케이스. (앱으로 들어 왔을 때 MenuBar를 보여줄 지 말지에 대한 처리)
                            final boolean showYn = IntentUtils.getParam(uri, "showYn", "Y").equals("Y");
                            final boolean pullRefreshYn = IntentUtils.getParam(uri, "pullToRefreshYn", "N").equals("Y");

                            setMenuBarShown(showYn);
                            return true;
                        }


                        return IntentUtils.openUrl(KShopWebActivity.this, uriString);
                    }
                });

        // The bool resource after_close_pull_to_refresh_loading chooses when the refresh spinner
        // stops. When it is true, the spinner stays until the page finishes. When it is false, the
        // spinner stops as soon as the next page starts.
        webViewClient.setPageLoadListener(new CompositeWebViewClient.PageLoadListener() {

            @Override
            public void onPageStarted(WebView view, String url) {
                AppLog.debug("KShopWebActivity", "onPageStarted : " + url);

                boolean isDoNotCloseLoading = view.getResources().getBoolean(R.bool.after_close_pull_to_refresh_loading);
                // is_loading stays true from page start to page finish and is read by the refresh
                // listener.
                setLoadingTag(view, true);
                if (!isDoNotCloseLoading) {
                    stopRefresh(view);
                }
                showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                AppLog.debug("KShopWebActivity", "onPageFinished : " + url);

                boolean isDoNotCloseLoading = view.getResources().getBoolean(R.bool.after_close_pull_to_refresh_loading);
                setLoadingTag(view, false);
                if (isDoNotCloseLoading) {
                    stopRefresh(view);
                }
                hideLoading();
            }

            private void stopRefresh(WebView view) {
                if (pullToRefreshView != null) {
                    pullToRefreshView.onRefreshComplete();
                } else {
                    AppLog.warn("KShopWebActivity", "pullToRefreshNestedWebView is null");
                }
            }

            private void setLoadingTag(WebView view, boolean isLoading) {
                view.setTag(R.id.is_loading, isLoading);
            }
        });

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new AppWebChromeClient(this));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        WebViewSetup.configure(webView);

        // Only when this resource is set does a pull during loading just close the spinner without
        // reloading. Without it, no refresh listener is set here.
        if (getResources().getBoolean(R.bool.enable_blocking_pull_to_refresh_on_loading)) {
            pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<NestedWebView>() {
                @Override
                public void onRefresh(PullToRefreshBase<NestedWebView> refreshView) {
                    NestedWebView view = refreshView.getRefreshableView();
                    boolean isLoading = (Boolean) view.getTag(R.id.is_loading);
                    if (isLoading) {
                        AppLog.debug("KShopWebActivity", "webView is busy.");
                        refreshView.onRefreshComplete();
                    }
                    else {
                        view.reload();
                    }
                }
            });
        }

        // With no url the WebView stays empty; onNewIntent can load one later.
        if (TextUtils.isEmpty(this.url))
            return;
        webView.loadUrl(url);
    }

    public void setActionBarShown(boolean b)
    {
        actionBarVisible = b;
        updateActionBarVisibility();
    }

    public void setMenuBarShown(boolean b)
    {
        menuBarVisible = b;

        refreshWeb();
    }

    public String getViewType()
    {
        AppLog.debug("KShopWebActivity", "getViewType : " + viewType);
        return viewType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExtrasInjector.inject(this);
        // The menu bar starts with the same visibility as the action bar until a menuBarYn URL
        // changes it.
        menuBarVisible = actionBarVisible;
        setContentView(R.layout.activity_web_layout);
        // initWebView and updateActionBarVisibility both look up views, so they run only after the
        // layout is set.
        initWebView();
        updateActionBarVisibility();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The activity's intent is replaced before the fields are injected again, so getIntent
        // returns the new extras.
        setIntent(intent);
        ExtrasInjector.inject(this);
        menuBarVisible = actionBarVisible;
        updateActionBarVisibility();
        if (TextUtils.isEmpty(this.url))
            return;
        webView.loadUrl(url);
    }

    @Override
    public void onHomeClicked()
    {
        IntentUtils.Navigator.startMain(this);
    }

    @Override
    public void onCategoryClicked()
    {
        openCategoryMenu();
    }

    @Override
    public void onMyPageClicked()
    {
        // When this screen already shows the my page, the options variant of the navigator is
        // used. Otherwise a plain web screen of type "my" is started.
        String mypageUrl = AppSettings.getConfig(this).data.url.myPage + "?app=1";

        if ("my".equals(getViewType())) {
            IntentUtils.Navigator.startWebWithOptions(this, mypageUrl, "my", true, true);
        } else {
            IntentUtils.Navigator.startWeb(this, mypageUrl, "my");
        }
    }

    @Override
    protected void onRestart() {
        // Coming back to this screen reloads the my page in place when viewType is "my"; any other
        // type is replaced by the main URL from MainUrls.
        super.onRestart();

        if ("my".equals(viewType))
        {
            AppLog.debug("KShopWebActivity", "onRestart Is Mypage Main Reload !!");
            webView.reload();
        }
        else
        {
            webView.loadUrl(MainUrls.getMainUrl());
        }
    }
}
