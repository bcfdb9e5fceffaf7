package com.garbelix.sdk.paymentmixture.core.download;

/**
 * One icon to fetch: its name, its URL and who to tell when it is there.
 */
public class ImageDownloadRequest {
    /**
     * All fields start null; nothing here checks them before use.
     */
    private String name;
    private String imageUrl;
    /**
     * May stay null, so whoever calls it must check.
     */
    private ImageDownloadCallback callback;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public ImageDownloadCallback getCallback() {
        return callback;
    }

    public void setCallback(ImageDownloadCallback callback) {
        this.callback = callback;
    }
}
