/*
 * Keeps the device UID in two places: an internal LocalStorage file and a copy on shared external
 * storage at <external dir>/<package name>/IGGSDK_deviceUID_file. setDeviceUID writes both, while
 * each getter reads one side only and leaves the choice between them to the caller. The external
 * getter returns an empty string for every failure case. The same internal store also holds UIID
 * and the deprecated UUID and ADID values under their own keys.
 */
package com.garbelix.sdk.utils.common;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.garbelix.wrapper.util.DeviceUtil;
import com.garbelix.util.IOUtils;
import com.garbelix.sdk.paymentmixture.utils.LocalStorage;
import com.garbelix.wrapper.util.LogUtils;
import com.garbelix.util.PermissionsChecker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class GPCDeviceStorage {
    private static final String STORAGE_NAME = "IGGSDK_deviceUID_file";
    private static final String TAG = "GPCDeviceStorage";
    private static final String DEVICE_UID = "deviceUID";
    private LocalStorage storage;
    private Context context;

    public GPCDeviceStorage(Context context) {
        // A null context is only logged; construction goes on, and LocalStorage and the permission
        // checks later receive that null.
        if (context == null) {
            LogUtils.e(TAG, "context： null");
        }
        this.context = context;
        this.storage = new LocalStorage(context, STORAGE_NAME);
    }

    public String getInternallStorageUDID() {
        return storage.readString(DEVICE_UID);
    }

    public String getExternalStorageUDID() {
        // An empty string, not null, is returned without write permission, when storage is not
        // mounted, when the file is missing and when reading fails, so callers test a single
        // value.
        if (!PermissionsChecker.isWriteExternalStoragePermissionGranted(this.context)) {
            return "";
        }
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File udidFile = new File(Environment.getExternalStorageDirectory() + "/" + DeviceUtil.getAppPackageName(this.context) + "/" + STORAGE_NAME);
            LogUtils.d(TAG, "sdcard path:" + udidFile.getAbsolutePath());
            if (!udidFile.exists()) {
                LogUtils.e(TAG, "file do not file.");
                return "";
            }
            FileInputStream fis = null;
            String result = "";
            try {
                fis = new FileInputStream(udidFile);
                // The buffer is sized by available() and filled by one read call; the bytes decode
                // with the platform default charset, the same one write uses in getBytes.
                int length = fis.available();
                byte[] buffer = new byte[length];
                fis.read(buffer);
                String udid = new String(buffer);
                result = udid;
                LogUtils.d(TAG, "restore udid:" + udid);

            } catch (Exception e) {
                LogUtils.e(TAG, "restore udid fail!");
                LogUtils.e(TAG, "", e);
                result = "";
            } finally {
                IOUtils.closeQuietly(fis);
            }
            return result;

        } else {
            return "";
        }
    }

    /**
     * Null becomes "" before both writes; every setter is synchronized on this instance, so the
     * two writes here are not interleaved with another setter's.
     */
    public synchronized void setDeviceUID(String deviceUID) {
        if (deviceUID == null) {
            deviceUID = "";
        }
        setDeviceUIDAtInternal(deviceUID);
        setDeviceUIDAtExternal(deviceUID);
    }

    public synchronized void setDeviceUIDAtInternal(String deviceUID) {
        if (deviceUID == null) {
            deviceUID = "";
        }
        LogUtils.d(TAG, "Internal Storage setDeviceUID： " + deviceUID);
        storage.writeString(DEVICE_UID, deviceUID);
    }

    public synchronized void setDeviceUIDAtExternal(String deviceUID) {
        if (deviceUID == null) {
            deviceUID = "";
        }
        LogUtils.d(TAG, "External Storage setDeviceUID： " + deviceUID);
        persistUDID(deviceUID);
    }

    /**
     * uuid
     */

    @Deprecated
    public synchronized void setUUID(String UUID) {
        // The deprecated UUID and ADID share the internal store under the keys "UUID" and "ADID";
        // null is saved as "".
        if (UUID == null) {
            UUID = "";
        }
        LogUtils.d(TAG, "Storage uuid： " + UUID);
        storage.writeString("UUID", UUID);
    }

    @Deprecated
    public String getUUID() {
        return storage.readString("UUID");
    }

    /**
     * adid
     */

    @Deprecated
    public synchronized void setADID(String ADID) {
        if (ADID == null) {
            ADID = "";
        }
        LogUtils.d(TAG, "Storage ADID： " + ADID);
        storage.writeString("ADID", ADID);
    }

    @Deprecated
    public String getADID() {
        return storage.readString("ADID");
    }

    /**
     * uiid
     */
    public String getUIID() {
        return storage.readString("UIID");
    }

    public synchronized void setUIID(String UIID) {
        if (UIID == null) {
            UIID = "";
        }
        LogUtils.d(TAG, "Storage UIID： " + UIID);
        storage.writeString("UIID", UIID);
    }

    /**
     * Persist UDID on the hardware
     *
     * @param udid UDID
     */
    private void persistUDID(String udid) {

        try {
            if (!PermissionsChecker.isWriteExternalStoragePermissionGranted(this.context)) {
                return;
            }
            // An empty UID is never written externally, so setDeviceUID with "" or null clears the
            // internal value but leaves any older external file as it was.
            if (TextUtils.isEmpty(udid)) {
                return;
            }
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String pachString = Environment.getExternalStorageDirectory().getPath() + "/" + DeviceUtil.getAppPackageName(this.context);
                File udidFileDic = new File(pachString);
                // mkdir creates only this last folder level, directly under the external storage
                // root.
                if (!udidFileDic.exists()) {
                    udidFileDic.mkdir();
                }
                File udidFile = new File(Environment.getExternalStorageDirectory() + "/" + DeviceUtil.getAppPackageName(this.context) + "/" + STORAGE_NAME);
                LogUtils.d(TAG, "sdcard path:" + udidFile.getAbsolutePath());
                write(udidFile, udid);

            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }

    private void write(File file, String udid) {
        try {
            // FileOutputStream truncates an existing file, so each write replaces the stored UID
            // rather than appending to it.
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(udid.getBytes());
            fos.close();
            LogUtils.d(TAG, "save id success");
        } catch (Exception e) {
            LogUtils.e(TAG, "save id failed");
        }
    }
}
