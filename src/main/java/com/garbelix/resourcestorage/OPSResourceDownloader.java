/*
 * Downloads a remote resource in a requested size into the resource cache folder, working on the
 * executor and reporting through OnDownloadListener. The cache key is MD5.getMD5ofStr of the URL,
 * "#" and the size name. A stored record whose file still exists answers at once, without the
 * network. Otherwise the sized URL is fetched and written under the key, recorded as CACHE, and
 * the cache is trimmed before the listener gets the path.
 */
package com.garbelix.resourcestorage;

import android.net.Uri;

import com.garbelix.operations.database.dao.bean.DBResource;
import com.garbelix.operations.utils.ExcutorUtils;
import com.garbelix.resourcestorage.bean.OPSUploadType;
import com.garbelix.wrapper.sdk.error.GPCException;
import com.garbelix.wrapper.util.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Fetches a stored resource in the size asked for into the cache, or answers the cached copy.
 */
public class OPSResourceDownloader {
    private final ResourceStorageModule module;

    public interface OnDownloadListener {
        void onFinished(String localPath);

        void onFailure(GPCException e);
    }

    OPSResourceDownloader(ResourceStorageModule module) {
        this.module = module;
    }

    public void download(final String url, final OPSImageSizeType size, final OnDownloadListener listener) {
        ExcutorUtils.execute(() -> {
            // For url u and OPSImageSizeSmall the hashed text is u#OPSImageSizeSmall, so each size
            // of one URL gets its own entry.
            String key = new MD5().getMD5ofStr(url + "#" + size.name());
            DBResource record = new DBResource();
            record.setFileKey(key);
            DBResource cached = module.getDao().query(record);
            // A record whose file has since been deleted is ignored, and the resource is fetched
            // again.
            if (cached != null && new File(cached.getLocalPath()).isFile()) {
                listener.onFinished(cached.getLocalPath());
                return;
            }
            Uri.Builder sized = Uri.parse(url).buildUpon();
            if (size != OPSImageSizeType.OPSImageSizeOriginal) {
                // This strips the enum prefix, so OPSImageSizeMedium becomes size=medium. The
                // original size adds no parameter.
                sized.appendQueryParameter("size", size.name().substring("OPSImageSize".length()).toLowerCase(Locale.US));
            }
            File file = new File(module.getResourceCacheHelper().folder(), key);
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(sized.build().toString()).openConnection();
                // Any status other than 200 is reported as a remote service error, and no file is
                // written.
                if (connection.getResponseCode() != 200) {
                    listener.onFailure(GPCException.exception(String.valueOf(GPCException.BusinessErrorCode.REMOTE_SERVICE_ERROR)));
                    return;
                }
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            } catch (Exception e) {
                // Drops any partly written file; no record has been inserted for it yet.
                file.delete();
                listener.onFailure(GPCException.exception(String.valueOf(GPCException.BusinessErrorCode.SYSTEM_NETWORK_ERROR)));
                return;
            }
            record.setLocalPath(file.getAbsolutePath());
            record.setStatusStr("cached");
            record.setType(OPSUploadType.CACHE);
            module.getDao().insert(record);
            // Trim runs after the insert and removes the oldest files first. The new file goes
            // only if the older ones can't bring the total under capacity.
            module.getResourceCacheHelper().trim();
            listener.onFinished(file.getAbsolutePath());
        });
    }
}
