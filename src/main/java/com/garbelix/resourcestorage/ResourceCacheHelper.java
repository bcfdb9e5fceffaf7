/*
 * Manages the folder of downloaded resources. trim deletes the least recently modified files until
 * the total size fits the capacity. Each deletion also removes the record keyed by the file's
 * name. setCapacity converts megabytes to bytes and trims at once, and cleanCache empties the
 * folder.
 */
package com.garbelix.resourcestorage;

import android.content.Context;

import com.garbelix.operations.database.dao.bean.DBResource;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The downloaded resources' cache: a folder of the app's cache, kept under a capacity in megabytes
 * (oldest files go first), and cleaned with its records on demand.
 */
public class ResourceCacheHelper {
    private final ResourceStorageModule module;
    private final File folder;
    private long capacityBytes = 100L * 1024 * 1024;

    ResourceCacheHelper(Context context, ResourceStorageModule module) {
        this.module = module;
        this.folder = new File(context.getCacheDir(), "ops_resource_cache");
    }

    File folder() {
        folder.mkdirs();
        return folder;
    }

    public synchronized void setCapacity(int megabytes) {
        // Long arithmetic is used because 2048 MB gives 2147483648 bytes, past the int range.
        capacityBytes = megabytes * 1024L * 1024L;
        trim();
    }

    public synchronized void cleanCache() {
        File[] files = folder().listFiles();
        for (File file : files == null ? new File[0] : files) {
            forget(file);
        }
    }

    synchronized void trim() {
        File[] files = folder().listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        // With a 100 MB capacity and files of 60, 50 and 30 MB, oldest first, only the 60 MB file
        // goes, leaving 80 MB.
        for (int i = 0; i < files.length && total > capacityBytes; i++) {
            total -= files[i].length();
            forget(files[i]);
        }
    }

    private void forget(File file) {
        file.delete();
        DBResource record = new DBResource();
        record.setFileKey(file.getName());
        module.getDao().delete(record);
    }
}
