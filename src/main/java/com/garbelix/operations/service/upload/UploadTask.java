package com.garbelix.operations.service.upload;

/**
 * One file's upload, as the page follows it.
 */
public interface UploadTask {
    void cancel();

    /**
     * The key the manager stores the task under and cancels it by.
     */
    String id();

    long fileId();

    String itemId();

    boolean isComplete();

    String path();

    float progress();

    String result();
}
