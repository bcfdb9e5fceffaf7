/*
 * Downloads one DownloadInfo's URL into its save path on its own thread. When a partial file
 * exists it resumes with an HTTP Range request, and it makes up to three attempts in all. The
 * task's status field is shared with other code: setting it to 3 from outside stops the loop and
 * the copy. run sets 2 while working, 4 on success, and 5 on failure or when task.isValid fails.
 * When the attempts end, the listener gets onTaskFinished with the task in whatever status it
 * reached.
 */
package com.zaltatec.sdk.base;

import android.content.Context;

import com.zaltatec.sdk.base.Downloader.DownloadListener;
import com.zaltatec.sdk.util.DebugLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

class FileDownloadThread extends Thread {

    public static final String TAG = "e";
    private static final int MAX_RETRY_COUNT = 3;
    private DownloadListener callback;
    private DownloadInfo task;
    private Context context;

    FileDownloadThread(DownloadListener callback, DownloadInfo downloadTask, Context context) {
        super("DownloadThread" + downloadTask.id);
        this.callback = callback;
        this.task = downloadTask;
        this.context = context;
    }

    @Override
    public void run() {
        HttpURLConnection urlConnection = null;
        // status: 2 downloading, 3 canceled, 4 finished, 5 failed
        while (++task.retryCount <= MAX_RETRY_COUNT && task.status != 4) {
            RandomAccessFile raf = null;
            InputStream input = null;
            try {
                DebugLog.d(TAG, "url=" + task.url + ", save=" + task.savePath + ", retry=" + task.retryCount);

                if (task.status == 3) {
                    break;
                }

                task.status = 2;

                long offset = 0;
                long contentLen;
                URL url = new URL(task.url);
                urlConnection = NetworkUtil.openConnection(url, context);

                urlConnection.setRequestMethod("GET");
                urlConnection.setConnectTimeout(60000);
                urlConnection.setReadTimeout(60000);
                urlConnection.setRequestProperty("Accept-Encoding", "identity");

                File saveFile = new File(task.savePath);
                File saveFileDir = saveFile.getParentFile();
                // Creates any missing parent directories; the result is not checked.
                saveFileDir.mkdirs();

                if (saveFile.exists()) {   //已经存在下载的文件
                    // On attempts after the first the old file is removed, so its length is 0 and
                    // the Range header asks from byte 0.
                    if (task.retryCount > 1) {     //如果是重试下载，则删除旧文件，重新下载
                        saveFile.delete();
                    }
                    offset = saveFile.length();
                    urlConnection.setRequestProperty("Range", "bytes=" + offset + "-");
                    // Only 206 Partial Content means the server honoured the range. Otherwise a
                    // new connection is opened without Range, and if its length equals the kept
                    // file's size and the task validates, the file counts as complete; for
                    // example, a 5000-byte file with Content-Length 5000.
                    if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {    //服务器不支持断点续传，则删除文件重新下载
                        urlConnection.disconnect();
                        urlConnection = NetworkUtil.openConnection(url, context);
                        urlConnection.setRequestProperty("Accept-Encoding", "identity");
                        contentLen = urlConnection.getContentLength();
                        if (contentLen == offset && task.isValid()) {
                            task.status = 4;
                            urlConnection.disconnect();
                            break;
                        } else {
                            saveFile.delete();
                            offset = 0;
                        }
                    }
                }
                if (task.status != 4) {
                    // A ranged response's Content-Length covers only the remaining bytes, so
                    // offset is added; 3000 bytes kept plus 7000 remaining gives 10000.
                    // getContentLength returns -1 when the length is unknown.
                    contentLen = urlConnection.getContentLength() + offset;
                    input = new BufferedInputStream(urlConnection.getInputStream());
                    raf = new RandomAccessFile(saveFile, "rw");
                    // Writing starts at offset so new bytes follow the kept prefix; after a
                    // restart the offset is 0.
                    raf.seek(offset);
                    byte[] buf = new byte[1024 * 4];
                    int percentage = 0;
                    while (true) {
                        int len = input.read(buf);
                        if (len == -1) {
                            break;
                        }
                        // Checking status for each 4 KB chunk lets a cancel take effect
                        // mid-transfer; the bytes already written stay in the file.
                        if (task.status == 3) {
                            break;
                        }
                        offset += len;
                        raf.write(buf, 0, len);

                        int progress = (int) ((float) offset / contentLen * 100);
                        if (progress != percentage) {
                            percentage = progress;
                        }
                    }
                    // A cancel keeps status 3; otherwise validation picks 5 or 4, and 5 lets the
                    // outer loop try again while attempts remain.
                    if (task.status != 3 && !task.isValid()) {      //验证是否下载成功
                        task.status = 5;
                    } else if (task.status != 3) {
                        task.status = 4;
                    }
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                try {
                    DebugLog.d(TAG, "url=" + task.url);
                    if (task.status != 3) {
                        task.status = 5;
                    }
                    e.printStackTrace();
                } finally {
                    try {
                        if (input != null) {
                            input.close();
                        }
                        if (raf != null) {
                            raf.close();
                        }
                    } catch (Exception e1) {
                    }
                }
            } finally {
                try {
                    if (input != null) {
                        input.close();
                    }
                    if (raf != null) {
                        raf.close();
                    }
                } catch (Exception e2) {
                }
            }
        }
        // Runs once after the loop, whatever the outcome.
        callback.onTaskFinished(task);
    }

}
