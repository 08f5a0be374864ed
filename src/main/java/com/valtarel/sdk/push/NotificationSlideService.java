/*
 * Runs a foreground image-slide notification. The extras of a start intent carry a JSON payload
 * whose "img" array lists picture URLs, and the service shows one picture at a time in a custom
 * expanded notification with back, next and close buttons. Each button fires a PendingIntent that
 * starts this same service again with a PREV, NEXT or STOP action and the same extras. Every tap
 * therefore re-enters onStartCommand, rebuilds the URL list and, for PREV and NEXT, reposts
 * notification 235. Pictures arrive through Volley into a static URL-keyed bitmap map, and
 * navigation only lands on pictures already in it. onDestroy cancels pending requests and clears
 * all static state.
 */
package com.valtarel.sdk.push;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.android.volley.toolbox.ImageLoader;

import c2.IdRes;
import c2.LayoutRes;

import e2.ErrorFormatter;
import e2.ExecutorFactory;

import g2.NotificationPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import k2.AppConfig;
import k2.DateUtils;
import k2.Logger;
import k2.NotificationResources;
import k2.PreferenceStore;
import k2.StringUtil;

import m2.BitmapMemoryCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSlideService extends Service {
    /**
     * Extras of the latest accepted start command, static so they outlive the instance. They feed
     * the notification text, the content intent and the badge broadcast, and are cleared in
     * onDestroy.
     */
    private static Bundle lastExtras;
    private RequestQueue requestQueue;
    /**
     * Position in imageUrls of the picture on screen. It is kept per instance and reset to 0 in
     * onCreate and on every START.
     */
    private int currentIndex;
    /**
     * Downloaded pictures keyed by URL, filled by the Volley listeners. It is null before onCreate
     * and after onDestroy, which getCachedBitmap tolerates.
     */
    private static HashMap<String,Bitmap> bitmapCache;
    /**
     * Shared URL list. parseImageUrls clears and refills this same object, so it must be non-null
     * before a start command is handled; onCreate ensures this.
     */
    private static List<String> imageUrls;

    /**
     * Targets the configured class explicitly when it resolves. Otherwise it falls back to an
     * implicit intent carrying the configured action. Either way the intent is marked with "S"
     * under "com.valtarel.sdk.push".
     */
    private PendingIntent buildContentIntent() {
        // Starts as null so that both cases, no class configured and a class that fails to load,
        // reach the implicit fallback below.
        Intent innerIntent = null;
        String actionName = AppConfig.getContentAction(getApplicationContext());
        String className = AppConfig.getContentReceiverClass(getApplicationContext());

        try {
            if (className != null) {
                // Class.forName throws ClassNotFoundException for a name that does not resolve.
                // The catch then resets innerIntent so the fallback runs.
                Class<?> receiverClass = Class.forName(className);
                innerIntent = new Intent(getApplicationContext(), receiverClass);

                if (lastExtras != null) {
                    innerIntent.putExtras(lastExtras);
                }

                if (actionName != null) {
                    innerIntent.setAction(actionName);
                }
            }
        } catch (ClassNotFoundException cnfe) {
            Logger.e(cnfe.getMessage());
            innerIntent = null;
        }

        if (innerIntent == null) {
            Logger.d("innerIntent == null");
            innerIntent = new Intent(actionName);
            if (lastExtras != null) {
                innerIntent.putExtras(lastExtras);
            }
        }

        innerIntent.putExtra("com.valtarel.sdk.push", "S");

        // Request code 235 with FLAG_UPDATE_CURRENT makes each rebuild update the extras of the
        // one matching broadcast PendingIntent instead of adding another. FLAG_IMMUTABLE stops the
        // fired intent from being filled in by its sender.
        return PendingIntent.getBroadcast(getApplicationContext(), 235, innerIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Steps back one place with wrap-around and stores the result in currentIndex. With three
     * URLs, 0 becomes 2 and 2 becomes 1. It relies on the list being non-empty, which
     * onStartCommand checks first.
     */
    private int previousIndex() {
        int index = currentIndex;
        index--;

        if (index < 0) {
            index = imageUrls.size() - 1;
        }

        currentIndex = index;

        return currentIndex;
    }

    /**
     * Steps forward one place with wrap-around and stores the result in currentIndex. With three
     * URLs, 2 becomes 0. Like previousIndex, it relies on a non-empty list.
     */
    private int nextIndex() {
        int index = currentIndex;
        index++;

        if (index >= imageUrls.size()) {
            index = 0;
        }

        currentIndex = index;

        return currentIndex;
    }

    /**
     * Returns null when there is no cache (before onCreate or after onDestroy) or when the URL has
     * not finished loading.
     */
    private Bitmap getCachedBitmap(String url) {
        if (bitmapCache == null) return null;
        if (bitmapCache.containsKey(url)) {
            return bitmapCache.get(url);
        } else {
            return null;
        }
    }

    /**
     * Broadcasts the badge action to PushReceiver with type 5 and no payload. onCreate sends it
     * each time an instance is created.
     */
    private void sendBadgeReset() {
        Intent badgeIntent = new Intent(getApplicationContext(), PushReceiver.class);
        badgeIntent.setAction("pushreceiver.badge.action");
        badgeIntent.putExtra("pushreceiver.badge.type", 5);
        sendBroadcast(badgeIntent);
    }

    /**
     * Sends the same broadcast with type 1, carrying lastExtras when present. onDestroy must call
     * this before lastExtras is cleared, or the payload would be missing from the broadcast.
     */
    private void sendBadgeUpdate() {
        Intent badgeIntent = new Intent(getApplicationContext(), PushReceiver.class);
        badgeIntent.setAction("pushreceiver.badge.action");
        badgeIntent.putExtra("pushreceiver.badge.type", 1);
        if (lastExtras != null) {
            badgeIntent.putExtras(lastExtras);
        }
        sendBroadcast(badgeIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        currentIndex = 0;

        // The statics are created lazily because onDestroy sets them to null, and a later instance
        // needs them again.
        if (bitmapCache == null) {
            bitmapCache = new HashMap<>();
        }

        if (imageUrls == null) {
            imageUrls = new ArrayList<>();
        }

        sendBadgeReset();

        // Gets a queue from ExecutorFactory with the argument 4 and starts it before
        // onStartCommand can add any image request.
        requestQueue = ExecutorFactory.getInstance().newRequestQueue(4);
        requestQueue.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.d("NotificationSlideService onDestroy()");

        // Sent first, while lastExtras still holds the payload that it copies.
        sendBadgeUpdate();

        // The statics are emptied and nulled so that a later instance starts clean. onCreate
        // recreates them.
        if (imageUrls != null) {
            imageUrls.clear();
            imageUrls = null;
        }

        if (bitmapCache != null) {
            bitmapCache.clear();
            bitmapCache = null;
        }

        if (lastExtras != null) {
            lastExtras.clear();
            lastExtras = null;
        }

        // The always-true filter cancels every queued or running request. This stops any listener
        // from firing after bitmapCache is nulled, because the listeners write to that map without
        // a null check.
        if (requestQueue != null) {
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });

            requestQueue.stop();
            requestQueue = null;
        }

        // Passing true also removes the notification that startForeground attached to the service.
        stopForeground(true);

        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, an empty action or missing extras each end the service. START_NOT_STICKY
        // asks the system not to recreate it afterwards.
        if (intent == null) {
            stopSelf();
            return Service.START_NOT_STICKY;
        }

        String action = intent.getAction();

        if (TextUtils.isEmpty(action)) {
            stopSelf();
            return Service.START_NOT_STICKY;
        } else {
            if (intent.getExtras() == null) {
                stopSelf();
                return Service.START_NOT_STICKY;
            }

            // Stored before parsing so that showNotification, buildContentIntent and the badge
            // broadcast all use the payload of this very command.
            lastExtras = intent.getExtras();

            // Each command re-parses the list from its own extras. PREV and NEXT intents carry the
            // same extras as the notification that created them, so the list comes out the same
            // and currentIndex keeps its meaning.
            imageUrls = parseImageUrls(lastExtras);

            // With no usable URL (no contents, no "img" or bad JSON), the service stops before any
            // index is used.
            if (imageUrls.size() == 0) {
                stopSelf();
                return Service.START_NOT_STICKY;
            }

            Logger.d("NotificationSlideService startId : " + startId + " action : " + action);

            if ("NotificationSlideService.ACTION_START".equals(action)) {
                currentIndex = 0;
                // On API 26 and later, the service enters the foreground at once with a
                // notification that has no picture. Below that, nothing is shown until the first
                // picture loads, and nothing at all if that load fails.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    showNotification(null, true, lastExtras);
                }

                final String url = imageUrls.get(currentIndex);

                // On a cache miss, picture 0 is fetched first and the rest are preloaded from
                // inside its success callback.
                if (getCachedBitmap(url) == null) {
                    ImageLoader imageLoader = new ImageLoader(requestQueue, new BitmapMemoryCache());

                    imageLoader.get(url, new ImageLoader.ImageListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.e("onErrorResponse:"+ErrorFormatter.getInstance(getApplicationContext()).format(error));
                            // A failure of the first picture stops the service. Preload failures
                            // further down are only logged.
                            stopSelf();
                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            // Volley's ImageLoader can call onResponse right away with a null
                            // bitmap while the request is still running. Those calls are ignored,
                            // and the real bitmap arrives in a later call.
                            if (response == null) return;
                            if (response.getBitmap() == null) return;

                            Bitmap bitmap = response.getBitmap();

                            Logger.d("action_start image 0 is cashed "+url);

                            // Stored before preloading so that preloadImages skips this URL.
                            bitmapCache.put(url, bitmap);
                            showNotification(bitmap, true, lastExtras);
                            preloadImages(imageUrls);
                        }
                    });

                } else {
                    // The picture is already cached from earlier in this service's life, so it is
                    // shown at once and this path starts no preload.
                    Bitmap bitmap = bitmapCache.get(url);
                    showNotification(bitmap, true, lastExtras);
                }
            } else if ("NotificationSlideService.ACTION_PREV".equals(action)) {
                // previous image
                int nextIndex = previousIndex();
                String url = imageUrls.get(nextIndex);
                // The target is not loaded, so keep stepping backward until a cached URL turns up.
                // The loop ends on a cached URL, or after one round when none is cached yet (then
                // the notification shows no picture), and currentIndex is left on the image shown.
                // preloadImages then requests whatever is still missing.
                if (getCachedBitmap(url) == null) {
                    int sIndex = 0, steps = 0;
                    do {
                        // find next index
                        sIndex = previousIndex();
                        url = imageUrls.get(sIndex);
                    } while(getCachedBitmap(url) == null && ++steps < imageUrls.size());

                    Bitmap bitmap = getCachedBitmap(url);
                    // Passing false means a tap only updates the existing notification and does
                    // not call startForeground again.
                    showNotification(bitmap, false, lastExtras);
                    preloadImages(imageUrls);

                    return Service.START_NOT_STICKY;
                }

                // The target was already cached, so it is shown without starting a preload.
                Bitmap bitmap = bitmapCache.get(url);
                showNotification(bitmap, false, lastExtras);
            } else if ("NotificationSlideService.ACTION_NEXT".equals(action)) {
                // next image
                int nextIndex = nextIndex();
                String url = imageUrls.get(nextIndex);

                // Uses the same search as PREV, but forward. Example with three URLs, only index 0
                // cached and a start at 0: next gives 1 (missing), the loop moves to 2 (missing,
                // steps 1), then to 0 (cached), so picture 0 is shown again and currentIndex is 0.
                // If nothing is cached, the loop stops once steps reaches the list size and the
                // notification is posted with no picture.
                if (getCachedBitmap(url) == null) {
                    int sIndex = 0, steps = 0;
                    do {
                        // find next index
                        sIndex = nextIndex();
                        url = imageUrls.get(sIndex);
                    } while(getCachedBitmap(url) == null && ++steps < imageUrls.size());

                    Bitmap bitmap = getCachedBitmap(url);
                    showNotification(bitmap, false, lastExtras);
                    preloadImages(imageUrls);

                    return Service.START_NOT_STICKY;
                }

                Bitmap bitmap = bitmapCache.get(url);
                showNotification(bitmap, false, lastExtras);
            } else if ("NotificationSlideService.ACTION_STOP".equals(action)) {
                // STOP and unknown actions both just stop the service; the teardown happens in
                // onDestroy.
                stopSelf();
            } else {
                stopSelf();
            }
        }

        return Service.START_NOT_STICKY;
    }

    /**
     * Builds and posts notification 235 for the given picture, which may be null. With
     * startForeground true, it also makes this the service's foreground notification. The extras
     * supply the text and are copied into the three button intents.
     */
    private void showNotification(Bitmap pictureBitmap, boolean startForeground, Bundle extras) {
        Context context = getApplicationContext();

        // Read on every call, but it only takes effect when the channel is created below.
        boolean showBadge = "Y".equals(PreferenceStore.getString(context, "noti_o_badge"));

        // set builder
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        /////////////////////////
        // API 26 +
        /////////////////////////

        NotificationCompat.Builder builder;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created only when missing, so the badge setting and channel name in
            // force at first creation remain afterwards.
            if (manager.getNotificationChannel("NotificationSlideService.ID") == null) {
                String channelName = AppConfig.getChannelName(context);

                NotificationChannel channel = new NotificationChannel("NotificationSlideService.ID", channelName, NotificationManager.IMPORTANCE_HIGH);
                channel.setShowBadge(showBadge);
                channel.enableLights(false);
                channel.enableVibration(false);
                channel.setSound(null, null);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                manager.createNotificationChannel(channel);
            }

            builder = new NotificationCompat.Builder(context, "NotificationSlideService.ID");
        } else {
            // API levels below 26 have no channels, so this builder is created without one.
            builder = new NotificationCompat.Builder(context);
        }

        // With null extras, nothing is posted and the service stops.
        if (extras != null) {
            NotificationPayload payload = new NotificationPayload(extras);

            RemoteViews contentView = null;
            RemoteViews contentBigView = null;

            builder.setContentTitle(NotificationResources.getInstance().formatText(payload.notiTitle));

            String textFromBuilder = AppConfig.getNotificationMessage(getApplicationContext());
            String textFromPayload = payload.notiMsg;

            String contentText;
            // A configured message takes precedence over the payload message for the content text.
            // The ticker always uses the payload message.
            if (StringUtil.isEmpty(textFromBuilder)) {
                contentText = textFromPayload;
            } else {
                contentText = textFromBuilder;
            }
            builder.setContentText(NotificationResources.getInstance().formatText(contentText));

            builder.setTicker(textFromPayload);

            // An accent color of 0 is treated as none, and the builder's color stays unset.
            int releaseColor = NotificationResources.getInstance().getAccentColor(context);
            if (releaseColor != 0) {
                builder.setColor(releaseColor);
            }

            int smallIconResId = NotificationResources.getInstance().getSmallIconId(context);
            builder.setSmallIcon(smallIconResId);

            builder.setVibrate(new long[0]);

            builder.setAutoCancel(true);

            // Priority is MAX from API 24 and DEFAULT below.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setPriority(Notification.PRIORITY_MAX);
            } else {
                builder.setPriority(Notification.PRIORITY_DEFAULT);
            }

            AppConfig.getChannelName(context);
            String when = "";

            when = DateUtils.getNotificationWhenTime();

            // Derived from the current picture by NotificationResources. It is set as the
            // builder's large icon only below API 24, and it is used inside the custom layouts on
            // both paths.
            Bitmap largeIconBitmap = NotificationResources.getInstance().getLargeIcon(context, pictureBitmap);

            if (android.os.Build.VERSION.SDK_INT < 24) {
                if (largeIconBitmap != null) {
                    builder.setLargeIcon(largeIconBitmap);
                }
            }

            // Tapping the body fires the broadcast from buildContentIntent. That intent is rebuilt
            // on every post, so it carries the current lastExtras.
            builder.setContentIntent(buildContentIntent());

            // On API 24 and later, the decorated style uses a collapsed layout, also used for
            // heads-up, and an expanded layout. The expanded layout gets the title and message
            // unformatted, unlike the collapsed one.
            if (android.os.Build.VERSION.SDK_INT >= 24) {
                builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());

                contentView = new RemoteViews(getPackageName(), LayoutRes.notification_collapsed_v24);
                contentView.setTextViewText(IdRes.notification_textview_title, NotificationResources.getInstance().formatText(payload.notiTitle));
                contentView.setTextViewText(IdRes.notification_textview_description, NotificationResources.getInstance().formatText(contentText));

                if (largeIconBitmap != null) {
                    contentView.setViewVisibility(IdRes.notification_relativelayout_largeIcon, View.VISIBLE);
                    contentView.setViewVisibility(IdRes.notification_imageview_largeIcon, View.VISIBLE);
                    contentView.setImageViewBitmap(IdRes.notification_imageview_largeIcon, largeIconBitmap);
                } else {
                    contentView.setViewVisibility(IdRes.notification_relativelayout_largeIcon, View.GONE);
                    contentView.setViewVisibility(IdRes.notification_imageview_largeIcon, View.GONE);
                }

                contentBigView = new RemoteViews(getPackageName(), LayoutRes.notification_slide_expanded_v24);
                contentBigView.setTextViewText(IdRes.notification_textview_title, payload.notiTitle);
                contentBigView.setTextViewText(IdRes.notification_textview_description, payload.notiMsg);

            } else {
                // Below API 24, a single expanded layout draws its own header, time and icons. Its
                // placeholders and small icons are tinted with colors derived from the accent
                // color.
                contentBigView = new RemoteViews(getPackageName(), LayoutRes.notification_slide_expanded_v21);

                if (releaseColor != 0) {
                    contentBigView.setInt(IdRes.notification_imageview_smallIconPlaceholder, "setColorFilter", releaseColor);
                    contentBigView.setInt(IdRes.notification_imageview_largeIconPlaceholder, "setColorFilter", releaseColor);
                }
                contentBigView.setTextViewText(IdRes.notification_textview_title, NotificationResources.getInstance().formatText(payload.notiTitle));
                contentBigView.setTextViewText(IdRes.notification_textview_description, NotificationResources.getInstance().formatText(textFromPayload));
                contentBigView.setTextViewText(IdRes.notification_textview_time, when);
                contentBigView.setImageViewResource(IdRes.notification_imageview_smallIcon, smallIconResId);

                if (largeIconBitmap != null) {
                    contentBigView.setViewVisibility(IdRes.notification_relativelayout_largeIcon, View.VISIBLE);
                    contentBigView.setViewVisibility(IdRes.notification_imageview_largeIcon, View.VISIBLE);
                    contentBigView.setImageViewBitmap(IdRes.notification_imageview_largeIcon, largeIconBitmap);
                    contentBigView.setViewVisibility(IdRes.notification_imageview_largeIconPlaceholder, View.GONE);
                } else {
                    // Without a large icon, the small icon is shown in the small large-icon slot
                    // instead.
                    contentBigView.setViewVisibility(IdRes.notification_relativelayout_largeIcon, View.GONE);
                    contentBigView.setViewVisibility(IdRes.notification_imageview_largeIcon, View.GONE);
                    contentBigView.setViewVisibility(IdRes.notification_imageview_smallIcon, View.GONE);
                    contentBigView.setViewVisibility(IdRes.notification_imageview_smallIconPlaceholder, View.GONE);
                    contentBigView.setViewVisibility(IdRes.notification_imageview_largeIconSmall, View.VISIBLE);
                    contentBigView.setImageViewResource(IdRes.notification_imageview_largeIconSmall, smallIconResId);
                }


                int placeholderAlpha421 = NotificationResources.getInstance().getIconTintColor(releaseColor);
                contentBigView.setInt(IdRes.notification_imageview_smallIcon, "setColorFilter", placeholderAlpha421);
                contentBigView.setInt(IdRes.notification_imageview_largeIconSmall, "setColorFilter", placeholderAlpha421);
            }

            // Runs after the layout-specific setup, on both API paths.
            NotificationResources.getInstance().applyExpandedStyle(context, contentBigView, smallIconResId, pictureBitmap);

            // Three service intents point back at this service. Request codes 1, 2 and 3 keep them
            // as separate PendingIntents, and FLAG_UPDATE_CURRENT refreshes their extras on every
            // post.
            Intent intentPrev = new Intent(context, NotificationSlideService.class);
            intentPrev.setAction("NotificationSlideService.ACTION_PREV");
            intentPrev.putExtras(extras);
            PendingIntent pendingIntentPrev = PendingIntent.getService(context, 1, intentPrev, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            contentBigView.setOnClickPendingIntent(IdRes.notification_relativelayout_back, pendingIntentPrev);

            Intent intentNext = new Intent(context, NotificationSlideService.class);
            intentNext.setAction("NotificationSlideService.ACTION_NEXT");
            intentNext.putExtras(extras);
            PendingIntent pendingIntentNext = PendingIntent.getService(context, 2, intentNext, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            contentBigView.setOnClickPendingIntent(IdRes.notification_imageview_next, pendingIntentNext);

            Intent intentStop = new Intent(context, NotificationSlideService.class);
            intentStop.setAction("NotificationSlideService.ACTION_STOP");
            intentStop.putExtras(extras);
            PendingIntent pendingIntentStop = PendingIntent.getService(context, 3, intentStop, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            contentBigView.setOnClickPendingIntent(IdRes.notification_relativelayout_close, pendingIntentStop);

            // With no picture, the image view keeps whatever the layout defines.
            if (pictureBitmap != null) {
                contentBigView.setImageViewBitmap(IdRes.notification_imageview, pictureBitmap);
            }

            builder.setCustomBigContentView(contentBigView);

            // The custom collapsed and heads-up views are set only on API 24 and later, where
            // contentView was built; below that it stays null.
            if (android.os.Build.VERSION.SDK_INT >= 24) {
                builder.setCustomHeadsUpContentView(contentView);
                builder.setCustomContentView(contentView);
            }

            // With grouping on, notifications share one group key and only the summary alerts.
            // Otherwise, on API 24 and later, this notification goes into its own group named
            // "235".
            if (AppConfig.isGroupEnabled(context) == true) {
                builder.setGroup("com.valtarel.sdk.notification_type");
                builder.setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY);
            } else {
                if (android.os.Build.VERSION.SDK_INT >= 24) {
                    builder.setGroup(String.valueOf(235));

                }
            }

            // Each PREV or NEXT tap reposts the same id, and with this flag only the first post
            // can sound or pop up.
            builder.setOnlyAlertOnce(true);

            // Only the START path passes true.
            if (startForeground == true) {
                startForeground(235, builder.build());
            }

            // Also posted under 235, so every call replaces the same notification instead of
            // adding one.
            manager.notify(235, builder.build());
        } else {
            Logger.i("payload is null");
            stopSelf();
        }
    }

    /**
     * Starts one request for each non-empty URL not yet in bitmapCache.
     */
    private void preloadImages(List<String> imageUrls) {
        for (int index = 0; index < imageUrls.size(); index++) {
            final String url = imageUrls.get(index);

            if (!TextUtils.isEmpty(url) && !bitmapCache.containsKey(url)) {

                // Results go only into bitmapCache and nothing is reposted. A preloaded picture
                // therefore appears only when a later PREV or NEXT reaches it.
                ImageLoader imageLoader = new ImageLoader(requestQueue, new BitmapMemoryCache());

                final int finalIndex = index;
                imageLoader.get(url, new ImageLoader.ImageListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Logger.e("onErrorResponse:"+ErrorFormatter.getInstance(getApplicationContext()).format(error));
                            }

                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                // Skips the same immediate null-bitmap callback as on the START
                                // path.
                                if (response == null) return;
                                if (response.getBitmap() == null) return;

                                Bitmap bitmap = response.getBitmap();

                                Logger.d("requestImageList() image " + finalIndex + " loading is complete " + url);

                                // cashing
                                bitmapCache.put(url, bitmap);
                            }
                        }
                );
            }
        }
    }

    /**
     * Refills the shared imageUrls and returns that same list. The contents must be a JSON object
     * whose "img" value is the text of a JSON array. For example,
     * {"img":"[\"a.png\",\"\",\"b.png\"]"} yields [a.png, b.png], because empty entries are
     * skipped.
     */
    private List<String> parseImageUrls(Bundle extras) {
        // Cleared first so that a payload without images leaves an empty list, which makes
        // onStartCommand stop.
        imageUrls.clear();
        NotificationPayload payload = new NotificationPayload(extras);

        String contents = payload.contents;

        if (TextUtils.isEmpty(contents)) {
            return imageUrls;
        }

        try {
            JSONObject jsonContents = new JSONObject(contents);
            // getString throws JSONException when "img" is missing. The catch logs it, and the
            // list stays empty.
            String imageLinkString = jsonContents.getString("img");

            if (TextUtils.isEmpty(imageLinkString)) {
                return imageUrls;
            } else {
                JSONArray arrayImageLink = new JSONArray(imageLinkString);

                for (int i = 0; i < arrayImageLink.length(); i++) {
                    if (TextUtils.isEmpty(arrayImageLink.getString(i))) {
                        // pass...
                    } else {
                        imageUrls.add(arrayImageLink.getString(i));
                    }
                }
            }
        } catch (JSONException e) {
            // Any URLs added before a parse failure stay in the list.
            Logger.e("parsed error : " + e.toString());
        }

        return imageUrls;
    }
}
