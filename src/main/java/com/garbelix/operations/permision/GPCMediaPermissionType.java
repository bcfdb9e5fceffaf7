package com.garbelix.operations.permision;

/**
 * The media a screen asks to read.
 */
public enum GPCMediaPermissionType {
    /**
     * The only kind asked; the permissions come from the API level.
     */
    ONLY_IMAGE
}
