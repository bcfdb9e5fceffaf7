/*
 * Forwards debug, info and error log calls to one static adapter and silently drops every call
 * until setAdapter has supplied one.
 */
package com.garbelix.sdk.paymentmixture.webview.log;

public class GPCWebViewLogger {

    /**
     * Shared by all callers in the process; while it is null logging is off, and passing null to
     * setAdapter turns it off again.
     */
    private static GPCLogAdapter adapter;

    public static void setAdapter(GPCLogAdapter gpcLogAdapter){
        adapter = gpcLogAdapter;
    }
    public static void d(String msg){
        if (adapter != null)adapter.d(msg);
    }
    public static void d(String tag,String msg){
        if (adapter != null)adapter.d(tag,msg);
    }
    public static void d(String tag,String msg,Throwable throwable){
        if (adapter != null)adapter.d(tag,msg,throwable);
    }
    public static void i(String tag,String msg){
        if (adapter != null)adapter.i(tag,msg);
    }
    public static void i(String tag,String msg,Throwable throwable){
        if (adapter != null)adapter.i(tag,msg,throwable);
    }
    public static void e(String tag,String msg){
        if (adapter != null)adapter.e(tag,msg);
    }
    public static void e(String tag,String msg,Throwable throwable){
        if (adapter != null)adapter.e(tag,msg,throwable);
    }
}
