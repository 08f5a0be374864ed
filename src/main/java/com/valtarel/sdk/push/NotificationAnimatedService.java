/*
 * Plays a sequence of images, given as a JSON list inside a push payload, as the frames of one
 * foreground notification. onStartCommand parses the URLs and the delay, loads the first image
 * with Volley and shows it, and preloadImages then fills bitmapCache with the rest. The pause
 * button in the notification sends ACTION_PAUSE_OR_START back to the service, which starts
 * AnimateThread. That thread steps frameIndex on a timer and posts numbered commands to
 * UpdateHandler, which redraws the notification on the main thread from the cached bitmap.
 * frameIndex, paused, imageUrls and bitmapCache are shared by the thread, the handler and the load
 * callbacks, and onDestroy clears them only after the thread has ended.
 */
package com.valtarel.sdk.push;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import e2.ErrorFormatter;
import e2.ExecutorFactory;

import g2.NotificationPayload;

import c2.IdRes;
import c2.LayoutRes;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import k2.AppConfig;
import k2.DateUtils;
import k2.Logger;
import k2.NotificationResources;
import k2.PreferenceStore;
import k2.StringUtil;

import com.android.volley.toolbox.ImageLoader;

import m2.BitmapMemoryCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 애니메이션 알림 처리.
 */
public class NotificationAnimatedService extends Service {

    /**
     * Milliseconds AnimateThread sleeps between frames; it is set from the payload on every start
     * command, and parseFrameDelay keeps it at 250 or more.
     */
    private long frameDelay;
    /**
     * Index in imageUrls of the frame being shown; AnimateThread advances it, and UpdateHandler
     * reads it when a message is handled, not when it was sent.
     */
    private int frameIndex;
    /**
     * True from the moment an animation is started until it is stopped or finishes;
     * showNotification hides the pause button while it is true.
     */
    private boolean paused;
    /**
     * Frame URLs in play order, with the first URL at both index 0 and index 1; it is never empty
     * once onStartCommand passes its checks.
     */
    private List<String> imageUrls;
    /**
     * Loaded frames keyed by URL, so the repeated first URL takes one entry; it is null after
     * onDestroy, and every reader checks for that.
     */
    private HashMap<String, Bitmap> bitmapCache;
    private RequestQueue requestQueue;
    /**
     * Thread now playing frames, or null; the thread's own loop ends as soon as this field is null
     * or holds an interrupted thread.
     */
    private AnimateThread animateThread;
    /**
     * Static, so each onCreate replaces it; AnimateThread keeps the handler it was given even
     * after onDestroy sets this to null.
     */
    private static UpdateHandler updateHandler;
    /**
     * Extras of the latest start command, copied into the pause, close and content intents and
     * into the badge broadcast.
     */
    private Bundle bundle;

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: binding is not supported, so this returns null.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bitmapCache = new HashMap<>();
        imageUrls = new ArrayList<>();
        // Created on the main thread, where onCreate runs, so its messages are handled there.
        updateHandler = new UpdateHandler(this);
        paused = false;
        frameIndex = 0;
        // Requests added to this queue are dispatched only after start(); onDestroy cancels them
        // and stops the queue.
        requestQueue = ExecutorFactory.getInstance().newRequestQueue(4);
        requestQueue.start();
        // Broadcasts badge type 5 to PushReceiver, with no payload, each time the service is
        // created.
        sendBadgeReset();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d("NotificationAnimatedService onDestroy()");
        // Must run before bundle is cleared below, because it attaches bundle's extras to the
        // badge broadcast.
        sendBadgeUpdate();
        if (animateThread != null) {
            if (!animateThread.isInterrupted()) {
                animateThread.interrupt();
            }
            // it reads imageUrls until it ends, so the list is cleared only after that
            try {
                // The interrupt just above wakes the thread from Thread.sleep, so this join does
                // not wait out a full frame delay.
                animateThread.join();
            } catch (InterruptedException ignored) {
            }
            animateThread = null;
        }

        // Any message this handler processes after onDestroy returns finds imageUrls null and does
        // nothing.
        if (updateHandler != null) {
            updateHandler.sendEmptyMessage(237);
            updateHandler = null;
        }

        if (imageUrls != null) {
            imageUrls.clear();
            imageUrls = null;
        }

        if (bitmapCache != null) {
            bitmapCache.clear();
            bitmapCache = null;
        }

        if (bundle != null) {
            bundle.clear();
            bundle = null;
        }

        if (requestQueue != null) {
            // The filter accepts every request, so all pending image loads are cancelled, and
            // Volley does not deliver responses for cancelled requests.
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            requestQueue.stop();
            requestQueue = null;
        }

        paused = false;
        stopForeground(true);
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each failed check stops the service; START_NOT_STICKY keeps the system from restarting
        // it with a null intent after it is killed.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            stopSelf();
            return START_NOT_STICKY;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        Logger.d("NotificationAnimatedService startId : " + startId + " action : " + action);

        // Every action, pause and stop included, arrives with the original payload extras, because
        // showNotification copies them into those intents; so the frame list and the delay are
        // rebuilt on each call.
        bundle = intent.getExtras();
        NotificationPayload payload = new NotificationPayload(bundle);

        imageUrls = parseImageUrls(payload);
        // An empty list stops the service whatever the action is.
        if (imageUrls.size() == 0) {
            stopSelf();
            return START_NOT_STICKY;
        }

        frameDelay = parseFrameDelay(payload.frameDelayTime);
        if ("NotificationAnimatedService.ACTION_START".equals(action)) {
            // Service Start Foreground in
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Posts the notification without an image, so the service is in the foreground
                // before the network load ends; below O the first showNotification call waits for
                // the image.
                showNotification(null, true, bundle);
            }

            frameIndex = 0;
            String url = imageUrls.get(0);
            Bitmap cachedBitmap = getCachedBitmap(url);
            if (cachedBitmap == null) {
                // Volley's ImageLoader calls onResponse once straight away with isImmediate true
                // and a null bitmap when the image is not cached, and again when the load ends.
                new ImageLoader(requestQueue, new BitmapMemoryCache()).get(url, new ImageLoader.ImageListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.e("onErrorResponse:" + ErrorFormatter.getInstance(getApplicationContext()).format(error));
                        // The service stops if the first frame cannot be loaded; later frames that
                        // fail are only logged in preloadImages.
                        stopSelf();
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        if (response == null) {
                            return;
                        }

                        // a batched answer can come after onDestroy has cleared the cache
                        if (response.getBitmap() == null || bitmapCache == null) {
                            return;
                        }

                        Bitmap bitmap = response.getBitmap();
                        Logger.d("action_start image 0 is cashed " + url);
                        bitmapCache.put(url, bitmap);
                        showNotification(bitmap, true, bundle);
                        // Runs after image 0 is cached, so both copies of the first URL are
                        // skipped and only the other URLs are requested.
                        preloadImages(imageUrls);
                    }
                });
            } else {
                // On a repeated ACTION_START with image 0 already cached, the frame is shown at
                // once and preloadImages is not called again.
                showNotification(cachedBitmap, true, bundle);
            }
        } else if ("NotificationAnimatedService.ACTION_PAUSE_OR_START".equals(action)) {
            // paused true means a pass is running: it is stopped, and command 3 redraws the
            // current frame, now with the pause button shown because paused is false.
            if (paused) {
                paused = false;
                stopAnimation();
                sendCommand(updateHandler, 3);
            } else {
                // Otherwise the animation resumes from the frame after frameIndex, and redraws
                // during the pass hide the pause button.
                paused = true;
                startAnimation();
            }
        } else {
            // ACTION_STOP and any other action end the service
            stopSelf();
        }

        return START_NOT_STICKY;
    }

    /**
     * Draws frames on the thread it was created on. Command 1 is a frame step, 3 redraws the
     * current frame, 4 ends a pass, and 237 removes pending 237 messages.
     */
    class UpdateHandler extends Handler {

        /**
         * Used only to check that the service is still reachable; the fields read below are those
         * of the enclosing instance.
         */
        private final WeakReference<NotificationAnimatedService> serviceRef;

        public UpdateHandler(NotificationAnimatedService notificationAnimatedService) {
            serviceRef = new WeakReference<>(notificationAnimatedService);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            NotificationAnimatedService service = serviceRef.get();
            if (service == null) {
                return;
            }

            // After onDestroy both of these are null, so late messages from the thread or from a
            // load callback stop here.
            if (imageUrls == null) {
                return;
            }

            if (bitmapCache == null) {
                return;
            }

            // frameIndex is read at handling time, so the frame drawn is whichever one is current
            // when the message is handled.
            String url = imageUrls.get(frameIndex);
            int command = msg.what;

            Logger.d("UpdateNotificationHandler " + frameIndex + " command : " + command + " url : " + url);

            switch (command) {
                case 1:
                case 3:
                    Bitmap bitmap = getCachedBitmap(url);
                    // startInForeground is false, so only notify runs, updating the existing
                    // notification 236.
                    showNotification(bitmap, false, bundle);
                    break;

                // Sent at the end of a pass: the thread has already interrupted itself, so
                // stopAnimation just clears the field.
                case 4:
                    paused = false;
                    stopAnimation();

                    // preloadImages skips URLs already cached, so this requests only the frames
                    // still missing.
                    if (imageUrls.size() != bitmapCache.size()) {
                        preloadImages(imageUrls);
                    }
                    break;

                case 237:
                    removeMessages(237);
                    break;
            }
        }
    }

    /**
     * Plays one pass through imageUrls, posting a draw command for each frame with frameDelay
     * between them, then returns to frame 0 and ends.
     */
    class AnimateThread extends Thread {

        /**
         * The handler given at construction, still used after the service's static field is
         * cleared.
         */
        private UpdateHandler updateHandler;

        public AnimateThread(UpdateHandler updateHandler) {
            this.updateHandler = updateHandler;
        }

        @Override
        public void run() {
            super.run();
            try {
                // Checks the service's field rather than this thread, so stopAnimation setting the
                // field to null also ends the loop.
                while (animateThread != null && !animateThread.isInterrupted()) {
                    // Example: for imageUrls [a, a, b, c] starting at 0, the thread shows index 1,
                    // 2 and 3, each for frameDelay, then wraps to 0 and ends the pass.
                    frameIndex = nextFrameIndex();
                    String url = imageUrls.get(frameIndex);
                    Bitmap cachedBitmap = getCachedBitmap(url);
                    // Example: with [a, a, b, c] and only a and c cached, moving on from index 1
                    // finds index 2 missing, so the search goes on to 3, finds c and shows it.
                    if (cachedBitmap == null) {
                        // skip frames whose image is not loaded yet
                        while (true) {
                            // The search stops at the latest when it wraps to 0, which ends the
                            // cycle below even while the first image is not cached yet.
                            frameIndex = nextFrameIndex();
                            url = imageUrls.get(frameIndex);
                            cachedBitmap = getCachedBitmap(url);
                            if (cachedBitmap != null || frameIndex == 0) {
                                break;
                            }
                        }
                    }

                    // one full cycle played: show the first frame and stop
                    if (frameIndex == 0) {
                        paused = false;
                        // Command 3 draws frame 0 with paused now false, so the pause button
                        // reappears; command 4 then clears the field and requests missing frames.
                        // Both go to the same queue and are handled in this order.
                        sendCommand(updateHandler, 3);
                        sendCommand(updateHandler, 4);
                        interrupt();
                        break;
                    }

                    sendCommand(updateHandler, 1);
                    // An interrupt during this sleep throws, and the catch below then ends the
                    // thread.
                    Thread.sleep(frameDelay);
                }
            } catch (InterruptedException interruptedException) {
                Logger.i("animateThread is stoppped");
            }
        }
    }

    /**
     * Takes a pooled Message for the given handler; the command number is its only content, with
     * no frame index attached.
     */
    private void sendCommand(Handler updateHandler, int command) {
        Message message = updateHandler.obtainMessage();
        message.what = command;
        updateHandler.sendMessage(message);
    }

    private void startAnimation() {
        // The old thread is interrupted and dropped without a join before the field points at the
        // new one.
        stopAnimation();
        animateThread = new AnimateThread(updateHandler);
        animateThread.start();
        Logger.i("animateThread is started");
    }

    private void stopAnimation() {
        if (animateThread == null) {
            return;
        }

        if (!animateThread.isInterrupted()) {
            animateThread.interrupt();
        }
        // Clearing the field also ends the thread's loop at its next check, even if the interrupt
        // arrived outside Thread.sleep.
        animateThread = null;
    }

    private void sendBadgeUpdate() {
        // Explicit broadcast to PushReceiver with badge type 1 and, when bundle is still set, the
        // payload extras.
        Intent badgeIntent = new Intent(getApplicationContext(), PushReceiver.class);
        badgeIntent.setAction("pushreceiver.badge.action");
        badgeIntent.putExtra("pushreceiver.badge.type", 1);
        if (bundle != null) {
            badgeIntent.putExtras(bundle);
        }
        sendBroadcast(badgeIntent);
    }

    private void sendBadgeReset() {
        // Same action as sendBadgeUpdate, but type 5 and no payload.
        Intent badgeIntent = new Intent(getApplicationContext(), PushReceiver.class);
        badgeIntent.setAction("pushreceiver.badge.action");
        badgeIntent.putExtra("pushreceiver.badge.type", 5);
        sendBroadcast(badgeIntent);
    }

    private Bitmap getCachedBitmap(String url) {
        // Returns null once onDestroy has cleared the cache, and for any URL whose load has not
        // finished or has failed.
        if (bitmapCache == null) {
            return null;
        }
        if (bitmapCache.containsKey(url)) {
            return bitmapCache.get(url);
        }
        return null;
    }

    /**
     * Called only right after bitmapCache has been checked non-null; the loop itself does not
     * check it. Each missing, non-empty URL gets its own request, and answers fill bitmapCache by
     * URL in whatever order they arrive.
     */
    private void preloadImages(List<String> imageUrls) {
        for (int index = 0; index < imageUrls.size(); index++) {
            String url = imageUrls.get(index);

            if (TextUtils.isEmpty(url)) {
                continue;
            }

            if (bitmapCache.containsKey(url)) {
                continue;
            }

            final int imageIndex = index;
            ImageLoader requestManager = new ImageLoader(requestQueue, new BitmapMemoryCache());
            requestManager.get(url, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed frame stays out of the cache; AnimateThread skips it, and command 4
                    // requests it again after the pass.
                    Logger.e("onErrorResponse:" + ErrorFormatter.getInstance(getApplicationContext()).format(error));
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (response == null) {
                        return;
                    }

                    // Skips the immediate null-bitmap answer and any answer that arrives after
                    // onDestroy.
                    if (response.getBitmap() == null || bitmapCache == null) {
                        return;
                    }

                    Bitmap bitmap = response.getBitmap();
                    Logger.d("requestImageList() image " + imageIndex + " loading is complete " + url);
                    bitmapCache.put(url, bitmap);
                }
            });
        }
    }

    /**
     * Writes the shared frameIndex as well as returning it, wrapping to 0 past the end: with four
     * URLs, 3 becomes 0.
     */
    private int nextFrameIndex() {
        frameIndex++;

        if (frameIndex >= imageUrls.size()) {
            frameIndex = 0;
        }

        return frameIndex;
    }

    /**
     * Gives a new list, so a running animation thread reads the one held in the field until
     * onStartCommand replaces it. Missing contents, an empty img, an empty array
     * or malformed JSON give an empty list, and onStartCommand then stops the service. img is read
     * as a string and parsed again as an array: "[\"a\",\"b\",\"c\"]" gives [a, a, b, c]. An
     * exception partway through keeps the entries already added.
     */
    private List<String> parseImageUrls(NotificationPayload payload) {
        List<String> imageUrls = new ArrayList<>();

        String contents = payload.contents;
        if (TextUtils.isEmpty(contents)) {
            return imageUrls;
        }

        try {
            JSONObject jsonObject = new JSONObject(contents);
            // A missing "img" key throws JSONException here, which also ends in the empty list.
            String imageUrl = jsonObject.getString("img");

            if (TextUtils.isEmpty(imageUrl)) {
                return imageUrls;
            }

            JSONArray images = new JSONArray(imageUrl);

            // the first image is stored twice: index 0 marks the end of a cycle
            if (images.length() == 0) {
                return imageUrls;
            } else {
                String firstImage = images.getString(0);
                imageUrls.add(firstImage);
            }

            for (int index = 0; index < images.length(); index++) {
                imageUrl = images.getString(index);
                imageUrls.add(imageUrl);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return imageUrls;
    }

    /**
     * Milliseconds for Thread.sleep, default 1000: null, "" or "abc" give 1000, "100" or "-5" give
     * 250, "1500" gives 1500.
     */
    private long parseFrameDelay(String frameDelayTime) {
        long delay = 1000L;

        if (TextUtils.isEmpty(frameDelayTime)) {
            return delay;
        }

        try {
            delay = Long.parseLong(frameDelayTime);

            if (delay < 250L) {
                delay = 250L;
            }

            Logger.i("getFrameDelayTime : " + delay);
            return delay;
        } catch (Exception ignore) {
            return 1000L;
        }
    }

    /**
     * Builds and posts notification 236 for one frame. logo is the current frame or null,
     * startInForeground also calls startForeground, and extras supply the text and are copied into
     * the pause and close intents.
     */
    private void showNotification(Bitmap logo, boolean startInForeground, Bundle extras) {
        Context context = getApplicationContext();
        // Only "Y" enables the launcher badge on the channel.
        String iconBadgeChk2 = PreferenceStore.getString(context, "noti_o_badge");
        boolean isEnableIconBadge = "Y".equals(iconBadgeChk2);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String notificationChannelId = "NotificationAnimatedService.ID";
            // Channel settings, the badge included, apply only when the channel is first created;
            // an existing channel is reused as it is.
            if (notificationManager.getNotificationChannel(notificationChannelId) == null) {
                // High importance, with lights, vibration and sound turned off, and visible on the
                // lock screen.
                NotificationChannel notificationChannel =
                        new NotificationChannel(notificationChannelId, AppConfig.getChannelName(context),
                                NotificationManager.IMPORTANCE_HIGH);

                notificationChannel.setShowBadge(isEnableIconBadge);
                notificationChannel.enableLights(false);
                notificationChannel.enableVibration(false);
                notificationChannel.setSound(null, null);
                notificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            builder = new NotificationCompat.Builder(context, notificationChannelId);
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        NotificationPayload payload = new NotificationPayload(extras);
        builder.setContentTitle(NotificationResources.getInstance().formatText(payload.notiTitle));

        // A non-empty configured message replaces the payload message in the content text; the
        // ticker below still uses the payload message.
        String contentText =
                StringUtil.isEmpty(AppConfig.getNotificationMessage(context)) ? payload.notiMsg
                        : AppConfig.getNotificationMessage(context);
        builder.setContentText(NotificationResources.getInstance().formatText(contentText));
        builder.setTicker(payload.notiMsg);
        builder.setAutoCancel(true);

        // 0 is taken to mean no accent color.
        int primaryColor = NotificationResources.getInstance().getAccentColor(context);
        if (primaryColor != 0) {
            builder.setColor(primaryColor);
        }

        int smallIconId = NotificationResources.getInstance().getSmallIconId(context);
        builder.setSmallIcon(smallIconId);
        // An empty pattern, so no vibration.
        builder.setVibrate(new long[0]);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
        } else {
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        }

        String channelName = AppConfig.getChannelName(context);
        String whenTime = DateUtils.getNotificationWhenTime();
        Bitmap largeIcon = NotificationResources.getInstance().getLargeIcon(context, logo);

        // Below N the large icon goes on the builder; from N it goes into the collapsed custom
        // view instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (largeIcon != null) {
                builder.setLargeIcon(largeIcon);
            }
        }

        PendingIntent contentIntent = createContentIntent();
        builder.setContentIntent(contentIntent);

        // Stays null below N, where no custom collapsed or heads-up view is set.
        RemoteViews collapsedView = null;
        RemoteViews expandedView;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            collapsedView = new RemoteViews(getPackageName(), LayoutRes.notification_collapsed_v24);
            collapsedView.setTextViewText(IdRes.notification_textview_title,
                    NotificationResources.getInstance().formatText(payload.notiTitle));
            collapsedView.setTextViewText(IdRes.notification_textview_description,
                    NotificationResources.getInstance().formatText(contentText));

            if (largeIcon != null) {
                collapsedView.setViewVisibility(IdRes.notification_relativelayout_largeIcon,
                        View.VISIBLE);
                collapsedView.setViewVisibility(IdRes.notification_imageview_largeIcon,
                        View.VISIBLE);
                collapsedView.setImageViewBitmap(IdRes.notification_imageview_largeIcon, largeIcon);
            } else {
                collapsedView.setViewVisibility(IdRes.notification_relativelayout_largeIcon,
                        View.GONE);
                collapsedView.setViewVisibility(IdRes.notification_imageview_largeIcon,
                        View.GONE);
            }

            expandedView = new RemoteViews(getPackageName(), LayoutRes.notification_animated_expanded_v24);
            // The N+ expanded view gets the raw payload title and message, without formatText and
            // without the configured message.
            expandedView.setTextViewText(IdRes.notification_textview_title, payload.notiTitle);
            expandedView.setTextViewText(IdRes.notification_textview_description, payload.notiMsg);
        } else {
            // Below N the expanded layout draws its own icons, time and tint.
            expandedView = new RemoteViews(getPackageName(), LayoutRes.notification_animated_expanded_v21);

            if (primaryColor != 0) {
                expandedView.setInt(IdRes.notification_imageview_smallIconPlaceholder, "setColorFilter",
                        primaryColor);
                expandedView.setInt(IdRes.notification_imageview_largeIconPlaceholder, "setColorFilter",
                        primaryColor);
            }

            expandedView.setTextViewText(IdRes.notification_textview_title,
                    NotificationResources.getInstance().formatText(payload.notiTitle));
            expandedView.setTextViewText(IdRes.notification_textview_description,
                    NotificationResources.getInstance().formatText(payload.notiMsg));
            expandedView.setTextViewText(IdRes.notification_textview_time, whenTime);
            expandedView.setImageViewResource(IdRes.notification_imageview_smallIcon, smallIconId);

            if (largeIcon != null) {
                expandedView.setViewVisibility(IdRes.notification_relativelayout_largeIcon,
                        View.VISIBLE);
                expandedView.setViewVisibility(IdRes.notification_imageview_largeIcon, View.VISIBLE);
                expandedView.setImageViewBitmap(IdRes.notification_imageview_largeIcon, largeIcon);
                expandedView.setViewVisibility(IdRes.notification_imageview_largeIconPlaceholder,
                        View.GONE);
            } else {
                expandedView.setViewVisibility(IdRes.notification_relativelayout_largeIcon, View.GONE);
                expandedView.setViewVisibility(IdRes.notification_imageview_largeIcon, View.GONE);
                // With no large icon, both small-icon views are hidden and the small icon resource
                // goes into the largeIconSmall slot instead.
                expandedView.setViewVisibility(IdRes.notification_imageview_smallIcon, View.GONE);
                expandedView.setViewVisibility(IdRes.notification_imageview_smallIconPlaceholder,
                        View.GONE);
                expandedView.setViewVisibility(IdRes.notification_imageview_largeIconSmall,
                        View.VISIBLE);
                expandedView.setImageViewResource(IdRes.notification_imageview_largeIconSmall,
                        smallIconId);
            }

            int notiTextColor = NotificationResources.getInstance().getIconTintColor(primaryColor);
            expandedView.setInt(IdRes.notification_imageview_smallIcon, "setColorFilter",
                    notiTextColor);
            expandedView.setInt(IdRes.notification_imageview_largeIconSmall, "setColorFilter",
                    notiTextColor);
        }

        NotificationResources.getInstance().applyExpandedStyle(context, expandedView, smallIconId, logo);

        // paused is true while a pass is running, so the pause button is hidden until the pass
        // ends.
        if (paused) {
            expandedView.setViewVisibility(IdRes.notification_imageview_pause, View.GONE);
        } else {
            expandedView.setViewVisibility(IdRes.notification_imageview_pause, View.VISIBLE);

            Intent pauseIntent = new Intent(context, NotificationAnimatedService.class);
            // Carrying the payload extras lets onStartCommand pass its extras and image checks for
            // this action.
            pauseIntent.putExtras(extras);
            pauseIntent.setAction("NotificationAnimatedService.ACTION_PAUSE_OR_START");
            // Request code 3 for pause and 2 for close, with different actions;
            // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent.
            PendingIntent pausePendingIntent = PendingIntent
                    .getService(context, 3, pauseIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            expandedView.setOnClickPendingIntent(IdRes.notification_relativelayout_pause,
                    pausePendingIntent);
        }

        // The current frame, which is null on the first foreground call, before image 0 has
        // loaded.
        expandedView
                .setImageViewBitmap(IdRes.notification_imageview, logo);
        Intent closeIntent = new Intent(context, NotificationAnimatedService.class);
        closeIntent.putExtras(extras);
        // ACTION_STOP reaches the final else in onStartCommand, which stops the service.
        closeIntent.setAction("NotificationAnimatedService.ACTION_STOP");
        PendingIntent closePendingIntent = PendingIntent
                .getService(context, 2, closeIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        expandedView.setOnClickPendingIntent(IdRes.notification_relativelayout_close,
                closePendingIntent);

        builder.setCustomBigContentView(expandedView);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setCustomHeadsUpContentView(collapsedView);
            builder.setCustomContentView(collapsedView);
        }

        // With grouping on, a shared group key with summary-only alerting; otherwise, from N, the
        // notification gets its own group named after its id.
        if (AppConfig.isGroupEnabled(context)) {
            builder.setGroup("com.valtarel.sdk.notification_type");
            builder.setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setGroup(String.valueOf(236));
        }

        // Every frame re-posts the same id, and this keeps those updates from alerting again.
        builder.setOnlyAlertOnce(true);

        if (startInForeground) {
            // The same id 236 is used for the foreground notification and for notify, so each
            // frame replaces one notification.
            startForeground(236, builder.build());
        }

        notificationManager.notify(236, builder.build());
    }

    /**
     * Builds the tap action as a broadcast: to the configured class when it loads, otherwise to an
     * implicit intent with the configured action; both carry the payload extras and a marker
     * extra.
     */
    private PendingIntent createContentIntent() {
        Intent innerIntent = null;
        String action = AppConfig.getContentAction(getApplicationContext());
        String activityName = AppConfig.getContentReceiverClass(getApplicationContext());
        if (activityName != null) {
            try {
                // Loaded by name; if the class is not found, the error is logged and the implicit
                // intent below is used.
                Class<?> clazz = Class.forName(activityName);
                innerIntent = new Intent(getApplicationContext(), clazz);
                if (bundle != null) {
                    innerIntent.putExtras(bundle);
                }
                if (action != null) {
                    innerIntent.setAction(action);
                }
            } catch (ClassNotFoundException e) {
                Logger.e(e.getMessage());
            }
        }

        if (innerIntent == null) {
            Logger.d("innerIntent == null");
            innerIntent = new Intent(action);
            if (bundle != null) {
                innerIntent.putExtras(bundle);
            }
        }
        // Added after the payload extras, so it overrides a payload key of the same name.
        innerIntent.putExtra("com.valtarel.sdk.push", "A");

        // Request code 236 with FLAG_UPDATE_CURRENT: when the intent matches, each redraw replaces
        // the extras of the same PendingIntent instead of adding a new one.
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(getApplicationContext(), 236, innerIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return pendingIntent;
    }
}
