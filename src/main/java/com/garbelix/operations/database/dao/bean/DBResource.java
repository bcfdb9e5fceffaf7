package com.garbelix.operations.database.dao.bean;

import com.garbelix.resourcestorage.bean.OPSUploadType;

/**
 * One resource record: its row id, key, the server's resource id, local path, status, kind and
 * validity.
 */
public class DBResource {
    private String id;
    private String fileKey;
    private String resourceId;
    private String localPath;
    private String statusStr;
    private OPSUploadType type;
    private String validityPeriod;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileKey() {
        return fileKey;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getStatusStr() {
        return statusStr;
    }

    public void setStatusStr(String statusStr) {
        this.statusStr = statusStr;
    }

    public OPSUploadType getType() {
        return type;
    }

    public void setType(OPSUploadType type) {
        this.type = type;
    }

    public String getValidityPeriod() {
        return validityPeriod;
    }

    public void setValidityPeriod(String validityPeriod) {
        this.validityPeriod = validityPeriod;
    }
}
