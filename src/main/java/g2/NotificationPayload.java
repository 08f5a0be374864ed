package g2;

import android.os.Bundle;

/**
 * One push message of the push SDK, read from the extras that carry it (the FCM data's keys):
 * i = message id, t = type (S slide, A animated, else plain), d = the app's data (JSON, e.g. its
 * link "l"), message = the contents (JSON, e.g. the images "img"), frameDelayTime = ms per frame.
 */
public class NotificationPayload {
    public String msgId;
    public String msgType;
    public String notiTitle;
    public String notiMsg;
    public String notiImg;
    public String sound;
    public String message;
    /** The same value as message. */
    public String contents;
    public String data;
    public String frameDelayTime;

    public NotificationPayload(Bundle extras) {
        if (extras == null) return;
        msgId = extras.getString("i");
        msgType = extras.getString("t");
        notiTitle = extras.getString("notiTitle");
        notiMsg = extras.getString("notiMsg");
        notiImg = extras.getString("notiImg");
        sound = extras.getString("sound");
        message = extras.getString("message");
        contents = message;
        data = extras.getString("d");
        frameDelayTime = extras.getString("frameDelayTime");
    }
}
