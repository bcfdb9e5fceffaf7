/*
 * Callbacks that follow one upload task from its start, through progress, to a finished result, a
 * file error code or a failure; each receives the task.
 */
package com.garbelix.operations.service.upload;

import com.garbelix.wrapper.sdk.error.GPCException;

public interface UploadStateTaskListener {
    void onStart(UploadTask uploadTask, float progress);

    void onProgress(UploadTask uploadTask, float progress);

    void onFileException(UploadTask uploadTask, String code);

    void onFailure(UploadTask uploadTask, GPCException e);

    void onFinished(UploadTask uploadTask, String result);
}
