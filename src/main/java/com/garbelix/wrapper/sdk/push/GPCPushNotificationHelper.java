/*
 * Collects push-registration identity (game id, user id, device ids, registration token) in a
 * LocalStorage profile and turns it into queued upload tasks through GPCTaskManager. A caller
 * first stores ids via saveRegisterDeviceInfo or the save methods. registerDevice then reads them
 * back, asks GPCSwitcherOfDeviceRegister whether to register, builds a JSON payload with device,
 * locale and carrier details, and replaces any pending register task with it. The registration id
 * sent is saved afterwards so the next call can report it as last_reg_id. mark queues
 * message-state reports, deduplicated per process by a static key list.
 */
package com.garbelix.wrapper.sdk.push;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.garbelix.wrapper.sdk.bridge.GPCBridgeUnityMainActivityLifeCycleManager;
import com.garbelix.wrapper.sdk.push.strategy.GPCSwitcherOfDeviceRegister;
import com.garbelix.wrapper.sdk.task.GPCTaskManager;
import com.garbelix.wrapper.util.DeviceUtil;
import com.garbelix.sdk.paymentmixture.utils.LocalStorage;
import com.garbelix.wrapper.util.LogUtils;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GPCPushNotificationHelper {

    private static final String TAG = "PushNotificationHelper";

    private static final String BUSINESS_NAME = "push";
    private static final String FUNCTION_REGISTER_NAME = "register";
    private static final String FUNCTION_SET_OPEN_NAME = "set_open";
    /**
     * Every read and write in this class goes to this one profile name, so the static saver and
     * the instance getters share the same values.
     */
    private static final String PUSH_PROFILE_FOR_UNITY_FILE_NAME = "push_profile_for_unity.profile";
    private static final String PUSH_USER_ID_KEY = "push_user_id";
    private static final String PUSH_UDID_KEY = "push_udid";
    private static final String PUSH_UIID_KEY = "push_uiid";
    private static final String PUSH_GAME_ID_KEY = "push_game_id";
    private static final String PUSH_REGID_KEY = "push_reg_id";

    /**
     * Writes the payloads to disk asynchronously, so registerDevice and mark both return before
     * the task file exists.
     */
    private GPCTaskManager taskManager = new GPCTaskManager();

    private GPCSwitcherOfDeviceRegister switcherOfDeviceRegister = new GPCSwitcherOfDeviceRegister();

    /**
     * Holds keys of the form messageId_state already queued by mark. The list is static, so all
     * instances share it, and nothing in this class removes entries, so a key is reported at most
     * once per process.
     */
    private static ArrayList cacheArray = new ArrayList();

    /**
     * The single lifecycle listener is kept so removeUnityMainActivityLifeCycle can unregister the
     * same object it registered.
     */
    private static GPCPushUnityMainActivityLifeCycle pushUnityMainActivityLifeCycle;

    public GPCPushNotificationHelper() {

    }

    /**
     * Uses UnityPlayer.currentActivity rather than a passed Context, so a Unity activity must be
     * current when this is called.
     */
    public static void saveRegisterDeviceInfo(String gameId, String userId, String UDID, String UIID) {
        LogUtils.i(TAG, "saveRegisterDeviceInfo gameId：" + gameId);

        LocalStorage localStorage = new LocalStorage(UnityPlayer.currentActivity.getApplicationContext(), PUSH_PROFILE_FOR_UNITY_FILE_NAME);
        localStorage.writeString(PUSH_GAME_ID_KEY, gameId);
        localStorage.writeString(PUSH_USER_ID_KEY, userId);
        localStorage.writeString(PUSH_UDID_KEY, UDID);
        localStorage.writeString(PUSH_UIID_KEY, UIID);
    }

    public static void registerUnityMainActivityLifeCycle() {
        // Reusing the existing instance keeps repeated calls from creating a second listener
        // object.
        if (pushUnityMainActivityLifeCycle == null) {
            pushUnityMainActivityLifeCycle = new GPCPushUnityMainActivityLifeCycle();
        }
        GPCBridgeUnityMainActivityLifeCycleManager.sharedInstance().
                addLifeCycle(pushUnityMainActivityLifeCycle);
    }

    public static void removeUnityMainActivityLifeCycle() {
        GPCBridgeUnityMainActivityLifeCycleManager.sharedInstance().
                removeLifeCycle(pushUnityMainActivityLifeCycle);
        // Cleared so the next register call creates a fresh listener.
        pushUnityMainActivityLifeCycle = null;
    }

    public void OnForciblyRegisterForNextTime(){
        switcherOfDeviceRegister.registerForciblyNextTime();
    }

    public String getPushGameId(Context context) {
        // This getter alone tolerates a null context, returning an empty string instead of opening
        // storage.
        if(context != null) {
            LocalStorage localStorage = new LocalStorage(context, PUSH_PROFILE_FOR_UNITY_FILE_NAME);
            return localStorage.readString(PUSH_GAME_ID_KEY);
        }else{
            return "";
        }
    }

    public String getPushUserId(Context context) {
        LocalStorage localStorage = new LocalStorage(context, PUSH_PROFILE_FOR_UNITY_FILE_NAME);
        return localStorage.readString(PUSH_USER_ID_KEY);
    }

    public String getPushUDID(Context context) {
        LocalStorage localStorage = new LocalStorage(context, PUSH_PROFILE_FOR_UNITY_FILE_NAME);
        return localStorage.readString(PUSH_UDID_KEY);
    }

    public String getPushUIID(Context context) {
        LocalStorage localStorage = new LocalStorage(context, PUSH_PROFILE_FOR_UNITY_FILE_NAME);
        return localStorage.readString(PUSH_UIID_KEY);
    }

    public void saveRegId(Context context, String regId) {
        LocalStorage localStorage = new LocalStorage(context, PUSH_PROFILE_FOR_UNITY_FILE_NAME);
        localStorage.writeString(PUSH_REGID_KEY, regId);
    }

    public void saveUserId(Context context, String userId) {
        LocalStorage localStorage = new LocalStorage(context, PUSH_PROFILE_FOR_UNITY_FILE_NAME);
        localStorage.writeString(PUSH_USER_ID_KEY, userId);
    }

    public void saveGameId(Context context, String gameId) {
        LocalStorage localStorage = new LocalStorage(context, PUSH_PROFILE_FOR_UNITY_FILE_NAME);
        localStorage.writeString(PUSH_GAME_ID_KEY, gameId);
    }

    public String getRegId(Context context) {
        LocalStorage localStorage = new LocalStorage(context, PUSH_PROFILE_FOR_UNITY_FILE_NAME);
        return localStorage.readString(PUSH_REGID_KEY);
    }

    /**
     * Returns the negation of the switcher's answer: when the switcher reports true this yields
     * false and registerDevice continues; when it reports false this yields true and
     * registerDevice stops early.
     */
    private boolean canRegister(String gameId, String userId, String regId) {
        if (switcherOfDeviceRegister.canRegister(gameId, userId, regId)) {
            return false;
        }
        return true;
    }

    /**
     * Pulls the user and game id from the saved profile and stops silently when no user id has
     * been saved, for example before saveRegisterDeviceInfo has run.
     */
    public void registerDevice(Context context, String regId, String pushType) {
        String userId = getPushUserId(context);
        if (TextUtils.isEmpty(userId)) {
            LogUtils.i(TAG, "UserId is Empty");
            return;
        }

        String gameId = getPushGameId(context);
        LogUtils.i(TAG, "registerDevice gameId：" + gameId);

        registerDevice(context, regId, pushType, userId, gameId);
    }

    public void registerDevice(final Context context, final String regId, final String pushType, String userId, String gameId) {
        LogUtils.i(TAG, "pushToken:" + regId);

        // Stops here when the switcher says not to register.
        if (canRegister(gameId, userId, regId)) {
            LogUtils.i(TAG, "canRegister");
            return;
        }

        LogUtils.i(TAG, "userId:" + userId);
        LogUtils.i(TAG, "gameId:" + gameId);
        LogUtils.i(TAG, "pushType:" + pushType);

        LogUtils.i(TAG, "currentRegId:" + regId);

        // Every field the payload is keyed on must be non-empty; an empty pushType, for instance,
        // drops the request without queuing anything.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(gameId) || TextUtils.isEmpty(pushType) || TextUtils.isEmpty(regId) || TextUtils.isEmpty(regId)) {
            LogUtils.i(TAG, "canRegister1");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("push_message_type", pushType);
            jsonObject.put("user_id", userId);
            jsonObject.put("gameid", gameId);
            jsonObject.put("reg_id", regId);

            // The stored id is read before saveCurrentRegId below overwrites it; swapping the
            // order would send the current id as the previous one, which getCommitOldRegId then
            // blanks.
            jsonObject.put("last_reg_id", getCommitOldRegId(regId, getLastRegId(context)));
            jsonObject.put("timezone", DeviceUtil.getTimeZoneOffset());
            // toUpperCase with Locale.US keeps codes stable regardless of device locale, avoiding
            // locale-specific case mapping such as the Turkish dotless i.
            jsonObject.put("country", DeviceUtil.getCountryCode(context).toUpperCase(Locale.US));
            jsonObject.put("language", DeviceUtil.getLanguage(context).toUpperCase(Locale.US));
            jsonObject.put("nickname", userId);
            jsonObject.put("adid", DeviceUtil.getAdvertisingId(context));
            jsonObject.put("serial_id", DeviceUtil.getDeviceSerial());

            jsonObject.put("model", android.os.Build.MODEL);
            jsonObject.put("manufacturer", android.os.Build.MANUFACTURER);
            jsonObject.put("os_version", android.os.Build.VERSION.RELEASE);

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operatorCode = "";
            // Each carrier lookup is wrapped separately, so a failure leaves only that field as an
            // empty string while the rest of the payload is still sent.
            try {
                operatorCode = telephonyManager.getSimOperator();
            } catch (Exception e) {
                e.printStackTrace();
            }
            jsonObject.put("operator_code", operatorCode);
            String operatorName = "";
            try {
                operatorName = telephonyManager.getNetworkOperatorName();
            } catch (Exception e) {
                e.printStackTrace();
            }
            jsonObject.put("operator_name", operatorName);
            // replaceTask first drops any pending register task in the push folder, so the newest
            // registration payload replaces older unsent ones.
            taskManager.replaceTask(context, BUSINESS_NAME, FUNCTION_REGISTER_NAME, jsonObject);

            // Saved as soon as the task is scheduled, not after it is written or uploaded, and
            // becomes last_reg_id on the next call. A JSONException above skips this save.
            saveCurrentRegId(context, regId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void saveCurrentRegId(Context context, String regId) {
        saveRegId(context, regId);
    }

    private String getLastRegId(Context context) {
        return getRegId(context);
    }

    /**
     * Reports the previous id only when it differs: current abc with last abc gives an empty
     * string, last xyz gives xyz, and a never-saved null last id gives an empty string.
     */
    private String getCommitOldRegId(String currentRegId, String lastRegId) {
        boolean lastRegIdEqual = TextUtils.equals(currentRegId, lastRegId);
        lastRegId = lastRegIdEqual ? "" : lastRegId;
        return lastRegId != null ? lastRegId : "";
    }

    /**
     * Queues a message-state report with addTask, which, unlike replaceTask, keeps earlier pending
     * tasks of the same function.
     */
    public void mark(Context context, String messageId, String messageState) {
        try {
            // For messageId 42 and state open the key is 42_open; the same message in another
            // state gets its own key and is reported separately.
            String key = messageId + "_" + messageState;
            if (cacheArray.contains(key))
            {
                LogUtils.i(TAG,"cacheArray had key : " + key);
                return;
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("message_id", messageId);
            jsonObject.put("message_state", messageState);
            taskManager.addTask(context, BUSINESS_NAME, FUNCTION_SET_OPEN_NAME, jsonObject);

            // Added only after the task is scheduled, so a JSONException while building the
            // payload leaves the key absent and a later call can retry.
            cacheArray.add(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
