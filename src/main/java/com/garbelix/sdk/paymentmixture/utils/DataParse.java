/*
 * Turns raw JSON responses from the payment APIs into ResponseResult objects that hold the raw
 * text, a PException and a typed result. All three public parsers follow the same order: reject
 * null input, record the raw string, require an error object whose code parses through
 * parseException, and stop early with that exception set if error.isOccurred() is true; only then
 * is the data object read. A null return means the response was unreadable or lacked a required
 * field, while a non-null result carrying an occurred exception means the server reported a
 * failure. Every exception is caught and logged rather than thrown.
 */
package com.garbelix.sdk.paymentmixture.utils;

import com.garbelix.sdk.paymentmixture.bean.CreateOrderResult;
import com.garbelix.sdk.paymentmixture.bean.PException;
import com.garbelix.sdk.paymentmixture.bean.PaymentMethod;
import com.garbelix.sdk.paymentmixture.bean.PurchaseItemDetail;
import com.garbelix.sdk.paymentmixture.bean.ResponseResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 数据解析工具类
 * <p>
 * 该工具类负责将来自支付API的原始JSON数据解析为结构化的对象。
 * 它处理支付方式、商品详情和订单结果的解析。
 */
public class DataParse {
    private static final String TAG = "DataParse";

    /**
     * 解析支付方式API响应数据
     *
     * @param json 原始JSON字符串
     * @return 支付方式对象列表的ResponseResult，如果解析失败则返回null
     */
    public static ResponseResult<List<PaymentMethod>> parsePaymentMethod(String json) {
        if (json == null) {
            PLogUtils.e(TAG, "parsePaymentMethod error: input json is null");
            return null;
        }
        ResponseResult<List<PaymentMethod>> result = new ResponseResult<>();
        try {
            // The raw text is stored first, but it only reaches callers when the method returns
            // result; every failure path returns null instead.
            result.setData(json);
            JSONObject root = new JSONObject(json);
            // isNull is true both for a missing key and for a JSON null, and either case is
            // treated as unreadable input, not as a server error.
            if (root.isNull("error")) {
                PLogUtils.e(TAG, "parsePaymentMethod error: missing error field");
                return null;
            }
            PException error = parseException(root.getJSONObject("error"));
            if (error == null) {
                PLogUtils.e(TAG, "parsePaymentMethod error: parse exception failed");
                return null;
            }
            result.setException(error);
            // The early return leaves result unset, so callers must check the exception before
            // reading the list.
            if (error.isOccurred()) {
                PLogUtils.e(TAG, "parsePaymentMethod error: exception occurred, " + error.getCode());
                return result;
            }
            if (root.isNull("data")) {
                PLogUtils.e(TAG, "parsePaymentMethod error: missing data field");
                return null;
            }
            JSONObject dataObject = root.getJSONObject("data");
            if (dataObject.isNull("trade_types")) {
                PLogUtils.e(TAG, "parsePaymentMethod error: missing trade_types field");
                return null;
            }
            // getJSONArray throws if trade_types is not an array; the catch below turns that into
            // a null return.
            JSONArray listArray = dataObject.getJSONArray("trade_types");
            PLogUtils.d(TAG, "parsePaymentMethod listArray length: " + listArray.length());
            List<PaymentMethod> list = new ArrayList<>();
            // The list is attached before the loop, but any exception inside the loop returns
            // null, so a partly filled list is never handed out.
            result.setResult(list);
            for (int i = 0; i < listArray.length(); i++) {
                JSONObject PaymentObject = listArray.getJSONObject(i);
                PaymentMethod payment = new PaymentMethod();
                // Each field of a payment method is optional: it is copied only when present and
                // non-null, otherwise PaymentMethod keeps its own default; getInt also accepts
                // numeric strings such as "2".
                if (!PaymentObject.isNull("key")) {
                    payment.setKey(PaymentObject.getString("key"));
                }
                if (!PaymentObject.isNull("name")) {
                    payment.setName(PaymentObject.getString("name"));
                }
                if (!PaymentObject.isNull("logo_url")) {
                    payment.setImageUrl(PaymentObject.getString("logo_url"));
                }
                if (!PaymentObject.isNull("open_type")) {
                    payment.setOpenType(PaymentObject.getInt("open_type"));
                }
                // Badges map to flags: "hot" sets isHot to 1 and "good" sets isThumbsUp to 1,
                // other values are ignored, so ["good","new"] sets only the thumbs-up flag; flags
                // are never reset to 0 here.
                if (!PaymentObject.isNull("badges")) {
                    JSONArray badgeArray = PaymentObject.getJSONArray("badges");
                    for (int j = 0; j < badgeArray.length(); j++) {
                        String badge = badgeArray.getString(j);
                        if ("hot".equals(badge)) {
                            payment.setIsHot(1);
                        } else if ("good".equals(badge)) {
                            payment.setIsThumbsUp(1);
                        }
                    }
                }
                list.add(payment);
            }
        } catch (Exception e) {
            PLogUtils.e(TAG, "parsePaymentMethod error: " + e.getMessage());
            return null;
        }
        return result;
    }

    /**
     * 解析商品详情API响应数据
     *
     * @param json 包含商品详情的原始JSON字符串
     * @return 商品详情对象的ResponseResult，如果解析失败则返回null
     */
    public static ResponseResult<List<PurchaseItemDetail>> parsePurchaseItemDetail(String json) {
        if (json == null) {
            PLogUtils.e(TAG, "parsePurchaseItemDetail error: input json is null");
            return null;
        }
        ResponseResult<List<PurchaseItemDetail>> result = new ResponseResult<>();
        try {
            result.setData(json);
            JSONObject root = new JSONObject(json);
            if (root.isNull("error")) {
                PLogUtils.e(TAG, "parsePurchaseItemDetail error: missing error field");
                return null;
            }
            PException error = parseException(root.getJSONObject("error"));
            if (error == null) {
                PLogUtils.e(TAG, "parsePurchaseItemDetail error: parse exception failed");
                return null;
            }
            result.setException(error);
            if (error.isOccurred()) {
                PLogUtils.e(TAG, "parsePurchaseItemDetail error: exception occurred, " + error.getCode());
                return result;
            }
            if (root.isNull("data")) {
                PLogUtils.e(TAG, "parsePurchaseItemDetail error: missing data field");
                return null;
            }

            JSONObject dataObject = root.getJSONObject("data");
            if (dataObject.isNull("list")) {
                PLogUtils.e(TAG, "parsePurchaseItemDetail error: missing list field");
                return null;
            }
            JSONArray listArray = dataObject.getJSONArray("list");
            PLogUtils.d(TAG, "parsePurchaseItemDetail listArray length: " + listArray.length());
            List<PurchaseItemDetail> list = new ArrayList<>();
            result.setResult(list);
            for (int i = 0; i < listArray.length(); i++) {
                JSONObject jsonObject = listArray.getJSONObject(i);
                // Unlike payment methods, every field here is required: getString throws on a
                // missing key and the catch returns null for the whole response, so one incomplete
                // item discards the entire list.
                PurchaseItemDetail PurchaseItemDetail = new PurchaseItemDetail();
                PurchaseItemDetail.setKey(jsonObject.getString("key"));
                PurchaseItemDetail.setBonusText(jsonObject.getString("bonus_text"));
                PurchaseItemDetail.setBonusIconUrl(jsonObject.getString("bonus_icon_url"));
                PurchaseItemDetail.setCouponNo(jsonObject.getString("coupon_no"));
                PurchaseItemDetail.setPrice(jsonObject.getString("price"));
                PurchaseItemDetail.setCurrency(jsonObject.getString("currency"));
                PurchaseItemDetail.setPriceDisplay(jsonObject.getString("price_display"));
                list.add(PurchaseItemDetail);
            }
        } catch (Exception e) {
            PLogUtils.e(TAG, "parsePurchaseItemDetail error: " + e.getMessage());
            return null;
        }
        return result;
    }

    /**
     * 解析创建订单API响应数据
     *
     * @param json 包含订单创建结果的原始JSON字符串
     * @return 订单创建结果对象的ResponseResult，如果解析失败则返回null
     */
    public static ResponseResult<CreateOrderResult> parseCreateOrderResult(String json) {
        if (json == null) {
            PLogUtils.e(TAG, "parseCreateOrderResult error: input json is null");
            return null;
        }
        ResponseResult<CreateOrderResult> result = new ResponseResult<>();
        try {
            result.setData(json);
            JSONObject root = new JSONObject(json);
            if (root.isNull("error")) {
                PLogUtils.e(TAG, "parseCreateOrderResult error: missing error field");
                return null;
            }
            PException error = parseException(root.getJSONObject("error"));
            if (error == null) {
                PLogUtils.e(TAG, "parseCreateOrderResult error: parse exception failed");
                return null;
            }
            result.setException(error);
            if (error.isOccurred()) {
                PLogUtils.e(TAG, "parseCreateOrderResult error: exception occurred, " + error.getCode());
                return result;
            }
            if (root.isNull("data")) {
                PLogUtils.e(TAG, "parseCreateOrderResult error: missing data field");
                return null;
            }
            JSONObject dataObject = root.getJSONObject("data");
            // Both fields are required; either one missing or null yields null rather than a
            // result with an empty order.
            if (dataObject.isNull("trade_type") || dataObject.isNull("pay_url")) {
                PLogUtils.e(TAG, "parseCreateOrderResult error: missing trade_type or pay_url field");
                return null;
            }
            CreateOrderResult orderResult = new CreateOrderResult();
            orderResult.setTradeType(dataObject.getString("trade_type"));
            orderResult.setPayUrl(dataObject.getString("pay_url"));
            // The order result is attached only after both fields were read, so a returned success
            // always carries it.
            result.setResult(orderResult);
        } catch (Exception e) {
            PLogUtils.e(TAG, "parseCreateOrderResult error: " + e.getMessage());
            return null;
        }
        return result;
    }

    /**
     * 解析API异常数据的私有辅助方法
     *
     * @param exceptionJson 错误数据的JSON对象
     * @return 异常对象，如果解析失败则返回null
     */
    private static PException parseException(JSONObject exceptionJson) {
        // The error code is the only required field; without it the caller treats the whole
        // response as unreadable and returns null.
        try {
            if (exceptionJson.isNull("code")) {
                PLogUtils.e(TAG, "parseException error: missing error code");
                return null;
            }
            // getString converts non-string values, so {"code":0} gives the code "0".
            String code = exceptionJson.getString("code");
            // A missing or null message becomes an empty string, so PException never receives a
            // null message from here.
            String message = exceptionJson.isNull("message") ? "" : exceptionJson.getString("message");
            return new PException(code, message);
        } catch (Exception e) {
            PLogUtils.e(TAG, "parseException error: " + e.getMessage());
        }
        return null;
    }

}
