/*
 * Keeps app-level timestamps in the "app_profile" LocalStorage file and posts notifications the
 * first time each is set. initialize writes created_at only if it is missing, then posts
 * FIRST_START_UP and records in initializedJustNow whether this run did so. updateLastLoginTime
 * stores the current time through setFieldWithEvents, which posts FIRST_LOGIN only when the field
 * did not exist before. All timestamps share the "yyyy-MM-dd HH:mm:ss" pattern, so the readers
 * parse what the writers produce.
 */
package com.garbelix.sdk.utils.common;

import android.content.Context;

import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.sdk.paymentmixture.utils.LocalStorage;
import com.garbelix.wrapper.util.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GPCAppProfile {

    private static final String TAG = "GPCAppProfile";
    private LocalStorage storage;
    /**
     * False until initialize runs, and stays false after it whenever created_at already existed.
     */
    private boolean initializedJustNow;

    public GPCAppProfile(Context context) {
        this.storage = new LocalStorage(context, GPCConstant.PERSISTENCE_FILE_NAME.APP_PROFILE);
    }

    public void initialize() {
        initializeCreatedAtField();
        LogUtils.i(TAG, "Finish initializing");

    }

    public Date getLastLoginTime() {
        String lastLoginedTime = storage.readString("last_logined_time");
        // Returns null when the stored text does not match the pattern; the formatter uses the
        // device's default time zone for both writing and parsing.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            Date date = format.parse(lastLoginedTime);
            return date;
        } catch (ParseException e) {
            LogUtils.e(TAG, "", e);
        }
        return null;
    }

    public Date getCreateAtTime() {
        String date = storage.readString("created_at");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            Date createdAt = format.parse(date);
            return createdAt;
        } catch (ParseException e) {
            LogUtils.e(TAG, "", e);
        }
        return null;
    }

    public void updateLastLoginTime() {
        LogUtils.i(TAG, "The last start time is updated");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String now = format.format(new Date());
        setFieldWithEvents("last_logined_time", now, new FieldChangeListener() {
            @Override
            public void onCreated(String field) {
                // Inside the anonymous listener, this is the listener itself, so the
                // notification's sender is that object rather than the profile.
                ModulesManager.notificationCenter().postNotification(
                        new GPCNotification("FIRST_LOGIN", this));

            }

            @Override
            public void onUpdated(String previous, String current) {
            }
        });

    }


    public boolean isInitializedJustNow() {
        return initializedJustNow;
    }

    private void initializeCreatedAtField() {
        // An existing created_at means an earlier run initialized the profile; it is never
        // overwritten here.
        if (storage.keyExists("created_at")) {
            initializedJustNow = false;
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String now = format.format(new Date());
        storage.writeString("created_at", now);
        initializedJustNow = true;
        ModulesManager.notificationCenter().postNotification(
                new GPCNotification("FIRST_START_UP", this));

    }

    public void setFieldWithEvents(String field, String value, FieldChangeListener listener) {
        // onUpdated fires even when the new value equals the old one; onCreated is passed the new
        // value, not the field name.
        if (storage.keyExists(field)) {
            String oldValue = storage.readString(field);
            storage.writeString(field, value);
            listener.onUpdated(oldValue, value);

        } else {
            storage.writeString(field, value);
            listener.onCreated(value);
        }
    }

    private interface FieldChangeListener {
        void onCreated(String field);

        void onUpdated(String previous, String current);
    }

}
