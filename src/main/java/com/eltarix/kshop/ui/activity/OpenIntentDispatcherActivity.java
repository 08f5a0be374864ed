/*
 * Receives deep-link intents, routes them, then always finishes. onCreate first passes any push
 * message ID to PushAuthManager, initialising it if needed, and finishes at once when there is no
 * data URI. If app settings still need initialising, a dimmed loading view runs LoadingOverlay and
 * routing waits for onComplete; otherwise routing runs immediately. processOpenIntent clears the
 * stored payment result, records payment-return hosts on the application object, opens share-link
 * targets as web screens, goes to the main screen for an empty host, and hands anything else to an
 * IntentDispatchHelper with the app-scheme and app-link rules.
 */
package com.eltarix.kshop.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.eltarix.kshop.AppSettings;
import com.eltarix.kshop.KShopApplication;
import com.eltarix.kshop.R;
import com.eltarix.kshop.core.LoadingOverlay;
import com.eltarix.kshop.core.PushAuthManager;
import com.eltarix.kshop.common.util.AppLog;
import com.eltarix.kshop.common.util.IntentUtils;
import com.eltarix.kshop.common.web.IntentDispatchHelper;
import com.eltarix.kshop.common.web.rule.AppLinkRule;
import com.eltarix.kshop.common.web.rule.KShopSchemeRule;

public class OpenIntentDispatcherActivity extends BaseActivity {
    private IntentDispatchHelper dispatcher;
    private Uri intentUri;
    private LoadingOverlay loadingOverlay;

    private void processOpenIntent() {
        String host = intentUri.getHost();

        AppLog.debug("[OpenIntentDispatcherActivity]", "processOpenIntent host : " + host);

        KShopApplication app = KShopApplication.getInstance();

        // Cleared first so a result from an earlier return cannot survive into an unrelated
        // launch; only the two payment hosts set it again.
        app.setPayResultUri((Uri)null);

        if (getString(R.string.kcp_card_pay).equals(host) || getString(R.string.kcp_accnt_pay).equals(host)) {
            // The single web screen's getConfirm polls this flag, and its checkPaymentResult reads
            // this URI on restart.
            app.setPayReturned(true);
            app.setPayResultUri(intentUri);
        }
        else if (getString(R.string.kakaolink_host).equals(host)) {
            String url = IntentUtils.getParam(intentUri, "url", "");
            // A missing url defaults to empty and a missing type to sub2; both are decoded before
            // the web screen starts.
            String type = IntentUtils.getParam(intentUri, "type", "sub2");
            IntentUtils.Navigator.startWeb(OpenIntentDispatcherActivity.this, IntentUtils.decode(url), IntentUtils.decode(type));
        }
        else if (TextUtils.isEmpty(host)) {
            IntentUtils.Navigator.startMain(OpenIntentDispatcherActivity.this);
        }
        else {
            ((KShopApplication) this.getApplicationContext()).setExternalLaunch(true);
            try {
                // If the dispatcher throws DispatchException, the main screen opens instead.
                dispatcher.dispatch(null, intentUri);
            } catch (IntentDispatchHelper.DispatchException e) {
                IntentUtils.Navigator.startMain(OpenIntentDispatcherActivity.this);
            }
        }

        // Reached in every branch, so this activity never stays on screen after routing.
        finish();
    }

    @Override
    protected MenuType getTransitionType() {
        // Uses a fade while the loading view is still to be shown.
        if (AppSettings.isInitRequired(this)) {
            return MenuType.FADE;
        }
        return super.getTransitionType();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.info("[OpenIntentDispatcherActivity]", "onCreate");

        Intent intent = getIntent();

        String msgID = intent.getStringExtra("msgID");

        // 푸시로 들어온 경우 메시지 ID를 전달한다.
        if (msgID != null && !msgID.isEmpty()) {
            AppLog.debug("[OpenIntentDispatcherActivity]", "Exist Push Message ID : " + msgID);

            if (PushAuthManager.getInstance() == null) {
                PushAuthManager.init(this);
            }

            PushAuthManager.getInstance().handleMessageId(msgID);
        }

        intentUri = intent.getData();
        if (intentUri == null) {
            finish();
        }
        else {
            AppLog.debug("[OpenIntentDispatcherActivity]", "uri : " + intentUri.toString());
            dispatcher = new IntentDispatchHelper();
            dispatcher.addRule(new KShopSchemeRule(this));
            dispatcher.addRule(new AppLinkRule(this));

            if (AppSettings.isInitRequired(this)) {
                setContentView(R.layout.view_loading);
                findViewById(R.id.v_background).setBackgroundResource(R.color.dim_black_70);

                loadingOverlay = new LoadingOverlay(this, true);
                loadingOverlay.setCallback(new LoadingOverlay.Callback() {
                    @Override
                    public void onComplete() {
                        processOpenIntent();
                    }

                    @Override
                    public void onFailed() {

                    }
                });

                loadingOverlay.start();
            } else {
                processOpenIntent();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.info("[OpenIntentDispatcherActivity]", "onDestroy");
    }
}
