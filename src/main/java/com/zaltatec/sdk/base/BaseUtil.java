/*
 * Shared helpers for an Android SDK that runs inside a host app. It hashes and unpacks files,
 * copies background images out of an APK, and inspects processes, tasks and activities. It also
 * gates work on a privacy marker and builds server URLs and device identifiers. Static methods
 * need only a Context, while instance methods use the application context kept by the singleton
 * from getInstance, stored preferences and SDK modules. URL building depends on checkDomain having
 * stored short and log domains with a timestamp, and getUrlRoot discards them after an hour. Many
 * methods swallow exceptions and return a default instead of throwing.
 */
package com.zaltatec.sdk.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Xml;

import com.zaltatec.sdk.LBSdkHelper;
import com.zaltatec.sdk.launch.ContextPredicate;
import com.zaltatec.sdk.launch.IntentLauncher;
import com.zaltatec.sdk.net.HttpResult;
import com.zaltatec.sdk.settings.GlobalSettings;
import com.zaltatec.sdk.settings.LocalSettings;
import com.zaltatec.sdk.life.ProcessLifecycle;
import com.zaltatec.sdk.preferences.PreferencesHelper;
import com.zaltatec.sdk.tools.IntentChecker;
import com.zaltatec.sdk.tools.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;

public class BaseUtil {

    public static final String TAG = "BaseUtil";

    /**
     * LocalSettings module reference, fetched lazily by getLocalSettings on first use and then
     * reused.
     */
    private LocalSettings localSettings;
    /**
     * Context captured by the first getInstance call; every instance method reads preferences,
     * assets and package data through it.
     */
    private Context appContext;
    private static BaseUtil instance;
    /**
     * Read buffer size for fileMd5, 64 KiB.
     */
    private static int bufferSize = 64 * 1024;
    private static int defaultCode = -1;

    private BaseUtil(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * Creates the singleton once under the class lock. The context from the first call is kept and
     * contexts passed later are ignored, so the first caller should pass one that lives as long as
     * the process.
     */
    public static synchronized BaseUtil getInstance(Context context) {
        if (instance == null) {
            instance = new BaseUtil(context);
        }
        return instance;
    }

    /**
     * Maps each byte to two lowercase hex digits, high nibble first. Example: byte 0xA5 (-91)
     * widens to 0xFFFFFFA5; >>> 4 with mask 0xf gives 0xA and the low mask gives 5, so "a5". An
     * empty array gives an empty string.
     */
    public static String toHex(byte[] byteArray) {
        char[] digits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        char[] result = new char[byteArray.length * 2];
        int i = 0;
        for (byte b : byteArray) {
            result[i++] = digits[((b >>> 4) & 0xf)];
            result[i++] = digits[(b & 0xf)];
        }
        return new String(result);
    }

    /**
     * Prefers the application context's class loader so reflective lookups such as
     * switchToDownloadFullRes see the app's classes. It falls back to the given context's loader
     * when no application context exists yet.
     */
    public static ClassLoader getClassLoaderFor(Context context) {
        if (context.getApplicationContext() != null) {
            return context.getApplicationContext().getClassLoader();
        } else {
            return context.getClassLoader();
        }
    }

    /**
     * Takes the process that hosts this package's launcher activity. When no launcher activity
     * resolves or it names no process, the application's default process name is used. processId
     * must equal it exactly.
     */
    public static boolean isMainProcess(Context context, String processId) {
        final PackageManager pm = context.getPackageManager();
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setPackage(context.getPackageName());
        ResolveInfo resolveInfo = pm.resolveActivity(launchIntent, 1);
        String mainProcessName = null;
        if (resolveInfo != null && resolveInfo.activityInfo != null) {
            mainProcessName = resolveInfo.activityInfo.processName;
        }
        if (mainProcessName == null) {
            mainProcessName = context.getApplicationInfo().processName;
        }
        return processId.equals(mainProcessName);
    }

    public static boolean isMainProcess(Context context) {
        // Application.getProcessName is a platform API available only from API level 28, so this
        // overload needs that level.
        return isMainProcess(context, android.app.Application.getProcessName());
    }

    /** Drops the downloaded modules, so the SDK runs on what the APK holds. */
    public static void resetSdk(Context context) {
        SdkManager.getInstance(context).restoreDefault();
    }

    /**
     * True only when the active network is connected and of Wi-Fi type; a missing connectivity
     * service or no active network gives false.
     */
    public static boolean isWifiConnected(Context context) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == android.net.ConnectivityManager.TYPE_WIFI;
    }

    /** The resource combination that the main module kept from its last update, if any. */
    public String getOldResComb(Context context) {
        // Read from the module update-info preferences; null when nothing was ever stored under
        // that key.
        return PreferencesHelper.getString(context, PreferencesHelper.MODULE_UPDATEINFO, "old_res_comb", null);
    }

    /** The base combination that the main module kept from its last update, if any. */
    public String getOldBaseComb(Context context) {
        return PreferencesHelper.getString(context, PreferencesHelper.MODULE_UPDATEINFO, "old_base_comb", null);
    }

    /**
     * Overload chain whose defaults are type 1, startService true and no extras; every form ends
     * in the four-argument one.
     */
    public static void switchToDownloadFullRes(Context context) {
        switchToDownloadFullRes(context, 1);
    }

    public static void switchToDownloadFullRes(Context context, int type) {
        switchToDownloadFullRes(context, type, true, null);
    }

    public static void switchToDownloadFullRes(Context context, int type, boolean startService) {
        switchToDownloadFullRes(context, type, startService, null);
    }

    public static void switchToDownloadFullRes(Context context, int type, Bundle extras) {
        switchToDownloadFullRes(context, type, true, extras);
    }

    /**
     * Calls a static method by reflection on a class loaded through getClassLoaderFor without
     * initializing it at lookup. The parameter list must match exactly: Context, int, boolean,
     * Bundle. Any failure, including a missing class, is printed and swallowed, so the caller gets
     * no signal.
     */
    public static void switchToDownloadFullRes(Context context, int type, boolean startService, Bundle extras) {
        Logger.debug(TAG, "switchToDownloadFullRes enter");
        try {
            Class<?> cls = Class.forName("com.zaltatec.sdk.main.GameUtil", false, getClassLoaderFor(context));
            Method method = cls.getDeclaredMethod("switchToDownloadFullRes", Context.class, Integer.TYPE, Boolean.TYPE, Bundle.class);
            method.setAccessible(true);
            method.invoke(null, context, type, startService, extras);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Deletes only direct children whose names contain the background image base name. Nested
     * directories are not visited, a non-directory argument does nothing and delete results are
     * ignored.
     */
    public static void deleteBackgroundFiles(File file) {
        if (file.isDirectory()) {
            String[] children = file.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    if (children[i].contains("lebian_main_background_normal")) {
                        new File(file, children[i]).delete();
                    }
                }
            }
        }
    }

    /**
     * Depth-first: children go before their directory because File.delete fails on a non-empty
     * directory. It stops at the first failure and returns false, leaving the remaining entries on
     * disk.
     */
    public static boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            String[] children = file.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    if (!deleteRecursively(new File(file, children[i]))) {
                        return false;
                    }
                }
            }
        }
        return file.delete();
    }

    /**
     * Builds 16 characters. For each one, nextInt(3) first picks a digit, an uppercase letter or a
     * lowercase letter, and a second draw then picks the character within that class.
     */
    public static String randomString() {
        StringBuilder sb = new StringBuilder();
        Random random = new SecureRandom();
        for (int i = 0; i < 16; ++i) {
            switch (random.nextInt(3)) {
                case 0:
                    sb.append(random.nextInt(10));
                    break;
                case 1:
                    sb.append((char) ('A' + random.nextInt(25)));
                    break;
                case 2:
                    sb.append((char) ('a' + random.nextInt(25)));
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Extracts every entry under the directory str, first appending a separator so joined paths
     * stay inside it. Each name is checked for a literal "../" and by canonical path in
     * ensureInsideDir before anything is written. An IOException from either check aborts the run
     * with earlier entries already written and the zip left open.
     */
    public static void unzip(File zipFile, String str) throws IOException {
        if (!str.endsWith(File.separator)) {
            str = str + File.separator;
        }
        ZipFile zip = new ZipFile(zipFile);
        Enumeration enu = zip.entries();
        byte[] b = new byte[1024];
        while (enu.hasMoreElements()) {
            ZipEntry ze = (ZipEntry) enu.nextElement();
            String target;
            // Directory entries are created with mkdir, which makes only the last level; file
            // entries below create their own parents with mkdirs.
            if (ze.isDirectory()) {
                target = ze.getName();
                if (target.contains("../")) {
                    throw new IOException("entry name contains illegal characters ../");
                }
                target = str + target;
                ensureInsideDir(str, target);
                File toFile = new File(target);
                toFile.mkdir();
            } else {
                target = ze.getName();
                if (target.contains("../")) {
                    throw new IOException("entry name contains illegal characters ../");
                }
                ensureInsideDir(str, str + target);
                // The ".tmp" path is checked as well, since it is the path actually opened for
                // writing.
                ensureInsideDir(str, str + target + ".tmp");
                File toPath = new File(str + target);
                toPath.getParentFile().mkdirs();
                // Content goes to a ".tmp" sibling first and replaces the final name only after
                // the copy is complete, so the final name never holds a half-written file; any
                // existing file there is deleted just before the rename.
                OutputStream out = new BufferedOutputStream(new FileOutputStream(str + target + ".tmp"));
                InputStream is = new BufferedInputStream(zip.getInputStream(ze));
                int readLen;
                while ((readLen = is.read(b, 0, 1024)) != -1) {
                    out.write(b, 0, readLen);
                }
                out.flush();
                out.close();
                is.close();
                if (target.contains("../")) {
                    throw new IOException("entry name contains illegal characters ../");
                }
                File f = new File(str + target);
                f.delete();
                File tmp = new File(str + target + ".tmp");
                tmp.renameTo(f);
            }
        }
        zip.close();
    }

    /**
     * Canonical paths fold "..", "." and symbolic links. The target is accepted only if it equals
     * the base or starts with base plus separator. Example: for base /data/out and target
     * /data/out2/a, the plain prefix /data/out would match, but /data/out/ does not, so it is
     * rejected.
     */
    private static void ensureInsideDir(String baseDir, String target) throws IOException {
        String basePath = new File(baseDir).getCanonicalPath();
        String targetPath = new File(target).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("entry is outside the target directory");
        }
    }

    /**
     * True when an asset named "tryflag" can be opened; only existence matters, and the stream is
     * closed at once.
     */
    public static boolean hasTryFlag(Context context) {
        InputStream ins = null;
        try {
            ins = context.getAssets().open("tryflag");
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (ins != null) {
                    ins.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Returns the lowercase hex MD5 of the file's bytes. A null or empty path, a missing file, or
     * any read or digest error gives null.
     */
    public static String fileMd5(String path) {
        if (path == null || path.length() == 0)
            return null;

        String value = null;
        File file = new File(path);
        if (file.exists()) {
            byte[] buffer = new byte[bufferSize];
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                InputStream os = new BufferedInputStream(new FileInputStream(file));
                int size;
                while ((size = os.read(buffer, 0, bufferSize)) != -1) {
                    md5.update(buffer, 0, size);
                }
                os.close();

                byte[] b = md5.digest();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < b.length; i++) {
                    // Adding 0x100 forces three hex digits, so substring(1) keeps a leading zero:
                    // byte 0x0a becomes 0x10a, then "10a", then "0a".
                    sb.append(Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1));
                }
                value = sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns uppercase hex. A null
     * value throws inside the try, so it returns null like an unavailable MD5 does.
     */
    public static String md5Upper(String value) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            return toHex(messageDigest.digest(value.getBytes())).toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies numbered images res/<folder>/..._0.jpg, _1.jpg and so on from the APK zip into
     * target_dir under the same names, up to the first missing index. The directory string must
     * end with a separator because names are appended directly. Once the index has passed 0, the
     * unnumbered image is copied as well. Example: with _0 and _1 present, index 2 is missing, so
     * the unnumbered image is written as _2, or as _0 if the target has no _0 file.
     */
    private static void extractBackgroundImage(File file, String folder, String target_dir) throws IOException {
        String fileDir = target_dir;
        if (!new File(fileDir).exists()) {
            new File(fileDir).mkdirs();
        }
        ZipFile zipFile = new ZipFile(file);
        int bg_idx = 0;
        // The loop leaves only through the else-if branch or an exception, and only that branch
        // closes the zip. A missing index 0 just moves on to index 1, so with no numbered images
        // the unnumbered one is handled at index 1 and lands as _0.
        while (true) {
            ZipEntry numberedEntry = zipFile.getEntry("res/" + folder + "/lebian_main_background_normal_" + bg_idx + ".jpg");
            if (numberedEntry != null) {
                byte[] buffer = new byte[1024];
                File bgFile = new File(fileDir + "lebian_main_background_normal_" + bg_idx + ".jpg");
                if (bgFile.exists()) {
                    bgFile.delete();
                }
                OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(fileDir + "lebian_main_background_normal_" + bg_idx + ".jpg"));
                InputStream bufferedInputStream = new BufferedInputStream(zipFile.getInputStream(numberedEntry));
                while (true) {
                    int read = bufferedInputStream.read(buffer, 0, 1024);
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(buffer, 0, read);
                }
                outputStream.flush();
                outputStream.close();
                bufferedInputStream.close();
            } else if (bg_idx > 0) {
                ZipEntry defaultEntry = zipFile.getEntry("res/" + folder + "/lebian_main_background_normal.jpg");
                if (defaultEntry != null) {
                    byte[] buffer = new byte[1024];
                    File bgFile = new File(fileDir + "lebian_main_background_normal.jpg");
                    if (bgFile.exists()) {
                        bgFile.delete();
                    }
                    // The unnumbered image goes after the numbered ones, or becomes index 0 when none exists yet
                    int targetIdx = !new File(fileDir + "lebian_main_background_normal_0.jpg").exists() ? 0 : bg_idx;
                    OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(fileDir + "lebian_main_background_normal_" + targetIdx + ".jpg"));
                    InputStream bufferedInputStream = new BufferedInputStream(zipFile.getInputStream(defaultEntry));
                    while (true) {
                        int read = bufferedInputStream.read(buffer, 0, 1024);
                        if (read == -1) {
                            break;
                        }
                        outputStream.write(buffer, 0, read);
                    }
                    outputStream.flush();
                    outputStream.close();
                    bufferedInputStream.close();
                }
                zipFile.close();
                return;
            }
            bg_idx++;
        }
    }

    /**
     * Tries the images under drawable-nodpi-v4 first. It falls back to drawable-nodpi only when no
     * unnumbered background file is present in targetDir afterwards. Failures are logged and not
     * rethrown.
     */
    public static void extractBackgroundImages(String filePath, String targetDir) {
        File file = new File(filePath);
        if (file.exists()) {
            // The separator is added because extractBackgroundImage joins file names straight onto
            // this string.
            if (!targetDir.endsWith("/")) {
                targetDir = targetDir + File.separator;
            }
            try {
                extractBackgroundImage(file, "drawable-nodpi-v4", targetDir);
            } catch (IOException e) {
                Logger.error(TAG, "unzip", e.getMessage());
            }
            if (!new File(targetDir + "lebian_main_background_normal.jpg").exists()) {
                try {
                    extractBackgroundImage(file, "drawable-nodpi", targetDir);
                } catch (IOException e) {
                    Logger.error(TAG, "unzip_v4", e.getMessage());
                }
            }
        }
    }

    /**
     * IntentChecker.intercept receives the privacy state and may consume the intent, in which case
     * nothing is launched. Otherwise IntentLauncher starts it, gated by a predicate that asks
     * ProcessLifecycle whether the process is ready.
     */
    public static void dispatchIntent(Intent intent, Context context, boolean checkTop) {
        if (IntentChecker.intercept(context, intent, isPrivacyAccepted(context))) {
            return;
        }
        IntentLauncher launcher = new IntentLauncher(new ContextPredicate() {
            @Override
            public boolean test(Context context) {
                return ProcessLifecycle.isReady(context);
            }
        });
        launcher.launch(context, intent);
    }

    /**
     * Goes through dispatchIntent, so service starts get the same interception and readiness gate
     * as any other intent.
     */
    public static void startService(Intent intent, Context context) {
        dispatchIntent(intent, context, true);
    }

    public static boolean isPrivacyGranted(Context context) {
        return isPrivacyAccepted(context);
    }

    /**
     * Accepted by default. When the START_CHECK_PRIVACY_PERMISSION global setting is on,
     * acceptance requires the marker file in the app's data directory, the parent of the cache
     * directory. A nonzero SELECTED_AREA counts as accepted whether or not the marker exists.
     */
    public static boolean isPrivacyAccepted(Context context) {
        boolean isAccepted = true;
        if (GlobalSettingsReader.getGlobalBoolean(context, "START_CHECK_PRIVACY_PERMISSION", false)) {
            File privacy = new File(context.getCacheDir().getParent(), "lebian_privacy");
            isAccepted = privacy.exists();
        }
        if (!isAccepted) {
            int area = GlobalSettingsReader.getGlobalInt(context, "SELECTED_AREA", 0);
            if (area != 0) {
                isAccepted = true;
            }
        }
        return isAccepted;
    }

    /**
     * Creates the empty marker file that isPrivacyAccepted looks for. An existing file is left as
     * it is, and an IO failure is printed and swallowed.
     */
    public static void createPrivacyMarker(Context context) {
        try {
            File privacy = new File(context.getCacheDir().getParent(), "lebian_privacy");
            if (!privacy.exists()) {
                privacy.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the declared screenOrientation of the named activity in this package. If the lookup
     * fails, or the value is -1 (SCREEN_ORIENTATION_UNSPECIFIED), the current configuration
     * decides. Only landscape, sensor-landscape and reverse-landscape count, so a portrait or
     * full-sensor declaration gives false even when the device is sideways.
     */
    public static boolean isLandscape(Context context, String className) {
        int orientation = -1;
        try {
            ComponentName componentName = new ComponentName(context.getPackageName(), className);
            ActivityInfo activityInfo = context.getPackageManager()
                    .getActivityInfo(componentName, PackageManager.MATCH_DEFAULT_ONLY);
            orientation = activityInfo.screenOrientation;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.debug("SwitchView", "isLandscape: err", e);
        }
        Logger.debug("SwitchView", "orientation : " + orientation);
        if (orientation == -1) {
            return context.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE;
        }
        return orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
                orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ||
                orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
    }

    public static boolean isBwbxEnabled(Context context) {
        return GlobalSettingsReader.getGlobalBoolean(context, "USE_BWBX", false);
    }

    /**
     * Calls the hidden android.os.SystemProperties.get by reflection with "" as the default; any
     * reflection failure or a null result yields "".
     */
    public static String getSystemProperty(String propName) {
        Class<?> spClass = null;
        String value = "";
        try {
            spClass = Class.forName("android.os.SystemProperties");
            Method getMethod = spClass.getDeclaredMethod("get", String.class, String.class);
            getMethod.setAccessible(true);
            value = (String) getMethod.invoke(null, propName, "");
        } catch (Exception e) {
        }
        return value == null ? "" : value;
    }

    /**
     * Stops the other services first, then kills each running process with this app's uid unless
     * its name contains ":lebian." or ends in ":lbcore" or ":lbmain". ProcessLifecycle is told
     * about each pid before that pid is killed. The calling process gets no special case, so it is
     * killed too if its name matches none of the kept patterns. Any exception ends the loop after
     * printing.
     */
    public static void killGameProcesses(Context context) {
        try {
            stopOtherServices(context);
            int appUid = android.os.Process.myUid();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = am.getRunningAppProcesses();
            Iterator<ActivityManager.RunningAppProcessInfo> iterator = runningAppProcessInfoList.iterator();
            while (iterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo info = iterator.next();
                if (info.uid == appUid) {
                    Logger.debug(TAG, "alive " + info.processName + ", pid=" + info.pid);
                    if (!info.processName.contains(":lebian.")
                            && !info.processName.endsWith(":lbcore")
                            && !info.processName.endsWith(":lbmain")) {
                        ProcessLifecycle.onKillProcess(context, info.pid);
                        android.os.Process.killProcess(info.pid);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true without checking when privacy is not accepted or any exception occurs. On API
     * 21 and above it needs a foreground-importance process of this uid, then checks the top task;
     * older levels check the top task alone. With no such process the result is false.
     */
    public static boolean isAppInForeground(Context context) {
        boolean isForeground = true;
        if (isPrivacyGranted(context)) {
            try {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                if (Build.VERSION.SDK_INT >= 21) {
                    int appUid = android.os.Process.myUid();
                    List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = am.getRunningAppProcesses();
                    Iterator<ActivityManager.RunningAppProcessInfo> iterator = runningAppProcessInfoList.iterator();
                    boolean topForeground = false;
                    while (iterator.hasNext()) {
                        ActivityManager.RunningAppProcessInfo info = iterator.next();
                        if (info.uid == appUid && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
                            topForeground = isTopActivityForeground(list, context);
                            if (topForeground) break;
                        }
                    }
                    isForeground = topForeground;
                } else {
                    List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
                    isForeground = isTopActivityForeground(list, context);
                }
            } catch (Exception e) {
            }
        }
        Logger.debug(TAG, "isForeground : " + isForeground);
        return isForeground;
    }

    /**
     * Looks only at the first task's top activity. A null or empty list gives false, and a null
     * top activity keeps the default true. The top counts as ours when it belongs to this package
     * or matches one of the listed external packages and class names, including any class
     * containing GrantPermissionsActivity, so those overlays do not make the app look
     * backgrounded.
     */
    private static boolean isTopActivityForeground(List<ActivityManager.RunningTaskInfo> taskInfoList, Context context) {
        boolean isForeground = true;
        if (taskInfoList == null || taskInfoList.isEmpty()) {
            return false;
        }
        ActivityManager.RunningTaskInfo taskInfo = taskInfoList.get(0);
        ComponentName runningTopActivity = taskInfo.topActivity;
        if (runningTopActivity != null) {
            String runPkgName = runningTopActivity.getPackageName();
            if (!runPkgName.equals(context.getPackageName()) && !runPkgName.equals("com.gionee.gsp") &&
                    !runPkgName.equals("com.xiaomi.gamecenter.sdk.service") &&
                    !runPkgName.equals("com.huawei.gamebox") &&
                    !runPkgName.equals("com.huawei.hwid") &&
                    !runningTopActivity.getClassName().startsWith("com.google.android.gms.games") &&
                    !runningTopActivity.getClassName().contains("GrantPermissionsActivity") &&
                    !runningTopActivity.getClassName().equals("com.blackshark.gamesdkapp.activity.BsCheckOverlayPermissionActivity")) {
                isForeground = false;
            } else {
                Logger.debug(TAG, "is forwardground pkg=" + runPkgName);
                isForeground = true;
            }
            Logger.debug(TAG, "top=" + runningTopActivity.getClassName() + ", pkg=" + runPkgName + ", isForeground=" + isForeground);
            // An empty class or package name forces true, overriding the result computed above.
            if (TextUtils.isEmpty(runningTopActivity.getClassName()) || TextUtils.isEmpty(runPkgName)) {
                return true;
            }
        }
        return isForeground;
    }

    /**
     * True when privacy is not accepted or the top task has no top activity. Otherwise it is true
     * only when the top activity's package equals this package; no tasks, or an empty package
     * name, gives false.
     */
    public static boolean isTopActivityOfApp(Context context) {
        if (!isPrivacyGranted(context)) {
            return true;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && !list.isEmpty()) {
            ActivityManager.RunningTaskInfo info = list.get(0);
            if (info.topActivity == null) {
                return true;
            }
            Logger.debug(TAG, "runPackageName=" + info.topActivity.getPackageName());
            if (info.topActivity.getPackageName().length() > 0) {
                return info.topActivity.getPackageName().equals(context.getPackageName());
            }
        }
        return false;
    }

    /**
     * Null when privacy is not accepted, when no task comes back, or when the top task has no top
     * activity.
     */
    public static String getTopActivityClassName(Context context) {
        if (!isPrivacyGranted(context)) {
            return null;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && !list.isEmpty()) {
            ActivityManager.RunningTaskInfo info = list.get(0);
            if (info.topActivity != null) {
                return info.topActivity.getClassName();
            }
        }
        return null;
    }

    /**
     * Walks ActivityThread's private activity map by reflection. The first record that is not
     * paused is returned at once; otherwise the first record that is paused but not stopped is
     * kept as a fallback. The result is null when nothing fits or the reflection fails, for
     * example when the private field names differ.
     */
    static public Activity getTopActivity() {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map<?, ?> activities = (Map<?, ?>) activitiesField.get(activityThread);
            Activity pausedActivity = null;
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity) activityField.get(activityRecord);
                    return activity;
                } else {
                    Field stoppedField = activityRecordClass.getDeclaredField("stopped");
                    stoppedField.setAccessible(true);
                    if (!stoppedField.getBoolean(activityRecord) && pausedActivity == null) {
                        Field activityField = activityRecordClass.getDeclaredField("activity");
                        activityField.setAccessible(true);
                        pausedActivity = (Activity) activityField.get(activityRecord);
                    }
                }
            }
            return pausedActivity;
        } catch (Exception e) {
            Logger.debug(TAG, "getTopActivity", e);
        }
        return null;
    }

    /**
     * Finishes every activity that getAllActivities returns; if reflection failed there, the list
     * is empty and nothing is finished.
     */
    public static void finishActivitys() {
        List<Activity> list = getAllActivities();
        for (Activity activity : list) {
            Logger.debug(TAG, "gactivity:" + activity);
            activity.finish();
        }
    }

    /**
     * Same reflective walk as getTopActivity, but it collects every record's activity whatever its
     * state. After a failure, the activities gathered before the error are still returned.
     */
    static public List<Activity> getAllActivities() {
        List<Activity> list = new ArrayList<Activity>();
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map<?, ?> activities = (Map<?, ?>) activitiesField.get(activityThread);

            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field activityField = activityRecordClass.getDeclaredField("activity");
                activityField.setAccessible(true);
                Activity activity = (Activity) activityField.get(activityRecord);
                list.add(activity);
            }
        } catch (Exception e) {
            Logger.debug(TAG, "getTopActivitys", e);
        }
        return list;
    }

    /**
     * Stops each running service owned by this uid unless its process name matches the same kept
     * patterns as killGameProcesses. It asks the system for up to 3000 running services, and any
     * failure silently ends the loop.
     */
    public static void stopOtherServices(Context context) {
        try {
            int appUid = android.os.Process.myUid();
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> runningServiceInfoList = am.getRunningServices(3000);
            Iterator<ActivityManager.RunningServiceInfo> iterator = runningServiceInfoList.iterator();
            while (iterator.hasNext()) {
                ActivityManager.RunningServiceInfo info = iterator.next();
                if (info.uid == appUid) {
                    if (!info.process.contains(":lebian.") && !info.process.endsWith(":lbcore") && !info.process.endsWith(":lbmain")) {
                        Intent intent = new Intent();
                        intent.setComponent(info.service);
                        context.stopService(intent);
                        Logger.debug(TAG, "stop services in pid=" + info.pid + ", pname=" + info.process);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Uses the default host prefix "r".
     */
    public String getUrlRoot() {
        return getUrlRoot("r");
    }

    public String getUrlRoot(String pkgPrefix) {
        long lastTime = PreferencesHelper.getLong(appContext, "lebian_module_base", "last_time", 0L);
        // Domains fetched by checkDomain expire after one hour
        if ((System.currentTimeMillis() - lastTime) > 3600000L) {
            // Expiry also drops lDomain, so getLogUrl uses its default suffix until checkDomain
            // runs again.
            PreferencesHelper.remove(appContext, "lebian_module_base", "sDomain");
            PreferencesHelper.remove(appContext, "lebian_module_base", "lDomain");
        }
        String url = getCachedUrlRoot(appContext);
        if (url != null) {
            return url;
        }

        String sDomain = PreferencesHelper.getString(appContext, "lebian_module_base", "sDomain", null);
        int area = GlobalSettingsReader.getGlobalInt(appContext, "SELECTED_AREA", 0);
        String http = "";
        int https = getHttpsFlag();
        Logger.debug(TAG, "getUrlRoot: https=" + https);
        if (https == 0) {
            http = "http://";
        } else {
            http = "https://";
        }
        // Area 2 has its own hosts. A stored short domain there is joined with secId, the prefix
        // and "tw", while flag 2 picks a fixed regional secure host.
        if (area == 2) {
            if (sDomain != null && sDomain.length() != 0) {
                url = http + getSecId() + pkgPrefix + "tw" + sDomain;
            } else if (https == 2) {
                url = http + "sdktwssl.cdn-regional.example" + "/";
            } else {
                url = http + "sdktw.cdn-regional.example" + "/";
            }
        } else {
            // Outside area 2, flag 2 ignores both the stored domain and secId: area 0 gets one
            // fixed host and every other area another.
            if (https == 2) {
                if (area == 0) {
                    url = http + "sdkssl.cdn-main.example" + "/";
                } else {
                    url = http + "sdkovssl.cdn-main.example" + "/";
                }
            } else {
                // A stored short domain already carries the leading dot and trailing slash added
                // by checkDomain, matching the shape of the defaults, so the concatenation works
                // either way.
                String midDomain = (sDomain == null || sDomain.length() == 0) ?
                        ((https == 0 ? ".cdn-main.example/" : ".cdn-secure.example/")) : sDomain;
                String strArea = "cn";
                // Area 0 and unknown values give "cn", 1 "hk" and 3 "sg"; case 2 is never reached
                // here because area 2 took the branch above.
                switch (area) {
                    case 1:
                        strArea = "hk";
                        break;
                    case 2:
                        strArea = "tw";
                        break;
                    case 3:
                        strArea = "sg";
                        break;
                    default:
                        break;
                }

                url = http + getSecId() + pkgPrefix + strArea + midDomain;
            }
        }
        return url;
    }

    /**
     * Reads the flag from the module registered under the name GlobalSettings on the SDK
     * application object.
     */
    private int getHttpsFlag() {
        GlobalSettings globalSettings = (GlobalSettings) LBSdkHelper.getApplication().
                getModule("GlobalSettings");
        return globalSettings.getHttpsFlag();
    }

    private String getCachedUrlRoot(Context context) {
        LocalSettings localSettings = getLocalSettings(context);
        return localSettings.getUrlRoot();
    }

    /**
     * The module is looked up once and then held in the field; the context argument plays no part
     * in the lookup.
     */
    private LocalSettings getLocalSettings(Context context) {
        if (localSettings == null) {
            localSettings = (LocalSettings)
                    LBSdkHelper.getApplication().getModule("LocalSetting");
        }
        return localSettings;
    }

    /**
     * Neither retry nor reload.
     */
    public int getApkVersionCode(String file) {
        return getApkVersionCode(file, false);
    }

    public int getApkVersionCode(String path, boolean retry) {
        return readApkVersionCode(path, retry, false);
    }

    /**
     * Returns -1 when the file is missing. With reload, it first parses the first line of the
     * version manifest: from this app's own assets when path is its own APK, otherwise from the
     * matching zip entry. If that gives nothing positive, the package archive is parsed; without
     * retry the LEBIAN_VERCODE meta-data comes first, and versionCode is the last resort. If every
     * source fails, the result is 0.
     */
    public int readApkVersionCode(String path, boolean retry, boolean reload) {
        if (!new File(path).exists()) {
            return -1;
        }
        int vercode = 0;
        if (reload) {
            InputStream ins = null;
            InputStreamReader isr = null;
            BufferedReader input = null;
            try {
                // The app's own APK is read through its AssetManager, so it is not opened as a
                // separate zip.
                if (path.equals(appContext.getPackageResourcePath())) {
                    ins = appContext.getAssets().open("lebian/LEBIAN_VERCODE.MF");
                    isr = new InputStreamReader(ins, "UTF-8");
                    input = new BufferedReader(isr);
                    vercode = Integer.valueOf(input.readLine());
                } else {
                    ZipFile zf = new ZipFile(path);
                    ZipEntry apk = zf.getEntry("assets/lebian/LEBIAN_VERCODE.MF");
                    if (apk != null) {
                        ins = zf.getInputStream(apk);
                        isr = new InputStreamReader(ins, "UTF-8");
                        input = new BufferedReader(isr);
                        vercode = Integer.valueOf(input.readLine());
                    }
                    zf.close();
                }
            } catch (IOException e) {
            } finally {
                try {
                    if (input != null)
                        input.close();
                    if (isr != null)
                        isr.close();
                    if (ins != null)
                        ins.close();
                } catch (IOException e) {
                }
            }
        }
        if (vercode <= 0) {
            PackageManager packageManager = appContext.getPackageManager();
            try {
                PackageInfo packInfo = packageManager.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
                // With retry, the meta-data value is skipped and versionCode is taken directly.
                if (!retry) {
                    Bundle bundle = packInfo.applicationInfo.metaData;
                    if (bundle != null) {
                        vercode = bundle.getInt("LEBIAN_VERCODE", 0);
                    }
                }
                if (vercode <= 0)
                    vercode = packInfo.versionCode;
            } catch (Exception e) {
            }
        }
        return vercode;
    }

    /**
     * Builds the domain-config endpoint from the area code. A nonzero https flag switches the
     * scheme and appends "s", so area 1 with flag 1 gives host label "hks"; unknown areas fall
     * back to "cn".
     */
    public String getBaseUrl() {
        int area = GlobalSettingsReader.getGlobalInt(appContext, "SELECTED_AREA", 0);
        String areaCode = "cn";
        switch (area) {
            case 1:
                areaCode = "hk";
                break;
            case 2:
                areaCode = "tw";
                break;
            case 3:
                areaCode = "sg";
                break;
            default:
                break;
        }

        int https = getHttpsFlag();
        String scheme = "http://";
        if (https != 0) {
            areaCode += "s";
            scheme = "https://";
        }

        return scheme + areaCode + ".domain-config.example/getbk.php";
    }

    /**
     * Fixed SDK version, sent as the sdkver parameter by checkDomain.
     */
    public int getSdkVersion() {
        return 280600;
    }

    /**
     * Reads the integer MainChId meta-data. Any exception during the lookup, such as the manifest
     * having no meta-data bundle, ends in a RuntimeException instead of a default value.
     */
    public int getMainChannelId() {
        try {
            PackageManager packMgr = appContext.getPackageManager();
            ApplicationInfo appInfo = packMgr.getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getInt("MainChId");
        } catch (Exception e) {
        }
        throw new RuntimeException("No meta-data MainChId found in manifest");
    }

    /**
     * Queries the domain-config endpoint and stores the domains it returns. The query carries
     * chid, cpmeta (the URL-encoded client channel id, left out if encoding throws), type, sdkver,
     * uid when stored, and bssl 0 or 1. getMainChannelId is called outside the try, so its
     * RuntimeException escapes this method.
     */
    public void checkDomain() {
        Logger.debug(TAG, "checkDomain entered");
        String url = getBaseUrl();
        StringBuilder sb = new StringBuilder(url);
        sb.append("?chid=" + getMainChannelId());
        try {
            sb.append("&cpmeta=" + URLEncoder.encode(getClientChannelId(), "UTF-8"));
        } catch (Exception e) {
        }
        sb.append("&type=" + getTypeCode());
        sb.append("&sdkver=" + getSdkVersion());
        String uid = PreferencesHelper.
                getString(appContext, "lebian_module_userinfo", "uid", null);
        if (uid != null) {
            sb.append("&uid=" + uid);
        }

        int https = getHttpsFlag();
        sb.append(https == 0 ? "&bssl=0" : "&bssl=1");
        url = sb.toString();
        try {
            HttpResult response = NetworkUtil.get(url, appContext);
            // A non-200 reply changes nothing; network and parse errors are printed and swallowed
            // below.
            if (response.code == 200) {
                ByteArrayInputStream is = new ByteArrayInputStream(response.body.getBytes());
                XmlPullParser pp = Xml.newPullParser();
                pp.setInput(is, "UTF-8");
                // Every dlist start tag is handled, so a later one overwrites domains stored by an
                // earlier one.
                for (int event = pp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = pp.next()) {
                    if (event == XmlPullParser.START_TAG) {
                        String pn = pp.getName();
                        if (pn.equalsIgnoreCase("dlist")) {
                            String sDomain = pp.getAttributeValue("", "sn");
                            String lDomain = pp.getAttributeValue("", "ln");
                            String sHTTP = pp.getAttributeValue("", "sl");
                            Logger.debug(TAG, "replace sDomain:" + sDomain + " lDomain: sHTTP:" + sHTTP);
                            if (sDomain != null && sDomain.length() > 0) {
                                // Stored as "." + name + "/" so getUrlRoot and getLogUrl can
                                // append it straight after their host prefix.
                                PreferencesHelper.putString(appContext, "lebian_module_base", "sDomain", "." + sDomain + "/");
                            }
                            if (lDomain != null && lDomain.length() > 0) {
                                PreferencesHelper.putString(appContext, "lebian_module_base", "lDomain", "." + lDomain + "/");
                            }
                            // The timestamp is refreshed for each dlist tag even when neither
                            // domain attribute is present, which restarts getUrlRoot's one-hour
                            // expiry for whatever domains are already stored.
                            PreferencesHelper.putLong(appContext, "lebian_module_base", "last_time", System.currentTimeMillis());
                        }
                    }
                }
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks one of two fixed codes by the USE_BWBX global setting; the value is sent as
     * checkDomain's type parameter.
     */
    public int getTypeCode() {
        if (!isBwbxEnabled(appContext)) {
            return 109;
        } else {
            return 212;
        }
    }

    public int getPlatformCode() {
        return 212;
    }

    public String getLogUrl() {
        String midDomain = PreferencesHelper.getString(appContext, "lebian_module_base", "lDomain", null);
        int area = GlobalSettingsReader.getGlobalInt(appContext, "SELECTED_AREA", 0);
        int https = getHttpsFlag();

        if (midDomain == null || midDomain.length() == 0) {
            midDomain = https == 0 ? ".cdn-main.example/" : ".cdn-secure.example/";
        }
        String url = https == 0 ? "http://" : "https://";
        String tag = "log.";
        switch (area) {
            case 0:
                tag += "dscn";
                break;
            case 1:
                tag += "dshk";
                break;
            case 2:
                tag += "dstw";
                break;
            case 3:
                tag += "dssg";
                break;
            default:
                tag += "dscn";
                break;
        }

        return url + tag + midDomain;
    }

    /**
     * Reads ClientChId as a string whatever type the manifest stored, so numeric and text values
     * both work. A failure or empty value gives "-123". The trim runs last, so a value of only
     * spaces passes the emptiness check and comes back empty.
     */
    public String getClientChannelId() {
        String chId = null;
        try {
            PackageManager packMgr = appContext.getPackageManager();
            ApplicationInfo appInfo = packMgr.getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            Object rawChId = appInfo.metaData.get("ClientChId");
            chId = rawChId != null ? String.valueOf(rawChId) : null;
            if (chId == null) {
                int id = appInfo.metaData.getInt("ClientChId", -123456);
                if (id != -123456)
                    chId = String.valueOf(id);
            }
        } catch (Exception e) {
            Logger.debug(TAG, "getClientChId e:" + e);
        }
        if (TextUtils.isEmpty(chId)) {
            chId = "-123";
        }
        chId = chId.trim();

        return chId;
    }

    /**
     * Checks the extract-info preferences first, then the LEBIAN_SECID manifest meta-data, which
     * is trimmed. A missing or empty value falls back to "def.d"; getUrlRoot puts the result at
     * the start of the host name.
     */
    public String getSecId() {
        String secId = null;
        try {
            PackageManager packMgr = appContext.getPackageManager();
            secId = PreferencesHelper.getString(appContext, "lebian_module_extractinfo", "LEBIAN_SECID", null);
            if (secId == null) {
                ApplicationInfo appInfo = packMgr.getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo.metaData.containsKey("LEBIAN_SECID")) {
                    secId = String.valueOf(appInfo.metaData.get("LEBIAN_SECID"));
                    secId = secId.trim();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (secId == null || secId.length() == 0) {
            secId = "def.d";
        }

        return secId;
    }

    /**
     * Generates a random 16-character string once and persists it, so later calls return the same
     * value until the preferences are cleared.
     */
    public String getFakeImsi() {
        String imsi = PreferencesHelper.getString(appContext, "lebian_device_info", "FakeIMSI", null);
        if (imsi == null) {
            imsi = randomString();
            PreferencesHelper.putString(appContext, "lebian_device_info", "FakeIMSI", imsi);
        }
        return imsi;
    }

    /**
     * Caches the first non-empty result in preferences: the platform ANDROID_ID, or the persisted
     * fake IMSI when that is empty. All reads go through appContext; the context argument is not
     * used.
     */
    public String getAndroidId(Context context) {
        String androidId = PreferencesHelper.getString(appContext, "lebian_device_info", "AndroidId", null);
        if (TextUtils.isEmpty(androidId)) {
            String rawAndroidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            Logger.debug(TAG, "androidId=" + rawAndroidId);
            if (TextUtils.isEmpty(rawAndroidId)) {
                rawAndroidId = getFakeImsi();
            }
            PreferencesHelper.putString(appContext, "lebian_device_info", "AndroidId", rawAndroidId);
            androidId = rawAndroidId;
        }
        return androidId;
    }

    /**
     * Falls back to the uppercase MD5 of the fake IMSI when the Android ID comes back empty.
     */
    public String getDeviceId(Context context) {
        String androidId = getAndroidId(context);
        if (TextUtils.isEmpty(androidId)) {
            String hashedFakeImsi = md5Upper(getFakeImsi());
            androidId = hashedFakeImsi;
        }
        return androidId;
    }

    /**
     * Typed wrapper over one SharedPreferences file; a single editor created in the constructor
     * serves every put.
     */
    public static class PrefsStore {

        private SharedPreferences prefs = null;
        private SharedPreferences.Editor editor = null;
        int retries = 0;

        public PrefsStore(Context context, String name) {
            int flag = Build.VERSION.SDK_INT >= 11 ? 4 : Context.MODE_PRIVATE;
            prefs = context.getSharedPreferences(name, flag);
            editor = prefs.edit();
        }

        /**
         * The value's runtime type chooses the editor call. Any other type, including null, adds
         * nothing but still triggers a commit, and the result of the last commit attempt is
         * returned.
         */
        public boolean putValue(String key, Object value) {
            boolean state = false;
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            }
            // Retry the commit up to three times
            do {
                state = editor.commit();
            } while (!state && (++retries < 3));
            // The counter is a field shared by every call on this instance, so it must be cleared
            // or the next call would get fewer attempts.
            retries = 0;
            return state;
        }

        /**
         * The default's type chooses the getter, and the result has that same type. A null or
         * String default reads a string; any other default type returns null without reading.
         */
        public Object getValue(String key, Object defValue) {
            Object val = null;
            if (defValue instanceof Boolean) {
                val = prefs.getBoolean(key, ((Boolean) defValue).booleanValue());
            } else if (defValue instanceof Float) {
                val = prefs.getFloat(key, ((Float) defValue).floatValue());
            } else if (defValue instanceof Integer) {
                val = prefs.getInt(key, ((Integer) defValue).intValue());
            } else if (defValue instanceof Long) {
                val = prefs.getLong(key, ((Long) defValue).longValue());
            } else if ((defValue instanceof String) || (defValue == null)) {
                val = prefs.getString(key, ((String) defValue));
            }
            return val;
        }
    }
}
