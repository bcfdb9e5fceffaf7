package com.garbelix.resourcestorage.bean;

/**
 * What a stored resource is: a picture the player uploaded, a local file the game uploaded, or a
 * downloaded copy in the cache. Stored by ordinal: add new kinds at the end.
 */
public enum OPSUploadType {
    /**
     * Keep this order, because stored records hold the ordinal.
     */
    IMAGE, BLUEPRINT, CACHE
}
