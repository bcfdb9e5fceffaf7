package com.garbelix.resourcestorage;

/**
 * The size of a stored picture a download asks for.
 */
public enum OPSImageSizeType {
    /**
     * The part after OPSImageSize, lowercased, becomes the download's size parameter, e.g. small.
     */
    OPSImageSizeOriginal, OPSImageSizeSmall, OPSImageSizeMedium, OPSImageSizeLarge
}
