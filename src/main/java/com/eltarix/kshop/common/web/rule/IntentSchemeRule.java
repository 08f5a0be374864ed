/*
 * Parses intent: links into an Intent and starts it; if that start fails and the intent names a
 * package, the market intent for that package is started instead.
 */
package com.eltarix.kshop.common.web.rule;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import extensions.ExtensionsKt;
import java.net.URISyntaxException;

/**
 * intent: links: the app they name, else the market on its package (as the Kotlin line's
 * pages open them).
 */
public class IntentSchemeRule extends ActivityRule {
    public IntentSchemeRule(Activity activity) {
        super(activity);
    }

    @Override
    public boolean handleUrl(WebView view, Uri uri) {
        if (!"intent".equals(uri.getScheme())) {
            return false;
        }
        try {
            Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
            // The browsable category, together with the cleared component and selector, limits the
            // parsed link to activities that accept browsable links rather than one it names
            // directly.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            if (!start(intent) && intent.getPackage() != null) {
                start(ExtensionsKt.getMarketIntent(intent.getPackage()));
            }
        } catch (URISyntaxException e) {
            // A link that does not parse is passed on to later rules with false rather than taken.
            return false;
        }
        return true;
    }
}
