/*
 * Carries one payment-mixture event's trace id, stage, message, code and data, and is created
 * through the nested Builder, which fills in the trace id from the shared data center when none is
 * given. postEvent wraps the instance in an Event named PAYMENT_MIXTURE_EVENT and hands it to the
 * NotificationCenter singleton, so observers registered for that name receive this object as the
 * event data. toJson flattens the fields into a two-level JSON form for reporting.
 */
package com.garbelix.sdk.paymentmixture.event;

import android.text.TextUtils;

import com.garbelix.sdk.paymentmixture.PaymentMixture;
import com.garbelix.sdk.paymentmixture.utils.PLogUtils;

import org.json.JSONObject;

/**
 * Data class for event center event data
 * <p>
 * Holds the trace id, stage, message, code and data of a payment mixture event.
 * It can post itself through the NotificationCenter, serialize itself to JSON,
 * and provides a builder pattern for creating instances.
 */
public class ECEventData {
    private static final String TAG = "ECEventData";

    private String traceId;
    private String stage;
    private String message;
    private String code;
    private String data;

    private ECEventData() {
    }


    public String getTraceId() {
        return traceId;
    }


    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }


    public String getStage() {
        return stage;
    }


    public void setStage(String stage) {
        this.stage = stage;
    }


    public String getMessage() {
        return message;
    }


    public void setMessage(String message) {
        this.message = message;
    }


    public String getCode() {
        return code;
    }


    public void setCode(String code) {
        this.code = code;
    }


    public String getData() {
        return data;
    }


    public void setData(String data) {
        this.data = data;
    }

    /**
     * The Event holds a reference to this instance rather than a copy, and observers run later on
     * the main thread, so any setter called after posting may change what they read.
     */
    public void postEvent() {
        Event event = new Event();
        event.setEventName(NotificationCenter.EVENT.PAYMENT_MIXTURE_EVENT);
        event.setEventData(this);
        NotificationCenter.getInstance().postEvent(event);
    }

    /**
     * The inner values object is stored as a string under eventValue, so readers must parse twice,
     * e.g. {"name":"sdk.payment.mixture","eventValue":"{\"stage\":\"...\"}"}; fields set to null
     * are dropped by JSONObject.put, and on an exception the partly filled object is still
     * returned.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", "sdk.payment.mixture");
            JSONObject values = new JSONObject();
            values.put("trace-id", traceId);
            values.put("stage", stage);
            values.put("message", message);
            values.put("code", code);
            values.put("data", data);
            json.put("eventValue", values.toString());
        } catch (Exception e) {
            PLogUtils.e(TAG, "toJson error: " + e.getMessage());
        }
        return json.toString();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String traceId = "";
        private String stage = "";
        private String message = "";
        /**
         * Defaults keep built events free of null fields unless a setter passes null; code starts
         * as "0".
         */
        private String code = "0";
        private String data = "";

        public Builder() {
            traceId = PaymentMixture.getDataCenter().getTraceId();
        }

        public Builder traceId(String traceId) {
            this.traceId = traceId;
            return this;
        }

        public Builder stage(String stage) {
            this.stage = stage;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder code(String code) {
            this.code = code;
            return this;
        }

        public Builder data(String data) {
            this.data = data;
            return this;
        }

        public ECEventData build() {
            ECEventData instance = new ECEventData();
            // A null or empty trace id, e.g. after traceId(null), falls back to the data center's
            // value as read at build time, not at construction.
            if (!TextUtils.isEmpty(traceId)) {
                instance.traceId = this.traceId;
            } else {
                instance.traceId = PaymentMixture.getDataCenter().getTraceId();
            }
            instance.stage = stage;
            instance.message = message;
            instance.code = code;
            instance.data = data;
            return instance;
        }
    }
}
