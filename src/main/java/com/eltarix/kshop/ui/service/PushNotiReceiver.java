package com.eltarix.kshop.ui.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.valtarel.sdk.b.e;
import com.eltarix.kshop.common.util.AppLog;
import com.eltarix.kshop.common.util.IntentUtils;
import com.eltarix.kshop.ui.activity.OpenIntentDispatcherActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotiReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Both stay null if JSONException is thrown before they are set, and parseUri then returns
        // null for the empty payload.
        String msgPayload = null;
        String msgID = null;
        try {
            e pushMsg = new e(intent.getExtras());
            JSONObject pushData = new JSONObject(pushMsg.i);
            AppLog.log("[PushNotiReceiver]", "pushMsg.data = " + pushData);
            msgPayload = pushData.get("l").toString();
            msgID = pushMsg.a;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Uri parsedPayload = parseUri(msgPayload);
        // Activity 를 띄우기 위한 Intent 객체
        Intent openActivityIntent = new Intent(context, OpenIntentDispatcherActivity.class);
        // NEW_TASK lets a receiver context start an activity; CLEAR_TOP with SINGLE_TOP reuses an
        // existing dispatcher instance and drops activities above it.
        openActivityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (parsedPayload != null) {
            // apms message id 를 intent extra parameter 에 추가
            openActivityIntent.putExtra("msgID", msgID);
            // 메세지내에 있는 intent_uri 주소값을 Activity intent 에 전달
            openActivityIntent.setData(parsedPayload);
        }
        // Dispatcher Activity 를 띄운다
        context.startActivity(openActivityIntent);
    }

    /**
     * kshop://goWeb 주소인 경우 query 의 두번째 파라미터 값을 인코딩하여 다시 Uri 로 만든다
     */
    public Uri parseUri(String msgPayload) {
        if (TextUtils.isEmpty(msgPayload)) {
            return null;
        }
        Uri parsed = Uri.parse(msgPayload);
        if ("kshop".equals(parsed.getScheme())) {
            if ("goWeb".equals(parsed.getHost())) {
                int index = -1;
                String maxAgeParam = "";
                String value = "";

                if ((index = msgPayload.indexOf("&")) != -1) {
                    String params = parsed.getQuery();
                    if ((index = params.indexOf("&")) != -1) {
                        maxAgeParam = params.substring(0, index);
                        params = params.substring(index + 1);

                        if ((index = params.indexOf("=")) != -1) {
                            maxAgeParam = params.substring(0, index);
                            value = params.substring(index + 1);

                            String cacheApiUrl = msgPayload.substring(0, msgPayload.indexOf("&"));
                            String newParams = maxAgeParam + "=" + IntentUtils.encodeValue(value);

                            String newApiUrl = String.format("%s&%s", cacheApiUrl, newParams);
                            parsed = Uri.parse(newApiUrl);
                        }
                    }
                }
            }
        }
        // Other schemes, other hosts and goWeb links without the needed '&' and '=' come back as
        // the unchanged parse.
        return parsed;
    }
}
