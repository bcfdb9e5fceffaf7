package com.garbelix.payment.wrapper.sdk.payment.listener;

import com.garbelix.tsh.pay.bean.GPCProduct;
import com.garbelix.wrapper.sdk.error.GPCException;

import java.util.List;

/**
 * Callback for the repayment product query; onQueried delivers the query status, whether repayment
 * is on, and the candidate product list together.
 */
public interface IQueryRepaymentProductsListener {
    /**
     * 接收是否成功取得可能需補款的項目列表
     *
     * Receives the result of querying the items that may require repayment.
     *
     * @param exception 查詢結果的狀態
     * @param bRepaymentEnabled 補款是否開啟
     * @param productList 可補款的產品列表
     */
    public void onQueried(GPCException exception, boolean bRepaymentEnabled, List<GPCProduct> productList);
}
