package com.garbelix.sdk.utils.modules;

import android.content.Context;
import android.text.TextUtils;

import com.garbelix.sdk.utils.common.GPCDeviceStorage;

import java.util.UUID;

/**
 * The device's ids: the guest device id (UDID), made once and kept in the device storage (and its
 * copy on external storage when that is allowed).
 */
public class DataCenterModule {
    private final GPCDeviceStorage storage;

    DataCenterModule(Context context) {
        storage = new GPCDeviceStorage(context);
    }

    /**
     * Synchronized so two first callers cannot make two ids. The internal copy is read first, then
     * the external one, and a found or new id is written back.
     */
    public synchronized String getGuestDeviceId() {
        String udid = storage.getInternallStorageUDID();
        if (TextUtils.isEmpty(udid)) {
            udid = storage.getExternalStorageUDID();
            if (TextUtils.isEmpty(udid)) {
                udid = UUID.randomUUID().toString();
            }
            storage.setDeviceUID(udid);
        }
        return udid;
    }
}
