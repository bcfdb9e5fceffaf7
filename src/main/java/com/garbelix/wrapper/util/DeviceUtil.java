/*
 * Collects device, app, locale, time and network details for the SDK, and drives a few screen and
 * settings actions through Unity's current activity. The hardware-ID getters return an empty
 * string under the LEGACY DeviceIdStrategy and read their value only on older API levels. The
 * filtered variants add a second gate on the packaged buildAPI property and run the value through
 * FilterAndroidId or FilterMacAddress. The advertising ID lookups share the static ADID_CACHE: the
 * Info overload fills it, and both overloads return it once it is non-empty. A Play services
 * lookup blocks, so those methods are meant for a background thread.
 */
package com.garbelix.wrapper.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.garbelix.wrapper.sdk.GPCSDKConstant;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceUtil {

    private static final String TAG = "DeviceUtil";

    /**
     * 获取 AndroidID
     *
     * @param context
     * @return
     */
    public static String getAndroidId(Context context, GPCSDKConstant.DeviceIdStrategy deviceIdStrategy) {
        // LEGACY returns an empty string, while newer systems get null below, so callers see two
        // different "no ID" values depending on the path.
        if (deviceIdStrategy == GPCSDKConstant.DeviceIdStrategy.LEGACY) {
            return "";
        }
        String android_id = null;
        // The ID is read only when APIUtils.getSystemAPI() is at most N (24). On any later level
        // the method returns null without touching Settings.
        if (APIUtils.getSystemAPI() <= Build.VERSION_CODES.N) {
            android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // An empty setting becomes null, so a non-LEGACY caller gets either a non-empty ID or
            // null.
            if (android_id != null && android_id.length() == 0) {
                android_id = null;
            }
            LogUtils.d(TAG, "DeviceUtil get android_id: " + android_id);
        }
        return android_id;
    }

    /**
     * 获取IMEI
     *
     * @param context
     * @return
     */
    public static String getImei(Context context) {
        String imei = "";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            try {
                // Any exception, for example from a missing phone-state permission, leaves the
                // empty default. A null from getDeviceId itself is returned as is.
                imei = telephonyManager.getDeviceId();
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        return imei;
    }

    /**
     * 获取设备的MAC地址
     *
     * @param context
     * @return
     */
    public static String getLocalMacAddress(Context context, GPCSDKConstant.DeviceIdStrategy deviceIdStrategy) {
        // As in getAndroidId, LEGACY yields an empty string before any system service is touched.
        if (deviceIdStrategy == GPCSDKConstant.DeviceIdStrategy.LEGACY) {
            return "";
        }
        String macAddress = "";
        try {
            //API小于 23
            if (APIUtils.getSystemAPI() < Build.VERSION_CODES.M) {
                // On M (23) and later nothing is read and the empty default is returned.
                WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = manager.getConnectionInfo();
                // If the manager or the connection info were null, the resulting exception is
                // caught below and the empty string kept.
                macAddress = info.getMacAddress();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return macAddress;
    }

    /**
     * 检测设备是否安装了某app
     *
     * @param context
     * @param packageName 应用程序包名
     * @return
     */
    public static boolean hasInstalled(Context context, String packageName) {

        PackageManager packageManager = context.getPackageManager();
        // The full installed-package list is fetched and its names are copied for an exact,
        // case-sensitive match. A null list leads to false.
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
        List<String> packageNameList = new ArrayList<String>();
        if (packageInfoList != null) {
            for (PackageInfo packageInfo : packageInfoList) {
                packageNameList.add(packageInfo.packageName);
            }
        }
        if (packageNameList.contains(packageName))
            return true;
        else
            return false;
    }


    /**
     * The gate is the buildAPI entry from PropertiesUtil, not the device level. For example, with
     * buildAPI "21" (below 23) on an API 22 device, getAndroidId reads Settings because 22 <= 24.
     * Otherwise the result is null. A non-numeric buildAPI makes Integer.parseInt throw
     * NumberFormatException to the caller.
     */
    public static String getFilterAndroidId(Context context, GPCSDKConstant.DeviceIdStrategy deviceIdStrategy) {
        String android_id = null;
        String apiProperty = PropertiesUtil.getProperties(context).getProperty("buildAPI");
        LogUtils.e(TAG, "buildAPI: " + apiProperty);
        if (apiProperty != null && Integer.parseInt(apiProperty) < Build.VERSION_CODES.M) {
            android_id = DeviceUtil.getAndroidId(context, deviceIdStrategy);
            // Empty strings, such as the LEGACY result, skip the filter and are returned
            // unchanged. Only values that FilterAndroidId flags become null.
            if (android_id != null && !android_id.equals("")) {
                if (FilterAndroidId.isInvalidAndroidId(android_id)) {
                    android_id = null;
                }
            }
        }
        return android_id;
    }

    /**
     * Works like getFilterAndroidId, but two gates must pass: buildAPI below 23 here, and the
     * device API below 23 inside getLocalMacAddress.
     */
    public static String getFilterLocalMacAddress(Context context, GPCSDKConstant.DeviceIdStrategy deviceIdStrategy) {
        String macAddress = null;
        String apiProperty = PropertiesUtil.getProperties(context).getProperty("buildAPI");
        LogUtils.e(TAG, "buildAPI: " + apiProperty);
        if (apiProperty != null && Integer.parseInt(apiProperty) < Build.VERSION_CODES.M) {
            macAddress = DeviceUtil.getLocalMacAddress(context, deviceIdStrategy);
            // An empty MAC passes through as an empty string. Only a value flagged by
            // FilterMacAddress becomes null.
            if (macAddress != null && !macAddress.equals("")) {
                if (FilterMacAddress.isInvalidMacAdress(macAddress)) {
                    macAddress = null;
                }
            }
        }

        return macAddress;
    }

    /**
     * 获取应用版本号
     *
     * @param context
     * @return
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            // A null or empty versionName becomes "". A failed lookup also yields "" because
            // versionName still holds its initial value.
            if (versionName != null && versionName.length() > 0) {
                return versionName;
            }
            return "";
        } catch (Exception e) {

            LogUtils.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }


    /**
     * 获取应用VersionCode
     *
     * @param context
     * @return
     */
    public static int getAppVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // On lookup failure the method returns 0, which callers cannot tell apart from a real
            // version code of 0.
            versionCode = pi.versionCode;
        } catch (Exception e) {

            LogUtils.e("VersionInfo", "Exception", e);
        }
        return versionCode;
    }

    /**
     * 获取应用包名
     *
     * @param context
     * @return
     */
    public static String getAppPackageName(Context context) {
        String packageName = "";
        try {
            // Looks up the app's own package by name, so on success this equals
            // context.getPackageName(). It is "" only if the lookup throws.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageName = pi.packageName;
        } catch (Exception e) {

            LogUtils.e("VersionInfo", "Exception", e);
        }
        return packageName;
    }

    /**
     * 获取国家代码
     *
     * @param context
     * @return
     */
    public static String getCountryCode(Context context) {
        String countryISOCode = "";
        try {
            // When no TelephonyManager is available, "" is returned without the locale fallback.
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                countryISOCode = telephonyManager.getSimCountryIso();
                LogUtils.e(TAG, "countryISOCode：" + countryISOCode);
                LogUtils.e(TAG, "locale  getCountry：" + context.getResources().getConfiguration().locale.getCountry());
                //如果获取不到国家代码，则采用手机系统地区
                if (countryISOCode == null || countryISOCode.equals("")) {
                    // For example, with no SIM the ISO is empty, and a locale region of "US" gives
                    // "US". The value keeps the case it has in each source.
                    countryISOCode = context.getResources().getConfiguration().locale.getCountry();
                    LogUtils.e(TAG, "locale.getCountry()：" + countryISOCode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return countryISOCode;
    }

    /**
     * 获取系统语言代码
     *
     * @param context
     * @return
     */
    public static String getLanguage(Context context) {
        // Reads the first configuration locale through the older locale field, and ignores any SIM
        // or network hints.
        String languageISO639Code = context.getResources().getConfiguration().locale.getLanguage();
        return languageISO639Code;
    }

    /**
     * 获取设备时区
     *
     * @return
     */
    public static float getTimeZoneOffset() {
        Calendar calendar = Calendar.getInstance();
        // The raw offset in milliseconds divided by 3,600,000 gives hours as a float. For example,
        // UTC+5:30 is 19,800,000 ms, which gives 5.5.
        TimeZone timeZone = calendar.getTimeZone();
        // Only the raw offset is used, so daylight saving time is not counted.
        return timeZone.getRawOffset() / (60f * 60 * 1000);
    }

    /**
     * 时间戳转UTC时间字符串
     *
     * @param timestamp
     * @return
     */
    public static String timestampToUTC(String timestamp) {
        try {
            // The input is epoch milliseconds as a decimal string, and a zero timestamp formats as
            // the epoch start in UTC. Null or non-numeric text throws NumberFormatException, which
            // turns into "". A new formatter is built on each call, so no formatter state is
            // shared between threads.
            long timestampLong = Long.parseLong(timestamp);
            //格式化时间
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            //时区定义并进行时间获取
            TimeZone timeZone = TimeZone.getTimeZone("UTC");
            //设置时区
            format.setTimeZone(timeZone);
            //date为时间戳对应的时间实体
            Date date = new Date(timestampLong);
            //长整型转换后的时间
            String timeLong = format.format(date.getTime());

            return timeLong;

        } catch (NumberFormatException e) {

            e.printStackTrace();
        }
        return "";
    }

    /**
     * 将UTC时间转为本地时间
     *
     * @param UTCTime
     * @return
     */
    public static String UTCTimeToLocal(String UTCTime) {
        //格式化时间
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        //时区定义并进行时间获取
        TimeZone timeZone1 = TimeZone.getTimeZone("UTC");
        //设置UTC时区
        format1.setTimeZone(timeZone1);
        // The text is parsed as UTC and reformatted in the device's default zone. For example,
        // hour 10 in UTC becomes 18 in a UTC+8 default zone. Text the UTC formatter cannot parse
        // yields "".
        Date date = null;
        try {
            //date 转换后的时间实体
            date = format1.parse(UTCTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        //时区定义并进行时间获取
        TimeZone timeZone2 = TimeZone.getDefault();
        //设置默认时区
        format2.setTimeZone(timeZone2);
        //长整型转换后的时间
        String localTimeString = format2.format(date.getTime());

        return localTimeString;
    }

    /**
     * @param context
     * @return 是否存在网络
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            // 获取手机所有的连接管理对象
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // 获取网络连接管理的对象
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // isAvailable reports whether connectivity is possible, not whether it is established.
            // No active network, or any exception such as a missing network-state permission,
            // gives false.
            if (null != networkInfo) {
                // 判断当前网络是否已经连接
                return networkInfo.isAvailable();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * @param context
     * @return advertisingid
     */
    public static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
//        在子线程调用

        AdvertisingIdClient.Info adinfo = null;
        try {
            // The early return covers a device without usable Play services, and the result is
            // null.
            if (!isGooglePlayServicesAvailable(context)) {
                return adinfo;
            }

            // This call blocks, and on the main thread it throws IllegalStateException, which the
            // catch below turns into a null result.
            adinfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            // Delegating to getAdvertisingId(Info) also stores the ID in ADID_CACHE. If a
            // non-empty ID is already cached, that cached value decides the check instead of
            // adinfo.
            if (TextUtils.isEmpty(DeviceUtil.getAdvertisingId(adinfo))) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return adinfo;
    }

    private static boolean isGooglePlayServicesAvailable(Context context) {
        // Only SUCCESS counts as available. Any other status, such as service missing or needing
        // an update, makes the ID lookups return null.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * Holds the last ID read by getAdvertisingId(Info) for the life of the process. It starts as
     * "" and may be set to null, so both states are tested with TextUtils.isEmpty.
     */
    private static String ADID_CACHE = "";

    public static String getAdvertisingId(Context context) {
        // A cached non-empty ID is returned without contacting Play services.
        if (!TextUtils.isEmpty(ADID_CACHE)) {
            LogUtils.i(TAG, "!TextUtils.isEmpty(ADID_CACHE)");
            return ADID_CACHE;
        }
        LogUtils.i(TAG,"TextUtils.isEmpty(ADID_CACHE)");
        String adid = null;
        try {
            // Without Play services the result is null and the cache is left as it is.
            if (!isGooglePlayServicesAvailable(context)) {
                return adid;
            }
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            // Delegation stores the result in ADID_CACHE, so the next call returns early.
            adid = DeviceUtil.getAdvertisingId(adInfo);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return adid;
    }

    public static void setFullScreenNoStatusBar() {
        // Window flags are set on the UI thread through runOnUiThread. UnityPlayer.currentActivity
        // must be non-null when this is called.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayer.currentActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        });
    }

    public static String getAdvertisingId(AdvertisingIdClient.Info adInfo) {
        // Once cached, the stored ID wins even over a freshly fetched adInfo.
        if (!TextUtils.isEmpty(ADID_CACHE)) {
            LogUtils.i(TAG, "!TextUtils.isEmpty(ADID_CACHE)");
            return ADID_CACHE;
        }
        LogUtils.i(TAG,"TextUtils.isEmpty(ADID_CACHE)");
        String adid = null;
        if (null != adInfo) {
            try {
                // The limit-ad-tracking flag is only logged. The ID is returned whatever its
                // value.
                LogUtils.i(TAG,"getAdvertisingId isLimitAdTrackingEnabled:" + adInfo.isLimitAdTrackingEnabled());
                adid = adInfo.getId();
                LogUtils.i(TAG,"getAdvertisingId adid:" + adid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Written on every uncached call. A null result leaves the cache empty in effect, so later
        // calls retry the lookup.
        ADID_CACHE = adid;
        return adid;
    }

    /**
     * @param context
     * @return 获取设备的分辨率
     */
    public static String getDeviceDisplay(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(dm);
        // Gives height then width in pixels as reported for the default display. For example, 2340
        // and 1080 give "2340*1080", and the order follows the current orientation.
        return dm.heightPixels + "*" + dm.widthPixels;
    }

    /**
     * The six possible results of getNetworkState. The case differs between values ("none",
     * "wifi", "MOBILE"), so comparisons must match exactly.
     */
    public final static String NETWORN_NONE = "none";
    public final static String NETWORN_2G = "2G";
    public final static String NETWORN_3G = "3G";
    public final static String NETWORN_4G = "4G";
    public final static String NETWORN_MOBILE = "MOBILE";
    public final static String NETWORN_WIFI = "wifi";

    /**
     * @param context
     * @return 获取当前网络状态，为以下6个值之一：
     * none，没有网络连接
     * wifi，wifi网络
     * 2G、3G、4G，蜂窝网络
     * MOBILE，蜂窝网络，但无法检测其具体类型
     */
    public static String getNetworkState(Context context) {
        try {
            ConnectivityManager connManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connManager == null) {
                // 無法取得網路服務
                return NETWORN_NONE;
            }
            NetworkInfo info = connManager.getActiveNetworkInfo();
            // With no active network, or one that is not available, the result is none before any
            // type is checked.
            if (info == null || !info.isAvailable()) {
                // 沒有網路存取權
                return NETWORN_NONE;
            }
            // Wi-Fi is checked first, so a Wi-Fi network that is merely CONNECTING already yields
            // wifi, even when mobile data is the active network.
            NetworkInfo wifiNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);// wifi
            if (wifiNetworkInfo != null) {
                NetworkInfo.State wifiState = wifiNetworkInfo.getState();

                if (null != wifiState
                        && (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING)) {
                    // wifi連線
                    return NETWORN_WIFI;
                }
            }
            NetworkInfo mobNetworkInfo = connManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);// mobile，APN
            if (mobNetworkInfo != null) {
                NetworkInfo.State mobileState = mobNetworkInfo.getState();
                String extraInfo = mobNetworkInfo.getSubtypeName();
                if (null != mobileState
                        && (mobileState == NetworkInfo.State.CONNECTED || mobileState == NetworkInfo.State.CONNECTING)) {
                    // The subtype comes from the active network info, while the fallback below
                    // uses mobNetworkInfo's subtype name. For example, LTE gives 4G, and types not
                    // listed, such as NETWORK_TYPE_NR, fall to default.
                    switch (info.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            return NETWORN_2G;
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            return NETWORN_3G;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            return NETWORN_4G;
                        default:
                            // A subtype name matching one of these three gives 3G; anything else
                            // gives MOBILE. A null subtype name would throw here, and the outer
                            // catch turns that into none.
                            if (extraInfo.equalsIgnoreCase("TD-SCDMA")
                                    || extraInfo.equalsIgnoreCase("WCDMA")
                                    || extraInfo.equalsIgnoreCase("CDMA2000")) {
                                return NETWORN_3G;
                            } else {
                                return NETWORN_MOBILE;
                            }
                    }
                }
            }

        } catch (Exception e) {
            // 這裡先不處理，返回NETWORN_NONE
        }
        // Reached when neither Wi-Fi nor mobile is connected or connecting. For example, an active
        // Ethernet network gives none.
        return NETWORN_NONE;
    }

    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Only the first returned task is inspected, and the app counts as foreground when that
        // task's top activity belongs to this package.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            LogUtils.i(TAG, "getPackageName:" + topActivity.getPackageName());
            LogUtils.i(TAG, "getClassName:" + topActivity.getClassName());
            if (topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static void gotoAppPermissionSettingPage() {
        try {
            String manufacturer = Build.MANUFACTURER;
            String packageName = UnityPlayer.currentActivity.getPackageName();
            LogUtils.i(TAG, "gotoAppPermissionSettingPage --- manufacturer : ${manufacturer}");
            // The manufacturer value does not change the target, so every device is sent to the
            // default app details page. Failures, such as a null current activity, are logged.
            gotoDefaultAppPermissionSettingPage(UnityPlayer.currentActivity, packageName);
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
        }
    }


    public static void gotoDefaultAppPermissionSettingPage(Context context, String packageName) {
        // A "package:" URI with this action opens that app's system info screen. If startActivity
        // fails, the failure is logged, not rethrown.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", packageName, null);
        intent.setData(uri);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
        }
    }

    /**
     * app是否运行
     *
     * @param con
     * @return
     */
    public static boolean isAPPRun(Context con) {
        boolean isAppRunning = false;
        ActivityManager am = (ActivityManager) con.getSystemService(Context.ACTIVITY_SERVICE);
        // Up to 100 tasks are scanned, and a match on either the top or the base activity's
        // package counts as running. An exception during the scan keeps the false default.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
        try {
            String packageName = con.getApplicationContext().getPackageName();
            LogUtils.i(TAG, "packageName：" + packageName);
            for (ActivityManager.RunningTaskInfo info : list) {
                LogUtils.i(TAG, "info.topActivity.getPackageName()：" + info.topActivity.getPackageName());
                LogUtils.i(TAG, "info.baseActivity.getPackageName()：" + info.baseActivity.getPackageName());
                if (info.topActivity.getPackageName().equals(packageName)
                        || info.baseActivity.getPackageName().equals(packageName)) {
                    isAppRunning = true;
                    LogUtils.i(TAG, info.topActivity.getPackageName() + " info.baseActivity.getPackageName()="
                            + info.baseActivity.getPackageName());
                    break;
                }
            }
        } catch (Exception e) {
            LogUtils.i(TAG, "packageName...isAppRunning..Exception....:" + e);
        }
        LogUtils.i(TAG, "packageName...isAppRunning......" + isAppRunning);
        return isAppRunning;
    }

    public static String getAndroidId(Context context) {
        // Unlike the strategy overload, this reads ANDROID_ID on every API level and ignores
        // DeviceIdStrategy. Empty values are returned unchanged, and values flagged by
        // FilterAndroidId become null.
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (android_id != null && !android_id.equals("")) {
            if (FilterAndroidId.isInvalidAndroidId(android_id)) {
                android_id = null;
            }
        }
        return android_id;
    }

    /**
     * @param property 需要检查的属性
     * @return getprop property获取到的结果
     */
    public static String getSystemProperty(String property) {
        Process process = null;
        BufferedReader reader = null;
        try {
            // The property name is appended to a single command string that Runtime.exec splits on
            // whitespace, so a name with spaces becomes several arguments.
            process = Runtime.getRuntime().exec("getprop" + " " + property);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            // Only the first output line is returned. The result is null when the command prints
            // nothing or when an IOException occurs.
            String line = reader.readLine();
            return line;
        } catch (IOException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 此处用来判断手机是否有网络连接
     *
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isAvailable = false;
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                // On M and later the network needs both INTERNET and VALIDATED, so a network that
                // has not passed validation reports false. That is stricter than
                // isNetworkConnected, which only checks isAvailable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Network network = manager.getActiveNetwork();
                    NetworkCapabilities networkCapabilities = manager.getNetworkCapabilities(network);
                    if (networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                        isAvailable = true;
                    }
                } else {
                    NetworkInfo network = manager.getActiveNetworkInfo();
                    // On older levels, isConnected requires an established connection, not merely
                    // one that is possible.
                    if (network != null && network.isConnected()) {
                        isAvailable = true;
                    }
                }
            }
        }

        LogUtils.i(TAG, "isNetworkAvailable:" + isAvailable);

        return isAvailable;
    }

    /**
     * 获取设备序列号
     * @return 始终返回空字符串
     */
    public static String getDeviceSerial() {
        // No system call is made, so no permission is involved.
        String serial = "";
        return serial;
    }
}
