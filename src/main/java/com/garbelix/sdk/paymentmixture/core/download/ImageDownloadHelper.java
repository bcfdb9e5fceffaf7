/*
 * Downloads an image URL into a file under the app's external Downloads folder and reports the
 * path or an error through OnDownloadListener. The file name comes from the URL's hash and its
 * last path segment, so one URL always maps to one file, and a non-empty file is reused without
 * network access. New downloads use an HTTP GET run through SDKTask. A partly written file is
 * deleted on failure so it is not later mistaken for a cached copy. getBitmapFromPath decodes a
 * saved file.
 */
package com.garbelix.sdk.paymentmixture.core.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.garbelix.sdk.paymentmixture.utils.PLogUtils;
import com.garbelix.sdk.paymentmixture.utils.SDKTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloadHelper {

    private static final String TAG = "ImageDownloadHelper";

    /**
     * Download image to local path
     *
     * @param context  context
     * @param imageUrl image url
     * @param listener download callback
     */
    public static void downloadImage(Context context, String imageUrl, final OnDownloadListener listener) {
        // Create download path
        final String downloadPath = getDownloadFilePathByImageUrl(context, imageUrl);

        // The parent folder is created on demand so that the .nomedia marker and the image can be
        // written into it.
        PLogUtils.d(TAG, "downloadPath: " + downloadPath);
        File localFile = new File(downloadPath);
        File downloadDir = localFile.getParentFile();
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        // Create .nomedia file if it doesn't exist
        createNoMediaFile(downloadDir);

        // If file already exists, return it directly
        if (localFile.exists() && localFile.length() > 0) {
            // A zero-length file does not count as cached and is downloaded again; a cached hit
            // calls onComplete on the calling thread before this method returns.
            PLogUtils.d(TAG, "Image already downloaded: " + downloadPath);
            listener.onComplete(downloadPath);
            return;
        }

        // Only the network work goes through SDKTask. Results reach the caller through listener
        // from inside the task, and the task's own result listener only logs a code other than
        // "0".
        new SDKTask().excuteForFrequently(new SDKTask.SDKTaskRunnable<Object>() {
            @Override
            public Object run() throws Exception {
                HttpURLConnection connection = null;
                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                try {
                    URL url = new URL(imageUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    // Connect and read timeouts are both 15000 milliseconds.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    connection.connect();
                    // Any status other than 200 is reported as an error with the status code and
                    // message, and no file is opened.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        PLogUtils.e(TAG, "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());
                        listener.onError("Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());
                        return null;
                    }
                    inputStream = connection.getInputStream();
                    outputStream = new FileOutputStream(localFile);
                    // Copies in chunks of 2048 bytes until read returns -1 at the end of the
                    // stream.
                    byte[] buffer = new byte[2048];
                    int length;
                    while ((length = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, length);
                    }
                    PLogUtils.d(TAG, "Image downloaded: " + downloadPath);
                    listener.onComplete(downloadPath);
                } catch (Exception e) {
                    PLogUtils.e(TAG, "Error downloading image", e);
                    // outputStream is non-null only once the file has been opened, so the partial
                    // file is deleted only when one may exist.
                    if (outputStream != null) {
                        localFile.delete();
                    }
                    listener.onError(e.getMessage());
                } finally {
                    // Each stream is closed in its own try, so a failure closing one still lets
                    // the other close and the connection disconnect.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                            PLogUtils.e(TAG, "Error closing input stream", e);
                        }
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (Exception e) {
                            PLogUtils.e(TAG, "Error closing output stream", e);
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                return null;
            }
        }, new SDKTask.SDKTaskResultListener<Object>() {
            @Override
            public void onResult(String code, Object result) {
                if (!"0".equals(code)) {
                    PLogUtils.e(TAG, "Error downloading image: " + code);
                }
            }
        });
    }

    /**
     * Generate download file path based on image URL
     *
     * @param context  context
     * @param imageUrl image URL
     * @return download file path
     */
    public static String getDownloadFilePathByImageUrl(Context context, String imageUrl) {
        // A URL ending in /logo.png gives "<hex of String.hashCode>_logo.png". The hash prefix
        // keeps apart URLs that share a last segment. A URL with no slash makes lastIndexOf return
        // -1, so the whole URL is used as the segment.
        String fileName = Integer.toHexString(imageUrl.hashCode()) + "_"
                + imageUrl.substring(imageUrl.lastIndexOf('/') + 1);
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + "gpcpayment_icons" + File.separator + fileName;
    }

    private static void createNoMediaFile(File dir) {
        // The .nomedia file tells Android media scanners to skip this folder, which keeps the
        // icons out of gallery apps. Nothing is done when the folder is missing or the marker
        // already exists.
        if (dir != null && dir.exists()) {
            File noMediaFile = new File(dir, ".nomedia");
            if (!noMediaFile.exists()) {
                try {
                    boolean created = noMediaFile.createNewFile();
                    if (created) {
                        PLogUtils.d(TAG, "Created .nomedia file: " + noMediaFile.getAbsolutePath());
                    } else {
                        PLogUtils.w(TAG, "Failed to create .nomedia file: " + noMediaFile.getAbsolutePath());
                    }
                } catch (IOException e) {
                    PLogUtils.e(TAG, "Error creating .nomedia file", e);
                }
            }
        }
    }

    /**
     * Get Bitmap from local file path
     *
     * @param filePath file path
     * @return Bitmap
     */
    public static Bitmap getBitmapFromPath(String filePath) {
        // A null or empty path returns null without touching the file system; BitmapFactory also
        // returns null when the file cannot be decoded.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        // Decode the image file into a Bitmap
        return BitmapFactory.decodeFile(filePath);
    }


    /**
     * Download listener interface
     */
    public interface OnDownloadListener {
        /**
         * Receives the local path of the downloaded or cached file.
         */
        void onComplete(String filePath);

        /**
         * Receives the HTTP status text or the exception message.
         */
        void onError(String msg);
    }

}
