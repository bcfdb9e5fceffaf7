/*
 * Builds and posts notifications from a Config in four layouts: big text, big picture, and each of
 * these with one action button. The two Ex entry points first fetch config.imageUrl through
 * ImageDownloadHelper and store the decoded bitmap in config.bitmap. They fall back to the
 * matching text layout when no path comes back. Every layout uses channel "1" and opens the app's
 * launcher activity with extras (source, notification_id, extra or button_extra, original_data)
 * that GPCPushUnityMainActivityLifeCycle reads on resume. A separate DownloadManager path tracks
 * each enqueued id in a static map until a completion broadcast arrives, with a 30 second status
 * check.
 */
package com.garbelix.wrapper.sdk.push;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.garbelix.wrapper.util.LogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Random;

public class GPCRichNotificationHelper {
    private static final String TAG = "GPCRichNotificationHelper";
    private static final int NOTIFICATION_ID = 0x1010;

    private static final int BASE_PENDING_INTENT_ACTIVITY_REQUEST_CODE = 28929;

    /**
     * These values go into the "source" extra. The lifecycle class reads it with getInt, so a
     * content tap arrives as "1" and a button tap as "2".
     */
    private static final int MESSAGE_INTENT_SOURCE_CONTENT = 1;
    private static final int MESSAGE_INTENT_SOURCE_BUTTON = 2;


    /**
     * Holds one notification's data, filled by callers in this package through the protected
     * fields. Only String values of intentExtra reach the intents, because the copy loops read
     * each key with getString.
     */
    public static class Config {
        protected String title;
        protected String content;
        protected String imageUrl;
        protected Bitmap bitmap;
        protected String buttonName;
        protected String extra;
        protected String buttonExtra;
        protected int smallIcon;
        protected int largeIcon;
        protected Bundle originalData;
        protected Bitmap iconImage;
        /**
         * Starts as an empty bundle, so the copy loops in the intent builders run zero times when
         * a caller adds nothing.
         */
        protected Bundle intentExtra = new Bundle();
        protected boolean customIcon;
        /**
         * -1 marks "not chosen yet". Setting it back to -1 makes the next getNotificationId pick a
         * new random id.
         */
        private int notificationId = -1;

        /**
         * Picks the id once, in the range 28929 to 29928 from randomIntValue, and returns that
         * same value afterwards. The id put into the intent extras then matches the id passed to
         * notify.
         */
        public int getNotificationId() {
            if (notificationId == -1) {
                notificationId = randomIntValue();
            }
            return notificationId;
        }

        @Override
        public String toString() {
            return "Config{" +
                    "title='" + title + '\'' +
                    ", content='" + content + '\'' +
                    ", imageUrl='" + imageUrl + '\'' +
                    ", bitmap=" + bitmap +
                    ", buttonName='" + buttonName + '\'' +
                    ", extra='" + extra + '\'' +
                    ", buttonExtra='" + buttonExtra + '\'' +
                    ", smallIcon=" + smallIcon +
                    ", largeIcon=" + largeIcon +
                    ", intentExtra=" + intentExtra +
                    ", notificationId=" + notificationId +
                    '}';
        }

        public void setNotificationId(int notificationId) {
            this.notificationId = notificationId;
        }
    }

    /**
     * Posts a text-only notification with no button. Unlike the other layouts, it prefers
     * iconImage over bitmap for the large icon whether or not customIcon is set.
     */
    public static void generateBigTextStyleOneNotification(Context context, Config config) {

        LogUtils.d(TAG, "enter generateBigTextStyleOneNotification:" + config.toString());

        String channelId = createNotificationChannel(context);

        // builder the notification
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                .bigText(config.content)
                .setBigContentTitle(bold(true, config.title))
                .setSummaryText(config.content);

        Intent launcherIntent = getLauncherIntent(context, config);
        // The random request code is part of a PendingIntent's identity, so separate notifications
        // do not share one PendingIntent whose extras FLAG_UPDATE_CURRENT would overwrite.
        // FLAG_IMMUTABLE states the mutability that newer Android releases require.
        PendingIntent launcherAction = PendingIntent.getActivity(context, randomIntValue(), launcherIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setStyle(bigTextStyle)
                .setContentTitle(bold(true, config.title))
                .setContentText(config.content)
                .setSmallIcon(config.smallIcon)
                .setContentIntent(launcherAction)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(true);
        if (config.iconImage != null) {
            builder.setLargeIcon(config.iconImage);
        } else if (null != config.bitmap) {
            builder.setLargeIcon(config.bitmap);
        }
        // Notification.CATEGORY_REMINDER exists only from API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setCategory(Notification.CATEGORY_REMINDER);
        }

        Notification notification = builder.build();
        // Posting again with an id that is already showing replaces that notification instead of
        // adding a second one.
        NotificationManagerCompat.from(context).notify(config.getNotificationId(), notification);
    }

    /**
     * create BigPictureNotification
     *
     * @param context context
     * @param config  config
     */
    public static void generateBigPictureStyleTwoNotificationEx(Context context, Config config) {

        // Downloads the image, then posts the picture layout. On an error callback or an empty
        // path it posts the plain big-text layout with the same config.
        LogUtils.d(TAG, "enter generateBigPictureStyleTwoNotificationEx" + config.toString());
        // download image
        ImageDownloadHelper.downloadImage(context, config.imageUrl, new ImageDownloadHelper.OnDownloadListener() {
            @Override
            public void onComplete(String path) {
                if (TextUtils.isEmpty(path)) {
                    generateBigTextStyleOneNotification(context, config);
                } else {
                    // Writes the decoded image into the shared config. If decoding yields null,
                    // generateBigPictureStyleTwoNotification logs and returns, and no notification
                    // is posted.
                    Bitmap bitmap = ImageDownloadHelper.getBitmapFromPath(path);
                    config.bitmap = bitmap;
                    generateBigPictureStyleTwoNotification(context, config);
                }
            }

            @Override
            public void onError(String e) {
                generateBigTextStyleOneNotification(context, config);
            }
        });
    }

    /**
     * create BigPictureNotification
     *
     * @param context context
     */
    public static void generateBigPictureStyleTwoNotification(Context context, Config config) {

        LogUtils.d(TAG, "enter generateBigPictureStyleTwoNotification" + config.toString());

        // The picture layout needs a bitmap. Without one, it logs and posts nothing; it does not
        // fall back to the text layout.
        if (config.bitmap == null) {
            LogUtils.e(TAG, "generateBigPictureStyleFourNotification input bitmap is null!");
            return;
        }

        String channelId = createNotificationChannel(context);

        // builder the notification
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle()
                .bigPicture(config.bitmap)
                .setBigContentTitle(bold(true, config.title))
                .setSummaryText(config.content);

        Intent launcherIntent = getLauncherIntent(context, config);
        PendingIntent launcherAction = PendingIntent.getActivity(context, randomIntValue(), launcherIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setStyle(bigPictureStyle)
                .setContentTitle(bold(true, config.title))
                .setContentText(config.content)
                .setSmallIcon(config.smallIcon)
                .setContentIntent(launcherAction)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(true);
        // Bitmap is non-null past the guard above, so the large icon is iconImage only when
        // customIcon is set, and otherwise the big picture itself.
        if (config.customIcon && config.iconImage != null) {
            LogUtils.d(TAG, "set icon with customIcon");
            builder.setLargeIcon(config.iconImage);
        } else if (null != config.bitmap) {
            LogUtils.d(TAG, "set icon with bitmap");
            builder.setLargeIcon(config.bitmap);
        } else if (config.iconImage != null) {
            LogUtils.d(TAG, "set icon with iconImage");
            builder.setLargeIcon(config.iconImage);
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setCategory(Notification.CATEGORY_REMINDER);
        }

        Notification notification = builder.build();
        NotificationManagerCompat.from(context).notify(config.getNotificationId(), notification);
    }

    /**
     * Text must be non-null, because text.length() is read when isBold is true. The bold span
     * covers the whole string, from 0 to its length.
     */
    private static SpannableString bold(boolean isBold, String text) {
        SpannableString spannableString = new SpannableString(text);
        if (isBold) {
            spannableString.setSpan(new StyleSpan(Typeface.BOLD),
                    0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Same as the big-text layout, plus one action button. The button opens the launcher activity
     * with button_extra instead of extra.
     */
    public static void generateBigTextStyleThreeNotification(Context context, Config config) {

        LogUtils.d(TAG, "enter generateBigTextStyleThreeNotification" + config.toString());

        String channelId = createNotificationChannel(context);

        // builder the notification
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                .bigText(config.content)
                .setBigContentTitle(bold(true, config.title))
                .setSummaryText(config.content);

        Intent launcherIntent = getLauncherIntent(context, config);
        PendingIntent launcherAction = PendingIntent.getActivity(context,
                randomIntValue(), launcherIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent operateIntent = getOperateIntent(context, config);
        PendingIntent operateAction = PendingIntent.getActivity(context, randomIntValue(), operateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // An icon id of 0 gives the button no icon, only the buttonName label.
        NotificationCompat.Action action = new NotificationCompat.Action.Builder(0, config.buttonName, operateAction)
                .build();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setStyle(bigTextStyle)
                .setContentTitle(bold(true, config.title))
                .setContentText(config.content)
                .setSmallIcon(config.smallIcon)
                .setContentIntent(launcherAction)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(action)
                .setAutoCancel(true);
        // Here bitmap may be null, as it is when the Four Ex path falls back after a failed
        // download. Then a non-custom iconImage is still used through the last branch.
        if (config.customIcon && config.iconImage != null) {
            LogUtils.d(TAG, "set icon with customIcon");
            builder.setLargeIcon(config.iconImage);
        } else if (null != config.bitmap) {
            LogUtils.d(TAG, "set icon with bitmap");
            builder.setLargeIcon(config.bitmap);
        } else if (config.iconImage != null) {
            LogUtils.d(TAG, "set icon with iconImage");
            builder.setLargeIcon(config.iconImage);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setCategory(Notification.CATEGORY_REMINDER);
        }

        Notification notification = builder.build();
        NotificationManagerCompat.from(context)
                .notify(config.getNotificationId(), notification);
    }

    /**
     * Button-bearing counterpart of the Two Ex flow. It posts the picture-with-button layout on
     * success and the text-with-button layout when the path is empty or an error is reported.
     */
    public static void generateBigPictureStyleFourNotificationEx(Context context, Config config) {
        LogUtils.d(TAG, "enter generateBigPictureStyleFourNotificationEx" + config.toString());
        ImageDownloadHelper.downloadImage(context, config.imageUrl, new ImageDownloadHelper.OnDownloadListener() {
            @Override
            public void onComplete(String path) {
                if (TextUtils.isEmpty(path)) {
                    generateBigTextStyleThreeNotification(context, config);
                } else {
                    Bitmap bitmap = ImageDownloadHelper.getBitmapFromPath(path);
                    config.bitmap = bitmap;
                    generateBigPictureStyleFourNotification(context, config);
                }
            }

            @Override
            public void onError(String e) {
                generateBigTextStyleThreeNotification(context, config);
            }
        });
    }

    public static void generateBigPictureStyleFourNotification(Context context, Config config) {

        LogUtils.d(TAG, "enter generateBigPictureStyleFourNotification" + config.toString());
        // Same guard as in the Two layout: a null bitmap means nothing is posted and there is no
        // text fallback.
        if (config.bitmap == null) {
            LogUtils.e(TAG, "generateBigPictureStyleFourNotification input bitmap is null!");
            return;
        }

        String channelId = createNotificationChannel(context);

        // builder the notification
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle()
                .bigPicture(config.bitmap)
                .setBigContentTitle(bold(true, config.title))
                .setSummaryText(config.content);

        Intent launcherIntent = getLauncherIntent(context, config);
        // Unlike the other layouts, the content intent uses FLAG_CANCEL_CURRENT. Any existing
        // PendingIntent with the same identity is cancelled and a new one is created, rather than
        // having its extras updated.
        PendingIntent launcherAction = PendingIntent.getActivity(context,
                randomIntValue(), launcherIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent operateIntent = getOperateIntent(context, config);
        PendingIntent operateAction = PendingIntent.getActivity(context, randomIntValue(), operateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Action action = new NotificationCompat.Action.Builder(0, config.buttonName, operateAction)
                .build();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setStyle(bigPictureStyle)
                .setContentTitle(bold(true, config.title))
                .setContentText(config.content)
                .setSmallIcon(config.smallIcon)
                .setContentIntent(launcherAction)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(action)
                .setAutoCancel(true);
        if (config.customIcon && config.iconImage != null) {
            LogUtils.d(TAG, "set icon with customIcon");
            builder.setLargeIcon(config.iconImage);
        } else if (null != config.bitmap) {
            LogUtils.d(TAG, "set icon with bitmap");
            builder.setLargeIcon(config.bitmap);
        } else if (config.iconImage != null) {
            LogUtils.d(TAG, "set icon with iconImage");
            builder.setLargeIcon(config.iconImage);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setCategory(Notification.CATEGORY_REMINDER);
        }

        Notification notification = builder.build();
        NotificationManagerCompat.from(context).notify(config.getNotificationId(), notification);
    }

    /**
     * 自定义channel
     *
     * @param context
     */
    private static String createNotificationChannel(Context context) {
        // Channels exist only from API 26. Creating channel "1" on each post is allowed: an
        // existing channel keeps its importance and user settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later this channel importance decides how the notification interrupts.
            // The builders' setPriority(HIGH) applies only below that level.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            String channelId = "1";
            String channelName = "Channel" + 1;

            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            // Configure the notification channel.
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.setShowBadge(true);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.createNotificationChannel(channel);

            return channelId;
        } else {
            // Below API 26 the builder ignores the channel id, so an empty string is enough.
            return "";
        }
    }

    /**
     * nextInt(1000) gives 0 to 999, so the result lies from 28929 to 29928. For example, 417 gives
     * 29346. A new Random is created on each call.
     */
    private static int randomIntValue() {
        Random random = new Random();
        int randomInt = random.nextInt(1000);
        int value = randomInt + BASE_PENDING_INTENT_ACTIVITY_REQUEST_CODE;
        LogUtils.i(TAG, "randomIntValue:" + value);
        return value;
    }

    /**
     * 获取应用启动的Activity
     *
     * @param context context
     * @return Class
     */
    private static Class<?> getLaunchActivity(Context context) {
        // Resolves the activity the launcher would start for this package, then loads its class by
        // name. If loading fails, the error is logged and null is returned.
        String packageName = context.getApplicationContext().getPackageName();
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(
                packageName);

        String className = launchIntent.getComponent().getClassName();

        Class<?> launchClass = null;
        try {
            launchClass = Class.forName(className);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return launchClass;
    }

    /**
     * 获取启动Intent实例
     *
     * @param context context
     * @param config  config
     */
    private static Intent getLauncherIntent(Context context, Config config) {
        // Builds the content-tap intent. The caller's string extras go in first, then the reserved
        // keys, so a caller key such as "source" is overwritten by the int 1.
        LogUtils.d(TAG, "getLauncherIntent");

        Bundle bundle = new Bundle();
        // Any failure while copying caller extras is swallowed, so the reserved keys below are
        // still added.
        try {

            Bundle intentExtra = config.intentExtra;
            for (String key : intentExtra.keySet()) {
                String value = intentExtra.getString(key);
                bundle.putString(key, value);
                LogUtils.d(TAG, "getLauncherIntent put : " + key + " —— " + value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        bundle.putInt("source", MESSAGE_INTENT_SOURCE_CONTENT);
        bundle.putInt("notification_id", config.getNotificationId());
        LogUtils.d(TAG, "getNotificationId : " + config.getNotificationId());
        // This key is put even when config.extra is null. The lifecycle class then finds the
        // "extra" key and caches a null link, never consulting button_extra.
        bundle.putString("extra", config.extra);
        if (config.originalData != null) {
            LogUtils.d(TAG, "originalData:" + config.originalData);
            // original_data is added only when present. The lifecycle class reads it with
            // getBundle and passes whatever it finds, null included, to GPCLinkHelper.
            bundle.putBundle("original_data", config.originalData);
        }

        Intent intent = new Intent(context, getLaunchActivity(context));
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * 获取唤起Intent实体
     *
     * @return Intent
     */
    private static Intent getOperateIntent(Context context, Config config) {
        // Builds the button-tap intent with the same copy-then-overwrite order as
        // getLauncherIntent, but with source 2.
        LogUtils.d(TAG, "getOperateIntent");

        Bundle bundle = new Bundle();
        try {

            Bundle intentExtra = config.intentExtra;
            for (String key : intentExtra.keySet()) {
                String value = intentExtra.getString(key);
                bundle.putString(key, value);
                LogUtils.d(TAG, "getOperateIntent put : " + key + " —— " + value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        bundle.putInt("source", MESSAGE_INTENT_SOURCE_BUTTON);
        bundle.putInt("notification_id", config.getNotificationId());
        // There is no "extra" key here, so the lifecycle class falls through to reading
        // button_extra.
        bundle.putString("button_extra", config.buttonExtra);
        if (config.originalData != null) {
            LogUtils.d(TAG, "originalData:" + config.originalData);
            bundle.putBundle("original_data", config.originalData);
        }

        Intent intent = new Intent(context, getLaunchActivity(context));
        intent.putExtras(bundle);
        // The MAIN action makes this intent differ from the content intent under
        // Intent.filterEquals. The two PendingIntents stay separate even if their random request
        // codes collide.
        intent.setAction(Intent.ACTION_MAIN);
        return intent;
    }


    /**
     * Bound to the main looper, so the timeout checks run on the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 30 000 ms, the delay before the status check queued by startDownloadTimeoutCheck runs.
     */
    private static final long downloadTimeoutTime = 30 * 1000;

    /**
     * A single static receiver instance serves every download. It forwards each completion
     * broadcast to handleReceive.
     */
    private static final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleReceive(context, intent);
        }
    };

    /**
     * Maps a DownloadManager id to its pending Download. Entries are removed only by
     * downloadSuccess and downloadFailed, that is, when a completion broadcast for that id is
     * handled.
     */
    private static final HashMap<Long, Download> downloadMapping = new HashMap<>();

    /**
     * Pairs an enqueued DownloadManager id with the local destination path and the listener to
     * call when the download ends.
     */
    private static class Download {
        private long id;
        private String path;
        private OnDownloadListener listener;

        public Download(long id, String path, OnDownloadListener listener) {
            this.id = id;
            this.path = path;
            this.listener = listener;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public OnDownloadListener getListener() {
            return listener;
        }

        public void setListener(OnDownloadListener listener) {
            this.listener = listener;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        @Override
        public String toString() {
            return "Download{" +
                    "id=" + id +
                    ", path='" + path + '\'' +
                    ", listener=" + listener +
                    '}';
        }
    }

    /**
     * Handles a completion broadcast. Ids not in the map are only logged. For a known id, the
     * status is queried. Success reports the path. A missing status column, an empty cursor, or
     * any status other than successful reports an empty path.
     */
    private static void handleReceive(Context context, Intent intent) {
        // A broadcast without an id gives -1, which is never an enqueued id, so it ends in the
        // not-found branch.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        LogUtils.i(TAG, "downloadFile onReceive mapping values:" + downloadMapping.toString());
        LogUtils.i(TAG, "downloadFile onReceive downloadId:" + downloadId);

        Download download = downloadMapping.get(downloadId);
        if (download != null) {
            try {
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                // query the current status of the download
                Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(download.getId()));
                if (cursor.moveToFirst()) {
                    // getColumnIndex returns -1 when the column is absent, which is treated as a
                    // failed download.
                    int status = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    if (status == -1) {
                        LogUtils.i(TAG, "downloadFile onReceive not found stats");
                        downloadFailed(context, download);
                    } else {
                        int downloadStatus = cursor.getInt(status);
                        if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
                            LogUtils.i(TAG, "downloadFile onReceive status is success!");
                            downloadSuccess(context, download);
                        } else {
                            LogUtils.i(TAG, "downloadFile onReceive status is failed!");
                            downloadFailed(context, download);
                        }
                    }
                } else {
                    // No row for the id means DownloadManager no longer knows the download, which
                    // is treated as a failure.
                    downloadFailed(context, download);
                }
                cursor.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LogUtils.i(TAG, "downloadFile onReceive not found id:" + downloadId);
        }
    }

    /**
     * Reuses a non-empty file already at the destination path. Otherwise it enqueues a
     * DownloadManager request and registers the id so that handleReceive can report the result.
     */
    private static void downloadFile(Context context, String url, OnDownloadListener listener) {
        LogUtils.i(TAG, "downloadFile imageUrl:" + url);

        String downloadPath = getDownloadFilePathByImageUrl(context, url);
        LogUtils.i(TAG, "downloadFile downloadPath:" + downloadPath);

        File file = new File(downloadPath);
        // Any non-empty file with the same name counts as done. The listener is called right away
        // and nothing is enqueued or mapped.
        if (file.exists() && file.length() > 0) {
            // file already exists, callback always success
            listener.onComplete(downloadPath);
            return;
        }

        // The name is everything after the last slash. ".../img/banner.png" gives "banner.png",
        // and a url with no slash is used whole.
        String fileName = url.substring(url.lastIndexOf('/') + 1);
        LogUtils.i(TAG, "downloadFile fileName:" + fileName);


        Uri.Builder builder = Uri.parse(url).buildUpon();
        // Appending v=current millis gives each request a different URL. The destination name
        // comes from the original url, so the cache check above still matches.
        builder.appendQueryParameter("v", String.valueOf(System.currentTimeMillis()));
        String newUrl = builder.build().toString();
        LogUtils.i(TAG, "downloadFile new url:" + newUrl);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(newUrl))
                .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                .setShowRunningNotification(false)
                .setVisibleInDownloadsUi(false)
                .setAllowedOverRoaming(true);

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        long downloadId = downloadManager.enqueue(request);
        LogUtils.i(TAG, "downloadFile downloadId:" + downloadId);
        final Download download = new Download(downloadId, downloadPath, listener);
        // The id is mapped right after enqueue, because handleReceive ignores any broadcast whose
        // id is not in the map.
        downloadMapping.put(downloadId, download);
        // The same static receiver is registered on each call that reaches this point.
        context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        startDownloadTimeoutCheck(context, download);
    }

    /**
     * Derives the file name the same way as downloadFile, so the existence check and the
     * DownloadManager destination name agree.
     */
    public static String getDownloadFilePathByImageUrl(Context context, String url) {
        String fileName = url.substring(url.lastIndexOf('/') + 1);
        String downloadPath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                + File.separator + fileName;
        return downloadPath;
    }

    /**
     * after launching a download,
     * the DownloadManager will be received message from system when the download status is success or failed.
     * this method start a timer for receiving download status timing out
     *
     * @param context       context
     * @param current download
     */
    private static void startDownloadTimeoutCheck(Context context, Download current) {
        // After 30 seconds, queries the download's status. A successful download is only logged.
        // Any other state is removed from DownloadManager, which cancels it and deletes any
        // partial file. The map and the listener are left to handleReceive.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.i(TAG, "startDownloadTimeoutCheck:" + current.toString());
                try {
                    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(current.getId()));
                    if (cursor.moveToFirst()) {
                        int status = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if (status == -1) {
                            LogUtils.i(TAG, "startDownloadTimeoutCheck download id not found");
                        } else {
                            int downloadStatus = cursor.getInt(status);
                            if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
                                LogUtils.i(TAG, "startDownloadTimeoutCheck download success!");
                            } else {
                                LogUtils.i(TAG, "startDownloadTimeoutCheck download failed!");
                                downloadManager.remove(current.getId());
                            }
                        }
                    }
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, downloadTimeoutTime);
    }

    /**
     * Drops the id from the map, then reports failure as an empty path. The Ex listeners above use
     * the same convention, and TextUtils.isEmpty triggers their fallback.
     */
    private static void downloadFailed(Context context, Download download) {
        LogUtils.i(TAG, "downloadFile onReceive download failed:" + download.toString());
        downloadMapping.remove(download.getId());
        download.listener.onComplete("");
    }

    /**
     * Drops the id from the map, then hands the local destination path to the listener.
     */
    private static void downloadSuccess(Context context, Download download) {
        LogUtils.i(TAG, "downloadFile onReceive download success:" + download.toString());
        downloadMapping.remove(download.getId());
        download.listener.onComplete(download.path);
    }

    /**
     * Receives the local path on success or "" on failure; handleReceive, downloadSuccess and
     * downloadFailed use it that way.
     */
    private interface OnDownloadListener {
        void onComplete(String path);
    }

}
