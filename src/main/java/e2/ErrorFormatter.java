package e2;

import android.content.Context;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/** Turns a failed request into the push SDK's log text. */
public class ErrorFormatter {
    private static ErrorFormatter instance;

    /** The answer of a request to the push server: its result code ("000" = done) and body. */
    public interface ResponseListener {
        void response(String code, JSONObject json);
    }

    public static synchronized ErrorFormatter getInstance(Context context) {
        if (instance == null) instance = new ErrorFormatter();
        return instance;
    }

    /** e.g. "404 NoConnectionError: ..." ; the status is -1 when no answer came. */
    public String format(VolleyError error) {
        int status = error.networkResponse != null ? error.networkResponse.statusCode : -1;
        return status + " " + error.getClass().getSimpleName() + ": " + error.getMessage();
    }
}
