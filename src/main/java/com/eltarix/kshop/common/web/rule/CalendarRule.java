/*
 * Turns a calendar link into an insert intent on the calendar's events table, filling the event's
 * title and its begin and end times from the link's parameters.
 */
package com.eltarix.kshop.common.web.rule;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.webkit.WebView;

/**
 * kshop://calendar?title=&begin=&end=: the calendar app, adding the event (times in milliseconds).
 */
public class CalendarRule extends ActivityRule {
    public CalendarRule(Activity activity) {
        super(activity);
    }

    @Override
    public boolean handleUrl(WebView view, Uri uri) {
        if (!isKShop(uri, "calendar")) {
            return false;
        }
        // Long.parseLong throws NumberFormatException for an empty or non-numeric begin or end,
        // such as begin=abc; the catch still returns true, so the link is taken without starting
        // anything.
        try {
            start(new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.Events.TITLE, param(uri, "title"))
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, Long.parseLong(param(uri, "begin")))
                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, Long.parseLong(param(uri, "end"))));
        } catch (NumberFormatException e) {
            return true;
        }
        return true;
    }
}
