/*
 * Holds the limits for an image upload: the most images that may be selected, the largest upload
 * size in KB, and a string payload map. Instances come from Builder or from presets for chat,
 * avatar and moment. The constructor checks both limits, but an out-of-range value is only logged
 * and is still stored. The payload map is copied when the object is built, so later changes to the
 * builder's map do not reach the configuration.
 */
package com.garbelix.resourcestorage.configuration;

import com.garbelix.wrapper.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

public final class OPSImageUploaderConfiguration {
    private static final String TAG = "OPSImageUploaderConfiguration";

    /**
     * 5120 KB is 5 × 1024, and TEN_MB_KB is 10 × 1024.
     */
    private static final long FIVE_MB_KB = 5120L;
    private static final long TEN_MB_KB = 10240L;

    /**
     * 1024 × 1024 KB is 1,048,576 KB, the upper bound used by validateUploadSize.
     */
    public static final long MAXIMUM_UPLOAD_SIZE_KB = 1024L * 1024L;
    public static final int MAXIMUM_SELECTION_COUNT = 10;

    private final int maximumSelectionCount;

    private final long maximumUploadSizeKb;

    private final Map<String, String> payload;

    private OPSImageUploaderConfiguration(Builder builder) {
        validateSelectionCount(builder.maximumSelectionCount);
        validateUploadSize(builder.maximumUploadSizeKb);
        this.maximumSelectionCount = builder.maximumSelectionCount;
        this.maximumUploadSizeKb = builder.maximumUploadSizeKb;
        // A setPayload(null) call arrives here as null and becomes an empty map, so getPayload
        // never returns null.
        if (builder.payload == null) {
            this.payload = new HashMap<>();
        } else {
            this.payload = new HashMap<>(builder.payload);
        }
    }

    public static OPSImageUploaderConfiguration chatImageConfiguration() {
        return builder()
                .setMaximumSelectionCount(10)
                .setMaximumUploadSizeKb(TEN_MB_KB)
                .build();
    }

    public static OPSImageUploaderConfiguration avatarConfiguration() {
        return builder()
                .setMaximumSelectionCount(1)
                .setMaximumUploadSizeKb(FIVE_MB_KB)
                .build();
    }

    public static OPSImageUploaderConfiguration momentImageConfiguration() {
        return builder()
                .setMaximumSelectionCount(1)
                .setMaximumUploadSizeKb(TEN_MB_KB)
                .build();
    }

    /**
     * Uses the builder defaults: one image, 10240 KB and an empty payload. This is the same as
     * momentImageConfiguration.
     */
    public static OPSImageUploaderConfiguration defaultConfiguration() {
        return builder().build();
    }

    public static Builder builder() {
        return new Builder();
    }

    public int getMaximumSelectionCount() {
        return maximumSelectionCount;
    }

    public long getMaximumUploadSizeKb() {
        return maximumUploadSizeKb;
    }

    /**
     * Returns the internal map itself, so callers that change it change this configuration.
     */
    public Map<String, String> getPayload() {
        return payload;
    }

    /**
     * The new builder holds this object's map by reference, and build copies it again, so the two
     * configurations never share one map.
     */
    public Builder toBuilder() {
        return new Builder()
                .setMaximumSelectionCount(maximumSelectionCount)
                .setMaximumUploadSizeKb(maximumUploadSizeKb)
                .setPayload(payload);
    }

    public static final class Builder {
        private int maximumSelectionCount = 1;
        private long maximumUploadSizeKb = TEN_MB_KB;
        private Map<String, String> payload = new HashMap<String, String>();

        public Builder setMaximumSelectionCount(int maximumSelectionCount) {
            this.maximumSelectionCount = maximumSelectionCount;
            return this;
        }

        public Builder setMaximumUploadSizeKb(long maximumUploadSizeKb) {
            this.maximumUploadSizeKb = maximumUploadSizeKb;
            return this;
        }

        /**
         * The map is kept by reference until build copies it.
         */
        public Builder setPayload(Map<String, String> payload) {
            this.payload = payload;
            return this;
        }

        public OPSImageUploaderConfiguration build() {
            return new OPSImageUploaderConfiguration(this);
        }
    }

    private static void validateSelectionCount(int count) {
        // Both bounds are inclusive: 1 and 10 pass, while 0 and 11 log an error.
        if (count < 1 || count > MAXIMUM_SELECTION_COUNT) {
            LogUtils.e(TAG, "maximumSelectionCount must be between 1 and 10");
        }
    }

    private static void validateUploadSize(long sizeKb) {
        if (sizeKb < 1L || sizeKb > MAXIMUM_UPLOAD_SIZE_KB) {
            LogUtils.e(TAG, "maximumUploadSizeKb is out of range");
        }
    }
}
