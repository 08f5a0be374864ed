/*
 * Re-exports the app's R.id values for the notification layouts as constants of c2.IdRes, each
 * equal to the R.id field of the same name.
 */
package c2;

import com.eltarix.kshop.R;

/** The push SDK's view ids in its notification layouts. */
public final class IdRes {
    /**
     * Ids of the notification's title, description and time texts.
     */
    public static final int notification_textview_title = R.id.notification_textview_title;
    public static final int notification_textview_description = R.id.notification_textview_description;
    public static final int notification_textview_time = R.id.notification_textview_time;
    /**
     * Ids for the large icon: its container, the full and small images, and a placeholder.
     */
    public static final int notification_relativelayout_largeIcon = R.id.notification_relativelayout_largeIcon;
    public static final int notification_imageview_largeIcon = R.id.notification_imageview_largeIcon;
    public static final int notification_imageview_largeIconSmall = R.id.notification_imageview_largeIconSmall;
    public static final int notification_imageview_largeIconPlaceholder = R.id.notification_imageview_largeIconPlaceholder;
    /**
     * Ids of the small icon image and its placeholder.
     */
    public static final int notification_imageview_smallIcon = R.id.notification_imageview_smallIcon;
    public static final int notification_imageview_smallIconPlaceholder = R.id.notification_imageview_smallIconPlaceholder;
    /**
     * A plain image id, then the playback controls; back, close and pause are named as layouts,
     * and next and pause also have image ids.
     */
    public static final int notification_imageview = R.id.notification_imageview;
    public static final int notification_relativelayout_back = R.id.notification_relativelayout_back;
    public static final int notification_imageview_next = R.id.notification_imageview_next;
    public static final int notification_relativelayout_close = R.id.notification_relativelayout_close;
    public static final int notification_relativelayout_pause = R.id.notification_relativelayout_pause;
    public static final int notification_imageview_pause = R.id.notification_imageview_pause;
}
