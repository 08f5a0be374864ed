/*
 * Keeps the device's Firebase Cloud Messaging token current and sends upstream messages. Both
 * refresh paths request the instance ID asynchronously and hand the result to a listener:
 * refreshToken can be called from any context, while onTokenRefresh runs when Firebase signals a
 * token change. upStreamMsg copies a notification payload into JSON and sends it to the project's
 * upstream address.
 */
package com.valtarel.sdk.push;

import android.content.Context;
import android.content.Intent;

import com.valtarel.sdk.IAPMSConsts;
import com.valtarel.sdk.common.util.PMSUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import g2.NotificationPayload;
import k2.DateUtils;
import k2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * FCM 푸시 토큰 리플래쉬용 클래스<br>
 */
public class GetFCMInstanceID extends FirebaseInstanceIdService implements IAPMSConsts {

   public GetFCMInstanceID() {
   }

   /**
    * FCM 토큰리프레쉬<br>
    *
    * @param context 컨텍스트
    */
    public static void  refreshToken(final Context context) {
       // Asynchronous; the listener receives the result only when the request succeeds.
       FirebaseInstanceId.getInstance().getInstanceId()
       .addOnSuccessListener(new FCMTokenSuccessListener(context));
    }

   /**
    * FCM 업스트림 메세지<br>
    *
    * @param context 컨텍스트
    * @param messageId 메세지아이디
    * @param intent 전달되는 인텐트 메세지(메세지 프로토콜 참조)
    */
   public static void upStreamMsg(Context context, String messageId, Intent intent) {
      Logger.e("upStreamMsg() message_id = " + messageId);
      // The intent must be non-null, since its extras are read here.
      NotificationPayload msg = new NotificationPayload(intent.getExtras());
      JSONObject json_data = new JSONObject();
      try {
         json_data.put("i", msg.msgId);
         json_data.put("notiTitle", msg.notiTitle);
         json_data.put("notiMsg", msg.notiMsg);
         json_data.put("notiImg", msg.notiImg);
         json_data.put("message", msg.message);
         json_data.put("sound", msg.sound);
         json_data.put("t", msg.msgType);
         json_data.put("d", msg.data);
      } catch (JSONException e) {
         Logger.e(e.getMessage());
      }
      String sendPn = PMSUtil.getGCMProjectId(context) + "@gcm.googleapis.com";
      // TTL of 600 seconds means ten minutes.
      FirebaseMessaging.getInstance().send(new RemoteMessage.Builder(sendPn)
            .setMessageId(messageId)
            .setMessageType("upStream")
            .addData("data", json_data.toString())
            .addData("res_date", DateUtils.getNowDate())
            .setTtl(600)
            .build());
   }

   @Override
   public void onTokenRefresh() {
      super.onTokenRefresh();
      // The service itself is passed as the listener's context.
      FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new FCMServiceTokenListener(this));
   }
}
