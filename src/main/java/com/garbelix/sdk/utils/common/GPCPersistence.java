/*
 * Thin wrapper that routes string reads, writes and removals to an EncryptionLocalPersistence
 * backed by the "igg_sdk_data" file.
 */
package com.garbelix.sdk.utils.common;

import android.content.Context;

import com.garbelix.util.EncryptionLocalPersistence;
import com.garbelix.util.IPersistence;

public class GPCPersistence {

    private Context context;
    /**
     * Public so other code can name the same file; changing it points every new instance at a
     * different file.
     */
    public static final String FILE_NAME = "igg_sdk_data";
    private static final String TAG = "GPCPersistence";
    private IPersistence persistence;


    public GPCPersistence(Context context) {
        this.context = context;
        this.persistence = new EncryptionLocalPersistence(context, FILE_NAME);
    }

    public void writeString(String key, String value) {
        persistence.writeString(key, value);

    }

    public String readString(String key) {

        return persistence.readString(key);
    }

    public void remove(String key) {
        persistence.remove(key);
    }
}
