/*
 * Re-exports the app's R.layout ids for the notification layouts as constants of c2.LayoutRes,
 * each equal to its R.layout namesake.
 */
package c2;

import com.eltarix.kshop.R;

/** The push SDK's notification layouts. */
public final class LayoutRes {
    public static final int notification_collapsed_v24 = R.layout.notification_collapsed_v24;
    /**
     * The slide and animated expanded layouts each come in v21 and v24 forms.
     */
    public static final int notification_slide_expanded_v21 = R.layout.notification_slide_expanded_v21;
    public static final int notification_slide_expanded_v24 = R.layout.notification_slide_expanded_v24;
    public static final int notification_animated_expanded_v21 = R.layout.notification_animated_expanded_v21;
    public static final int notification_animated_expanded_v24 = R.layout.notification_animated_expanded_v24;
}
