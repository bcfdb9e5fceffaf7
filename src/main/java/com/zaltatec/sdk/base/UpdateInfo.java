package com.zaltatec.sdk.base;

/**
 * One module that the update server offers: its type (main, must, ui, vm), flag, zip URL,
 * version, size and MD5.
 */
public class UpdateInfo {
    /**
     * All six fields are public and mutable, and the constructor stores each argument as given,
     * with no checks.
     */
    public String type;
    public String flag;
    public String source;
    public int versionCode;
    public long size;
    public String md5;

    public UpdateInfo(String type, String flag, String source, int versionCode, long size, String md5) {
        this.type = type;
        this.flag = flag;
        this.source = source;
        this.versionCode = versionCode;
        this.size = size;
        this.md5 = md5;
    }
}
