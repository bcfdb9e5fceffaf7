/*
 * Process-wide registry of running downloads, keyed by module type. download records the task and
 * starts a FileDownloadThread for it, and removeTask frees the type for a new task.
 */
package com.zaltatec.sdk.base;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs one download per module type, each on its own thread; getStatus is 0 once a type has no
 * task.
 */
public class Downloader {

    public interface DownloadListener {
        void onTaskFinished(DownloadInfo task);
    }

    private static final Downloader instance = new Downloader();
    private final Map<String, DownloadInfo> tasks = new HashMap<>();

    public static Downloader getInstance() {
        return instance;
    }

    public synchronized void download(DownloadInfo task, DownloadListener listener) {
        // A second task for a type that is already registered is ignored, even with a different
        // URL, until removeTask is called for that type.
        if (tasks.containsKey(task.type)) {
            return;
        }
        // Downloader sets status 1 when it accepts the task, before the thread starts.
        task.status = 1;
        tasks.put(task.type, task);
        new FileDownloadThread(listener, task, task.context).start();
    }

    public synchronized int getStatus(String type) {
        DownloadInfo task = tasks.get(type);
        return task == null ? 0 : task.status;
    }

    public synchronized void removeTask(String type) {
        tasks.remove(type);
    }
}
