/*
 * Tracks one set of downloaded modules: the version and flag of each of the four module types,
 * stored in the base preferences, plus the directory the modules live in. getInstance gives the
 * shared live set, with unprefixed keys and files/lebian/. newInstance(context, true) gives a
 * separate set with "v2_" keys and files/lebian_cache/. copy moves that second set into the live
 * one and replaces the live directory. Changes made through the setters last only in memory until
 * saveConfig writes them.
 */
package com.zaltatec.sdk.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatec.sdk.preferences.PreferencesHelper;

import java.io.File;

/**
 * The versions and flags of the downloaded modules (main, must, ui, vm) and the directory they
 * are unzipped in. The cache instance keeps its own directory and "v2_" keys.
 */
public class SdkManager {

    private static SdkManager instance;
    private final Context context;
    private final String prefix;
    private final String downloadDir;
    /**
     * Versions default to 0 when nothing is stored, and sdkExists treats a main version of 0 as no
     * main module.
     */
    private int mainVer, mustVer, uiVer, vmVer;
    /**
     * Flags default to null. putFlag stores a null flag by removing its key rather than writing
     * null.
     */
    private String mainFlag, mustFlag, uiFlag, vmFlag;

    private SdkManager(Context context, boolean cache) {
        this.context = context;
        // The prefix keeps the two sets' keys apart. For example, the cache set stores its main
        // version as "v2_main_ver" and the live set as "main_ver".
        this.prefix = cache ? "v2_" : "";
        this.downloadDir = context.getFilesDir().getAbsolutePath() + (cache ? "/lebian_cache/" : "/lebian/");
        mainVer = PreferencesHelper.getInt(context, PreferencesHelper.MODULE_BASE, prefix + "main_ver", 0);
        mustVer = PreferencesHelper.getInt(context, PreferencesHelper.MODULE_BASE, prefix + "must_ver", 0);
        uiVer = PreferencesHelper.getInt(context, PreferencesHelper.MODULE_BASE, prefix + "ui_ver", 0);
        vmVer = PreferencesHelper.getInt(context, PreferencesHelper.MODULE_BASE, prefix + "vm_ver", 0);
        mainFlag = PreferencesHelper.getString(context, PreferencesHelper.MODULE_BASE, prefix + "main_flag", null);
        mustFlag = PreferencesHelper.getString(context, PreferencesHelper.MODULE_BASE, prefix + "must_flag", null);
        uiFlag = PreferencesHelper.getString(context, PreferencesHelper.MODULE_BASE, prefix + "ui_flag", null);
        vmFlag = PreferencesHelper.getString(context, PreferencesHelper.MODULE_BASE, prefix + "vm_flag", null);
    }

    /**
     * Always the non-cache set. Once the instance exists, the context passed on later calls is
     * ignored.
     */
    public static synchronized SdkManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept instead of the caller's, so a short-lived activity
            // is not held for the life of the process.
            instance = new SdkManager(context.getApplicationContext(), false);
        }
        return instance;
    }

    /**
     * Each call makes a fresh object read from the stored preferences, so two objects for the same
     * set can hold different values until one of them saves.
     */
    public static SdkManager newInstance(Context context, boolean cache) {
        return new SdkManager(context.getApplicationContext(), cache);
    }

    /** Gives to the versions, flags and files of from. */
    public static void copy(SdkManager to, SdkManager from) {
        to.mainVer = from.mainVer;
        to.mustVer = from.mustVer;
        to.uiVer = from.uiVer;
        to.vmVer = from.vmVer;
        to.mainFlag = from.mainFlag;
        to.mustFlag = from.mustFlag;
        to.uiFlag = from.uiFlag;
        to.vmFlag = from.vmFlag;
        // Files move only when from's directory exists. to's directory is deleted first so that
        // the rename has a free target. If from has no directory, to keeps its old files while
        // taking from's versions.
        File fromDir = new File(from.downloadDir);
        if (fromDir.exists()) {
            BaseUtil.deleteRecursively(new File(to.downloadDir));
            fromDir.renameTo(new File(to.downloadDir));
        }
        // Writes the copied values under to's prefix. from's stored preferences stay as they were.
        to.saveConfig(false);
    }

    public String getDownloadDir() {
        return downloadDir;
    }

    public int getMainVer() { return mainVer; }
    public int getMustVer() { return mustVer; }
    public int getUIVer() { return uiVer; }
    public int getVMVer() { return vmVer; }
    public void setMainVer(int ver) { mainVer = ver; }
    public void setMustVer(int ver) { mustVer = ver; }
    public void setUIVer(int ver) { uiVer = ver; }
    public void setVMVer(int ver) { vmVer = ver; }
    public void setMainFlag(String flag) { mainFlag = flag; }
    public void setMustFlag(String flag) { mustFlag = flag; }
    public void setUIFlag(String flag) { uiFlag = flag; }
    public void setVMFlag(String flag) { vmFlag = flag; }

    /** The modules that this APK was built with are the base's own version. */
    public int getOriginalMainVer() { return BaseUtil.getInstance(context).getSdkVersion(); }
    public int getOriginalMustVer() { return BaseUtil.getInstance(context).getSdkVersion(); }
    public int getOriginalUIVer() { return BaseUtil.getInstance(context).getSdkVersion(); }

    /** The main module has been downloaded and unzipped. */
    public boolean sdkExists() {
        // list gives null when main is missing or is not a directory, and an empty array when it
        // holds nothing. Either case, or a main version of 0, means no main module.
        String[] files = new File(downloadDir, "main").list();
        return mainVer > 0 && files != null && files.length > 0;
    }

    public void restoreDefault() {
        // Deletes this set's files and stores zero versions and removed flags, so sdkExists stays
        // false until a new main module is in place.
        BaseUtil.deleteRecursively(new File(downloadDir));
        mainVer = mustVer = uiVer = vmVer = 0;
        mainFlag = mustFlag = uiFlag = vmFlag = null;
        saveConfig(false);
    }

    /** Keeps the versions and flags; with clearCache the cache instance's files go too. */
    public void saveConfig(boolean clearCache) {
        PreferencesHelper.putInt(context, PreferencesHelper.MODULE_BASE, prefix + "main_ver", mainVer);
        PreferencesHelper.putInt(context, PreferencesHelper.MODULE_BASE, prefix + "must_ver", mustVer);
        PreferencesHelper.putInt(context, PreferencesHelper.MODULE_BASE, prefix + "ui_ver", uiVer);
        PreferencesHelper.putInt(context, PreferencesHelper.MODULE_BASE, prefix + "vm_ver", vmVer);
        putFlag("main_flag", mainFlag);
        putFlag("must_flag", mustFlag);
        putFlag("ui_flag", uiFlag);
        putFlag("vm_flag", vmFlag);
        // clearCache deletes files/lebian_cache whichever set is saving. Called on the cache set,
        // it removes that set's own directory.
        if (clearCache) {
            BaseUtil.deleteRecursively(new File(context.getFilesDir(), "lebian_cache"));
        }
    }

    private void putFlag(String key, String flag) {
        if (flag == null) {
            PreferencesHelper.remove(context, PreferencesHelper.MODULE_BASE, prefix + key);
        } else {
            PreferencesHelper.putString(context, PreferencesHelper.MODULE_BASE, prefix + key, flag);
        }
    }

    /** Starts the main module's background service with these extras. */
    public void startBg(Bundle extras) {
        Intent intent = new Intent("com.zaltatec.sdk.action.BGService");
        // Setting an explicit component as well as the action sends the intent straight to that
        // service class.
        intent.setComponent(new ComponentName(context, "com.zaltatec.sdk.main.BGService"));
        intent.putExtras(extras);
        BaseUtil.startService(intent, context);
    }
}
