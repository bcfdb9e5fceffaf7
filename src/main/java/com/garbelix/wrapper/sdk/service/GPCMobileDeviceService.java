/*
 * Registers a device for push delivery and reports the read state of pushed messages, through a
 * legacy service client that the factory supplies in the constructor. Registration gathers
 * identity, locale, hardware and carrier fields into a parameter map and posts it with headers
 * that carry push identifiers. The shared abstract listener sorts the reply's error code into
 * network, data or other failures, and each call site turns these into a wrapper error for its own
 * callback. Marking a message instead parses the reply JSON itself.
 */
package com.garbelix.wrapper.sdk.service;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.garbelix.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.garbelix.sdk.service.request.general.GPCDefaultRequestHeaders;
import com.garbelix.sdk.service.request.general.ILegacyServiceClient;
import com.garbelix.sdk.utils.factory.Factory;
import com.garbelix.wrapper.util.LogUtils;
import com.garbelix.wrapper.sdk.error.GPCException;
import com.garbelix.wrapper.sdk.error.GPCWrapperException;
import com.garbelix.wrapper.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.wrapper.sdk.error.utils.GPCWrapperExceptionUtils;
import com.garbelix.wrapper.sdk.push.GPCPushNotificationHelper;
import com.garbelix.wrapper.sdk.service.request.GPCService;
import com.garbelix.wrapper.util.DeviceUtil;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class GPCMobileDeviceService extends GPCService {
    protected static final String TAG = "IGGMobileDeviceService";
    /**
     * Created once per instance and reused by both request methods; every post goes through it.
     */
    private ILegacyServiceClient service;

    public interface DeviceListener {
        void onSuccessListener(GPCWrapperException error, String responseString, String optionalParam);
    }

    public interface MessageMarkingListener {
        void onMessageMarkingFinished(GPCWrapperException error);
    }

    public interface DeviceRegistrationListener {
        void onDeviceRegistrationFinished(GPCWrapperException error);
    }

    public interface DeviceUnregistrationListener {
        void onDeviceUnregistrationFinished(GPCWrapperException error);
    }

    public GPCMobileDeviceService() {
        service = Factory.serviceFactory().createService();
    }

    /**
     * Routes a finished request to exactly one of four hooks, so subclasses only decide which
     * wrapper error each category becomes.
     */
    private abstract class AbstractGeneralRequestListener implements ILegacyServiceClient.GeneralRequestListener {
        @Override
        public void onGeneralRequestFinished(GPCException error, Integer httpStatusCode, String responseString) {
            // The copy is built before the isOccurred test, so error must never be null, even on
            // success.
            GPCException errorOfGeneralRequestFinished = GPCException.exception(error.getCode(), error.getSituation());

            if (error.isOccurred()) {
                // 4000/6000: network failures, 5000/5001: unreadable server data
                switch (error.getCodeInteger()) {
                    case 4000:
                    case 6000: {
                        onErrorForRequestServerNetwork(errorOfGeneralRequestFinished);
                        break;
                    }

                    case 5000:
                    case 5001: {
                        onErrorForRemoteData(errorOfGeneralRequestFinished);
                        break;
                    }

                    // Every code not listed above is treated as unknown.
                    default: {
                        onErrorForUnknow(errorOfGeneralRequestFinished);
                    }
                }
            } else {
                onSuccess();
            }
        }


        protected abstract void onSuccess();

        protected abstract void onErrorForRemoteData(GPCException error);

        protected abstract void onErrorForRequestServerNetwork(GPCException error);

        protected abstract void onErrorForUnknow(GPCException error);
    }



    /**
     * Callers must pass a non-null context and listener: the context is dereferenced for country,
     * language and telephony, and the listener is called on every outcome.
     */
    public void registerDevice(final Context context, final String appId, String deviceType, String instanceId, String oldInstanceId, String iggid, String adid, final DeviceRegistrationListener listener) {
    String	urlPath = "";
    HashMap<String, String> params = new HashMap<>();

    params.put("d_type", deviceType);
    params.put("iggid", iggid);
    // Each field is logged before it is put, so the log shows the exact values sent.
    Log.i(TAG, "g_id value: " + appId);
    params.put("g_id", appId);
    Log.i(TAG, "d_regid value: " + instanceId);
    params.put("d_regid", instanceId);
        Log.i(TAG, "d_old_regid value: " + oldInstanceId);
    // An empty or null previous registration id is left out of the map rather than sent as blank.
    if (!TextUtils.isEmpty(oldInstanceId)) {
        params.put("d_old_regid", oldInstanceId);
    }
        Log.i(TAG, "tz_timezone value: " + DeviceUtil.getTimeZoneOffset());

    // Concatenating with an empty string stores the numeric offset as its decimal text.
    params.put("tz_timezone", DeviceUtil.getTimeZoneOffset() + "");
        Log.i(TAG, "d_country value: " + DeviceUtil.getCountryCode(context).toUpperCase(Locale.US));
        // Country and language are upper-cased with Locale.US so the result does not depend on the
        // device's own locale casing rules.
        params.put("d_country", DeviceUtil.getCountryCode(context).toUpperCase(Locale.US));
        Log.e(TAG, "d_language: " + DeviceUtil.getLanguage(context).toUpperCase(Locale.US));
        params.put("d_language", DeviceUtil.getLanguage(context).toUpperCase(Locale.US));
        if (context == null) {
            Log.e(TAG, "context value: null ");
        }
        Log.i(TAG, "IGGID value: " + iggid);
        // The nickname field carries the same value as iggid.
        params.put("nickname", iggid);

        Log.i(TAG, "d_adid value:" + adid);
        params.put("d_adid", adid);

        Log.i(TAG, "d_serial_id: " + DeviceUtil.getDeviceSerial());
        params.put("d_serial_id", DeviceUtil.getDeviceSerial());

        Log.i(TAG, "d_model: " + android.os.Build.MODEL);
        params.put("d_model", android.os.Build.MODEL);

        TelephonyManager	telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        Log.i(TAG, "d_manufacturer: " + android.os.Build.MANUFACTURER);
        params.put("d_manufacturer", android.os.Build.MANUFACTURER);
        Log.i(TAG, "d_os_version: " + android.os.Build.VERSION.RELEASE);
        params.put("d_os_version", android.os.Build.VERSION.RELEASE);
        String operatorCode = "";
        // Failures here, including a null manager, are caught and printed, leaving the operator
        // code empty so the field is always sent.
        try {
            operatorCode = telephonyManager.getSimOperator();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "d_operator_code: " + operatorCode);
    params.put("d_operator_code", operatorCode);

        String operator = "";
        try {
            // Same fallback as the code above: the name stays empty when the lookup throws.
            operator = telephonyManager.getNetworkOperatorName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "d_operator_name: " + operator);
        params.put("d_operator_name", operator);

    // Each failure category becomes a wrapper error with its own code and sub-value, with the
    // original error wrapped as the underlying cause; for example, a 6000 reply reaches the
    // listener as 211002 with 32.
    service.postRequest(urlPath, params, new GPCMobileDeviceRequestHeaders(context),
        new AbstractGeneralRequestListener() {
            @Override
            protected void onSuccess() {
                listener.onDeviceRegistrationFinished(GPCWrapperException.noneException());
            }

            @Override
            protected void onErrorForRequestServerNetwork(GPCException error) {
                listener.onDeviceRegistrationFinished(GPCWrapperException.exception("211002",
                    "32").underlyingException(GPCWrapperException.exception(error)));
            }

            @Override
            protected void onErrorForRemoteData(GPCException error) {
                listener.onDeviceRegistrationFinished(GPCWrapperException.exception("211003",
                    "20").underlyingException(GPCWrapperException.exception(error)));
            }

            @Override
            protected void onErrorForUnknow(GPCException error) {
                listener.onDeviceRegistrationFinished(GPCWrapperException.exception("211001",
                    "10").underlyingException(GPCWrapperException.exception(error)));
            }
    });
}

    private GPCWrapperException exceptionWithRegisterDevice(GPCWrapperException error) {
        GPCWrapperException suberror = GPCWrapperException.exception(error.getCode());
        switch (Integer.parseInt(error.getCode())) {
            case 4000:
            case 6000:
                error = GPCWrapperException.exception("211002", "32").underlyingException(suberror);
                break;

            case 5000:
            case 5001:
                error = GPCWrapperException.exception("211003", "20").underlyingException(suberror);
                break;

            default:
                error = GPCWrapperException.exception("211001", "10").underlyingException(suberror);
        }
        return error;
    }



    /**
     * Supplies the push identifier headers for registration requests, with a fresh helper made per
     * instance.
     */
    public static class GPCMobileDeviceRequestHeaders implements HTTPRequestHeadersDelegate {
        private final static String TAG = "PushRequestHeaders";

        private Context					context;
        private GPCPushNotificationHelper	helper;


        public GPCMobileDeviceRequestHeaders(Context context) {
            this.context = context;
            this.helper = new GPCPushNotificationHelper();
        }

        @Override
        public HashMap<String, String> getHeaders() {
            HashMap<String, String> headers = new HashMap<>();

            // Both ids share one try block: if the first lookup throws, neither header is set, and
            // if the second throws, only x-gpc-uiid is sent; the request still goes out with what
            // was gathered.
            try {
                headers.put("x-gpc-uiid", this.helper.getPushUIID(this.context));
                headers.put("x-gpc-udid", this.helper.getPushUDID(this.context));
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }

            return headers;
        }
    }

    /**
     * Reports a message's new status, then calls the listener with an outcome read from the JSON
     * reply body; the error argument of the callback is not consulted.
     */
    public void markMessage(Context context, String msgID, String status, final MessageMarkingListener listener) {
    String urlPath = "";
        Log.i(TAG, String.format("Mark state of message %s with %s", msgID, status));

        HashMap<String, String> params = new HashMap<>();
    params.put("qid", msgID);
    params.put("q_status", status);

    // Default headers are used here, so this request carries none of the push identifier headers.
    service.postRequest(urlPath, params, new GPCDefaultRequestHeaders(), new ILegacyServiceClient.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(GPCException error, Integer httpStatusCode, String responseString) {
                try {
                    LogUtils.d(TAG, "responseString: " + responseString);
                    // Any parse failure or missing key below jumps to the catch block, which
                    // reports 211202 with 301.
                    JSONObject responseJSON = new JSONObject(responseString);
                    String errCode = responseJSON.getString("errCode");
                    // errCode "0" means the call was accepted; only then is result.return.success
                    // inspected, and only "1" counts as marked.
                    if (TextUtils.equals("0", errCode)) {
                        JSONObject resultJSON = responseJSON.getJSONObject("result");
                        JSONObject returnJSON = resultJSON.getJSONObject("return");
                        String success = returnJSON.getString("success");
                        if (success.equals("1")) {
                            listener.onMessageMarkingFinished(GPCWrapperException.noneException());
                        }
                        else {
                            // Accepted but not applied: reported as 211203 with 101.
                            listener.onMessageMarkingFinished(GPCExceptionUtils.instantiatedGPCWrapperException("211203", "10", 101));
                        }
                    }
                    else {
                        // The server's own errCode is passed on as the number; a non-numeric
                        // errCode throws here and ends in the catch path instead.
                        listener.onMessageMarkingFinished(GPCExceptionUtils.instantiatedGPCWrapperException("211201", "10", Integer.parseInt(errCode)));
                    }
                } catch (Exception e) {
                    LogUtils.e("", "", e);
                    listener.onMessageMarkingFinished(GPCWrapperExceptionUtils.instantiatedGPCException("211202", "20", 301));
                }
            }
    });
}
}
