package com.garbelix.webapp;

import android.app.Activity;
import android.net.Uri;

import com.garbelix.webapp.bean.CommonWebDataWrapper;
import com.garbelix.webapp.ui.CommonWebAppController;
import com.garbelix.wrapper.util.LogUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The partners' web apps: the game registers each app id with its site's root URL (a JSON
 * object), then opens a page of an app by its path under that root.
 */
public class WebApp {
    private static final String TAG = "WebApp";
    /**
     * Maps each app id to its root URL; guarded by this.
     */
    private final Map<String, String> roots = new HashMap<>();

    /**
     * Adds to earlier registrations, and an id registered again gets the new root. On a JSON
     * error, ids put before it stay and the rest are dropped.
     */
    public synchronized void registerWebApp(String partnerInfo) {
        try {
            JSONObject apps = new JSONObject(partnerInfo);
            for (Iterator<String> ids = apps.keys(); ids.hasNext(); ) {
                String id = ids.next();
                roots.put(id, apps.getString(id));
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "registerWebApp: " + partnerInfo, e);
        }
    }

    /**
     * The map's entries go to the page as its payload; an app id never registered opens nothing.
     */
    public void open(final Activity activity, String appId, String relativePath, Map<String, String> map, int statusBarSetting) {
        String root;
        // Looked up under the lock; the page is built outside it.
        synchronized (this) {
            root = roots.get(appId);
        }
        if (root == null) {
            LogUtils.e(TAG, "web app not registered: " + appId);
            return;
        }
        final CommonWebDataWrapper wrapper = new CommonWebDataWrapper();
        wrapper.setAppName(appId);
        wrapper.setOpenSource(CommonWebDataWrapper.SOURCE_GAME);
        wrapper.setUrl(Uri.parse(root).buildUpon().appendEncodedPath(relativePath == null ? "" : relativePath.replaceFirst("^/", "")).build().toString());
        if (map != null) {
            // A copy, so later changes to the caller's map don't reach the page.
            wrapper.setPayload(new HashMap<>(map));
        }
        // Only opening the controller needs the UI thread; the lookup and the URL are done on the
        // caller's thread.
        activity.runOnUiThread(() -> CommonWebAppController.open(activity, wrapper));
    }
}
