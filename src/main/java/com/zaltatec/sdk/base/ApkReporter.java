/*
 * Sends error reports to a statistics endpoint on a background task. reportAction gathers the
 * stored uid, the channel ids from manifest meta-data, an md5 from OmdHelper, the package name, a
 * version code, an optional message and stack traces into JSON, then Base64-encodes it and sends a
 * GET with action=47. The version code comes from getVerCodeFromApk, which tries a text entry
 * inside the APK's assets, then manifest meta-data, then the package versionCode. A single
 * instance holds the first context passed to getInstance.
 */
package com.zaltatec.sdk.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.zaltatec.sdk.util.DebugLog;
import com.zaltatec.sdk.omd.OmdHelper;
import com.zaltatec.sdk.preferences.PreferencesHelper;
import com.zaltatec.sdk.task.TaskExecutor;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public class ApkReporter {

    private static ApkReporter instance;
    private Context context;

    private ApkReporter(Context context) {
        this.context = context;
    }

    /**
     * Returns the first positive value it finds. It tries the first line of the assets entry
     * parsed as an int when getFromAssets is set, then LEBIAN_VERCODE meta-data unless
     * getFromBroker is set, then the archive's versionCode. It returns 0 when all of these fail,
     * because exceptions on the archive path are swallowed.
     */
    private int getVerCodeFromApk(String apkPath, boolean getFromBroker, boolean getFromAssets) {
        int verCode = 0;
        InputStream inputStream = null;
        BufferedReader bufReader = null;
        if (getFromAssets) {
            try {
                ZipFile zFile = new ZipFile(apkPath);
                ZipEntry entry = zFile.getEntry("assets/lebian/LEBIAN_VERCODE.MF");
                if (entry != null) {
                    inputStream = zFile.getInputStream(entry);
                    bufReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                    String line = bufReader.readLine();
                    verCode = Integer.valueOf(line);
                    bufReader.close();
                    inputStream.close();
                }
                zFile.close();
            } catch (IOException e) {
                // When opening the zip throws IOException, it reads a plain file whose path is the
                // APK path with the entry path appended; readVerCodeFile yields 0 if that file
                // can't be read.
                verCode = readVerCodeFile(apkPath + "assets/lebian/LEBIAN_VERCODE.MF");
                DebugLog.d("ReportQueryUpdateError", "getVerCodeFromApk: use hulist:" + verCode);
            }
        }

        if (verCode <= 0) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
                if (!getFromBroker) {
                    Bundle metaData = info.applicationInfo.metaData;
                    if (metaData != null) {
                        verCode = metaData.getInt("LEBIAN_VERCODE", 0);
                    }
                }
                // Zero from missing or zero meta-data falls through, so a LEBIAN_VERCODE of 0 or
                // no meta-data means the package versionCode is used.
                if (verCode <= 0) {
                    verCode = info.versionCode;
                }
            } catch (Exception e) {
            }
        }
        return verCode;
    }

    public static ApkReporter getInstance(Context context) {
        if (instance == null) {
            synchronized (ApkReporter.class) {
                if (instance == null) {
                    instance = new ApkReporter(context);
                }
            }
        }
        return instance;
    }

    /**
     * Parses the first line of the file as an int; an IOException leaves the result at 0.
     */
    private int readVerCodeFile(String filename) {
        int verCode = 0;
        try {
            InputStream inputStream = new FileInputStream(filename);
            BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line = bufReader.readLine();
            verCode = Integer.valueOf(line);
            bufReader.close();
            inputStream.close();
        } catch (IOException e) {
        }
        return verCode;
    }

    private String getUid() {
        // Returns null when no uid has been stored.
        return PreferencesHelper.getString(context, "lebian_module_userinfo", "uid", null);
    }

    private int getMainChannelId() {
        int channel = 0;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getInt returns 0 for a missing key; null meta-data throws, which is logged,
            // and 0 is returned.
            channel = appInfo.metaData.getInt("MainChId");
        } catch (Exception e) {
            DebugLog.e("ReportQueryUpdateError", "No meta-data MainChId found in manifest");
        }
        return channel;
    }

    private String getClientChannelId() {
        String clientChannelId = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Manifest meta-data may hold a string or a number, so the raw value is taken and
            // turned into text with String.valueOf.
            Object value = appInfo.metaData.get("ClientChId");
            clientChannelId = value == null ? null : String.valueOf(value);
            if (clientChannelId == null) {
                // The sentinel -123456 separates an absent key from a real stored int.
                int tmpId = appInfo.metaData.getInt("ClientChId", -123456);
                if (tmpId != -123456) {
                    clientChannelId = String.valueOf(tmpId);
                }
            }
        } catch (Exception e) {
            DebugLog.d("ReportQueryUpdateError", "getClientChId e:" + e);
        }
        // A missing or empty id becomes "-123", and the result is trimmed, so " 42 " is returned
        // as "42".
        if (TextUtils.isEmpty(clientChannelId)) {
            clientChannelId = "-123";
        }
        clientChannelId = clientChannelId.trim();
        return clientChannelId;
    }

    public void reportAction(final int errType, final String excpt, final Exception e) {
        // The work is handed to TaskExecutor as a named Thread object; every exception inside is
        // logged and dropped, so the caller gets no result or error.
        TaskExecutor.getInstance().execute(new Thread("ReportQueryUpdateError:reportAction") {
            @Override
            public void run() {
                try {
                    String rootUrl = BaseUtil.getInstance(context).getUrlRoot("s");
                    String url = rootUrl + "sdkstatistics.php";
                    StringBuilder sb = new StringBuilder(url);
                    sb.append("?action=47");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("uid", getUid());
                    jsonObject.put("chid", getMainChannelId());
                    jsonObject.put("omd5", OmdHelper.getInstance(context).getMd5(true));
                    jsonObject.put("clientchid", getClientChannelId());
                    // The channel id is URL-encoded with spaces written as %20 instead of +, so "a
                    // b" becomes "a%20b".
                    jsonObject.put("cpmeta", URLEncoder.encode(getClientChannelId(), "UTF-8").replaceAll("\\+", "%20"));
                    jsonObject.put("errType", errType);
                    StringBuffer sBuffer = new StringBuffer();
                    if (!TextUtils.isEmpty(excpt)) {
                        sBuffer.append(excpt).append("\r\n");
                    }
                    // printStackTrace writes the trace with its cause chain; the loop then also
                    // prints each cause on its own, each followed by CRLF.
                    if (e != null) {
                        StringWriter sWriter = new StringWriter();
                        PrintWriter pWriter = new PrintWriter(sWriter);
                        e.printStackTrace(pWriter);
                        Throwable lastCause = e.getCause();
                        while (lastCause != null) {
                            lastCause.printStackTrace(pWriter);
                            pWriter.append("\r\n");
                            lastCause = lastCause.getCause();
                        }
                        pWriter.close();
                        sBuffer.append(sWriter.toString());
                    }
                    jsonObject.put("excpt", sBuffer.toString());

                    jsonObject.put("pkg", context.getPackageName());
                    // The version code is read from the installed APK's own path, with the assets
                    // entry tried first and manifest meta-data allowed.
                    jsonObject.put("vercode", getVerCodeFromApk(context.getPackageResourcePath(), false, true));

                    DebugLog.d("ReportQueryUpdateError", "json=" + jsonObject);
                    // Base64 DEFAULT inserts line breaks and may emit '+', '/' and '=', so the
                    // encoded JSON is URL-encoded again before it goes into the query string.
                    sb.append("&data=" + URLEncoder.encode(Base64.encodeToString(jsonObject.toString().getBytes(), Base64.DEFAULT), "UTF-8"));
                    DebugLog.d("ReportQueryUpdateError", "notifyAction getURL:" + sb.toString());

                    NetworkUtil.get(sb.toString(), context);
                } catch (Exception ee) {
                    DebugLog.d("ReportQueryUpdateError", "APP Action Exception:", ee);
                }
            }
        });

    }

}
