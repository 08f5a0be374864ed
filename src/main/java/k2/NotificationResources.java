package k2;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.widget.RemoteViews;

import androidx.core.text.HtmlCompat;

import c2.IdRes;

/** What the push notifications show: texts (simple HTML), accent colour, icons. */
public class NotificationResources {
    private static final NotificationResources INSTANCE = new NotificationResources();

    public static NotificationResources getInstance() {
        return INSTANCE;
    }

    public CharSequence formatText(String text) {
        return text == null ? "" : HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    /** The colour set as meta-data NOTIFICATION_COLOR; 0 for none. */
    public int getAccentColor(Context context) {
        return AppConfig.meta(context).getInt("com.valtarel.sdk.NOTIFICATION_COLOR", 0);
    }

    /** The app's icon, else the system's default app icon. */
    public int getSmallIconId(Context context) {
        int icon = context.getApplicationInfo().icon;
        return icon != 0 ? icon : android.R.drawable.sym_def_app_icon;
    }

    /** A square thumbnail of the notification's picture; null while there is none. */
    public Bitmap getLargeIcon(Context context, Bitmap picture) {
        if (picture == null) return null;
        int size = Math.round(64 * context.getResources().getDisplayMetrics().density);
        return ThumbnailUtils.extractThumbnail(picture, size, size);
    }

    /** The colour filter of the small icon: the accent colour, else grey. */
    public int getIconTintColor(int accentColor) {
        return accentColor != 0 ? accentColor : 0xFF757575;
    }

    /** Until the picture has loaded, the small icon stands in its place. */
    public void applyExpandedStyle(Context context, RemoteViews views, int smallIconId, Bitmap picture) {
        if (picture == null) {
            views.setImageViewResource(IdRes.notification_imageview, smallIconId);
        }
    }
}
