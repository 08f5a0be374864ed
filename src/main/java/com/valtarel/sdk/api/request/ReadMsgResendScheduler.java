/*
 * Retries sending unread-to-read message confirmations through an AlarmManager alarm that
 * broadcasts back to this same receiver. Either start action arms one alarm about ten seconds
 * ahead and replaces any pending one. If the persisted attempt count has already reached the
 * maximum, the start action instead resets the count and schedules nothing. The resend action
 * raises the count and hands the stored unsent list to ReadMsgSender, and a "000" response puts
 * the count back to zero. Every action first reads the unsent list from AppConfig, and nothing
 * happens when that list is missing or empty.
 */
package com.valtarel.sdk.api.request;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

import e2.ErrorFormatter;
import k2.AppConfig;
import k2.DateUtils;
import k2.Logger;
import k2.PreferenceHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 메시지 읽음 처리 재전송
 */
public class ReadMsgResendScheduler extends BroadcastReceiver {

    /**
     * Both start actions go through the same branch, and the resend action is the one the alarm
     * delivers.
     */
    public final static String ACTION_RESEND_START_FROM_READMSG = "ACTION_RESEND_START_FROM_READMSG";
    public final static String ACTION_RESEND_START_FROM_DEVICECERT = "ACTION_RESEND_START_FROM_DEVICECERT";
    public final static String ACTION_RESEND_RESEND = "ACTION_RESEND_RESEND";
    /**
     * The attempt count is kept in preferences because it has to outlast a single onReceive call.
     */
    public final static String PREF_READMSG_RESEND_COUNT = "PREF_READMSG_RESEND_COUNT";
    /**
     * After five resends without a "000" reply, the next start action resets the count instead of
     * scheduling, which ends that round of retries.
     */
    public final static int MAX_READMSG_RESEND_COUNT = 5;
    /**
     * This delay is in milliseconds and is added to the wall-clock time, so the alarm fires about
     * ten seconds after it is scheduled.
     */
    public final static long DEFAULT_SCHEDULE_TIME = 10000L;

    private AlarmManager m_AlarmManager = null;

    /**
     * 재발송을 위한 알람이 설정되어있는지 여부
     */
    private boolean isResendScheduled(Context context){
        Intent intent = new Intent(context, ReadMsgResendScheduler.class);
        intent.setAction(ACTION_RESEND_RESEND);

        // With FLAG_NO_CREATE the call returns null instead of creating anything. Matching uses
        // the same component, action and request code 901231 as getResendPendingIntent, so the two
        // methods must stay in sync.
        PendingIntent intentExtra = PendingIntent.getBroadcast(context, 901231, intent
                , PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);

        if(intentExtra != null){
            // exist
            return true;
        }else{
            // 등록된 알람이 없음
            return false;
        }
    }

    /**
     * 재발송 알람에 사용할 PendingIntent
     */
    private PendingIntent getResendPendingIntent(Context context) {
        Intent intent = new Intent(context, ReadMsgResendScheduler.class);
        intent.setAction(ACTION_RESEND_RESEND);

        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent for the same intent and request
        // code, so the cancel call and scheduleAlarm both refer to one alarm.
        PendingIntent mAlarmSender = PendingIntent.getBroadcast(context, 901231, intent
                , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return mAlarmSender;
    }

    /**
     * 알람을 직접 예약한다.
     */
    private void scheduleAlarm(Context context, AlarmManager alarmManager) {
        // This is a wall-clock time, paired with RTC_WAKEUP below. For example, a current time of
        // 1,000,000 ms gives a trigger of 1,010,000 ms.
        long triggerMs = Calendar.getInstance().getTimeInMillis() + DEFAULT_SCHEDULE_TIME;
        Logger.debug("AlarmManager Scheduled, next alarm at " + DateUtils.getMillisecondsToDate(triggerMs));

        int osVersion = Build.VERSION.SDK_INT;
        Logger.info("Device os version: " + (Build.VERSION.SDK_INT));

        try {
            // The branch is chosen by API level: 23 and up uses setExactAndAllowWhileIdle so the
            // alarm can fire while the device is idle, 19 to 22 uses setExact, and older versions
            // use set. The inner checks repeat the outer ones because M is 23 and KITKAT is 19.
            if (osVersion >= 23){ // M 버전대에서 장시간 잠잘때 설정시간에 꺠우기위에서 사용하는 API가 변경됨
                if(osVersion >= Build.VERSION_CODES.M){// Marshmallow 버전 대
                    Logger.debug("Alarm schedule using setExactAndAllowWhileIdle.");
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerMs
                            , getResendPendingIntent(context));
                }
            }else if(osVersion >= 19){
                if (osVersion >= Build.VERSION_CODES.KITKAT) {
                    Logger.debug("Alarm schedule using setExact.");
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerMs
                            , getResendPendingIntent(context));
                }
            }else{
                Logger.debug("Alarm schedule using set.");
                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerMs
                        , getResendPendingIntent(context));
            }
        } catch (Exception ex) {
            // A scheduling failure is only logged; no alarm is set and the count stays as it was.
            Logger.error(ex.getMessage());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.info("[onReceive] action=" + action);

        JSONArray sendMsgArr = AppConfig.getUnsentReadMsgs(context);
        // Returning here also leaves any pending alarm and the stored count untouched.
        if(sendMsgArr == null || sendMsgArr.length() <= 0) {
            Logger.info("[ReadMsgResend] completed");
            return;
        }

        PreferenceHelper preferenceHelper = new PreferenceHelper(context);
        int resendCount = preferenceHelper.getInt(PREF_READMSG_RESEND_COUNT, 0);

        // 주요 이벤트시
        if(ACTION_RESEND_START_FROM_READMSG.equals(action) || ACTION_RESEND_START_FROM_DEVICECERT.equals(action)){
            Logger.info("[ReadMsgResend] resendCount=" + resendCount);
            // For example, a count of 4 schedules another attempt, while a count of 5 logs the
            // unsent list and resets the count to 0.
            if(resendCount < MAX_READMSG_RESEND_COUNT) {
                m_AlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                // Cancelling first leaves only the new alarm pending, so repeated start events
                // push the single retry to ten seconds after the latest one.
                if (isResendScheduled(context)) {
                    // 이전 알람 취소
                    Logger.info("[ReadMsgResend] already Scheduled");
                    m_AlarmManager.cancel(getResendPendingIntent(context));
                }

                // 알람 등록
                scheduleAlarm(context, m_AlarmManager);
            } else {
                Logger.info("[ReadMsgResend] resend failed " + sendMsgArr.toString());
                preferenceHelper.putInt(PREF_READMSG_RESEND_COUNT, 0);
            }
        // 알람에 의한 재전송
        } else if(ACTION_RESEND_RESEND.equals(action)){
            // The count goes up before the send, so an attempt counts even if no response ever
            // arrives.
            resendCount = resendCount + 1;
            preferenceHelper.putInt(PREF_READMSG_RESEND_COUNT, resendCount);

            ReadMsgSender sender = new ReadMsgSender(context);
            sender.send(sendMsgArr, new ErrorFormatter.ResponseListener() {
                @Override
                public void response(String code, final JSONObject json) {
                    Logger.info("[ReadMsgResend] code : " + code + " json : " + json.toString());
                    // Any other code leaves the raised count in place, and the next start action
                    // compares it against the maximum.
                    if("000".equals(code)){
                        // 성공시 초기화
                        PreferenceHelper prefs = new PreferenceHelper(context);
                        prefs.putInt(PREF_READMSG_RESEND_COUNT, 0);
                    }
                }
            });
        }
    }
}
