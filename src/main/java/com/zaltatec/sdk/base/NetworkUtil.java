/*
 * Network helpers: a connectivity check through ConnectivityManager, and a blocking HTTP GET that
 * puts its status code and body text into an HttpResult instead of throwing.
 */
package com.zaltatec.sdk.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaltatec.sdk.net.HttpResult;
import com.zaltatec.sdk.util.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtil {

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The result is false when the connectivity service is unavailable or there is no active
        // network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static HttpURLConnection openConnection(URL url, Context context) throws java.io.IOException {
        return (HttpURLConnection) url.openConnection();
    }

    /**
     * A GET of the URL; code stays -1 when the server can't be reached.
     */
    public static HttpResult get(String url, Context context) {
        HttpResult result = new HttpResult();
        HttpURLConnection connection = null;
        try {
            connection = openConnection(new URL(url), context);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // getResponseCode sends the request. The 15-second limits apply to connecting and to
            // each read separately.
            result.code = connection.getResponseCode();
            // For codes 400 and up the error stream is read, so the text of a 404 page still
            // reaches body. getErrorStream may return null, which leaves body empty.
            InputStream in = result.code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
                in.close();
            }
            // The body is decoded as UTF-8, whatever charset the server declares.
            result.body = out.toString("UTF-8");
        } catch (Exception e) {
            DebugLog.d("NetworkUtil", "get " + url + " e=" + e);
            // Any failure, including a malformed URL or a read that breaks after the code arrived,
            // sets code to -1 and leaves body null.
            result.code = -1;
        } finally {
            if (connection != null) {
                // disconnect runs on success and on failure alike.
                connection.disconnect();
            }
        }
        return result;
    }
}
