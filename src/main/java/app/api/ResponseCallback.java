package app.api;

/**
 * Result of an AdRequest: on success obj is the parsed JSON; on failure obj is the error code or
 * exception text and response the raw body. Java, so implementers may take obj as Any or Any?.
 */
public interface ResponseCallback {
    void onResponse(boolean success, Object obj, String response);
}
