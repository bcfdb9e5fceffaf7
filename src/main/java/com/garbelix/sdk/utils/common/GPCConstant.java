/*
 * Gathers SDK-wide string keys, storage file names and activity codes in one final holder.
 * PERSISTENCE_FILE_NAME names the files that the storage classes open, with two methods that
 * derive per-app file names, and ACTIVITY_RESULT_CODE lists codes for activity results.
 */
package com.garbelix.sdk.utils.common;

import com.garbelix.sdk.utils.modules.matcher.domain.IGXCODomain;
import com.garbelix.sdk.utils.modules.matcher.domain.IURLDomain;
import com.garbelix.sdk.utils.modules.matcher.domain.SUCODomain;

public final class GPCConstant {

    /**
     * These deprecated statics are not final: any code can reassign them, and every reader then
     * sees the new domain object.
     */
    @Deprecated
    public static IURLDomain sIGXDomain = new IGXCODomain();
    @Deprecated
    public static IURLDomain sSUDomain = new SUCODomain();

    public static final String DEFAULT_PRIMARY_CONFIG_NAME = "server_config";

    public static final String FLAG_IGNORE_APIGATEWAY_DIGEST = "flag_ignore_apigateway_digest";

    public static final String TAG_STORAGE = "TAG_STORAGE";

    public static final String STORAGE_GETUI_KEY_GAME_ID = "gameId";
    public static final String VI_ALIAS = "8705030532450895";

    public static final String EVENT_API_FAILED = "sdk.api.failed";

    public static final String EVENT_VALUE_DEFAULT_VERSION = "v1";
    /**
     * game defined
     */
    public static final String TAG_GAME_DEFINED = "GAME_DEFINED";

    public static final String TAG_AGREEMENT_SIGNING = "TAG_AGREEMENT_SIGNING";
    public static final String TAG_URL_BUNDLE = "GPCSDK_URL_BUNDLE";
    //the tag for app rating
    public static final String TAG_APP_RATING = "GPCSDK_APP_RATING";
    //the tag for real name verification
    public static final String TAG_REALNAME_VERIFICATION = "GPCSDK_REALNAME_VERIFICATION";
    //stores the user preferences
    public static final String USER_PREFERENCES_NAME = "_.user_preferences";
    /**
     * performance snapshot
     */
    public static final String PERFORMANCE_SNAPSHOT_NAME = "_.performance_snapshot";
    public static final String EVENT_SSOTOKEN_FAILOVER_FAILED = "sdk.accout.ssotoken.failover.failed";

    //tsh tag
    public static final String TAG_TSH = "GPCSDK_TSH";

    public static final String MESSAGE_READ_TYPE = "message_read_type";
    public static final String MESSAGE_READ_ID = "message_read_id";

    public static class PERSISTENCE_FILE_NAME {

        public static final String APP_CONFIG_FILE = "app_config_file";
        public static final String LOGIN_SESSION = "igg_login_session";
        public static final String PAYMENT_MESSAGE = "payment_message";
        public static final String STORAGE_GETUI_CACHE_NAME = "getui_push_message";

        public static final String SDK_LEGACY_TASK = "iggsdk_legacy_task";// Stores legacy tasks
        public static final String EVENT_COLLECTION = "event_collection.profile";
        public static final String SIGNING_STATUS = "signing_status.profile";
        /**
         * Same name GPCAppProfile passes to LocalStorage, so this string decides which file holds
         * created_at and last_logined_time.
         */
        public static final String APP_PROFILE = "app_profile";
        public static final String IGG_EMAIL_VERFICATIONCODE_HISTORY = "igg_email_verficationcode_history";// 保存验证码信息

        public static final String FCM_PUSH_SESSION_INFO = "fcm_push_session_info";
        /**
         * It is used to store the push messages received by remote pushes.
         */
        public static final String PUSH_STORAGE_MESSAGE = "igg_push_storage_message";

        public static final String OBSCURE_FILE = "obscure_file";

        /**
         * Collect deviceUID,UUID and ADID persistent files
         */
        public static final String SDK_DEVICEUID_FILE = "IGGSDK_deviceUID_file";
        /**
         * Payload information caching file
         */
        public static final String PAYLOAD_INFO_CACHE = "payload_info_cache.tmp";

        /**
         * the name of file that stores device event information
         */
        public static final String DEVICE_EVENT_INFO = "device_event_info.profile";


        /**
         * file for event collection volume
         *
         * @param appId app id
         */
        public static String EVENT_COLLECTION_VOLUME(String appId) {
            // Example: appId "abc" gives "event_collection_volume_abc.profile"; a null appId gives
            // "event_collection_volume_null.profile".
            return "event_collection_volume_" + appId + ".profile";
        }

        /**
         * file for event collection flushing cycle
         *
         * @param appId app id
         */
        public static String EVENT_COLLECTION_FLUSHING_CYCLE(String appId) {
            // Same scheme as EVENT_COLLECTION_VOLUME with a different prefix, so each app id gets
            // its own flushing-cycle file.
            return "event_collection_flushing_cycle_" + appId + ".profile";
        }

    }

    /**
     * Three distinct codes, 19001 to 19003, so an activity result can be matched to the payment,
     * login or bind call that started it.
     */
    public static class ACTIVITY_RESULT_CODE {
        public static final int CASHIER_DESK_PAY_RESULT_CODE_KEY = 19001;
        public static final int ACCOUNT_REQUEST_CODE_LOGIN = 19002;
        public static final int ACCOUNT_REQUEST_CODE_BIND = 19003;
    }
}
