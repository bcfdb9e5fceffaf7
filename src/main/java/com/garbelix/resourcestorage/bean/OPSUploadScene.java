/*
 * Lists upload scenes, each tied to a fixed integer code; None holds -1.
 */
package com.garbelix.resourcestorage.bean;

public enum OPSUploadScene {
    None(-1),
    AvatarUpload(1),
    ChatImageUpload(2),
    MomentImageUpload(3);
    
    private int code;

    private OPSUploadScene(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
