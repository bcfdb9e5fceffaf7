package com.garbelix.wrapper.sdk.push;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.garbelix.wrapper.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads images and saves them as files.
 */
public class ImageDownloadHelper {
    private static final String TAG = "ImageDownloadHelper";


    /**
     * Interface for download status callback
     */
    public interface OnDownloadListener {
        /**
         * Called when download is complete
         * @param filePath The local file path of the downloaded image
         */
        void onComplete(String filePath);

        /**
         * Called when download fails
         * @param errorMessage Error message
         */
        void onError(String errorMessage);

    }

    /**
     * Downloads an image from a URL and saves it to the local device
     *
     * @param context    Application context
     * @param imageUrl   URL of the image to download
     * @param listener   Callback for download status
     */
   public static void downloadImage(final Context context, final String imageUrl, final OnDownloadListener listener) {
        // Work runs on a new background thread, so both listener callbacks arrive off the main
        // thread; callers must post to the UI thread before touching views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String downloadPath;
                HttpURLConnection connection = null;
                InputStream inputStream = null;
                FileOutputStream outputStream = null;

                // A null URL is reported through onError instead of throwing, so the listener
                // always hears back exactly once.
                if(imageUrl == null) {
                    listener.onError("imageUrl is null");
                    return;
                }
                // The file name is a hash of the full URL followed by everything after the last '/',
                // so each URL gets its own cached file.
                downloadPath = getDownloadFilePathByImageUrl(context, imageUrl);
                LogUtils.d(TAG, "downloadPath: " + downloadPath);
                File file = new File(downloadPath);

                // An existing non-empty file counts as a finished download and is returned without
                // any network call; an empty file is downloaded again.
                if(file.exists() && file.length() > 0) {
                    LogUtils.d(TAG, "Image already downloaded: "+downloadPath);
                    listener.onComplete(downloadPath);
                    return;
                }

                try {
                    // Create new connection
                    URL url = new URL(imageUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    // Both connect and read time out after 15000 ms, so a stalled server fails the
                    // download in about 15 seconds per phase instead of hanging the thread.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    connection.connect();

                    // Make sure the response code is OK
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        // Any status other than 200, including redirects that were not followed,
                        // is reported as an error and no file is written.
                        String msg = "Server returned HTTP " + connection.getResponseCode()
                                + " " + connection.getResponseMessage();
                        LogUtils.e(TAG, msg);
                        listener.onError(msg);
                        return;
                    }

                    // Get the input stream
                    inputStream = connection.getInputStream();

                    // Create output stream
                    outputStream = new FileOutputStream(file);

                    // Write the file
                    byte[] data = new byte[2048];
                    int count;
                    // read returns -1 only at end of stream; each chunk writes just the count
                    // bytes actually read, at most 2048.
                    while ((count = inputStream.read(data)) != -1) {
                        outputStream.write(data, 0, count);
                    }
                    LogUtils.d(TAG, "Image downloaded: "+downloadPath);
                    // onComplete is called before the streams are closed in the finally block, so
                    // buffered bytes may not yet be flushed when the listener opens the file.
                    listener.onComplete(downloadPath);

                } catch (Exception e) {
                    LogUtils.e(TAG, "Error downloading image", e);
                    if (outputStream != null) file.delete();
                    // The message may be null for exceptions created without one.
                    listener.onError(e.getMessage());
                } finally {
                    // Each close sits in its own try so that a failure closing the input stream
                    // still lets the output stream close and the connection disconnect.
                    try {
                        if (inputStream != null) inputStream.close();
                    } catch (Exception e) {
                        LogUtils.e(TAG, "Error closing input stream", e);
                    }
                    try {
                        if (outputStream != null) outputStream.close();
                    } catch (Exception e) {
                        LogUtils.e(TAG, "Error closing output stream", e);
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }


            }
        }).start();
   }

    /**
     * Get save file path by image url
     * @param context Context
     * @param imageUrl Image URL
     * @return Save file path
     */
    private static String getDownloadFilePathByImageUrl(Context context, String imageUrl) {
        // When the URL has no '/', lastIndexOf returns -1 and the whole URL follows the hash prefix.
        // Query strings are kept as part of the name.
        String fileName = Integer.toHexString(imageUrl.hashCode()) + "_"
                + imageUrl.substring(imageUrl.lastIndexOf('/') + 1);
        // getExternalFilesDir can return null when external storage is unavailable; concatenation
        // then yields a path starting with "null".
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                + File.separator + fileName;
    }


   /**
     * Gets a Bitmap from a local file path
     *
     * @param filePath Local file path
     * @return Bitmap or null if the path is empty or the file cannot be decoded
     */
    public static Bitmap getBitmapFromPath(String filePath) {
        // Empty or null paths return null before decoding; decodeFile also returns null when the
        // file cannot be decoded.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        return BitmapFactory.decodeFile(filePath);
    }



}
