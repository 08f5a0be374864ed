/*
 * Posts a batch of read entries, wrapped as msgs, to the configured server's /push/read on a
 * request queue created for this call. In both outcomes it stops the queue and passes the listener
 * a code and a JSON object. On a response that is the server's own code and body. On an error it
 * is the HTTP status, or -1, with the formatted message.
 */
package com.valtarel.sdk.api.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;

import e2.ErrorFormatter;
import e2.ExecutorFactory;
import k2.AppConfig;
import k2.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends read receipts to the SDK's server: POST {server}/push/read {"msgs": [{"msgId", "readDate"}]}.
 * The server answers {"code": "000"} when it took them; they then leave the unsent list.
 */
public class ReadMsgSender {
    private final Context context;

    public ReadMsgSender(Context context) {
        // The application context is kept, so no activity is held while the request runs.
        this.context = context.getApplicationContext();
    }

    public void send(final JSONArray msgs, final ErrorFormatter.ResponseListener listener) {
        final RequestQueue queue = ExecutorFactory.getInstance().newRequestQueue(1);
        JSONObject body = new JSONObject();
        try {
            body.put("msgs", msgs);
        } catch (Exception ignore) {
        }
        queue.add(new JsonObjectRequest(Request.Method.POST, AppConfig.getServerUrl(context) + "/push/read", body,
                response -> {
                    // Each queue serves this single request, so both outcome paths stop it.
                    queue.stop();
                    String code = response.optString("code");
                    // Only code 000 clears these entries from the unsent list; any other code
                    // leaves them there.
                    if ("000".equals(code)) {
                        AppConfig.removeUnsentReadMsgs(context, msgs);
                    }
                    // optString gives an empty string when the response has no code field; the
                    // listener receives that as well.
                    listener.response(code, response);
                },
                error -> {
                    queue.stop();
                    String message = ErrorFormatter.getInstance(context).format(error);
                    Logger.e("[ReadMsgSender] " + message);
                    JSONObject json = new JSONObject();
                    try {
                        json.put("msg", message);
                    } catch (Exception ignore) {
                    }
                    // Without a network response, such as a timeout, the code is -1; otherwise it
                    // is the HTTP status, for example 500.
                    listener.response(error.networkResponse != null ? String.valueOf(error.networkResponse.statusCode) : "-1", json);
                }));
        // Processing starts only after the request has been added.
        queue.start();
    }
}
