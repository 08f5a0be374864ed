/*
 * Starts FileDownloadService for a file link, with the source url and a destination path in the
 * activity's files directory named after the url's last path segment.
 */
package com.eltarix.kshop.common.web.rule;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.eltarix.kshop.common.network.FileDownloadService;
import java.io.File;

/**
 * kshop://file?url=: the file downloaded into the app's files (FileDownloadService).
 */
public class FileRule extends ActivityRule {
    public FileRule(Activity activity) {
        super(activity);
    }

    @Override
    public boolean handleUrl(WebView view, Uri uri) {
        if (!isKShop(uri, "file")) {
            return false;
        }
        String url = param(uri, "url");
        String name = Uri.parse(url).getLastPathSegment();
        if (name != null) {
            // Only the final name part of the segment is kept; an empty name, dot or dot-dot, or
            // no segment at all (a url ending in a slash), is replaced by the name download.
            name = new File(name).getName();
            if (name.isEmpty() || name.equals(".") || name.equals("..")) {
                name = null;
            }
        }
        activity.startService(new Intent(activity, FileDownloadService.class).putExtra("url", url)
                .putExtra("dest", new File(activity.getFilesDir(), name == null ? "download" : name).getPath()));
        return true;
    }
}
