/*
 * Gives callers static get, put, remove, clear and getAll calls on named preference modules, and
 * sends each call either to an MMKV store or to a cached ModulePreferences over the tray database,
 * depending on the static useMMKV flag. init loads that flag once from the USE_MMKV entry of the
 * "lebian_base" PrefsStore. compat sets it; on an upgrade it first copies every tray row into MMKV
 * through migrateAllDataToMMKV and encodeValueToMMKV, and only then stores the flag. On the tray
 * path, getPrefs lazily builds one ModulePreferences per module name, held in dedicated fields for
 * the named modules and in a map for any other name.
 */
package com.zaltatec.sdk.preferences;

import android.content.Context;
import android.database.Cursor;

import com.zaltatec.sdk.base.BaseUtil;
import com.zaltatec.sdk.preferences.mmkv.MMKV;
import com.zaltatec.sdk.preferences.provider.TrayDatabaseHelper;
import com.zaltatec.sdk.store.StoredEntry;
import com.zaltatec.sdk.util.DebugLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-module preferences access, backed either by the tray database or by MMKV.
 */
public class PreferencesHelper {
    public static final String TAG = "PreferencesHelper";

    /**
     * Every member is static; the private constructor keeps the class from being instantiated.
     */
    private PreferencesHelper() {
    }

    /**
     * Module names passed as the module argument. getPrefs gives each of these names a dedicated
     * cached field, and the same string is passed to MMKV.a when MMKV is on, so renaming one
     * points both backends at a different store.
     */
    public static final String MODULE_HU="lebian_module_hu";
    public static final String MODULE_BWBXINFO="lebian_module_bwbxinfo";
    public static final String MODULE_USERINFO="lebian_module_userinfo";
    public static final String MODULE_EXTRACTINFO="lebian_module_extractinfo";
    public static final String MODULE_QUERYINFO="lebian_module_queryinfo";
    public static final String MODULE_GAMEINFO="lebian_module_gameinfo";
    public static final String MODULE_DLOADERROR="lebian_module_dloaderror";
    public static final String MODULE_PROMPT="lebian_module_prompt";
    public static final String MODULE_BASE="lebian_module_base";
    public static final String MODULE_DOMAIN="lebian_module_domain";
    public static final String MODULE_MD5INFO="lebian_module_md5info";
    public static final String MODULE_OVERLAYINFO="lebian_module_overlayinfo";
    public static final String MODULE_DLOADINFO="lebian_module_dloadinfo";
    public static final String MODULE_CRASH="lebian_module_crash";
    public static final String MODULE_UPDATEINFO="lebian_module_updateinfo";
    public static final String MODULE_BWBXDLOADER_MULTI_THREAD="lebian_module_bwbxdloader_multi_thread";
    public static final String MODULE_DLOADCOM_MULTI_THREAD1="lebian_module_dloadcom_multi_thread1";
    public static final String MODULE_DLOADCOM_MULTI_THREAD2="lebian_module_dloadcom_multi_thread2";
    public static final String MODULE_DLOADCOM_MULTI_THREAD3="lebian_module_dloadcom_multi_thread3";
    public static final String MODULE_DLOADCOM_SINGLE_THREAD1="lebian_module_dloadcom_single_thread1";
    public static final String MODULE_DLOADCOM_SINGLE_THREAD2="lebian_module_dloadcom_single_thread2";
    public static final String MODULE_ABTEST="lebian_module_abtest";
    /**
     * Unlike the others, these two names do not contain "module_"; the strings are used exactly as
     * written.
     */
    public static final String MODULE_DEVICE_INFO="lebian_device_info";
    public static final String MODULE_USER_PERMISSION="lebian_user_permission";
    public static final String MODULE_GLOBAL_SETTINGS="lebian_module_global_settings";

    /**
     * Schema version passed to every ModulePreferences built in getPrefs; all modules share it.
     */
    private static final int VERSION = 1;

    /**
     * Lazily created stores, one per named module. They are volatile so that the unlocked null
     * check in getPrefs sees an instance only after it has been fully built inside the lock.
     */
    private static volatile ModulePreferences mPrefsQueryInfo; // 查询
    private static volatile ModulePreferences mPrefsExtractInfo; // 提取
    private static volatile ModulePreferences mPrefsGameInfo; // 游戏
    private static volatile ModulePreferences mPrefsDloadError; // 下载失败
    private static volatile ModulePreferences mPrefsPrompt;
    private static volatile ModulePreferences mPrefsBase; // base
    private static volatile ModulePreferences mPrefsDomain; // domain
    private static volatile ModulePreferences mPrefsBWBXInfo; // bwbx
    private static volatile ModulePreferences mPrefsMd5Info; // md5
    private static volatile ModulePreferences mPrefsOverlayInfo;
    private static volatile ModulePreferences mPrefsDloadInfo; // dload
    private static volatile ModulePreferences mPrefsUserInfo; // user
    private static volatile ModulePreferences mPrefsHU;
    private static volatile ModulePreferences mPrefsCrash;
    private static volatile ModulePreferences mPrefsUpdateInfo;
    private static volatile ModulePreferences mPrefsBWBXDLMultiThread;
    private static volatile ModulePreferences mPrefsDLCOMMultiThread1;
    private static volatile ModulePreferences mPrefsDLCOMMultiThread2;
    private static volatile ModulePreferences mPrefsDLCOMMultiThread3;
    private static volatile ModulePreferences mPrefsDLCOMSingleThread1;
    private static volatile ModulePreferences mPrefsDLCOMSingleThread2;
    private static volatile ModulePreferences mPrefsABTest;

    private static volatile ModulePreferences mPrefsDeviceInfo;
    private static volatile ModulePreferences mPrefsUserPermission; // user permission
    private static volatile ModulePreferences mPrefsGlobalSettings; //global settings

    /**
     * Holds the stores for module names that have no dedicated field. It is a ConcurrentHashMap so
     * the first, unlocked get in getPrefs can run beside a put made under the lock. Entries are
     * only ever added, so each distinct name keeps one store for the life of the process.
     */
    private static volatile Map<String, ModulePreferences> mModulePrefs = new ConcurrentHashMap<>();

    /**
     * The backend is picked on each call from the flag. A call made before init or compat has set
     * the flag therefore reads the tray database, even if MMKV already holds the data.
     */
    public static String getString(Context context, String module, String key, String defaultValue) {
        if (DEBUG) {
            DebugLog.log(TAG, "getString - module: " + module + ", key: " + key + ", defaultValue: " + defaultValue + ", useMMKV: " + useMMKV);
        }
        String result;
        if (isUseMMKV()) {
            result = MMKV.a(module, 2).b(key, defaultValue);
        } else {
            result = getPrefs(context, module).getString(key, defaultValue);
        }
        if (DEBUG) {
            // A null result is logged as the text "null"; the null itself is returned unchanged.
            DebugLog.log(TAG, "getString result: " + (result != null ? result : "null"));
        }
        return result;
    }

    /**
     * A write goes only to the backend the flag selects at the time of the call. After a switch to
     * MMKV, the tray copy of the key is left as it was.
     */
    public static void putString(Context context, String module, String key, String value) {
        if (DEBUG) {
            DebugLog.log(TAG, "putString - module: " + module + ", key: " + key + ", value: " + value + ", useMMKV: " + useMMKV);
        }
        if (isUseMMKV()) {
            MMKV.a(module, 2).a(key, value);
        } else {
            // This goes through getPrefs, so the first write to a module also creates and caches
            // its ModulePreferences.
            getPrefs(context, module).put(key, value);
        }
    }

    /**
     * On the MMKV path this reads with MMKV.c, while putInt writes with b(key, int).
     * encodeValueToMMKV also uses b(key, int) for migrated values that parse as int.
     */
    public static int getInt(Context context, String module, String key, int defaultValue) {
        if (DEBUG) {
            DebugLog.log(TAG, "getInt - module: " + module + ", key: " + key + ", defaultValue: " + defaultValue + ", useMMKV: " + useMMKV);
        }
        int result;
        if (isUseMMKV()) {
            result = MMKV.a(module, 2).c(key, defaultValue);
        } else {
            result = getPrefs(context, module).getInt(key, defaultValue);
        }
        if (DEBUG) {
            DebugLog.log(TAG, "getInt result: " + result);
        }
        return result;
    }

    /**
     * Pairs with getInt: the MMKV path writes through the b(key, int) overload, and the tray path
     * uses the store's int put.
     */
    public static void putInt(Context context, String module, String key, int value) {
        if (DEBUG) {
            DebugLog.log(TAG, "putInt - module: " + module + ", key: " + key + ", value: " + value + ", useMMKV: " + useMMKV);
        }
        if (isUseMMKV()) {
            MMKV.a(module, 2).b(key, value);
        } else {
            getPrefs(context, module).put(key, value);
        }
    }

    /**
     * MMKV reads here use the b(key, boolean) overload. putBoolean and migration both write
     * booleans with a(key, boolean).
     */
    public static boolean getBoolean(Context context, String module, String key, boolean defaultValue) {
        if (DEBUG) {
            DebugLog.log(TAG, "getBoolean - module: " + module + ", key: " + key + ", defaultValue: " + defaultValue + ", useMMKV: " + useMMKV);
        }
        boolean result;
        if (isUseMMKV()) {
            result = MMKV.a(module, 2).b(key, defaultValue);
        } else {
            result = getPrefs(context, module).getBoolean(key, defaultValue);
        }
        if (DEBUG) {
            DebugLog.log(TAG, "getBoolean result: " + result);
        }
        return result;
    }

    public static void putBoolean(Context context, String module, String key, boolean value) {
        if (DEBUG) {
            DebugLog.log(TAG, "putBoolean - module: " + module + ", key: " + key + ", value: " + value + ", useMMKV: " + useMMKV);
        }
        if (isUseMMKV()) {
            MMKV.a(module, 2).a(key, value);
        } else {
            getPrefs(context, module).put(key, value);
        }
    }

    /**
     * MMKV reads here use b(key, long). Longs are written with a(key, long), both by putLong and
     * by migration for numbers too large for int.
     */
    public static long getLong(Context context, String module, String key, long defaultValue) {
        if (DEBUG) {
            DebugLog.log(TAG, "getLong - module: " + module + ", key: " + key + ", defaultValue: " + defaultValue + ", useMMKV: " + useMMKV);
        }
        long result;
        if (isUseMMKV()) {
            result = MMKV.a(module, 2).b(key, defaultValue);
        } else {
            result = getPrefs(context, module).getLong(key, defaultValue);
        }
        if (DEBUG) {
            DebugLog.log(TAG, "getLong result: " + result);
        }
        return result;
    }

    public static void putLong(Context context, String module, String key, long value) {
        if (DEBUG) {
            DebugLog.log(TAG, "putLong - module: " + module + ", key: " + key + ", value: " + value + ", useMMKV: " + useMMKV);
        }
        if (isUseMMKV()) {
            MMKV.a(module, 2).a(key, value);
        } else {
            getPrefs(context, module).put(key, value);
        }
    }

    /**
     * Builds a fresh HashMap on each call, so callers may change it without touching the store. On
     * the MMKV path, each String that mmkv.c() yields is read back as an Object and turned into
     * text with String.valueOf. For example, an int 5 becomes "5", a boolean becomes "true" or
     * "false", and a null becomes the text "null".
     */
    public static Map<String, String> getAll(Context context, String module) {
        if (DEBUG) {
            DebugLog.log(TAG, "getAll - module: " + module + ", useMMKV: " + useMMKV);
        }
        Map<String, String> result;
        if (isUseMMKV()) {
            result = new HashMap<>();
            MMKV mmkv = MMKV.a(module, 2);
            for (String key : mmkv.c()) {
                Object keyObj = mmkv.a(key);
                String value = String.valueOf(keyObj);
                // This log call is not behind the DEBUG check, so on the MMKV path it logs every
                // key and value.
                DebugLog.log(TAG, "getAll - key: " + key + ", value: " + value);
                result.put(key, value);
            }
        } else {
            result = new HashMap<>();
            // The tray path copies each StoredEntry's key and value; if a key repeats, the later
            // entry overwrites the earlier one in the map.
            for (StoredEntry entry : getPrefs(context, module).getAll()) {
                result.put(entry.key(), entry.value());
            }
        }
        if (DEBUG) {
            DebugLog.log(TAG, "getAll result size: " + result.size());
        }
        return result;
    }

    /**
     * Only the backend selected now is touched. With MMKV on, the module's tray row for this key
     * remains.
     */
    public static void remove(Context context, String module, String key) {
        if (DEBUG) {
            DebugLog.log(TAG, "remove - module: " + module + ", key: " + key + ", useMMKV: " + useMMKV);
        }
        if (isUseMMKV()) {
            MMKV.a(module, 2).remove(key);
        } else {
            getPrefs(context, module).remove(key);
        }
    }

    /**
     * Like remove, this clears only the current backend; the other backend's data for the module
     * is kept.
     */
    public static void clear(Context context, String module) {
        if (DEBUG) {
            DebugLog.log(TAG, "clear - module: " + module + ", useMMKV: " + useMMKV);
        }
        if (isUseMMKV()) {
            MMKV.a(module, 2).clear();
        } else {
            getPrefs(context, module).clear();
        }
    }

    /**
     * Returns the single ModulePreferences for a module name, creating it on first use with
     * double-checked locking on one class-wide lock shared by all modules. module must be
     * non-null, since equals is called on it first. Only the context of the first call for a name
     * is used; later calls return the cached store and ignore their context.
     */
    private static ModulePreferences getPrefs(final Context context, final String module) {
        // Each constant is a distinct string, so the branch order does not change the result; the
        // branches differ only in which field they fill.
        if (module.equals(PreferencesHelper.MODULE_DLOADCOM_MULTI_THREAD3)) {
            if (mPrefsDLCOMMultiThread3 == null) {
                // The second null check inside the lock stops two threads that both saw null from
                // each building a store for the same module.
                synchronized (PreferencesHelper.class) {
                    if (mPrefsDLCOMMultiThread3 == null) {
                        mPrefsDLCOMMultiThread3 = new ModulePreferences(context, module, VERSION);
                    }
                }
            }
            return mPrefsDLCOMMultiThread3;
        }else if (module.equals(PreferencesHelper.MODULE_HU)) {
            if (mPrefsHU == null) {
                synchronized (PreferencesHelper.class) {
                    if (mPrefsHU == null) {
                        mPrefsHU = new ModulePreferences(context, module, VERSION);
                    }
                }
            }
            return mPrefsHU;
        }
        else if (module.equals(PreferencesHelper.MODULE_BWBXINFO)) {
            if (mPrefsBWBXInfo == null) {
                synchronized (PreferencesHelper.class) {
                    if (mPrefsBWBXInfo == null) {
                        mPrefsBWBXInfo = new ModulePreferences(context, module, VERSION);
                    }
                }
            }
            return mPrefsBWBXInfo;
        }

        else if (module.equals(PreferencesHelper.MODULE_USERINFO)) {
            if (mPrefsUserInfo == null) {
                synchronized (PreferencesHelper.class) {
                    if (mPrefsUserInfo == null) {
                        mPrefsUserInfo = new ModulePreferences(context, module, VERSION);
                    }
                }
            }
            return mPrefsUserInfo;
        }

        else if (module.equals(PreferencesHelper.MODULE_EXTRACTINFO)) {
            if (mPrefsExtractInfo == null) {
                synchronized (PreferencesHelper.class) {
                    if (mPrefsExtractInfo == null) {
                        mPrefsExtractInfo = new ModulePreferences(context, module, VERSION);
                    }
                }
            }
            return mPrefsExtractInfo;
        }

        else if (module.equals(PreferencesHelper.MODULE_QUERYINFO)) {
            if (mPrefsQueryInfo == null) {
                synchronized (PreferencesHelper.class) {
                    if (mPrefsQueryInfo == null) {
                        mPrefsQueryInfo = new ModulePreferences(context, module, VERSION);
                    }
                }
            }
            return mPrefsQueryInfo;
        }

        else if (module.equals(PreferencesHelper.MODULE_GAMEINFO)) {
            if (mPrefsGameInfo == null) {
                synchronized (PreferencesHelper.class) {
                    if (mPrefsGameInfo == null) {
                        mPrefsGameInfo = new ModulePreferences(context, module, VERSION);
                    }
                }
            }
            return mPrefsGameInfo;
        }

        else if (module.equals(PreferencesHelper.MODULE_DLOADERROR)) {
            if (mPrefsDloadError == null) {
                synchronized (PreferencesHelper.class) {
                    if (mPrefsDloadError == null) {
                        mPrefsDloadError = new ModulePreferences(context, module, VERSION);
                    }
                }
            }
            return mPrefsDloadError;
        }

        else if (module.equals(PreferencesHelper.MODULE_PROMPT)) {
            if (mPrefsPrompt == null) {
                synchronized (PreferencesHelper.class) {
                    if (mPrefsPrompt == null) {
                        mPrefsPrompt = new ModulePreferences(context, module, VERSION);
                    }
                }
            }
            return mPrefsPrompt;
        }

        else if (module.equals(PreferencesHelper.MODULE_BASE)) {
            if (mPrefsBase == null) {
                synchronized (PreferencesHelper.class) {
                    if (mPrefsBase == null) {
                        mPrefsBase = new ModulePreferences(context, module, VERSION);
                    }
                }
            }
            return mPrefsBase;
        }

        else if (module.equals(PreferencesHelper.MODULE_DOMAIN)) {
            if (mPrefsDomain == null) {
                synchronized (PreferencesHelper.class) {
                    if (mPrefsDomain == null) {
                        mPrefsDomain = new ModulePreferences(context, module, VERSION);
                    }
                }
            }
            return mPrefsDomain;
        }

        else if (module.equals(PreferencesHelper.MODULE_MD5INFO)) {
            if (mPrefsMd5Info == null) {
                synchronized (PreferencesHelper.class) {
                    if (mPrefsMd5Info == null) {
                        mPrefsMd5Info = new ModulePreferences(context, module, VERSION);
                    }
                }
            }
            return mPrefsMd5Info;
        }

        else if (module.equals(PreferencesHelper.MODULE_OVERLAYINFO)) {
            if (mPrefsOverlayInfo == null) {
                synchronized (PreferencesHelper.class) {
                    if (mPrefsOverlayInfo == null) {
                        mPrefsOverlayInfo = new ModulePreferences(context, module, VERSION);
                    }
                }
            }
            return mPrefsOverlayInfo;
        }

        else if (module.equals(PreferencesHelper.MODULE_DLOADINFO)) {
            if (mPrefsDloadInfo == null) {
                synchronized (PreferencesHelper.class) {
                    if (mPrefsDloadInfo == null) {
                        mPrefsDloadInfo = new ModulePreferences(context, module, VERSION);
                    }
                }
            }
            return mPrefsDloadInfo;
        }
        else if (module.equals(PreferencesHelper.MODULE_CRASH)) {
            if (mPrefsCrash == null) {
                synchronized (PreferencesHelper.class) {
                    if (mPrefsCrash == null) {
                        mPrefsCrash = new ModulePreferences(context, module, VERSION);
                    }
                }
            }
            return mPrefsCrash;
        }
        else if (module.equals(PreferencesHelper.MODULE_UPDATEINFO)) {
            if (mPrefsUpdateInfo == null) {
                synchronized (PreferencesHelper.class) {
                    if (mPrefsUpdateInfo == null) {
                        mPrefsUpdateInfo = new ModulePreferences(context, module, VERSION);
                    }
                }
            }
            return mPrefsUpdateInfo;
        }

        else if (module.equals(PreferencesHelper.MODULE_BWBXDLOADER_MULTI_THREAD)) {
            if (mPrefsBWBXDLMultiThread == null) {
                synchronized (PreferencesHelper.class) {
                    if (mPrefsBWBXDLMultiThread == null) {
                        mPrefsBWBXDLMultiThread = new ModulePreferences(context, module, VERSION);
                    }
                }
            }
            return mPrefsBWBXDLMultiThread;
        }
        else if (module.equals(PreferencesHelper.MODULE_DLOADCOM_MULTI_THREAD1)) {
            if (mPrefsDLCOMMultiThread1 == null) {
                synchronized (PreferencesHelper.class) {
                    if (mPrefsDLCOMMultiThread1 == null) {
                        mPrefsDLCOMMultiThread1 = new ModulePreferences(context, module, VERSION);
                    }
                }
            }
            return mPrefsDLCOMMultiThread1;
        }
        else if (module.equals(PreferencesHelper.MODULE_DLOADCOM_MULTI_THREAD2)) {
            if (mPrefsDLCOMMultiThread2 == null) {
                synchronized (PreferencesHelper.class) {
                    if (mPrefsDLCOMMultiThread2 == null) {
                        mPrefsDLCOMMultiThread2 = new ModulePreferences(context, module, VERSION);
                    }
                }
            }
            return mPrefsDLCOMMultiThread2;
        }
        else if (module.equals(PreferencesHelper.MODULE_DLOADCOM_SINGLE_THREAD1)) {
            if (mPrefsDLCOMSingleThread1 == null) {
                synchronized (PreferencesHelper.class) {
                    if (mPrefsDLCOMSingleThread1 == null) {
                        mPrefsDLCOMSingleThread1 = new ModulePreferences(context, module, VERSION);
                    }
                }
            }
            return mPrefsDLCOMSingleThread1;
        }
        else if (module.equals(PreferencesHelper.MODULE_DLOADCOM_SINGLE_THREAD2)) {
            if (mPrefsDLCOMSingleThread2 == null) {
                synchronized (PreferencesHelper.class) {
                    if (mPrefsDLCOMSingleThread2 == null) {
                        mPrefsDLCOMSingleThread2 = new ModulePreferences(context, module, VERSION);
                    }
                }
            }
            return mPrefsDLCOMSingleThread2;
        }
        else if (module.equals(PreferencesHelper.MODULE_ABTEST)) {
            if (mPrefsABTest == null) {
                synchronized (PreferencesHelper.class) {
                    if (mPrefsABTest == null) {
                        mPrefsABTest = new ModulePreferences(context, module, VERSION);
                    }
                }
            }
            return mPrefsABTest;
        }
        else if (module.equals(PreferencesHelper.MODULE_DEVICE_INFO)) {
            if (mPrefsDeviceInfo == null) {
                synchronized (PreferencesHelper.class) {
                    if (mPrefsDeviceInfo == null) {
                        mPrefsDeviceInfo = new ModulePreferences(context, module, VERSION);
                    }
                }
            }
            return mPrefsDeviceInfo;
        }
        else if (module.equals(PreferencesHelper.MODULE_USER_PERMISSION)) {
            if (mPrefsUserPermission == null) {
                synchronized (PreferencesHelper.class) {
                    if (mPrefsUserPermission == null) {
                        mPrefsUserPermission = new ModulePreferences(context, module, VERSION);
                    }
                }
            }
            return mPrefsUserPermission;
        }
        else if(module.equals(PreferencesHelper.MODULE_GLOBAL_SETTINGS)) {
            if(mPrefsGlobalSettings == null) {
                synchronized (PreferencesHelper.class) {
                    if (mPrefsGlobalSettings == null) {
                        mPrefsGlobalSettings = new ModulePreferences(context, module, VERSION);
                    }
                }
            }
            return mPrefsGlobalSettings;
        }
        else {
            // Any other name falls back to the map. For example, "my_module" gets a new store on
            // its first call and the same instance on every call after that.
            ModulePreferences defaultPrefs = mModulePrefs.get(module);
            if (defaultPrefs == null) {
                synchronized (PreferencesHelper.class) {
                    // Reading the map again under the lock stops a racing thread from replacing an
                    // instance that another thread has already put.
                    defaultPrefs = mModulePrefs.get(module);
                    if (defaultPrefs == null) {
                        defaultPrefs = new ModulePreferences(context, module, VERSION);
                        mModulePrefs.put(module, defaultPrefs);
                    }
                }
            }
            return defaultPrefs;
        }
    }

    // MMKV related fields and methods
    private static boolean DEBUG = false;
    /**
     * Starts false, so until init or compat runs, every call goes to the tray database.
     */
    private static boolean useMMKV = false;
    /**
     * Makes init a one-time load. Once it is set, later init calls keep the cached flag even if
     * USE_MMKV has changed since.
     */
    private static boolean initialized = false;

    /**
     * Get whether MMKV is being used
     * 
     * @return true if using MMKV
     */
    public static boolean isUseMMKV() {
        // Every public accessor reads this on each call, so the backend can differ between two
        // calls once compat or init changes the flag.
        return useMMKV;
    }

    /**
     * Loads useMMKV from the stored USE_MMKV entry, with false as the default when the entry is
     * absent.
     */
    public static void init(Context context) {
        if (!initialized) {
            // compat reads and writes the same store name and key, so the two must stay in step.
            BaseUtil.PrefsStore prefs = new BaseUtil.PrefsStore(context, "lebian_base");
            useMMKV = (boolean) prefs.getValue("USE_MMKV", false);
            initialized = true;
            DebugLog.log(TAG, "PreferencesHelper initialized, useMMKV: " + useMMKV);
        }
    }

    /**
     * First time installation: directly use MMKV
     * Old version upgraded: migrate data, then set flag
     */
    public static void compat(Context context, boolean isFirstInstalled) {
        // On a first install, this sets the flag and switches to MMKV without migrating. On an
        // upgrade that has not been migrated, it copies the tray data first. The flag is written
        // only after migrateAllDataToMMKV returns: if the process dies mid-copy, the flag stays
        // false and the next compat call reruns the whole copy, rewriting keys already copied.
        // When the upgrade was already migrated, useMMKV is left as init loaded it, so init must
        // run for that case. compat never sets initialized, so a later init still reads USE_MMKV
        // from the store.
        DebugLog.log(TAG, "compat start, isFirstInstalled: " + isFirstInstalled);

        BaseUtil.PrefsStore prefs = new BaseUtil.PrefsStore(context, "lebian_base");

        if (isFirstInstalled) {
            // First installation, no old data, directly use MMKV
            DebugLog.log(TAG, "First installed, using MMKV directly");
            prefs.putValue("USE_MMKV", true);
            useMMKV = true;
        } else {
            // Old version upgraded, check if already migrated
            boolean alreadyMigrated = (boolean) prefs.getValue("USE_MMKV", false);

            if (!alreadyMigrated) {
                // Not migrated yet, execute migration
                long startTime = System.currentTimeMillis();

                // 1. First migrate user database to MMKV
                migrateAllDataToMMKV(context);

                // 2. After migration completes, set flag
                long elapsedTime = System.currentTimeMillis() - startTime;
                DebugLog.log(TAG, "Migration completed, total time: " + elapsedTime + "ms");

                // The in-memory flag changes only after the copy is complete, so accessors keep
                // reading the tray database until then.
                useMMKV = true;
                prefs.putValue("USE_MMKV", true);
            }
        }

        // Directly read flag value (don't rely on instance variable)
        boolean finalUseMMKV = (boolean) prefs.getValue("USE_MMKV", false);
        // finalUseMMKV is read back from the store and used only for this log line.
        DebugLog.log(TAG, "compat finished, useMMKV: " + finalUseMMKV);
    }

    /**
     * Migrate all data of the user tray database to MMKV
     */
    public static void migrateAllDataToMMKV(Context context) {
        // Migrate default user TrayDatabaseHelper data
        TrayDatabaseHelper dbHelper = new TrayDatabaseHelper(context, true);

        // Reads every row of the TrayPreferences table through the helper built with true, and
        // writes each row into the MMKV store named by its module column. The indexes 0, 1 and 2
        // used below follow the order of this array. Rows with the same module reuse one MMKV
        // instance from mmkvCache; for example, 300 rows spread over 4 modules call MMKV.a only
        // four times.
        String[] columns = { "module", "key", "value" };

        // Cache created MMKV instances, avoid repeated creation
        Map<String, MMKV> mmkvCache = new HashMap<>();

        // The query has no selection and no ordering, so all rows are read in the order the
        // database returns them. If a module and key pair repeats, the value of the row read last
        // is the one left in MMKV.
        Cursor cursor = dbHelper.getReadableDatabase().query(
                "TrayPreferences", columns, null, null, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String module = cursor.getString(0);
                String key = cursor.getString(1);
                String value = cursor.getString(2);

                // Get or create MMKV instance
                MMKV mmkv = mmkvCache.get(module);
                if (mmkv == null) {
                    mmkv = MMKV.a(module, 2);
                    mmkvCache.put(module, mmkv);
                }

                // Write to MMKV, try to preserve original type
                encodeValueToMMKV(mmkv, key, value, "user database");
            }
            // The cursor and the helper are both closed after all rows are written; a null cursor
            // goes straight to closing the helper.
            cursor.close();
        }
        dbHelper.close();
    }

    /**
     * Encode MMKV value based on original value type
     */
    private static void encodeValueToMMKV(MMKV mmkv, String key, String value, String source) {
        // Special field: keep as string (forced string field)
        if ("uid".equals(key) || "lastGameVersion".equals(key)) {
            // Types are tried in a fixed order: forced string, int, long, boolean, then string.
            // For example, "42" goes through b(key, int). "3000000000" is above 2147483647, so
            // parseInt fails and it goes through a(key, long). "TRUE" becomes boolean true, and
            // "1.5" stays a string. A null value fails both parses and both equalsIgnoreCase
            // checks, so it reaches a(key, String) as null. The two forced keys stay strings, so a
            // value such as "007" keeps its leading zeros instead of becoming the int 7.
            mmkv.a(key, value);
        } else {
            try {
                // parseInt accepts a leading sign, so "-7" is stored as the int -7.
                int intValue = Integer.parseInt(value);
                mmkv.b(key, intValue);
                // source only labels these log lines; it does not affect what is written.
                DebugLog.log(TAG, "Migrated as int from " + source + ": " + key + " = " + intValue);
            } catch (NumberFormatException e) {
                try {
                    long longValue = Long.parseLong(value);
                    mmkv.a(key, longValue);
                    DebugLog.log(TAG, "Migrated as long from " + source + ": " + key + " = " + longValue);
                } catch (NumberFormatException e2) {
                    // Special handling for boolean values: "true"/"false" strings converted to boolean
                    if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
                        // This is reached only for "true" or "false" in any letter case, so a
                        // value such as "yes" is stored as a string instead of becoming false.
                        boolean boolValue = Boolean.parseBoolean(value);
                        mmkv.a(key, boolValue);
                        DebugLog.log(TAG, "Migrated as boolean from " + source + ": " + key + " = " + boolValue);
                    } else {
                        mmkv.a(key, value);
                        DebugLog.log(TAG, "Migrated as string from " + source + ": " + key + " = " + value);
                    }
                }
            }
        }
    }

}
