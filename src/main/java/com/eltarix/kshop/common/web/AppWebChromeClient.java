/*
 * Every instance passes the base client one shared Action, NO_ACTION, which ignores full-screen
 * views and answers file requests with nothing.
 */
package com.eltarix.kshop.common.web;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;

import com.eltarix.kshop.ui.component.webview.BaseWebChormeClient;

/**
 * The oldest line's pages' chrome client: the Kotlin line's (page alerts and confirms as the app's
 * dialogs), for screens that show no full-screen video and take no file uploads.
 */
public class AppWebChromeClient extends BaseWebChormeClient {

    /**
     * Holds no state, so one static instance serves all clients.
     */
    private static final Action NO_ACTION = new Action() {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        }

        @Override
        public void onHideCustomView() {
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return null;
        }

        // Answering the Lollipop callback with null cancels the pick, so the page is not left
        // waiting for a file that never comes.
        @Override
        public void onImageSelector(Intent chooserIntent, int versionCode, ValueCallback<Uri> callbackNormal,
                                    ValueCallback<Uri[]> callbackLollipop, Uri imageURI) {
            if (callbackLollipop != null) {
                callbackLollipop.onReceiveValue(null);
            }
        }

        // A denied storage permission ends the pick the same way, with null.
        @Override
        public void onStoragePermissionDenied(ValueCallback<Uri[]> callbackLollipop) {
            if (callbackLollipop != null) {
                callbackLollipop.onReceiveValue(null);
            }
        }
    };

    /**
     * Binds the given activity to the base client alongside NO_ACTION.
     */
    public AppWebChromeClient(Activity activity) {
        super(NO_ACTION, activity);
    }
}
