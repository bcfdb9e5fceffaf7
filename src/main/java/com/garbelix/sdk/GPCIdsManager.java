package com.garbelix.sdk;

import android.text.TextUtils;

import com.garbelix.sdk.utils.common.GPCDeviceStorage;
import com.garbelix.sdk.utils.modules.ModulesManager;

import java.util.UUID;

/**
 * The ids that name this installation to the servers.
 */
public class GPCIdsManager {
    private static GPCIdsManager instance;

    public static synchronized GPCIdsManager sharedInstance() {
        if (instance == null) {
            // Made on first use; the lock keeps it to one instance.
            instance = new GPCIdsManager();
        }
        return instance;
    }

    /** The installation id: made once, then kept in the device storage. */
    public synchronized String getUIID() {
        // Under this method's lock, so two first calls cannot each make and store a different id.
        GPCDeviceStorage storage = new GPCDeviceStorage(ModulesManager.getContext());
        String uiid = storage.getUIID();
        if (TextUtils.isEmpty(uiid)) {
            uiid = UUID.randomUUID().toString();
            storage.setUIID(uiid);
        }
        return uiid;
    }
}
