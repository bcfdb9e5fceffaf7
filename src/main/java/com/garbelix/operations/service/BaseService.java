package com.garbelix.operations.service;

import android.content.Context;

/**
 * A service of the operations SDK's servers; each holds its own resource service for the files it
 * sends.
 */
public class BaseService {
    protected final Context context;
    private final UploadResourceService uploadResourceService;

    /**
     * Each service builds its own upload service, so cancelling one's upload leaves the others'
     * uploads running.
     */
    public BaseService(Context context) {
        this.context = context;
        this.uploadResourceService = new UploadResourceService(context);
    }

    public UploadResourceService getUploadResourceService() {
        return uploadResourceService;
    }
}
