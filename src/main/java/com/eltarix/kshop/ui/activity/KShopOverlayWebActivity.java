/*
 * Shows a web page in a panel pinned to the bottom of the screen, with a title, a close button and
 * drag-to-dismiss settings passed to the base class. newIntent writes the title, URL and height
 * ratio as extras, and onCreate injects them before building the views. The WebView client chains
 * URL-handling rules; the last rule consumes kshop links with only a log line. The page loads only
 * when a URL was given.
 */
package com.eltarix.kshop.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eltarix.kshop.R;
import com.eltarix.kshop.common.extra.BridgeField;
import com.eltarix.kshop.common.extra.ExtrasInjector;
import com.eltarix.kshop.common.extra.IntentExtras;
import com.eltarix.kshop.common.util.AppLog;
import com.eltarix.kshop.common.util.DisplayUtils;
import com.eltarix.kshop.common.web.AppWebChromeClient;
import com.eltarix.kshop.common.web.CompositeWebViewClient;
import com.eltarix.kshop.common.web.WebViewSetup;
import com.eltarix.kshop.common.web.rule.BrowserRule;
import com.eltarix.kshop.common.web.rule.CalendarRule;
import com.eltarix.kshop.common.web.rule.DefaultUrlRule;
import com.eltarix.kshop.common.web.rule.FacebookRule;
import com.eltarix.kshop.common.web.rule.KakaoRule;
import com.eltarix.kshop.common.web.rule.MailRule;
import com.eltarix.kshop.common.web.rule.MapRule;
import com.eltarix.kshop.common.web.rule.MarketRule;
import com.eltarix.kshop.common.web.rule.NaverRule;
import com.eltarix.kshop.common.web.rule.PhoneRule;
import com.eltarix.kshop.common.web.rule.ShareRule;
import com.eltarix.kshop.common.web.rule.SmsRule;
import com.eltarix.kshop.common.web.rule.TelRule;
import com.eltarix.kshop.common.web.rule.TwitterRule;
import com.eltarix.kshop.common.web.rule.UrlRule;
import com.eltarix.kshop.common.web.rule.YoutubeRule;
import com.eltarix.kshop.ui.view.DragDismissLayout;

public class KShopOverlayWebActivity extends BaseDismissActivity {

    @BridgeField(value = "title")
    private String title;
    @BridgeField(value = "url")
    private String url;
    @BridgeField(value = "height_ratio")
    private float heightRatio;

    private TextView titleView;
    private ImageButton closeButton;
    private WebView webView;
    /**
     * These keys are the ones named by the BridgeField annotations on the fields above, so the two
     * must change together.
     */
    public static Intent newIntent(Context context, String title, String url, float heightRatio) {
        Intent intent = new Intent(context, KShopOverlayWebActivity.class);

        IntentExtras.with(intent)
                .put("title", title)
                .put("url", url)
                .put("height_ratio", heightRatio)
                .apply();

        return intent;
    }

    // Overlay height: usable screen height scaled by the requested ratio
    @Override
    protected int getContentHeight() {

        // Example: a screen height of 2000, a status bar of 80 and a ratio of 0.5 give (2000 - 80)
        // * 0.5 = 960; the cast to int drops any fraction.
        return (int) ((DisplayUtils.getScreenHeight(this) - DisplayUtils.getStatusBarHeight(this)) * heightRatio);
    }

    @Override
    protected void setupBackground(View backgroundView) {
        backgroundView.setBackgroundResource(R.color.dim_black_70);
    }

    @Override
    protected void setupDragLayout(DragDismissLayout dragLayout) {
        dragLayout.setDragDismissFraction(0.3f);
        dragLayout.setDragDismissAlpha(0.3f);
        dragLayout.setDragDirection(3);

        // The cast requires the drag layout's parent to be a FrameLayout. Its params are edited in
        // place to pin the panel to the bottom at the computed height.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dragLayout.getLayoutParams();
        params.gravity = Gravity.BOTTOM;
        params.height = getContentHeight();
    }

    private void initWebView() {
        titleView = (TextView) findViewById(R.id.tv_title);
        closeButton = (ImageButton) findViewById(R.id.ib_close);

        // title and url are read here, so injection must already have run, as onCreate ensures.
        titleView.setText(title);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.webView);
        CompositeWebViewClient client = new CompositeWebViewClient();

        // Rules are registered in this order. The anonymous rule at the end is the only one
        // defined here, and it claims kshop-scheme URLs.
        client.addRule(new DefaultUrlRule())
                .addRule(new ShareRule(this))
                .addRule(new PhoneRule(this))
                .addRule(new CalendarRule(this))
                .addRule(new SmsRule(this))
                .addRule(new KakaoRule(this))
                .addRule(new MailRule(this))
                .addRule(new MarketRule(this))
                .addRule(new BrowserRule(this))
                .addRule(new NaverRule(this))
                .addRule(new YoutubeRule(this))
                .addRule(new TelRule(this))
                .addRule(new FacebookRule(this))
                .addRule(new MapRule(this))
                .addRule(new TwitterRule(this))
                .addRule(new UrlRule() {
                    // App-scheme links are swallowed in the overlay
                    @Override
                    public boolean handle(WebView webView, Uri uri) {
                        String scheme = uri.getScheme();
                        String host = uri.getHost();

                        boolean handled = false;
                        // Returns true only for the kshop scheme, after logging the host; any
                        // other scheme returns false.
                        if ("kshop".equals(scheme)) {
                            AppLog.e("KShopOverlayWebActivity", "Not used scheme : " + host);
                            handled = true;
                        }

                        return handled;
                    }
                });

        webView.setWebViewClient(client);
        webView.setWebChromeClient(new AppWebChromeClient(this));

        WebViewSetup.apply(webView);

        // A null or empty URL leaves the WebView without a page.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection runs before setContentView and initWebView, so the fields are filled by the
        // time the views read them.
        ExtrasInjector.inject(this);

        setContentView(R.layout.activity_overlay_web_layout);

        initWebView();
    }
}
