/*
 * Receives FCM messages and forwards them as app broadcasts. When an interceptor class name is
 * configured, the data payload is turned into a Bundle and broadcast to that class, with the
 * RemoteMessage attached. If that class cannot be loaded, the payload goes out as a
 * package-limited broadcast with the configured push action instead. Each message is then checked
 * against the configured sender IDs and, when PushReceiver is declared, its data is sent there as
 * a JSON string. New tokens are saved under "registration_id", and the sent and error callbacks
 * only log.
 */
package com.valtarel.sdk.push;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import k2.AppConfig;
import k2.Logger;
import k2.RegistrationStore;

import org.json.JSONObject;

/**
 * FirebaseMessagingService extends Service
 * */
public class FCMPushService extends FirebaseMessagingService {

    public FCMPushService() {
    }

    private void dispatchToInterceptor(Bundle extras, RemoteMessage remoteMessage){
        // A message with an empty data map skips the interceptor, but onMessageReceived still
        // passes it to routeToReceiver.
        if(remoteMessage.getData().size() > 0) {
            Intent innerIntent = null;
            // The configured push action names the interceptor broadcast, and the fallback
            // broadcast uses it as its implicit action.
            String pushAction = AppConfig.getPushAction(getApplicationContext());

            String interceptorName = AppConfig.getInterceptorClassName(getApplicationContext());
            if (!TextUtils.isEmpty(interceptorName)) {

                // An interceptor class that is not declared in the manifest gets no broadcast at
                // all, only this warning.
                if (AppConfig.isInterceptorDeclared(getApplicationContext(), interceptorName)) {
                    // Interceptor.class
                    try {
                        Class<?> notificationInterceptorClass = Class.forName(interceptorName);
                        // new class
                        innerIntent = new Intent(getApplicationContext(), notificationInterceptorClass).putExtras(extras);
                        // set action
                        innerIntent.setAction(pushAction);
                    } catch (ClassNotFoundException e) {
                        Logger.info("NotificationInterceptor is not set or cannot found (" + interceptorName + ")");
                    }

                    // If the named class cannot be loaded, fall back to a broadcast with the push
                    // action and the same extras, limited to this app's package.
                    if (innerIntent == null) {
                        Logger.debug("innerIntent == null");
                        innerIntent = new Intent(pushAction).putExtras(extras).setPackage(getPackageName());
                    }
                    // FCM 객체 추가
                    innerIntent.putExtra("remoteMessage", remoteMessage);

                    sendBroadcast(innerIntent);
                } else {
                    Logger.warn("you must declare " + interceptorName + " on your AndroidManifest.xml first");
                }
            }

        } else {
            Logger.info("RemoteMessage's data is null, getFrom=" + remoteMessage.getFrom());
        }
    }

    private void routeToReceiver(RemoteMessage from) {
        String errorMsg = null;
           String allowedSenderIds = AppConfig.getSenderIds(this); // 허용된 sender ID 리스트
           // The configured sender IDs come as one string, and the sender passes if its ID appears
           // anywhere within that string.
           if(allowedSenderIds.contains(from.getFrom()) == true){
               if(AppConfig.isReceiverDeclared(getApplicationContext(), PushReceiver.class) == true){
                   Intent receiverIntent = new Intent(getApplicationContext(), PushReceiver.class);
                   receiverIntent.setAction("com.google.android.fcm.intent.RECEIVE");
                   receiverIntent.addCategory(getApplication().getPackageName());
                   // The data map is sent as one JSON string rather than as separate extras.
                   receiverIntent.putExtra("org.mosquitto.android.mqtt.MSG", new JSONObject(from.getData()).toString());
                   receiverIntent.putExtra("message_id", from.getMessageId());
                   sendBroadcast(receiverIntent);
               }else{
                   errorMsg = "you must declare " + PushReceiver.class.getCanonicalName() + " on your AndroidManifest.xml first";
               }
           }else{
               errorMsg = "No Match SenderID from:" + from.getFrom() + " set:" + allowedSenderIds;
           }

        if (errorMsg != null) {
            Logger.error(errorMsg);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage){
        // Any exception is printed and swallowed, so a failure during interceptor dispatch also
        // skips routeToReceiver for that message.
        try {
            Logger.info("FCM OnMessageReceived From : " + remoteMessage.getFrom() + "\npayload : " + remoteMessage.getData());
            String interceptorName = AppConfig.getInterceptorClassName(getApplicationContext());
            if (!TextUtils.isEmpty(interceptorName)) {
                // The data map is converted to a JSONObject and then to a Bundle for the
                // interceptor extras.
                dispatchToInterceptor(AppConfig.toBundle(new JSONObject(remoteMessage.getData())), remoteMessage);
            }
            // This runs whether or not an interceptor exists, so a single message can reach both
            // the interceptor and PushReceiver.
            routeToReceiver(remoteMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageSent(String s){
        Logger.info("onMessageSent() " + s);
        super.onMessageSent(s);
    }

    @Override
    public void onNewToken(String registeredId){
        super.onNewToken(registeredId);
        // A null or empty token is not stored, which leaves any previously saved registration ID
        // in place.
        if (TextUtils.isEmpty(registeredId)) {
            Logger.info("onNewToken() token is null");
            return;
        }
        RegistrationStore.save(getApplicationContext(), "registration_id", registeredId);
        Logger.info("onNewToken, registration ID = " + registeredId);
    }

    @Override
    public void onSendError(String s, Exception e){
        Logger.info("onSendError() " + s + ", " + e.toString());
        super.onSendError(s, e);
    }
}
