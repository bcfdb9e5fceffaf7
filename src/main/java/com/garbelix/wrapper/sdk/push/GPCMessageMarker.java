/*
 * Reports push message states through GPCPushNotificationHelper.mark, using either the "messageId"
 * and "messageState" extras or explicit values. The states used here are "2" for offline arrival,
 * "3" for offline read and "5" for online arrival. getMessageState picks "5" only when the app is
 * running and in the foreground, and "2" otherwise. openMessage cancels the notification whose id
 * is in the "notification_id" extra, marks an offline-arrived message as read, then blanks the
 * intent's id and sets its state to "0", so reusing the same intent does not mark it again.
 */
package com.garbelix.wrapper.sdk.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garbelix.wrapper.util.DeviceUtil;
import com.garbelix.wrapper.util.LogUtils;
import com.garbelix.wrapper.util.backgroundcheck.SDKBackgroundUtil;

public class GPCMessageMarker {

    private static final String TAG = "GPCMessageMarker";

    public static final String MESSAGE_ID = "messageId";
    public static final String MESSAGE_STATE = "messageState";
    public static final String MESSAGE_STATE_OFFLINE_ARRIVAL = "2";
    public static final String MESSAGE_STATE_OFFLINE_READ = "3";
    public static final String MESSAGE_STATE_ONLINE_ARRIVAL = "5";

    /**
     * Forwards the state from the extras as given, with no transition check. Unlike openMessage,
     * it reads the extras without first checking the intent or its extras.
     */
    public static void receiveMessage(Context context, Intent intent) {
        String messageId = intent.getExtras().getString(MESSAGE_ID);
        String messageState = intent.getExtras().getString(MESSAGE_STATE);
        LogUtils.i(TAG, "Received messageId: " + messageId);
        LogUtils.i(TAG, "State of queue to be updated to: " + messageState);
        mark(context, messageId, messageState);
    }

    public static void openMessage(Context context, Intent intent) {
        LogUtils.i(TAG, "openMessage");
        if(intent != null && intent.getExtras() != null) {
            String messageId = intent.getExtras().getString(MESSAGE_ID);
            String messageState = intent.getExtras().getString(MESSAGE_STATE);
            // getInt returns 0 when the extra is absent, so cancel is then attempted with id 0.
            int pendingIntentId = intent.getExtras().getInt("notification_id");
            LogUtils.i(TAG, "messageId " + messageId + " —— " + messageState + " —— " + pendingIntentId);
            try {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(pendingIntentId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Example: id "abc" with state "2" marks "abc" as "3". State "5", "3" or "0", or an
            // empty id, marks nothing.
            if (!TextUtils.isEmpty(messageId) && TextUtils.equals(messageState, MESSAGE_STATE_OFFLINE_ARRIVAL)){
                LogUtils.i(TAG, "mark");
                mark(context, messageId, MESSAGE_STATE_OFFLINE_READ);
            }
            resetMessageInfo(intent);
        }else {
            LogUtils.i(TAG, "openMessage failed");
        }
    }

    /**
     * Each call creates a fresh helper.
     */
    public static void mark(Context context, String messageId, String messageState) {
        new GPCPushNotificationHelper().mark(context, messageId, messageState);
    }

    private static void resetMessageInfo(Intent intent) {
        intent.putExtra(MESSAGE_ID, "");
        intent.putExtra(MESSAGE_STATE, "0");
    }

    /**
     * The default "2" covers both an app that is not running and one that runs in the background.
     */
    public static String getMessageState(Context context) {
        boolean appRun = DeviceUtil.isAPPRun(context);
        String messageState = GPCMessageMarker.MESSAGE_STATE_OFFLINE_ARRIVAL;
        if (appRun) {
            if(SDKBackgroundUtil.isGPCSDKAppInForeground(context)){
                LogUtils.i(TAG, "Received message when app in foreground");
                messageState = GPCMessageMarker.MESSAGE_STATE_ONLINE_ARRIVAL;
            } else {
                LogUtils.i(TAG, "Received message when app in background");
            }
        } else {
            LogUtils.i(TAG, "Received message when app is offline");
        }
        return messageState;
    }

    /**
     * Same as the Intent overload, but takes the id and state directly, so there are no extras to
     * read.
     */
    public static void receiveMessage(Context context, String messageId, String messageState) {
        LogUtils.i(TAG, "Received messageId: " + messageId);
        LogUtils.i(TAG, "State of queue to be updated to: " + messageState);
        mark(context, messageId, messageState);
    }
}
