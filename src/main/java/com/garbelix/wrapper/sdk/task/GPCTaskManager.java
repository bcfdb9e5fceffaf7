/*
 * Persists work items as JSON files under the app's external files directory, one folder per
 * business, so they can be processed later. Each public method hands its work to
 * GPCExcutor.TaskExecutor and returns at once. The runnable wraps the payload in an envelope with
 * business, function and timestamp, then writes it to a new file named by the current time in
 * milliseconds. replaceTask first deletes pending files in that business folder whose function
 * matches, while addTask only appends.
 */
package com.garbelix.wrapper.sdk.task;

import android.content.Context;

import com.garbelix.wrapper.util.GPCExcutor;
import com.garbelix.wrapper.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GPCTaskManager {
    private static final String TAG = "GPCTaskManager";

    private static final String TASK_DIR_NAME = "/task";

    public GPCTaskManager() {
    }

    /**
     * With business push the folder is the external files path followed by /task/push.
     */
    private String targetTaskPath(Context context, String business) {
        String path = context.getExternalFilesDir(null).getPath();
        LogUtils.i(TAG, " file dir:" + path);
        return path + TASK_DIR_NAME + "/" + business;
    }

    /**
     * On a JSONException the envelope is lost and an empty string is returned, which saveTask
     * still writes as an empty file. The timestamp is stored as a string, not a number.
     */
    private String generateTaskData(String business, String function, JSONObject data) {
        String taskDataStr = "";
        JSONObject taskData = null;
        try {
            taskData = new JSONObject();
            taskData.put("business", business);
            taskData.put("function", function);
            taskData.put("timestamp", "" + System.currentTimeMillis());
            taskData.put("data", data);
            taskDataStr = taskData.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return taskDataStr;
    }

    /**
     * Builds the same envelope as the JSONObject overload, with an array under data.
     */
    private String generateTaskData(String business, String function, JSONArray data) {
        String taskDataStr = "";
        JSONObject taskData = null;
        try {
            taskData = new JSONObject();
            taskData.put("business", business);
            taskData.put("function", function);
            taskData.put("timestamp", "" + System.currentTimeMillis());
            taskData.put("data", data);
            taskDataStr = taskData.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return taskDataStr;
    }

    private void saveTask(Context context, String business, String taskData) {
        LogUtils.i(TAG, "add task business:" + business);
        LogUtils.i(TAG, "add task data:" + taskData);
        try {
            //更具任务职责划分文件夹
            String filePath = targetTaskPath(context, business);
            File dir = new File(filePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            //以时间戳存储任务内容
            long timestamp = System.currentTimeMillis();
            String fileName = "" + timestamp;
            File file = new File(filePath + "/" + fileName);
            // createNewFile returns false when the name exists, so the name is bumped until free:
            // if 1000 is taken the task goes to 1001, then 1002.
            while (!file.createNewFile()) {
                fileName = "" + (++timestamp);
                file = new File(filePath + "/" + fileName);
            }

            // Any exception from here on is caught below and the task is not saved. The bytes use
            // the platform default charset.
            FileOutputStream fos = new FileOutputStream(file);
            byte[] bytes = null;
            bytes = taskData.getBytes();
            fos.write(bytes);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads each regular file in the business folder fully, parses it as an envelope, and deletes
     * it when its function field equals the given one. Subdirectories are skipped, and files that
     * cannot be read or parsed are left in place.
     */
    private void deletePendingTasks(Context context, String business, String function) {
        String filePath = targetTaskPath(context, business);
        File dir = new File(filePath);
        final File[] pendingFiles = dir.listFiles();
        // listFiles returns null when the folder does not exist yet, which means nothing is
        // pending.
        if (pendingFiles == null) {
            return;
        }

        for (File pendingFile : pendingFiles) {
            if (!pendingFile.isFile()) {
                continue;
            }
            try {
                JSONObject taskData;
                try (FileInputStream fis = new FileInputStream(pendingFile);
                     ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
                    int count;
                    byte[] buffer = new byte[1024];
                    while ((count = fis.read(buffer)) != -1) {
                        bos.write(buffer, 0, count);
                    }

                    taskData = new JSONObject(bos.toString());
                }
                if (function.equals(taskData.optString("function"))) {
                    if (pendingFile.delete()) {
                        LogUtils.i(TAG, "delete pending task:" + pendingFile.getAbsolutePath());
                    } else {
                        LogUtils.i(TAG, "failed to delete pending task:" + pendingFile.getAbsolutePath());
                    }
                }
            } catch (Exception e) {
                LogUtils.i(TAG, "skip invalid pending task:" + pendingFile.getAbsolutePath());
            }
        }
    }

    public void addTask(Context context, String business, String function, JSONObject data) {
        //异步存储
        GPCExcutor.TaskExecutor.instance().execute(new Runnable() {
            @Override
            public void run() {
                String taskData = generateTaskData(business, function, data);
                saveTask(context, business, taskData);
            }
        });
    }

    /**
     * Delete and save run inside one runnable, so within a call the old tasks are removed before
     * the new one is written.
     */
    public void replaceTask(Context context, String business, String function, JSONObject data) {
        //异步存储
        GPCExcutor.TaskExecutor.instance().execute(new Runnable() {
            @Override
            public void run() {
                deletePendingTasks(context, business, function);
                String taskData = generateTaskData(business, function, data);
                saveTask(context, business, taskData);
            }
        });
    }

    public void addTask(Context context, String business, String function, JSONArray data) {
        //异步存储
        GPCExcutor.TaskExecutor.instance().execute(new Runnable() {
            @Override
            public void run() {
                String taskData = generateTaskData(business, function, data);
                saveTask(context, business, taskData);
            }
        });
    }

}
