/*
 * Describes one file download and checks the saved file against the expected MD5 once it is done.
 */
package com.zaltatec.sdk.base;

import android.content.Context;

/**
 * One download: status 0 new, 2 downloading, 3 canceled, 4 finished, 5 failed.
 */
public class DownloadInfo {
    /**
     * Shared id counter guarded by the class lock, so tasks made on different threads get distinct
     * ids, starting at 1.
     */
    private static int nextId;

    public int id;
    public String type;
    public String url;
    public String md5;
    public String savePath;
    public Context context;
    public Object tag;
    /**
     * volatile so that a status written on one thread is seen by readers on other threads, such as
     * Downloader.getStatus.
     */
    public volatile int status;
    public int retryCount;

    public DownloadInfo(String type, String url, String md5, String savePath, Context context, Object tag) {
        synchronized (DownloadInfo.class) {
            this.id = ++nextId;
        }
        this.type = type;
        this.url = url;
        this.md5 = md5;
        this.savePath = savePath;
        this.context = context;
        this.tag = tag;
    }

    /** The saved file has the MD5 that the server gave. */
    public boolean isValid() {
        String fileMd5 = BaseUtil.fileMd5(savePath);
        // A null hash counts as invalid, and the comparison ignores letter case.
        return fileMd5 != null && fileMd5.equalsIgnoreCase(md5);
    }
}
