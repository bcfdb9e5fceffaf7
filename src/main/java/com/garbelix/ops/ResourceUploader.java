package com.garbelix.ops;

import com.garbelix.photoselector.model.PhotoModel;

import java.util.ArrayList;

/**
 * Where a photo screen hands what the player picked: it may first trim the pick, then gets the
 * result (null when the player cancelled), a failure, or a pick over its limit.
 */
public interface ResourceUploader {
    /**
     * Returns the list to go on with, which may hold fewer photos than were picked.
     */
    ArrayList<PhotoModel> processPhotos(ArrayList<PhotoModel> photos);

    void onResult(ArrayList<PhotoModel> photos);

    void onFailure();

    void onExceedLimit();
}
