/*
 * Keeps the single current GPCSession and its persistence as a lifecycle module. onPreInit creates
 * SessionStorage and subscribes to a service expiry notice, and onAsyncInit restores the cached
 * session if none is in memory. quickCreate builds a session from login results, either adopting
 * it or copying it into the existing object, then stamps the refresh time and stores it. Expiry
 * and invalidation push the verify time two days back, save, and post notices to other modules.
 * The current session lives in a static field shared by every instance.
 */
package com.garbelix.sdk.account;

import android.content.Context;
import android.text.TextUtils;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.account.ssotoken.GPCSSOToken;
import com.garbelix.sdk.account.utils.SessionStorage;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.notification.GPCNotificationCenter;
import com.garbelix.sdk.utils.modules.Module;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.wrapper.util.DeviceUtil;
import com.garbelix.wrapper.util.LogUtils;

import java.util.Date;

public class GPCSessionManager implements Module {
    private static final String TAG = "GPCSessionManager";

    private static GPCSessionManager sInstance;
    /**
     * Static, so it survives even if sInstance is recreated. onDestroy and onIGXIdChange reset it
     * to null.
     */
    private static GPCSession currentSession;

    /**
     * Created in onPreInit, or lazily by sessionStorage() if a store is needed first.
     */
    private SessionStorage sessionStorage;

    public static GPCSessionManager sharedInstance() {
        if (sInstance == null) {
            sInstance = new GPCSessionManager();
        }
        return sInstance;
    }

    @Override
    public void onPreInit(Context context, GPCConfiguration configuration) {
        this.sessionStorage = new SessionStorage(context);
        // Kept in a field so the same observer stays referenced after registration. Each service
        // expiry notice runs notifySessionExpired.
        this.observer = new GPCNotificationCenter.Observer() {
            @Override
            public void onNotification(GPCNotification notice) {
                LogUtils.d(TAG, "notifySessionExpired");
                notifySessionExpired();
            }
        };
        ModulesManager.notificationCenter().addObserver("service_session_has_been_expired", this.observer);
    }

    @Override
    public void onAsyncInit() {
        // Use caches to create a current session
        LogUtils.d(TAG, "从缓存中恢复 Session 数据");
        sharedInstance().restoreAsCurrent();
    }

    @Override
    public void onGameIdChange(String oldId, String newId) {
    }

    @Override
    public void onInitFinish() {
    }

    @Override
    public void onDestroy() {
        // Clears the static field shared by all instances, not per-instance state.
        this.currentSession = null;
    }

    @Override
    public void onSessionIdChange(String oldId, String newId) {
    }

    @Override
    public void onIGXIdChange(String oldId, String newId) {
        // Drops the session only when the id really changed and the session belonged to the old
        // id. A null oldId throws here.
        if (currentSession != null && !oldId.equals(newId)) {
            GPCSession session = currentSession;
            if(session.getIGGId().equals(oldId)){
                currentSession = null;
                LogUtils.d(TAG, "onIGXIdChange");
            }
        }
    }

    public GPCSession currentSession() {
        return currentSession;
    }

    public GPCSession invalidateCurrentSession() {
        LogUtils.d(TAG, "invalidateCurrentSession");
        // Marks the session expired and saves it before posting the notice. It returns the same,
        // now-expired object, or null if there is none.
        setSessionToExpire();
        // fire session has been invalid event
        ModulesManager.notificationCenter().postNotification(new GPCNotification("session_has_been_invalid"));
        return GPCSessionManager.currentSession;
    }

    public GPCSession restoreAsCurrent() {
        LogUtils.i(TAG, "restoreAsCurrent");
        // Restores only when nothing is in memory, so a session already set by quickCreate is
        // kept.
        if (currentSession == null) {
            currentSession = sessionStorage().restoreCacheAsCurrent();
            // Logs whatever object storage returns as the restored session.
            currentSession.dumpToLogCat();
        }
        return currentSession;
    }

    @Deprecated
    public GPCSession quickCreate(GPCSDKConstant.GPCLoginType loginType,
                                  String igxId,
                                  String accessKey,
                                  boolean hasBind,
                                  String timeToVerify,
                                  String thirdPlatformAccessKey,
                                  String thirdPlatformId) {
        // Passes a null token, which replaces any cached SSO token on the current session.
        return quickCreate(loginType, igxId, accessKey, hasBind, timeToVerify, thirdPlatformAccessKey, thirdPlatformId, null);
    }

    public GPCSession quickCreate(GPCSDKConstant.GPCLoginType loginType,
                                  String igxId,
                                  String accessKey,
                                  boolean hasBind,
                                  String timeToVerify,
                                  String thirdPlatformAccessKey,
                                  String thirdPlatformId,
                                  GPCSSOToken ssoToken) {
        GPCSession session = new GPCSession();
        session.setLoginType(loginType);
        session.setIGGId(igxId);
        session.setHasBind(hasBind);
        session.setThirdPlatformAccessKey(thirdPlatformAccessKey);
        session.setThirdPlatformId(thirdPlatformId);
        session.setAccesskey(accessKey);
        // timeToVerify must be non-null. "" is kept so the session never expires by time, and
        // anything else is converted to the UTC text that isSessionExpired parses.
        if (!timeToVerify.equals("")) {
            timeToVerify = DeviceUtil.timestampToUTC(timeToVerify);
        }
        session.setTimeToVerify(timeToVerify);
        session.setSsoToken(ssoToken);

        // loginType must be non-null, since name() is called on it.
        LogUtils.d(TAG,
                "quickCreate => loginType: " + loginType.name() +
                        "|IGXId: " + igxId +
                        "|accesskey: " + (TextUtils.isEmpty(accessKey) ? "<empty>" : "***") +
                        "|hasBind: " + hasBind +
                        "|timeToVerify(UTC):" + timeToVerify +
                        "|thirdPlatformAccessKey:" + (TextUtils.isEmpty(session.getThirdPlatformAccessKey()) ? "<empty>" : "***") +
                        "|thirdPlatformId:" + session.getThirdPlatformId() +
                        ""
        );
        if(currentSession == null){
            LogUtils.w(TAG, "quickCreate currentSession is null!!");
            // First login adopts the new object as the current session.
            currentSession = session;
        }else{
            String oldIGGId = currentSession.getIGGId();
            LogUtils.d(TAG, "quickCreate update currentSession data");
            // Update current session data.
            currentSession.setLoginType(session.getLoginType());
            currentSession.setIGGId(session.getIGGId());
            currentSession.setAccesskey(session.getAccesskey());
            currentSession.setTimeToVerify(session.getTimeToVerify());
            currentSession.setHasBind(session.isHasBind());
            currentSession.setThirdPlatformId(session.getThirdPlatformId());
            currentSession.setThirdPlatformAccessKey(session.getThirdPlatformAccessKey());
            currentSession.setSsoToken(session.getSsoToken());
            // The id is already updated when this broadcast runs, so this class's own
            // onIGXIdChange, if called, compares against the new id and keeps the session.
            ModulesManager.onIGXIdChange(oldIGGId,igxId);
        }

        // refresh session create timestamp.
        refreshSessionTimestamp(new Date());

        // Saved last, after the merge and the timestamp, so storage holds the final values.
        storeCurrentSession();

        return currentSession;
    }

    public synchronized void storeCurrentSession() {
        LogUtils.i(TAG, "storeCurrentSession");
        // The current session must be non-null, or dumpToLogCat throws.
        GPCSession session = GPCSessionManager.currentSession;
        session.dumpToLogCat();
        storeSession(session);
    }

    public boolean shouldRefreshSession(Date now) {
        long lastCreateSessionTime = sessionStorage().readLastRefreshSessionTimestamp();
        // one day in milliseconds
        long DELAY = 1000 * 60 * 60 * 24;
        // With a stored time T, now at T+86,399,999 ms returns false and at T+86,400,000 returns
        // true. A stored 0 always returns true.
        if ((now.getTime() - lastCreateSessionTime) >= DELAY){
            return true;
        }
        return false;
    }

    public void refreshSessionTimestamp(Date now) {
        sessionStorage().saveLastRefreshSessionTimestamp(now.getTime());
    }


    private GPCNotificationCenter.Observer observer = null;

    /**
     * 當接收到 通知 session 過期, 發通知給所有的模組
     */
    private void notifySessionExpired() {
        // The notice carries the current session as payload, which is null when none exists.
        setSessionToExpire();
        // 添加 Session has been expired 通知
        ModulesManager.notificationCenter().postNotification(
                new GPCNotification(
                        "session_has_been_expired",
                        currentSession
                )
        );
    }

    /**
     * 把 Session 直接 設定為無效
     * 保留記憶體快取中的 Session 物件, 只把 timeToVerify 設為當前時間的 2 天前,
     * 讓 isSessionExpired 判斷為已過期
     */
    private void setSessionToExpire() {
        long now = new Date().getTime();
        // For example, now = 1,000,000,000,000 ms gives 999,827,200,000. That value is converted
        // to UTC text and stored, so isSessionExpired then returns true.
        long expireTime = now - (172800000);
        LogUtils.e(TAG,"expireTime:"+expireTime+" "+ DeviceUtil.timestampToUTC(expireTime+""));
        GPCSession session = currentSession;
        if (session == null) {
            LogUtils.w(TAG, "setSessionToExpire currentSession is null");
            return;
        }
        LogUtils.e(TAG, "session.getTimeToVerify(): " + session.getTimeToVerify());
        if(!TextUtils.isEmpty(expireTime+""))
        {
            session.setTimeToVerify(DeviceUtil.timestampToUTC(expireTime+""));
            // Saves the session so the expired time survives a restore from the cache.
            sharedInstance().storeCurrentSession();
        }

    }

    private synchronized void storeSession(GPCSession session) {
        sessionStorage().storeToCache(session);
    }

    protected synchronized SessionStorage sessionStorage() {
        if (this.sessionStorage == null) {
            // Falls back to the shared context when onPreInit has not yet created the store.
            this.sessionStorage = new SessionStorage(ModulesManager.getContext());
        }
        return this.sessionStorage;
    }
}
