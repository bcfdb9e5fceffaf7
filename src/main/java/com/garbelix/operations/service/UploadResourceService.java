/*
 * Streams one multipart/form-data POST to the gateway's upload path for a scene (community,
 * livechat, tsh or image), reporting progress, the answer or a failure to a listener. The scene
 * methods build the text fields and call upload. Upload first checks that every file exists and
 * resolves the URL. It then works out the exact body length for fixed-length streaming, writes the
 * fields, the file parts and the closing boundary, and reads the reply. cancel may run on another
 * thread: it sets a volatile flag and disconnects the connection that upload publishes while it
 * runs.
 */
package com.garbelix.operations.service;

import android.content.Context;

import com.garbelix.operations.service.net.MultipartFormDataFile;
import com.garbelix.operations.service.net.UploadFileInfoMultipartFormDataFile;
import com.garbelix.operations.service.upload.bean.UploadFileInfoJ;
import com.garbelix.operations.utils.Constant;
import com.garbelix.sdk.service.helper.prefixengine.LinkInfo;
import com.garbelix.sdk.service.helper.prefixengine.RuleType;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.wrapper.sdk.error.GPCException;
import com.garbelix.wrapper.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Sends picked files to the operations upload service on the API gateway as one multipart form
 * (the player's and game's ids, the web token and the payload as fields, then the files), telling
 * the listener how far it got and what the service answered.
 */
public class UploadResourceService {
    private static final String TAG = "UploadResourceService";
    public static final String UPLOAD_PATH = "/ops/v1/upload/";
    /**
     * Set only by cancel; read on every file chunk and in the error path.
     */
    private volatile boolean cancelled;
    /**
     * Published by upload while a request is open and cleared in its finally, so cancel can reach
     * it from another thread.
     */
    private volatile HttpURLConnection connection;

    public interface OnUploadResourceListener {
        void onFailure(GPCException e);

        void onFileException(GPCException e);

        void onFinished(String result);

        void onProgress(float progress);
    }

    public UploadResourceService(Context context) {
    }

    /**
     * Disconnecting makes a blocked write or read throw; the flag set first keeps the catch in
     * upload from reporting that as a failure.
     */
    public void cancel() {
        cancelled = true;
        HttpURLConnection current = connection;
        if (current != null) {
            current.disconnect();
        }
    }

    /**
     * The three scene methods differ only in the path suffix; all send the same four text fields.
     */
    public void uploadFileForCommunity(String userId, String gameId, String ssoToken, Map<String, UploadFileInfoJ> files, String payload, OnUploadResourceListener listener) {
        upload("community", fields(userId, gameId, ssoToken, payload), files, listener);
    }

    public void uploadFileForLiveChat(String userId, String gameId, String ssoToken, Map<String, UploadFileInfoJ> files, String payload, OnUploadResourceListener listener) {
        upload("livechat", fields(userId, gameId, ssoToken, payload), files, listener);
    }

    public void uploadFileForTSH(String userId, String gameId, String ssoToken, Map<String, UploadFileInfoJ> files, String payload, OnUploadResourceListener listener) {
        upload("tsh", fields(userId, gameId, ssoToken, payload), files, listener);
    }

    /**
     * Sends one file under the part name file with no text fields, to the image scene.
     */
    public void uploadImageResource(UploadFileInfoJ file, OnUploadResourceListener listener) {
        Map<String, UploadFileInfoJ> files = new LinkedHashMap<>();
        files.put("file", file);
        upload("image", new LinkedHashMap<>(), files, listener);
    }

    /**
     * LinkedHashMap keeps the fields in this order in the body; a null value is later written as
     * an empty field.
     */
    private static Map<String, String> fields(String userId, String gameId, String ssoToken, String payload) {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("user_id", userId);
        fields.put("game_id", gameId);
        fields.put("sso_token", ssoToken);
        fields.put("payload", payload);
        return fields;
    }

    private void upload(String scene, Map<String, String> fields, Map<String, UploadFileInfoJ> files, OnUploadResourceListener listener) {
        // A random UUID makes it very unlikely that the boundary text appears inside a file.
        String boundary = "----ops" + UUID.randomUUID();
        Map<String, MultipartFormDataFile> parts = new LinkedHashMap<>();
        long total = 0;
        // Every file is checked before any byte is sent: one missing file stops the whole upload
        // with onFileException and no request is made.
        for (Map.Entry<String, UploadFileInfoJ> file : files.entrySet()) {
            MultipartFormDataFile part = new UploadFileInfoMultipartFormDataFile(file.getValue());
            File local = new File(part.getAbsolutePath());
            if (!local.isFile()) {
                listener.onFileException(GPCException.exception(Constant.Error.FILE_NOT_FOUND));
                return;
            }
            parts.put(file.getKey(), part);
            // total counts file bytes only; it is both part of the body length and the base of the
            // progress percentage.
            total += local.length();
        }
        String url = url(scene);
        // Missing URL builder or no gateway prefix fails before any connection is opened.
        if (url == null) {
            listener.onFailure(GPCException.exception(String.valueOf(GPCException.BusinessErrorCode.INVALID_REQUEST_URL)));
            return;
        }
        try {
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                head.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n"
                        + (field.getValue() == null ? "" : field.getValue()) + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
            Map<String, byte[]> partHeads = new LinkedHashMap<>();
            long length = head.size() + total;
            for (Map.Entry<String, MultipartFormDataFile> part : parts.entrySet()) {
                byte[] partHead = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.getKey()
                        + "\"; filename=\"" + part.getValue().getName() + "\"\r\nContent-Type: " + part.getValue().getType()
                        + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                partHeads.put(part.getKey(), partHead);
                // Each file part adds its header plus the CRLF written after its data (the +2).
                // For example, 300 bytes of fields, one 1000-byte file, a 150-byte part header and
                // a 40-byte tail give 300 + 1000 + 152 + 40 = 1492.
                length += partHead.length + 2;
            }
            byte[] tail = ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
            length += tail.length;

            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            connection = http;
            http.setDoOutput(true);
            http.setRequestMethod("POST");
            http.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // Fixed-length mode streams without buffering the body in memory, so the bytes written
            // below must add up exactly to length or the request fails.
            http.setFixedLengthStreamingMode(length);
            long sent = 0;
            try (OutputStream out = http.getOutputStream()) {
                out.write(head.toByteArray());
                byte[] buffer = new byte[16 * 1024];
                for (Map.Entry<String, MultipartFormDataFile> part : parts.entrySet()) {
                    out.write(partHeads.get(part.getKey()));
                    try (InputStream in = new FileInputStream(part.getValue().getAbsolutePath())) {
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            // Checked once per 16 KB chunk. Returning closes the short stream,
                            // which may throw; the catch stays silent because cancelled is set,
                            // finally clears the connection, and no callback follows.
                            if (cancelled) {
                                return;
                            }
                            out.write(buffer, 0, n);
                            sent += n;
                            // Percent of file bytes sent, across all files: 4 MB of 8 MB gives 50.
                            // The zero check only avoids dividing by zero. The callback runs on
                            // the uploading thread.
                            listener.onProgress(total == 0 ? 100f : sent * 100f / total);
                        }
                    }
                    // The CRLF ending each file part, counted by the +2 in the length.
                    out.write("\r\n".getBytes(StandardCharsets.UTF_8));
                }
                out.write(tail);
            }
            int code = http.getResponseCode();
            // Codes of 400 and up put the body on the error stream, which can be null, so both
            // cases are read the same way.
            InputStream in = code < 400 ? http.getInputStream() : http.getErrorStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream body = in) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = body.read(buffer)) > 0; ) {
                        answer.write(buffer, 0, n);
                    }
                }
            }
            // Only 200 counts as success; any other code, even another 2xx, is reported as a
            // remote service error and the body read above is dropped.
            if (code != 200) {
                listener.onFailure(GPCException.exception(String.valueOf(GPCException.BusinessErrorCode.REMOTE_SERVICE_ERROR)));
                return;
            }
            listener.onFinished(answer.toString("UTF-8"));
        } catch (Exception e) {
            // After cancel, the disconnect surfaces here as an exception and is not reported.
            if (!cancelled) {
                LogUtils.e(TAG, "upload " + scene, e);
                listener.onFailure(GPCException.exception(String.valueOf(GPCException.BusinessErrorCode.SYSTEM_NETWORK_ERROR)));
            }
        } finally {
            // Cleared on every exit, so a later cancel does not touch a finished request.
            connection = null;
        }
    }

    /**
     * Takes the first gateway prefix for the upload path and appends the path to it; returns null
     * when there is no URL builder or no prefix, which upload reports as INVALID_REQUEST_URL.
     */
    private static String url(String scene) {
        if (ModulesManager.serviceURLBuilderManager() == null) {
            return null;
        }
        List<LinkInfo> prefixes = ModulesManager.serviceURLBuilderManager()
                .getServiceURLBuilder(ModulesManager.configuration(), RuleType.APIGATEWAY, UPLOAD_PATH + scene).getPrefixes();
        return prefixes.isEmpty() ? null : prefixes.get(0).getUrl() + UPLOAD_PATH + scene;
    }
}
