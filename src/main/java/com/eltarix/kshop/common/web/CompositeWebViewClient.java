package com.eltarix.kshop.common.web;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eltarix.kshop.common.web.rule.UrlRule;

import java.util.ArrayList;
import java.util.List;

/**
 * A web view client that offers each link to its rules in the order they were added; the first
 * that handles it ends the chain, and a link no rule handles loads. It tells its listener when a
 * page starts and finishes.
 */
public class CompositeWebViewClient extends WebViewClient {

    public interface PageLoadListener {
        void onPageStarted(WebView view, String url);

        void onPageFinished(WebView view, String url);
    }

    private final List<UrlRule> rules = new ArrayList<>();
    private PageLoadListener pageLoadListener;

    public CompositeWebViewClient addRule(UrlRule rule) {
        rules.add(rule);
        return this;
    }

    public void setPageLoadListener(PageLoadListener listener) {
        this.pageLoadListener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        for (UrlRule rule : rules) {
            if (rule.handle(view, uri)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (pageLoadListener != null) {
            pageLoadListener.onPageStarted(view, url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (pageLoadListener != null) {
            pageLoadListener.onPageFinished(view, url);
        }
    }
}
