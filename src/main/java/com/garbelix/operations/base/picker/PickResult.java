package com.garbelix.operations.base.picker;

import com.garbelix.photoselector.model.PhotoModel;

import java.util.ArrayList;

/**
 * What a picker gave back: its status, the picked files (success only) and their kind.
 */
public class PickResult {
    public enum Status {
        SUCCESS, CANCEL, FAILURE
    }

    private final Status status;
    private final ArrayList<PhotoModel> photoModels;
    private String type;

    public PickResult(Status status, ArrayList<PhotoModel> photoModels) {
        this.status = status;
        this.photoModels = photoModels;
    }

    public Status getStatus() {
        return status;
    }

    public ArrayList<PhotoModel> getPhotoModels() {
        return photoModels;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
