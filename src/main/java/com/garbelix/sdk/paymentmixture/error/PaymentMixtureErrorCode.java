package com.garbelix.sdk.paymentmixture.error;

/**
 * SDK error code enumeration
 * <p>
 * Error code format: "129" + module digit + two-digit error sequence number
 * - Initialization flow module: 0
 * - Payment method API module: 1
 * - Show payment webview API module: 2
 * - Query payment discount API module: 3
 * - Create order API module: 4
 */
public final class PaymentMixtureErrorCode {

    // ======================== Initialization flow module ========================

    /**
     * Initialization flow exception: flow data parsing failed
     */
    public static final String INIT_FLOW_DATA_PARSE_ERROR = "129001";

    /**
     * Initialization flow exception: initFlow method not called before calling other methods
     */
    public static final String INIT_FLOW_NOT_CALLED_ERROR = "129002";

    // ======================== Payment method API module ========================

    /**
     * Payment method API exception: payment method data parsing failed
     */
    public static final String UPDATE_PAYMENT_METHOD_DATA_PARSE_ERROR = "129101";

    /**
     * Payment method API exception: business logic error occurred during payment method update
     */
    public static final String UPDATE_PAYMENT_METHOD_BUSINESS_ERROR = "129102";

    /**
     * Payment method API exception: payment method update failed when initFlow not called
     */
    public static final String UPDATE_PAYMENT_METHOD_INIT_FLOW_NOT_CALLED_ERROR = "129103";


    // ======================== Show payment webview API module ========================

    /**
     * Show payment webview API exception: data parsing failed
     */
    public static final String SHOW_PAYMENT_WEBVIEW_DATA_PARSE_ERROR = "129201";

    // ======================== Query payment discount API module ========================

    /**
     * Payment discount query API exception: Unknown error
     */
    public static final String QUERY_PAYMENT_DISCOUNT_UNKNOWN_ERROR = "129301";

    /**
     * Payment discount query API exception: Business error
     */
    public static final String QUERY_PAYMENT_DISCOUNT_BUSINESS_ERROR = "129302";

    /**
     * Payment discount query API exception: Network error
     */
    public static final String QUERY_PAYMENT_DISCOUNT_NETWORK_ERROR = "129303";

    /**
     * Payment discount query API exception: Data parsing error
     */
    public static final String QUERY_PAYMENT_DISCOUNT_DATA_PARSE_ERROR = "129304";

    // ======================== Create order API module ========================

    /**
     * Create order API exception: Unknown error
     */
    public static final String CREATE_ORDER_UNKNOWN_ERROR = "129401";

    /**
     * Create order API exception: Business error
     */
    public static final String CREATE_ORDER_BUSINESS_ERROR = "129402";

    /**
     * Create order API exception: Network error
     */
    public static final String CREATE_ORDER_NETWORK_ERROR = "129403";

    /**
     * Create order API exception: Data parsing error
     */
    public static final String CREATE_ORDER_DATA_PARSE_ERROR = "129404";

    /**
     * Create order API exception: Discount data error
     */
    public static final String CREATE_ORDER_DATA_DISCOUNT_ERROR = "129405";
}
