/*
 * Routes named notifications to observers registered under those names, acting as an SDK module
 * whose only non-empty lifecycle hook is onDestroy. Observers are kept in a map from name to list.
 * addObserver creates a list on first use and skips an observer already present, while
 * removeObserver and clearObservers take observers out. postNotification calls each observer under
 * the notification's name in the order they were added. setObservers and getObservers swap or
 * expose the map itself, and the map returned is the live one.
 */
package com.garbelix.sdk.notification;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.utils.modules.Module;
import com.garbelix.wrapper.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class GPCNotificationCenter implements Module {
    private static final String TAG = "GPCNotificationCenter";
    /**
     * Notification names used as keys in the observer map. A post only reaches observers added
     * under the same string.
     */
    public static class Notification{
        public static final String MAIN_ACTIVITY_SETTED = "main_activity_setted";
        public static final String SESSION_HAS_BEEN_EXPIRED = "session_has_been_expired";
        public static final String SERVICE_SESSION_HAS_BEEN_EXPIRED = "service_session_has_been_expired";
        public static final String SESSION_HAS_BEEN_INVALID = "session_has_been_invalid";
        public static final String APP_CONFIG_NOTIFICATION_NAME = "app_config_notification";
        public static final String PRIMARY_APP_CONFIG_NOTIFICATION_NAME = "primary_app_config_notification";
        public static final String GAME_ID_CHANGED = "game_id_changed";
        public static final String ADM_TOKEN_REFRESH = "adm_token_refresh";
        public static final String FCM_TOKEN_REFRESH = "fcm_token_refresh";
        public static final String NEW_USER_LOGIN = "new_user_login";
        public static final String LEGACY_TASK_PROCESS = "legacy_task_process";
        public static final String LEGACY_TASK_FINISH = "legacy_task_finish";
        public static final String TIME_SYNC = "time_sync";
        public static final String UPLOAD_VIP_LOG = "upload_vip_log";
        public static final String FIRST_LOGIN = "FIRST_LOGIN";
        public static final String FIRST_START_UP = "FIRST_START_UP";
    }

    public interface Observer {
        void onNotification(GPCNotification notification);
    }

    private HashMap<String, ArrayList<Observer>> observers = new HashMap<>();

    @Override
    public void onPreInit(Context context, GPCConfiguration config) {

    }

    @Override
    public void onAsyncInit() {

    }

    @Override
    public void onInitFinish() {

    }

    @Override
    public void onDestroy() {
        // Clearing before replacing empties the old map as well. Code that took it through
        // getObservers or setObservers sees it emptied.
        this.observers.clear();
        this.observers = new HashMap<>();
    }

    @Override
    public void onIGXIdChange(String oldIGXId, String newIGXId) {

    }

    @Override
    public void onSessionIdChange(String oldSessionId, String newSessionId) {

    }

    @Override
    public void onGameIdChange(String oldGameId, String newGameId) {

    }

    public GPCNotificationCenter() {

    }

    public void addObserver(String name, Observer observer) {
        LogUtils.d(TAG,observer.toString()+" addObserver:"+name);

        if (!this.observers.containsKey(name)) {
            this.observers.put(name, new ArrayList<Observer>());
        }
        // contains uses equals, so an observer equal to one already listed is not added twice and
        // gets one callback per post.
        if (!this.observers.get(name).contains(observer)) {
            this.observers.get(name).add(observer);
        }
    }

    public void removeObserver(String name, Observer observer) {
        if (!this.observers.containsKey(name)) {
            return;
        }
        LogUtils.i(TAG,observer.toString()+" removeObserver:"+name);

        // Because addObserver keeps entries unique, at most one match is removed. The list stays
        // in the map even when it becomes empty.
        if (this.observers.get(name).contains(observer)) {
            this.observers.get(name).remove(observer);
        }
    }
    public void clearObservers(String name){
        if (!this.observers.containsKey(name))
            return;
        // The key itself is dropped. Posting this name afterwards logs an unknown-name error
        // instead of reaching an empty list.
        this.observers.remove(name);
    }

    public void postNotification(GPCNotification notification) {
        try {
            String notifyName = notification.getName();
            LogUtils.d(TAG,"postNotification:"+notifyName);
            // Observers are notified from a copy of the list, so one that removes itself or adds
            // another under the same name during notification does not disturb the current post.
            if ( this.observers.containsKey(notifyName) ) {
                ArrayList<Observer> observerList = this.observers.get(notification.getName());
                // addObserver always stores a list, so a null here comes only from a map filled
                // from outside through setObservers or getObservers.
                if ( observerList == null) {
                    LogUtils.w(TAG, "observers list:" +notifyName+ " is null.");
                    return;
                }
                Iterator<Observer> it = new ArrayList<Observer>(observerList).iterator();
                while (it.hasNext()) {
                    Observer observer = it.next();
                    LogUtils.d(TAG, "notify "+observer.toString()+" :" + notifyName);
                    observer.onNotification(notification);
                }
            } else {
                LogUtils.e(TAG, "Unknow notification name:" + notifyName);
            }
        } catch (Exception e){
            LogUtils.e(TAG, "postNotification Exception!", e);
        }
    }

    public void setObservers(HashMap<String, ArrayList<Observer>> observers) {
        this.observers = observers;
    }

    public HashMap<String, ArrayList<Observer>> getObservers() {
        return observers;
    }
}
