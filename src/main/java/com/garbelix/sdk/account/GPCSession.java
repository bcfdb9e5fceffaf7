/*
 * Holds one login session: access key, verify-by time, login type, account id, bind state,
 * third-platform data, extras and a cached web SSO token. Setters for text fields turn null into
 * "", and most accessors are synchronized on the instance. isValid and isSessionExpired check this
 * state. requestSSOTokenForWeb serves the cached token when it is still valid, and otherwise asks
 * the session service, falling back to the old token on failure. A successful fetch is saved
 * through GPCSessionManager.
 */
package com.garbelix.sdk.account;

import android.text.TextUtils;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.account.service.GPCSessionServiceAGImpl;
import com.garbelix.sdk.account.service.RequestSSOTokenListener;
import com.garbelix.sdk.account.ssotoken.GPCSSOToken;
import com.garbelix.sdk.error.GPCErrorCodeMaps;
import com.garbelix.wrapper.sdk.error.GPCException;
import com.garbelix.sdk.utils.common.eventcollection.SDKEventHelper;
import com.garbelix.wrapper.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class GPCSession {
    public static final String TAG = "GPCSession";

    /**
     * Stays null until setAccesskey runs. isValid calls equals on it, so isValid throws
     * NullPointerException if called before the key is set.
     */
    private String accessKey;
    /**
     * Stored as UTC text in "yyyy-MM-dd HH:mm:ss" form. An empty value means no expiry is checked.
     */
    private String timeToVerify;
    private GPCSDKConstant.GPCLoginType loginType;
    private String IGGId;
    private Map<String, String> extras;
    private boolean hasBind;
    private String thirdPlatformAccessKey;
    private String thirdPlatformId;
    private GPCSSOToken ssoToken;

    public GPCSession() {
        LogUtils.d(TAG, "Session " + hashCode() + " create");
    }

    public boolean isValid() {
        boolean isValid;
        LogUtils.d(TAG, "In isAcceptable");
        isValid = true;

        // A null login type is not NONE, so it passes this test, and only an empty key fails the
        // second check.
        if (loginType == GPCSDKConstant.GPCLoginType.NONE ||
            accessKey.equals("")) {
            isValid = false;
        }

        if (isValid) {
            LogUtils.i(TAG, "Session is valid");
        } else {
            LogUtils.i(TAG, "Session is invalid");
        }

        LogUtils.d(TAG, "Out isAcceptable");
        return isValid;
    }

    /**
     *  判斷該 session 是否已經過期 或是 なし(已被 SDK 認為無效使用)
     */
    public boolean isSessionExpired(){
        try {
            String timeToVerify = getTimeToVerify();
            // A never-set value is null, which passes this test. parse then throws, and the catch
            // below returns false.
            if (!TextUtils.equals("", timeToVerify)) {
                Date now = new Date();
                // The stored text must match "yyyy-MM-dd HH:mm:ss". It is parsed in UTC, the zone it
                // is stored in; any parse failure is logged and treated as not expired.
                SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                utc.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date timeToVerifyDate = utc.parse(timeToVerify);
                // The boundary counts as expired: a verify time of 12:00:00 UTC checked at exactly
                // 12:00:00 returns true.
                if(now.getTime() >= timeToVerifyDate.getTime()){
                    return true;
                }
            }
        }catch (Exception e){
            LogUtils.e(TAG,"",e);
        }
        return false;
    }

    public synchronized String getAccesskey() {
        return accessKey;
    }

    public synchronized void setAccesskey(String accessKey) {
        // After any setter call the getter returns non-null text. Fields that were never set still
        // return null.
        this.accessKey = accessKey == null ? "" : accessKey;
    }

    public synchronized String getTimeToVerify() {
        return timeToVerify;
    }

    public synchronized void setTimeToVerify(String timeToVerify) {
        this.timeToVerify = timeToVerify == null ? "" : timeToVerify;
    }

    public synchronized boolean isHasBind() {
        return hasBind;
    }

    public synchronized void setHasBind(boolean hasBind) {
        this.hasBind = hasBind;
    }

    public synchronized GPCSDKConstant.GPCLoginType getLoginType() {
        return loginType;
    }

    public synchronized void setLoginType(GPCSDKConstant.GPCLoginType loginType) {
        this.loginType = loginType;
    }

    public synchronized String getIGGId() {
        return IGGId;
    }

    public synchronized void setIGGId(String iggId) {
        this.IGGId = iggId == null ? "" : iggId;
    }

    public synchronized String getThirdPlatformId() {
        return this.thirdPlatformId;
    }

    public synchronized void setThirdPlatformId(String thirdPlatformId) {
        this.thirdPlatformId = thirdPlatformId == null ? "" : thirdPlatformId;
    }

    @Deprecated
    public synchronized String getThirdPlatformAccessKey() {
        return this.thirdPlatformAccessKey;
    }

    @Deprecated
    public synchronized void setThirdPlatformAccessKey(String thirdPlatformAccessKey) {
        this.thirdPlatformAccessKey = thirdPlatformAccessKey == null ? "" : thirdPlatformAccessKey;
    }

    public synchronized Map<String, String> getExtra() { return this.extras;}

    public synchronized void setExtra(Map<String, String> extras){
        // Keeps the caller's map object, so later changes the caller makes to it show through
        // getExtra.
        this.extras = extras;
    }

    public synchronized void dumpToLogCat() {
        LogUtils.i(TAG, "Session loginType: " + this.loginType);
        LogUtils.i(TAG, "Session Id: " + IGGId);
        // Secrets are logged only as "***" or "<empty>", never their text.
        LogUtils.d(TAG, "Session accessKey: " + (TextUtils.isEmpty(accessKey) ? "<empty>" : "***"));
        LogUtils.d(TAG, "Session accessKey timeToVerify: " + timeToVerify);
        LogUtils.d(TAG, "Session bind state: " + hasBind);
        LogUtils.d(TAG, "Session thirdPlatformId: " + thirdPlatformId);
        LogUtils.d(TAG, "Session thirdPlatformAccessKey: " + (TextUtils.isEmpty(thirdPlatformAccessKey) ? "<empty>" : "***"));
    }

    public void setSsoToken(GPCSSOToken ssoToken) {
        this.ssoToken = ssoToken;
    }

    public GPCSSOToken getSsoToken() {
        return ssoToken;
    }

    /**
     * Returns the cached Web SSO Token if still valid, otherwise requests a new one.
     */
    public synchronized void requestSSOTokenForWeb(final String ssoTokenTag, final GPCRequestSSOTokenForWebListener listener) {
        // The fast path calls the listener on the calling thread before returning and makes no
        // request.
        if (this.ssoToken != null) {
            LogUtils.d(TAG, "Web SSO Token memory cache exist.");
            if (this.ssoToken.isValid()) {
                LogUtils.d(TAG, "cached Web SSO Token is valid. ExpiresAt:" + ssoToken.getExpiresAt());
                listener.onComplete(GPCException.noneException(), ssoToken.getSsoToken());
                return;
            }
        }


        // Reached when no token is cached or the cached one failed isValid. The request sends the
        // current access key.
        new GPCSessionServiceAGImpl().requestSSOToken(
                this.getAccesskey(),
                new RequestSSOTokenListener() {
                    @Override
                    public void onFinished(GPCException e, GPCSSOToken ssoToken) {
                        if (e.isOccurred()) {
                            // current Web SSO Token is invalid. Getting token failed.
                            if (GPCSession.this.ssoToken == null || TextUtils.isEmpty(GPCSession.this.ssoToken.getSsoToken())) {
                                // If no old Web SSO Token is valid . Fail.
                                listener.onComplete(
                                        GPCException.createException(
                                                e,
                                                GPCErrorCodeMaps.REQUEST_SSO_TOKEN_MAP,
                                                "115004"
                                        ),
                                        null
                                );
                            } else {
                                // Reuse old Web SSO Token
                                listener.onComplete(GPCException.noneException(), GPCSession.this.ssoToken.getSsoToken());
                                // This event is logged after the listener has already received the
                                // reused token, tagged with the caller's ssoTokenTag.
                                SDKEventHelper.Companion.logSSOTokenFailedEvent(e,ssoTokenTag);
                            }
                        } else {
                            //request success. Store as current token.
                            GPCSession.this.ssoToken = ssoToken;
                            // Persists the manager's current session so the new token is written
                            // to storage when this object is that session.
                            GPCSessionManager.sharedInstance().storeCurrentSession();
                            listener.onComplete(GPCException.noneException(), GPCSession.this.ssoToken.getSsoToken());
                        }
                    }
                }
        );
    }

    /**
     * On failure the listener gets an occurred exception and a null token; otherwise it gets
     * noneException and the token text.
     */
    public interface GPCRequestSSOTokenForWebListener {
        void onComplete(GPCException e, String ssoToken);
    }
}
