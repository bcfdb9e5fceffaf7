package com.garbelix.sdk.notification.bean;

/**
 * The primary app config has been loaded; its meta-data is the JSON that the prefix engine reads.
 */
public class LoadedPrimaryAppConfigEvent {
    private final PrimaryAppConfig primaryAppConfig;

    /**
     * metaData may be null, as when the broadcast had no metaConfig; it is kept as given.
     */
    public LoadedPrimaryAppConfigEvent(String metaData) {
        this.primaryAppConfig = new PrimaryAppConfig(metaData);
    }

    public PrimaryAppConfig getPrimaryAppConfig() {
        return primaryAppConfig;
    }

    public static class PrimaryAppConfig {
        private final String metaData;

        /**
         * Package-private, so only this event builds one.
         */
        PrimaryAppConfig(String metaData) {
            this.metaData = metaData;
        }

        public String getMetaData() {
            return metaData;
        }
    }
}
