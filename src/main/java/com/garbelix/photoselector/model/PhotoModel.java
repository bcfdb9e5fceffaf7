package com.garbelix.photoselector.model;

import java.io.Serializable;

/**
 * A picked picture or video: its name, the local copy's path, the uri it was picked from, its
 * kind ("image" or "video") and size in bytes.
 */
public class PhotoModel implements Serializable {
    /**
     * Serializable, so a pick can travel in an Intent or a Bundle.
     */
    private final String name;
    private final String path;
    private final String uri;
    private final String type;
    /**
     * From the photo screen, this is the local copy's length. File.length gives 0 for a missing
     * file.
     */
    private final long size;

    public PhotoModel(String name, String path, String uri, String type, long size) {
        this.name = name;
        this.path = path;
        this.uri = uri;
        this.type = type;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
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
}
