/*
 * Queues each request on one shared background thread, where it merges the headers, builds the
 * query string and tries the URL builder's prefixes in order. The first prefix that returns any
 * HTTP status, 4xx and 5xx included, ends the loop, and that response goes to the callback. An I/O
 * failure moves on to the next prefix. A runtime exception stops at once. When no prefix answers,
 * the last I/O exception is reported. A prefix other than the first that answers is stored through
 * setPickPrefix, so later requests can start from it.
 */
package com.garbelix.sdk.service.request.api;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.garbelix.sdk.service.helper.prefixengine.LinkInfo;
import com.garbelix.sdk.service.network.http.HTTPException;
import com.garbelix.sdk.service.network.http.request.HTTPRequest;
import com.garbelix.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.garbelix.sdk.service.network.http.request.HTTPRequestStringBody;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;
import com.garbelix.sdk.service.request.prefixe.IServiceCallCommonHeadsBuilder;
import com.garbelix.sdk.utils.common.GPCServiceURLBuilder;
import com.garbelix.util.network.GPCSSLSocketFactory;
import com.garbelix.wrapper.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Sends a request to a service's servers: the builder's prefixes in order, until one answers; the
 * one that answered is picked for later requests. Headers are the caller's, the delegate's and
 * the signed common ones. Requests run, and callbacks come, on the service thread.
 */
public class HTTPService {
    private static final String TAG = "HTTPService";
    /**
     * Shared by every instance, so all requests from every service run one after another on one
     * thread.
     */
    private static Handler handler;
    private final Context context;
    private final GPCServiceURLBuilder urlBuilder;
    private final IServiceCallCommonHeadsBuilder headsBuilder;

    public HTTPService(Context context, GPCServiceURLBuilder urlBuilder, IServiceCallCommonHeadsBuilder headsBuilder) {
        this.context = context;
        this.urlBuilder = urlBuilder;
        this.headsBuilder = headsBuilder;
    }

    /**
     * Synchronized so that concurrent first calls start only one HandlerThread.
     */
    private static synchronized Handler handler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("GPCHTTPService");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    /**
     * GET takes params as the query string and sends no body; note that its argument order is
     * params, then heads, while post takes heads, then queries.
     */
    public void get(String path, HashMap<String, String> params, HashMap<String, String> heads,
                    HTTPRequestHeadersDelegate headersDelegate, Integer timeoutMillis, HTTPServiceCallback callback) {
        send("GET", path, params, heads, null, headersDelegate, timeoutMillis, callback);
    }

    public void post(String path, HashMap<String, String> heads, HashMap<String, String> queries, HTTPRequestStringBody body,
                     HTTPRequestHeadersDelegate headersDelegate, Integer timeoutMillis, HTTPServiceCallback callback) {
        send("POST", path, queries, heads, body, headersDelegate, timeoutMillis, callback);
    }

    private void send(final String method, final String path, final Map<String, String> queries, final Map<String, String> heads,
                      final HTTPRequestStringBody body, final HTTPRequestHeadersDelegate headersDelegate,
                      final Integer timeoutMillis, final HTTPServiceCallback callback) {
        handler().post(() -> {
            // A copy, so the heads builder can change the parameters without touching the caller's
            // map.
            Map<String, String> params = queries == null ? new HashMap<>() : new HashMap<>(queries);
            Map<String, String> allHeads = new HashMap<>();
            if (heads != null) {
                allHeads.putAll(heads);
            }
            // Delegate headers are added after the caller's, so they replace caller headers with
            // the same name.
            if (headersDelegate != null) {
                allHeads.putAll(headersDelegate.getHeaders());
            }
            if (headsBuilder != null) {
                // The builder's result becomes the whole header set. The query is built after this
                // call, so it reflects the params as the builder leaves them.
                allHeads = headsBuilder.build(path, params, allHeads);
            }
            String query = query(params);
            List<LinkInfo> prefixes = urlBuilder.getPrefixes();
            HTTPRequest request = new HTTPRequest(method, path, allHeads);
            // With no prefixes, the error request carries the bare path as its URL.
            if (prefixes.isEmpty()) {
                callback.onConnectionError(request, new HTTPException(HTTPException.Error.INVALID_REQUEST_URL, null));
                return;
            }
            Exception last = null;
            for (LinkInfo prefix : prefixes) {
                String url = prefix.getUrl() + path + (query.isEmpty() ? "" : (path.contains("?") ? "&" : "?") + query);
                request = new HTTPRequest(method, url, allHeads);
                try {
                    HTTPResponse response = open(request, body, timeoutMillis);
                    // Compared by identity; the pick is stored only when there are several
                    // prefixes and the one that answered is not the first.
                    if (prefixes.size() > 1 && prefix != prefixes.get(0)) {
                        urlBuilder.setPickPrefix(context, prefix);
                    }
                    callback.onResponse(request, response);
                    return;
                } catch (IOException e) {
                    LogUtils.w(TAG, url + ": " + e);
                    last = e;
                } catch (RuntimeException e) {
                    callback.onConnectionError(request, new HTTPException(HTTPException.Error.REQUEST_THROW_RUNTIME_EXCEPTION_FAIL, e));
                    return;
                }
            }
            // Here request is the last URL tried, and last is its I/O exception.
            callback.onConnectionError(request, new HTTPException(HTTPException.Error.REQUEST_THROW_EXCEPTION_FAIL, last));
        });
    }

    /**
     * Throws IOException for anything that should move on to the next prefix, including a
     * malformed URL or a failure to set up the TLS socket factory.
     */
    private static HTTPResponse open(HTTPRequest request, HTTPRequestStringBody body, Integer timeoutMillis) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(new GPCSSLSocketFactory(null));
            }
        } catch (Exception e) {
            // Wrapping the TLS setup failure lets the loop in send try the next prefix instead of
            // stopping.
            throw new IOException(e);
        }
        // A null timeout means 15000 ms, used for both connecting and reading.
        int timeout = timeoutMillis == null ? 15000 : timeoutMillis;
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setRequestMethod(request.getMethod());
        for (Map.Entry<String, String> head : request.getHeaders().entrySet()) {
            connection.setRequestProperty(head.getKey(), head.getValue());
        }
        if (body != null) {
            connection.setDoOutput(true);
            // Set after the request headers, so the body's type replaces any Content-Type the
            // headers gave.
            connection.setRequestProperty("Content-Type", body.getContentType());
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getContent().getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = connection.getResponseCode();
        // A status of 400 or more is read from the error stream, which can be null; the body is
        // then empty.
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                bytes.write(buf, 0, n);
            }
            in.close();
        }
        connection.disconnect();
        return new HTTPResponse(code, bytes.toString("UTF-8"));
    }

    /**
     * Uses the same UTF-8 form encoding as HTTPRequestStringBody; empty params give "", and send
     * then appends no '?'.
     */
    private static String query(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> p : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(p.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }
}
