package com.garbelix.resourcestorage;

/**
 * One resource an uploader sent: its id (the game's, or one made for a picked picture), the local
 * file, and what the server gave it (resource id and URL).
 */
public class OPSResourceTask {
    private final String id;
    private final String localPath;
    private String resourceId;
    private String url;

    public OPSResourceTask(String id, String localPath) {
        this.id = id;
        this.localPath = localPath;
    }

    public String getId() {
        return id;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Until this is called, the resource id and URL are null.
     */
    void uploaded(String resourceId, String url) {
        this.resourceId = resourceId;
        this.url = url;
    }
}
