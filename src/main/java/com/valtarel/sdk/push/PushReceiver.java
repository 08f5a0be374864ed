/*
 * Handles two kinds of broadcast: the FCM receive intent, whose JSON message becomes a Bundle and
 * a notification, and the configured content action, sent when a notification is tapped, which
 * records a read receipt. show() hands slide ("S") and animation ("A") messages to a foreground
 * service and builds every other notification itself on the "PushReceiver.ID" channel. readMsg()
 * adds the message ID to the stored unsent list before sending that whole list. Any other action
 * is only logged.
 */
package com.valtarel.sdk.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.valtarel.sdk.api.request.ReadMsgResendScheduler;
import com.valtarel.sdk.api.request.ReadMsgSender;

import g2.NotificationPayload;
import k2.AppConfig;
import k2.Logger;
import k2.NotificationResources;
import k2.StringUtil;

import org.json.JSONObject;

/**
 * The push SDK's receiver. A message from FCMPushService becomes a notification: type "S" a slide
 * and type "A" an animation of its images, each by its own service, any other a plain one. A tap on
 * a notification broadcasts the content action (AppConfig) with the message; here it sends the read
 * receipt, and if the server did not take it, the resend starts. An app's tap receiver may extend
 * this class and call super.onReceive. The notification services' badge broadcasts are passed over:
 * the launcher's badge follows the notification channels (setShowBadge).
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.google.android.fcm.intent.RECEIVE".equals(action)) {
            try {
                // Any exception from parsing or showing is caught and only logged, so a malformed
                // message shows nothing.
                Bundle extras = AppConfig.toBundle(new JSONObject(intent.getStringExtra("org.mosquitto.android.mqtt.MSG")));
                // The message_id comes from the intent's own extras and overwrites any same-named
                // key taken from the JSON.
                extras.putString("message_id", intent.getStringExtra("message_id"));
                show(context, extras);
            } catch (Exception e) {
                Logger.e("PushReceiver: unreadable message " + e);
            }
        } else if (action != null && action.equals(AppConfig.getContentAction(context))) {
            // The tap intent carries the extras the notification was built from, so the msgId is
            // read back out of them.
            readMsg(context.getApplicationContext(), new NotificationPayload(intent.getExtras()).msgId);
        } else {
            Logger.d("PushReceiver passes over " + action);
        }
    }

    private void show(Context context, Bundle extras) {
        NotificationPayload payload = new NotificationPayload(extras);
        if ("S".equals(payload.msgType) || "A".equals(payload.msgType)) {
            Class<?> service = "S".equals(payload.msgType) ? NotificationSlideService.class : NotificationAnimatedService.class;
            // The action is the service's simple class name plus ".ACTION_START", e.g.
            // "NotificationSlideService.ACTION_START", and the intent carries all of the message's
            // extras.
            Intent start = new Intent(context, service).setAction(service.getSimpleName() + ".ACTION_START").putExtras(extras);
            ContextCompat.startForegroundService(context, start);
            return;
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. The null check creates the channel once, so a later
        // change of AppConfig's channel name is not applied to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel("PushReceiver.ID") == null) {
            manager.createNotificationChannel(new NotificationChannel("PushReceiver.ID",
                    AppConfig.getChannelName(context), NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationResources resources = NotificationResources.getInstance();
        String text = AppConfig.getNotificationMessage(context);
        // The notification ID and the PendingIntent request code both come from msgId's hash. A
        // repeat of the same message replaces its notification and, through FLAG_UPDATE_CURRENT,
        // its tap extras. Every message without a msgId shares 0.
        int id = payload.msgId == null ? 0 : payload.msgId.hashCode();

        Intent tap = new Intent(AppConfig.getContentAction(context)).putExtras(extras);
        String receiver = AppConfig.getContentReceiverClass(context);
        // With a receiver class configured, the tap broadcast is explicit to that class; otherwise
        // it goes out by action alone.
        if (receiver != null) {
            tap.setClassName(context, receiver);
        }

        // A non-empty configured message replaces the payload's text in the content line, while
        // the ticker still shows the payload's own text.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "PushReceiver.ID")
                .setContentTitle(resources.formatText(payload.notiTitle))
                .setContentText(resources.formatText(StringUtil.isEmpty(text) ? payload.notiMsg : text))
                .setTicker(payload.notiMsg)
                .setSmallIcon(resources.getSmallIconId(context))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, id, tap,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        int color = resources.getAccentColor(context);
        // A color of 0 counts as unset and leaves the system default.
        if (color != 0) {
            builder.setColor(color);
        }
        if (AppConfig.isGroupEnabled(context)) {
            builder.setGroup("com.valtarel.sdk.notification_type");
        }
        manager.notify(id, builder.build());
    }

    private void readMsg(final Context context, String msgId) {
        if (StringUtil.isEmpty(msgId)) {
            return;
        }
        // Because the ID is stored before the send, each tap sends every receipt still unsent,
        // including earlier failed ones.
        AppConfig.addUnsentReadMsg(context, msgId);
        new ReadMsgSender(context).send(AppConfig.getUnsentReadMsgs(context), (code, json) -> {
            // Any result code other than "000" asks ReadMsgResendScheduler to start resending. The
            // unsent list is not cleared here.
            if (!"000".equals(code)) {
                context.sendBroadcast(new Intent(context, ReadMsgResendScheduler.class)
                        .setAction(ReadMsgResendScheduler.ACTION_RESEND_START_FROM_READMSG));
            }
        });
    }
}
