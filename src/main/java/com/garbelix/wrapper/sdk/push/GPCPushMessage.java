/*
 * Turns the extras of an incoming push into a message object and, when the message passes the
 * display checks, posts an Android notification for it. The static create reads the bundle keys
 * into fields, and notify then runs isShowNotification, which rejects messages with CRM info, an
 * empty msg or a source of "1", and defers to an optional filter for the rest. A non-plain layout
 * goes to GPCRichNotificationHelper; otherwise a plain notification is built for the running SDK
 * level. Both paths read the state from GPCMessageMarker, report the receipt to it, and carry
 * messageId and that state in the extras of what is opened.
 */
package com.garbelix.wrapper.sdk.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.garbelix.wrapper.sdk.push.strategy.GPCPushMessageFilter;
import com.garbelix.wrapper.util.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Random;

public class GPCPushMessage {

    private static final String TAG = "GPCPushMessage";

    /**
     * Starts as "0" (plain), but the constructor always overwrites it, so a bundle without
     * ex_layout leaves it null, which is also handled as plain.
     */
    private String layout = "0";
    private String msg;
    private String crmInfo;
    private String messageId;
    private String display;
    private String messageSource;
    private String title;
    private String content;
    private String imageUrl;
    private String buttonName;
    private String buttonExtra;
    private String extra;
    private String iconName;

    /**
     * The full push bundle, set by the handler after create and handed unchanged to the rich
     * helper as config.originalData.
     */
    private Bundle originalData;

    /**
     * Optional; when it is null, every message that passes the field checks in isShowNotification
     * is shown.
     */
    private GPCPushMessageFilter filter;

    public GPCPushMessage(String msg, String crmInfo, String messageId, String display, String messageSource,
                          String layout, String title, String content, String imageUrl,
                          String buttonName, String buttonExtra, String extra, String iconName) {
        this.msg = msg;
        this.crmInfo = crmInfo;
        this.messageId = messageId;
        this.display = display;
        this.messageSource = messageSource;
        this.layout = layout;
        this.title = title;
        this.content = content;
        this.imageUrl = imageUrl;
        this.buttonName = buttonName;
        this.buttonExtra = buttonExtra;
        this.extra = extra;
        this.iconName = iconName;
    }

    public String getIconName() {
        return iconName;
    }

    public void setPushMessageFliter(GPCPushMessageFilter filter) {
        this.filter = filter;
    }

    /**
     * In every path the first icon becomes the large icon and the second the small one, so callers
     * must pass them in that order.
     */
    public void notify(Context context, int firstIcon, int secondIcon, String titleName, int notificationId, boolean notifyInGame, boolean isCustomIcon) {
        showNotificationIfNeed(context, firstIcon, secondIcon, titleName, notificationId, notifyInGame, isCustomIcon);
    }

    private void showNotificationIfNeed(Context context, int firstIcon, int secondIcon, String titleName, int notificationId, boolean notifyInGame, boolean isCustomIcon) {
        LogUtils.d(TAG, "showNotificationIfNeed");

        if (isShowNotification()) {
            // A null, empty or "0" layout takes the plain path; any other value goes to the rich
            // path, which itself falls back to plain for values outside "1" to "4", such as "7".
            if (!TextUtils.isEmpty(layout) && !"0".equals(layout)) {
                showRichNotification(context, firstIcon, secondIcon, titleName, notificationId, notifyInGame, isCustomIcon);
            } else {
                showNotification(context, firstIcon, secondIcon, titleName, notificationId, notifyInGame);
            }

        }

    }

    private boolean isShowNotification() {

        boolean isMessageSourceOfFirebase = true;

        // Rejected before the filter is asked: a non-empty crmInfo, a null or empty msg, or a
        // messageSource of exactly "1". For example msg="hi", crmInfo=null, messageSource="2"
        // passes on to the filter.
        if (!TextUtils.isEmpty(crmInfo) || TextUtils.isEmpty(msg) || (!TextUtils.isEmpty(messageSource) && TextUtils.equals(messageSource, "1"))) {
            LogUtils.w(TAG, "!TextUtils.isEmpty(crmInfo) || TextUtils.isEmpty(msg)|| (!TextUtils.isEmpty(messageSource) && TextUtils.equals(messageSource, \"1\"))");
            return false;
        }

        if (filter != null) {
            // The filter makes the final decision; the flag it receives is true on this path.
            return filter.canShow(isMessageSourceOfFirebase);
        }

        return true;
    }

    /**
     * Gives 0 to 49999 as the PendingIntent request code; Android compares request codes when
     * matching PendingIntents, so a different code gives a separate PendingIntent rather than
     * updating an earlier notification's extras.
     */
    private int randomIntValue() {
        Random random = new Random();
        int randomValue = random.nextInt(50000);
        LogUtils.i(TAG, "randomIntValue:" + randomValue);
        return randomValue;
    }

    private void showRichNotification(Context context, int firstIcon, int secondIcon, String titleName, int notificationId, boolean notifyInUnity, boolean isCustomIcon) {

        // The state is read before receiveMessage runs, and this earlier reading is what goes into
        // the extras and the check below.
        String messageState = GPCMessageMarker.getMessageState(context);
        LogUtils.i(TAG, "showRichNotification messageState:" + messageState + " notify in game:" + notifyInUnity + " ,customIcon:" + isCustomIcon);

        // The receipt is recorded even when the check below then suppresses the notification.
        GPCMessageMarker.receiveMessage(context, messageId, messageState);
        // With in-game notifications disabled and a state of "5" nothing is shown; when
        // notifyInUnity is true the state does not stop it.
        if (!notifyInUnity && "5".equals(messageState)) {
            return;
        }

        Bundle intentExtra = new Bundle();
        intentExtra.putString("messageId", messageId);
        intentExtra.putString("messageState", messageState);

        GPCRichNotificationHelper.Config config = new GPCRichNotificationHelper.Config();
        config.title = this.title;
        // Falls back to the handler-supplied title when the push carried no ex_title.
        if (TextUtils.isEmpty(config.title)) {
            config.title = titleName;
        }
        config.content = content;
        config.extra = extra;
        config.imageUrl = imageUrl;

        config.buttonName = buttonName;
        config.buttonExtra = buttonExtra;

        config.smallIcon = secondIcon;
        config.largeIcon = firstIcon;
        config.intentExtra = intentExtra;
        config.originalData = originalData;
        config.iconImage = null;

        config.customIcon = isCustomIcon;

        // An id of 0 means no icon, so decoding is skipped and iconImage stays null; an id that
        // fails to decode also leaves it null, with any exception logged.
        if (firstIcon != 0) {
            try {
                LogUtils.i(TAG, "set iconImage ");
                config.iconImage = BitmapFactory.decodeResource(context.getResources(), firstIcon);
            } catch (Exception e) {
                LogUtils.i(TAG, "set iconImage error");
                e.printStackTrace();
            }
        }

        LogUtils.i(TAG, "layout : " + layout);
        // Each of "1" to "4" selects one helper builder, which receives only config;
        // notificationId is not part of config, so these paths do not use it.
        if ("1".equals(layout)) {
            GPCRichNotificationHelper.generateBigTextStyleOneNotification(context, config);
        } else if ("2".equals(layout)) {
            GPCRichNotificationHelper.generateBigPictureStyleTwoNotificationEx(context, config);
        } else if ("3".equals(layout)) {
            GPCRichNotificationHelper.generateBigTextStyleThreeNotification(context, config);
        } else if ("4".equals(layout)) {
            GPCRichNotificationHelper.generateBigPictureStyleFourNotificationEx(context, config);
        } else {
            showNotification(context, firstIcon, secondIcon, titleName, notificationId, notifyInUnity);
        }
    }

    private void showNotification(Context context, int firstIcon, int secondIcon, String titleName, int notificationId, boolean notifyInUnity) {
        LogUtils.d(TAG, "showNotification");
        // Without a resolvable launch activity nothing is posted, and receiveMessage is not called
        // either because the return comes first.
        Class<?> launchActivity = getLaunchActivity(context);
        if (launchActivity == null) {
            return;
        }

        String messageState = GPCMessageMarker.getMessageState(context);
        LogUtils.i(TAG, "messageState:" + messageState + " notify in game:" + notifyInUnity);

        Intent intent = new Intent(context, launchActivity);
        Bundle bundle = new Bundle();
        bundle.putString("messageId", messageId);
        bundle.putString("messageState", messageState);
        bundle.putInt("notification_id", notificationId);
        intent.putExtras(bundle);
        // If the launch activity is already running, CLEAR_TOP finishes the activities above it
        // and SINGLE_TOP hands this intent to the existing instance instead of creating a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Unlike the rich path, the marker here receives the whole intent with its extras rather
        // than the id and state.
        GPCMessageMarker.receiveMessage(context, intent);
        if (!notifyInUnity && "5".equals(messageState)) {
            return;
        }

        // FLAG_IMMUTABLE is required for PendingIntents on newer Android versions, and
        // FLAG_UPDATE_CURRENT replaces the extras if a matching PendingIntent already exists.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, randomIntValue(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // SDK_INT above 25 means API 26 or later, where a notification channel is required, so
        // that path builds and posts the notification itself; older levels build one here and post
        // it below.
        if (Build.VERSION.SDK_INT > 25) {
            LogUtils.i(TAG, "showNotification notifyCompatForApi25");
            notifyCompatForApi25(context, firstIcon, secondIcon, titleName, pendingIntent, notificationId);
        } else {

            Notification notification;

            if (Build.VERSION.SDK_INT > 19) {
                LogUtils.i(TAG, "showNotification sdk > 19");
                notification = getNotificationCompatForApi19(context, firstIcon, secondIcon, titleName, pendingIntent);
            } else {
                LogUtils.i(TAG, "showNotification sdk <= 19");
                notification = getNotification(context, firstIcon, secondIcon, titleName, pendingIntent);
            }
            LogUtils.i(TAG, "showNotification notification");

            // Tapping the notification dismisses it; defaults is assigned rather than OR-ed, so
            // default lights are the only default applied.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults = Notification.DEFAULT_LIGHTS;

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(notificationId, notification);
        }
    }

    /**
     * Reached only on API 19 and below.
     */
    private Notification getNotification(Context context, int firstIcon, int secondIcon, String titleName, PendingIntent pendingIntent) {

        Notification notification = new Notification();
        notification.icon = secondIcon;// 通知创建出来之后呈现在status bar中的图标。
        notification.largeIcon = BitmapFactory.decodeResource(context.getResources(), firstIcon);
        try {
            // setLatestEventInfo is looked up by reflection so the class compiles against SDKs
            // that lack it; if the lookup or call fails, the warning is logged and the
            // notification is returned without title, text or tap action.
            Method m = notification.getClass().getMethod("setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class,
                    PendingIntent.class);
            m.invoke(notification, context, titleName, msg, pendingIntent);
        } catch (NoSuchMethodException | IllegalAccessException
                | IllegalArgumentException | InvocationTargetException e) {
            LogUtils.w(TAG, "Method not found", e);
        }
        return notification;
    }

    /**
     * Reached for API 20 to 25.
     */
    private Notification getNotificationCompatForApi19(Context context, int firstIcon, int secondIcon, String titleName, PendingIntent pendingIntent) {
        Notification.Builder builder = null;
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), firstIcon);
        builder = new Notification.Builder(context).setWhen(System.currentTimeMillis()).setContentTitle(titleName)
                .setContentText(msg).setSmallIcon(secondIcon).setLargeIcon(largeIcon)
                .setContentIntent(pendingIntent);
        return builder.build();
    }


    private void notifyCompatForApi25(Context context, int firstIcon, int secondIcon, String titleName, PendingIntent pendingIntent, int notificationId) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification on this path uses channel id "1"; creating a channel that already
        // exists is allowed and does not reset settings the user has changed for it.
        String id = "1";
        String name = "Channel1";

        NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.GREEN);
        mChannel.setShowBadge(true);

        mNotificationManager.createNotificationChannel(mChannel);

        // The builder must name the same channel id that was just registered, or the notification
        // has no channel to post to.
        Notification.Builder builder = new Notification.Builder(context, id);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), firstIcon);
        builder.setSmallIcon(secondIcon)
                .setLargeIcon(largeIcon)
                .setContentIntent(pendingIntent)
                .setContentTitle(titleName)
                .setAutoCancel(true)
                .setContentText(msg)
                .setNumber(1);

        // A failure to post is logged and swallowed, so the caller is not told.
        try {
            mNotificationManager.notify(notificationId, builder.build());
        } catch (Exception ex) {
            LogUtils.i(TAG, "notifyCompatForApi25 notify error");
        }
    }

    /**
     * Packs the core fields under the same keys create reads them from, with the current marker
     * state added under m_state.
     */
    private Bundle getBundle(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        bundle.putString("m_qid", messageId);
        bundle.putString("m_display", display);
        bundle.putString("m_crm", crmInfo);
        bundle.putString("m_state", GPCMessageMarker.getMessageState(context));
        return bundle;
    }

    /**
     * Resolves the class of the activity the launcher would start for this package. A package
     * without a launch intent makes getLaunchIntentForPackage return null; that, or any other
     * exception such as ClassNotFoundException, is caught and the method returns null.
     */
    public Class<?> getLaunchActivity(Context context) {
        Class<?> mainActivity = null;
        try {
            String pkt = context.getApplicationContext().getPackageName();
            Intent missile = context.getPackageManager().getLaunchIntentForPackage(pkt);
            String fullClass = missile.getComponent().getClassName();
            mainActivity = Class.forName(fullClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mainActivity;
    }

    /**
     * Returns null for a null bundle; otherwise each field is read with getString, so a missing
     * key, or a value stored under another type, becomes null rather than failing.
     */
    public static GPCPushMessage create(Bundle pushBundle) {
        if (pushBundle != null) {
            try {

                String msg = pushBundle.getString("msg");
                String crmInfo = pushBundle.getString("m_crm");
                String messageId = pushBundle.getString("m_qid");
                String display = pushBundle.getString("m_display");
                String messageSource = pushBundle.getString("m_source");

                String extra = pushBundle.getString("extra");

                String layout = pushBundle.getString("ex_layout");
                String title = pushBundle.getString("ex_title");
                String content = pushBundle.getString("ex_content");
                String imageUrl = pushBundle.getString("ex_image_url");
                String buttonName = pushBundle.getString("ex_button_name");
                String buttonExtra = pushBundle.getString("ex_button_extra");
                String iconName = pushBundle.getString("ex_icon_name");

                LogUtils.d(TAG, "msg:" + msg + ",crm:" + crmInfo + ",qid:" + messageId + ",display:" + display + ",source:" + messageSource);
                LogUtils.d(TAG, "extra:" + extra + ",layout:" + layout + ",title:" + title + ",content:" + content + ",imageUrl:" + imageUrl + ",buttonName:" + buttonName + ",buttonExtra:" + buttonExtra + ",icon_name:" + iconName);

                return new GPCPushMessage(msg, crmInfo, messageId, display, messageSource,
                        layout, title, content, imageUrl,
                        buttonName, buttonExtra, extra, iconName);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getMsg() {
        return msg;
    }

    public String getCrmInfo() {
        return crmInfo;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getDisplay() {
        return display;
    }

    public String getLayout() {
        return layout;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getButtonName() {
        return buttonName;
    }

    public String getButtonExtra() {
        return buttonExtra;
    }

    public String getExtra() {
        return extra;
    }

    public void setOriginalData(Bundle data) {
        originalData = data;
    }

    public Bundle getOriginBundle(Bundle data) {
        return originalData;
    }

    private interface OnDownloadBitmapListener {
        void onDownloadBitmapFinish(Bitmap bitmap);
    }
}
