/*
 * Carries one picked photo through the upload flow. The file facts (name, path, uri, type, size)
 * are copied once from the PhotoModel and never change. The module, item id, upload id and numeric
 * id are set afterwards through setters. The module name decides which upload service
 * UploadFileTask calls.
 */
package com.garbelix.operations.service.upload.bean;

import com.garbelix.photoselector.model.PhotoModel;

/**
 * One picked file on its way up: the file (name, local path, source uri, kind, size) and the
 * module, page item and upload id it belongs to.
 */
public class UploadFileInfoJ {
    /**
     * GameCommunity, LiveChat and TSH pick their own upload; null or any other name makes
     * UploadFileTask send the file as a plain image.
     */
    private String moduleName;
    private String itemId;
    private String uploadId;
    private final String name;
    private final String absoluteFileSystemPath;
    private final String uri;
    private final String type;
    private final long size;
    /**
     * Stays 0 until setId is called.
     */
    private long id;

    public UploadFileInfoJ(PhotoModel model) {
        name = model.getName();
        absoluteFileSystemPath = model.getPath();
        uri = model.getUri();
        type = model.getType();
        size = model.getSize();
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public String getName() {
        return name;
    }

    public String getAbsoluteFileSystemPath() {
        return absoluteFileSystemPath;
    }

    public String getUri() {
        return uri;
    }

    public String getType() {
        return type;
    }

    public long getSize() {
        return size;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
