/*
 * Exposes a set of named native operations to web pages through a JavaScript bridge. The
 * constructor fills the inherited handlers map with one handler per key, and getRegister hands
 * that map to the web layer. Most handlers read their arguments from the caller's JSON parameter
 * and call the UI behaviour set through setBehaviour. They then answer at once with success, or
 * with failure code "100400". The media-pick and repayment-purchase handlers answer later: they
 * park a blocking responder in a static map, and the static send methods look it up when the
 * result arrives. The remaining static methods build JavaScript event strings that native code
 * pushes to the page.
 */
package com.garbelix.operations.web.bridge;

import android.app.Activity;
import android.os.Handler;

import com.garbelix.operations.OperationsSDK;
import com.garbelix.operations.service.upload.UploadFileManager;
import com.garbelix.operations.utils.KeyboardUtils;
import com.garbelix.wrapper.util.LogUtils;
import com.garbelix.sdk.paymentmixture.webview.bridge.GPCJavaScriptBaseBridge;
import com.garbelix.sdk.paymentmixture.webview.core.api.GPCJavaScriptBridge;
import com.garbelix.sdk.paymentmixture.webview.core.api.GPCJavaScriptHandler;
import com.garbelix.sdk.paymentmixture.webview.core.api.GPCJavaScriptHandlerCallback;
import com.garbelix.sdk.paymentmixture.webview.core.bean.GPCBlockingResponser;
import com.garbelix.sdk.paymentmixture.webview.core.bean.GPCJavaScriptCaller;
import com.garbelix.sdk.paymentmixture.webview.core.bean.GPCJavaScriptResponser;
import com.garbelix.tsh.bridge.GPCBridgeDispatcher;
import com.garbelix.tsh.bridge.OnQueryProductsResultListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GPCJavaScriptOperationBridge extends GPCJavaScriptBaseBridge implements GPCJavaScriptBridge {
    private static final String TAG = "GPCJavaScriptOperationBridge";

    /**
     * Holds pending asynchronous answers, keyed either by a media itemId or by the buy-item
     * handler key. The map is static, so all bridge instances and the static send methods share
     * it. A new call with the same key replaces the earlier entry: a second purchase started
     * before the first is answered leaves only the second one answerable.
     */
    private static HashMap<String, GPCBlockingResponser> blockingResponser = new HashMap<>();

    public static final String KEY_HANDLER_BRIDGE_OPS_UPLOAD_MEDIA_ON_PROGRESS = "UploadMedia.OnProgress";

    private static final String KEY_HANDLER_BRIDGE_OPS_UPLOAD_MEDIA_ON_STARTED = "OPS.UploadMedia.OnStarted";
    public static final String KEY_HANDLER_BRIDGE_OPS_UPLOAD_MEDIA_ON_FINISHED = "UploadMedia.OnFinished";
    public static final String KEY_HANDLER_BRIDGE_OPS_UPLOAD_MEDIA_ON_SELECTED = "UploadMedia.OnSelected";

    public static final String KEY_HANDLER_BRIDGE_OPS_UPLOAD_MEDIA_CANCEL_UPLOAD_MEDIA = "OPS.UploadMedia.CancelUploadMedia";
    private static final String KEY_HANDLER_BRIDGE_OPS_TURN_TO = "OPS.TurnTo";
    private static final String KEY_HANDLER_BRIDGE_OPS_TURN_CUSTOM_SERVICE = "OPS.TurnCustomService";
    private static final String KEY_HANDLER_BRIDGE_OPS_SUPPORT_TSH_SINGLE_TASK = "OPS.TSH.SupportTSHSingleTask";
    private static final String KEY_HANDLER_BRIDGE_OPS_TSH_OPEN_REPAYMENT_DIALOG = "OPS.TSH.OpenRepaymentDialog";
    private static final String KEY_HANDLER_BRIDGE_OPS_REPAYMENT_BUY_ITEM = "OPS.Repayment.BuyItem";
    private static final String KEY_HANDLER_BRIDGE_OPS_REPAYMENT_LOAD_ITEMS = "OPS.Repayment.LoadItems";
    private static final String KEY_HANDLER_BRIDGE_OPEN_TSH_SINGLE_TASK = "OPS.TSH.OpenTSHSingleTask";
    private static final String KEY_HANDLER_BRIDGE_CONFIRM_NEW_REPLY = "OPS.TSH.ConfirmNewReply";
    private static final String KEY_HANDLER_BRIDGE_SHOW_TSH_SINGLE_TASK_CALLBACK = "OPS.TSH.ShowTSHSingleTaskCallback";
    private static final String KEY_HANDLER_BRIDGE_SINGLE_TASK_RESUMED_CALLBACK = "OPS.TSH.SingleTaskResumedCallback";

    /**
     * Must be set through setBehaviour before pages call in. Every handler registered here,
     * including TurnCustomServiceHandler, rejects the call with "100400" while it is null.
     */
    protected GPCJavaScriptUIBehaviour behaviour;

    public GPCJavaScriptOperationBridge(Activity activity){
        super(activity);

        // Handlers are registered once, at construction, into the map inherited from the base
        // bridge.
        initHandlers();
    }

    @Override
    public HashMap<String, GPCJavaScriptHandler> getRegister() {
        // Returns the same map that initHandlers filled, not a copy.
        return handlers;
    }

    public void setBehaviour(GPCJavaScriptUIBehaviour behaviour) {
        this.behaviour = behaviour;
    }

    /**
     * Each key is the method name the page calls. A later put with the same key would replace the
     * earlier handler.
     */
    private void initHandlers() {
        handlers.put(KEY_HANDLER_BRIDGE_OPS_TURN_TO, new GPCJavaScriptHandler() {
            @Override
            public void handle(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback) {
                GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);
                try {
                    if (behaviour == null)
                        throw new Exception("behaviour is null");

                    // optString and optInt yield "" and 0 for a missing key, so a call without
                    // parameters still reaches turnTo with those defaults.
                    String type = caller.getParameter().optString("type");
                    int mode = caller.getParameter().optInt("mode");

                    behaviour.turnTo(type, mode);

                    responser.setSuccessParameter();
                } catch (Exception e) {
                    LogUtils.e(TAG, "handle: ", e);

                    // The callback runs after either branch, so the page gets exactly one answer.
                    responser.setFailedParameter("100400", e.getMessage());
                }

                callback.onResponse(responser);
            }
        });

        // This call's answer is sent later, after the SSO token and forward-lookup callbacks
        // finish.
        handlers.put(KEY_HANDLER_BRIDGE_OPS_TURN_CUSTOM_SERVICE, new TurnCustomServiceHandler(this));

        handlers.put(KEY_HANDLER_BRIDGE_OPS_UPLOAD_MEDIA_ON_STARTED, new GPCJavaScriptHandler() {
            @Override
            public void handle(final GPCJavaScriptCaller caller, final GPCJavaScriptHandlerCallback callback) {
                // The whole handler runs on the UI thread, which is also why new Handler() below
                // binds to the main looper.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (behaviour == null)
                                throw new Exception("behaviour is null");

                            GPCBlockingResponser blocking = new GPCBlockingResponser();
                            // The responder keeps the caller and callback, so
                            // sendUploadMediaOnSelectedResponser can answer this call after the
                            // user picks media.
                            blocking.createResponser(caller, callback);

                            final int maximum = caller.getParameter().optInt("maximum");
                            final String itemId = caller.getParameter().optString("itemId");
                            // Normalises the flag: any positive value becomes 1, while 0, a
                            // negative value or a missing key becomes 0.
                            final int allowPickingVideo = caller.getParameter().optInt("allowPickingVideo") > 0 ? 1 : 0;

                            // Stored before pickupMedia is posted, so the entry exists when a
                            // selection is sent back under this key. A repeated itemId overwrites
                            // the older pending call.
                            blockingResponser.put(itemId, blocking);

                            // Only the video case passes an options JSON,
                            // {"allowPickingVideo":true}; otherwise an empty string is passed.
                            if (allowPickingVideo == 1) {
                                final JSONObject params = new JSONObject();
                                params.put("allowPickingVideo", true);

                                KeyboardUtils.hideInput(activity);

                                // The keyboard is hidden first, and pickupMedia is posted 50 ms
                                // later, so the picker opens after hideInput rather than in the
                                // same UI-thread step.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        behaviour.pickupMedia(maximum, itemId, params.toString());
                                    }
                                }, 50);
                            } else {
                                KeyboardUtils.hideInput(activity);

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        behaviour.pickupMedia(maximum, itemId, "");
                                    }
                                }, 50);
                            }
                        } catch (Exception e) {
                            LogUtils.e(TAG, "handle: ", e);

                            // No answer has gone out on this path yet, so the failure is sent here
                            // and the parked entry is dropped.
                            GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);
                            responser.setFailedParameter("100400", e.getMessage());

                            callback.onResponse(responser);

                            // The entry was stored under "itemId".
                            String itemId = caller.getParameter().optString("itemId");

                            blockingResponser.remove(itemId);
                        }
                    }
                });
            }
        });

        handlers.put(KEY_HANDLER_BRIDGE_OPS_UPLOAD_MEDIA_CANCEL_UPLOAD_MEDIA, new GPCJavaScriptHandler() {
            @Override
            public void handle(GPCJavaScriptCaller caller, final GPCJavaScriptHandlerCallback callback) {
                GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);

                try {
                    if (behaviour == null)
                        throw new Exception("behaviour is null");

                    // Expects an array under "taskId"; ["a","b"] cancels two uploads in order. A
                    // missing, non-array or empty value fails with "100400".
                    JSONArray taskIds = caller.getParameter().optJSONArray("taskId");

                    if (taskIds == null || taskIds.length() == 0)
                        throw new Exception("taskIds is null or empty");

                    // If getString throws partway through, the ids already cancelled stay
                    // cancelled and the call still fails.
                    for (int i = 0; i < taskIds.length(); i++)
                        UploadFileManager.Companion.sharedInstance().cancel(taskIds.getString(i));

                    responser.setSuccessParameter();
                } catch (Exception e) {
                    LogUtils.e(TAG, "handle: ", e);

                    responser.setFailedParameter("100400", e.getMessage());
                }

                callback.onResponse(responser);
            }
        });

        handlers.put(KEY_HANDLER_BRIDGE_OPS_REPAYMENT_BUY_ITEM, new GPCJavaScriptHandler() {
            @Override
            public void handle(final GPCJavaScriptCaller caller, final GPCJavaScriptHandlerCallback callback) {
                try {
                    if (behaviour == null)
                        throw new Exception("behaviour is null");

                    GPCBlockingResponser blocking = new GPCBlockingResponser();
                    blocking.createResponser(caller, callback);

                    String productId = caller.getParameter().optString("productId");

                    // Keyed by the handler key itself, so only one purchase can be pending.
                    // sendRepaySuccessResponser or sendRepayFailedResponser answers it later.
                    blockingResponser.put(KEY_HANDLER_BRIDGE_OPS_REPAYMENT_BUY_ITEM, blocking);

                    // No answer is sent here; the page waits until one of the static sendRepay
                    // methods runs.
                    GPCBridgeDispatcher.sharedInstance().onRepay(productId);
                } catch (Exception e) {
                    LogUtils.e(TAG, "handle: ", e);

                    // If the dispatch throws, the page gets "100400" now and the parked entry is
                    // removed, so a later send finds nothing.
                    GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);
                    responser.setFailedParameter("100400", e.getMessage());

                    callback.onResponse(responser);

                    blockingResponser.remove(KEY_HANDLER_BRIDGE_OPS_REPAYMENT_BUY_ITEM);
                }
            }
        });

        handlers.put(KEY_HANDLER_BRIDGE_OPS_REPAYMENT_LOAD_ITEMS, new GPCJavaScriptHandler() {
            @Override
            public void handle(final GPCJavaScriptCaller caller, final GPCJavaScriptHandlerCallback callback) {
                // Final so the asynchronous listener can fill it and send it.
                final GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);

                try {
                    if (behaviour == null)
                        throw new Exception("behaviour is null");

                    GPCBridgeDispatcher.sharedInstance().onQueryProducts(new OnQueryProductsResultListener() {
                        @Override
                        public void onQueried(int result, JSONArray data, int subCode) {
                            // Result 100101 is the only value treated as success, and the products
                            // array goes under "data". Any other result fails with result and
                            // subCode as strings; result 3 with subCode 7 gives codes "3" and "7".
                            if (result == 100101) {
                                responser.setSuccessParameter();
                                responser.putParameter("data", data);
                            } else {
                                responser.setFailedParameter(String.valueOf(result), String.valueOf(subCode), "query products failed");
                            }

                            callback.onResponse(responser);
                        }
                    });
                } catch (Exception e) {
                    // Covers only throws that happen before or while the query is started. Query
                    // results are answered from onQueried instead.
                    LogUtils.e(TAG, "handle: ", e);

                    responser.setFailedParameter("100400", e.getMessage());

                    callback.onResponse(responser);
                }
            }
        });

        handlers.put(KEY_HANDLER_BRIDGE_OPS_SUPPORT_TSH_SINGLE_TASK, new GPCJavaScriptHandler() {
            @Override
            public void handle(final GPCJavaScriptCaller caller, final GPCJavaScriptHandlerCallback callback) {
                GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);

                try {
                    if (behaviour == null)
                        throw new Exception("behaviour is null");

                    boolean supportTSHSingleTask = behaviour.supportTSHTask();
                    JSONObject dataP = new JSONObject();
                    // The flag is sent as the string "1" or "0", not as a boolean.
                    dataP.put("supportTSHSingleTask", supportTSHSingleTask ? "1" : "0");
                    responser.putDataParameter(dataP);
                    responser.setSuccessParameter();
                } catch (Exception e) {
                    LogUtils.e(TAG, "handle: ", e);

                    responser.setFailedParameter("100400", e.getMessage());
                }

                callback.onResponse(responser);
            }
        });

        handlers.put(KEY_HANDLER_BRIDGE_OPS_TSH_OPEN_REPAYMENT_DIALOG, new GPCJavaScriptHandler() {
            @Override
            public void handle(final GPCJavaScriptCaller caller, final GPCJavaScriptHandlerCallback callback) {
                GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);

                try {
                    if (behaviour == null)
                        throw new Exception("behaviour is null");

                    // A missing url becomes an empty string, which is passed on unchanged.
                    String url = caller.getParameter().optString("url");

                    behaviour.openRepaymentDialog(url);

                    responser.setSuccessParameter();
                } catch (Exception e) {
                    LogUtils.e(TAG, "handle: ", e);

                    responser.setFailedParameter("100400", e.getMessage());
                }

                callback.onResponse(responser);
            }
        });

        handlers.put(KEY_HANDLER_BRIDGE_OPEN_TSH_SINGLE_TASK, new GPCJavaScriptHandler() {
            @Override
            public void handle(final GPCJavaScriptCaller caller, final GPCJavaScriptHandlerCallback callback) {
                GPCJavaScriptResponser responser = new GPCJavaScriptResponser(caller);

                try {
                    if (behaviour == null)
                        throw new Exception("behaviour is null");

                    String url = caller.getParameter().optString("url");
                    HashMap<String, String> params = new HashMap<>();
                    // The ticket panel opens with type "repayment" and the page's url. Success is
                    // reported as soon as showPanel returns.
                    params.put("type", "repayment");
                    params.put("url", url);

                    OperationsSDK.sharedInstance().ticketService().showPanel(activity, params);

                    responser.setSuccessParameter();
                } catch (Exception e) {
                    LogUtils.e(TAG, "handle: ", e);

                    responser.setFailedParameter("100400", e.getMessage());
                }

                callback.onResponse(responser);
            }
        });
    }

    @Override
    public String getBridgeName() {
        return "gpc_jsbridge_ops";
    }

    @Override
    public String getBridgeVersion() {
        return "1.0.0_2";
    }

    /**
     * Answers the parked buy-item call with a failure that carries result and subCode as codes and
     * msg as the message. Without a parked call it only logs.
     */
    public static void sendRepayFailedResponser(int result, String msg, int subCode) {
        GPCBlockingResponser blocking = blockingResponser.get(KEY_HANDLER_BRIDGE_OPS_REPAYMENT_BUY_ITEM);

        if (blocking == null) {
            LogUtils.e(TAG, "sendRepayResponser: blocking is null");

            return;
        }

        try {
            GPCJavaScriptResponser responser = blocking.getResponser();

            responser.setFailedParameter(String.valueOf(result), String.valueOf(subCode), msg);

            blocking.getCallback().onResponse(responser);
        } catch (Exception e) {
            LogUtils.e(TAG, "sendRepayFailedResponser: ", e);
        }
    }

    /**
     * Answers the parked buy-item call with success. If none is parked, it only logs.
     */
    public static void sendRepaySuccessResponser() {
        GPCBlockingResponser blocking = blockingResponser.get(KEY_HANDLER_BRIDGE_OPS_REPAYMENT_BUY_ITEM);

        if (blocking == null) {
            LogUtils.e(TAG, "sendRepayResponser: blocking is null");

            return;
        }

        try {
            GPCJavaScriptResponser responser = blocking.getResponser();

            responser.setSuccessParameter();

            blocking.getCallback().onResponse(responser);
        } catch (Exception e) {
            LogUtils.e(TAG, "sendRepaySuccessResponser: ", e);
        }
    }

    /**
     * Answers the media-pick call parked under key, the itemId, with success. It adds the original
     * call's parameters to data under "orignalParam", changing the passed data object in place.
     */
    public static void sendUploadMediaOnSelectedResponser(String key, JSONObject data) {
        GPCBlockingResponser blocking = blockingResponser.get(key);

        if (blocking == null) {
            LogUtils.e(TAG, "sendUploadMediaOnSelectedResponser: blocking is null");

            return;
        }

        try {
            GPCJavaScriptResponser responser = blocking.getResponser();
            GPCJavaScriptHandlerCallback callback = blocking.getCallback();

            responser.setSuccessParameter();

            data.put("orignalParam", blocking.getCaller().getParameter());

            responser.putDataParameter(data);

            callback.onResponse(responser);
        } catch (Exception e) {
            LogUtils.e(TAG, "sendUploadMediaOnSelectedResponser: ", e);
        }
    }

    /**
     * Builds the ConfirmNewReply event with taskInfo parsed as its parameter object. If taskInfo
     * is not valid JSON, the error is logged and the string is built without that parameter.
     */
    public static String getConfirmNewReplyResponserJS(String taskInfo) {
        GPCJavaScriptResponser ret = new GPCJavaScriptResponser(KEY_HANDLER_BRIDGE_CONFIRM_NEW_REPLY);

        try {
            ret.setParameter(new JSONObject(taskInfo));
        } catch (Exception e) {
            LogUtils.e(TAG, "getConfirmNewReplyResponser: ", e);
        }

        return ret.toJs();
    }

    /**
     * Builds the ShowTSHSingleTaskCallback event with url as its only parameter.
     */
    public static String getShowTSHSingleTaskCallbackResponser(String url) {
        GPCJavaScriptResponser ret = new GPCJavaScriptResponser(KEY_HANDLER_BRIDGE_SHOW_TSH_SINGLE_TASK_CALLBACK);

        ret.putParameter("url", url);

        return ret.toJs();
    }

    /**
     * Builds the SingleTaskResumedCallback event, with resumed sent as 1 or 0.
     */
    public static String getSingleTaskResumedCallbackResponserJS(boolean resumed) {
        GPCJavaScriptResponser ret = new GPCJavaScriptResponser(KEY_HANDLER_BRIDGE_SINGLE_TASK_RESUMED_CALLBACK);

        ret.putParameter("resumed", resumed ? 1 : 0);

        return ret.toJs();
    }
}
