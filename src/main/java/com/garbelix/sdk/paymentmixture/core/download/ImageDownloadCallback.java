package com.garbelix.sdk.paymentmixture.core.download;

/**
 * Interface for image download callback.
 */
public interface ImageDownloadCallback {

    /**
     * Called when image is downloaded successfully.
     *
     * @param request download request
     * @param filePath local file path
     */
    void onSuccess(ImageDownloadRequest request, String filePath);

    /**
     * Called when image download fails.
     *
     * @param request download request
     * @param e       exception
     */
    void onFailure(ImageDownloadRequest request, Exception e);
}
