/*
 * Routes action names sent by the host to handler objects, and sends SDK requests back to one
 * registered listener. performAction queues each call onto the main looper, where
 * performActionInMainThread first checks result actions against the task id that requestAction
 * stored. It then parses init_flow and update_payment_method into stored status and raw data, and
 * builds the show action from that stored status. requestAction gives the two callback actions a
 * fresh UUID task id, and onCloseView and destroy clear those pending ids. The status fields start
 * as "not performed yet" errors, so show_payment_mixture only succeeds after init_flow and
 * update_payment_method have both parsed cleanly.
 */
package com.garbelix.sdk.paymentmixture.action;

import android.os.Handler;
import android.os.Looper;

import com.garbelix.sdk.paymentmixture.PaymentMixtureListener;
import com.garbelix.sdk.paymentmixture.bean.PException;
import com.garbelix.sdk.paymentmixture.event.ECEventData;
import com.garbelix.sdk.paymentmixture.utils.PLogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class ActionsManager {
    private static final String TAG = "ActionsManager";
    /**
     * Requests named here get a task id, and their answer must come back as a result action that
     * carries the same id.
     */
    private static final List<String> CALLBACK_ACTIONS = List.of("query_payment_discount", "create_order");

    /**
     * Maps each result action to the request it answers, so "create_order_result" is checked
     * against the id stored under "create_order".
     */
    private static final Map<String, String> ACTION_TASK_MAP = new java.util.HashMap<String, String>() {{
        put("query_payment_discount_result", "query_payment_discount");
        put("create_order_result", "create_order");
    }};
    private PaymentMixtureListener sender;

    /**
     * Status of the last init_flow. It starts at 129002, so a show before any init_flow reports
     * that code, and it becomes PException("0", "") after a successful parse.
     */
    private PException exceptionInitFlow = new PException("129002", "Init flow action not performed yet");
    /**
     * Status of the last update_payment_method. It works the same way as the init_flow status,
     * starting at 129103.
     */
    private PException exceptionUpdatePaymentMethod = new PException("129103", "Update payment method action not performed yet");

    /**
     * Raw messages of the last init_flow and update_payment_method. When show reports that step's
     * failure, the message goes into the tracking event.
     */
    private String initFlowData = "";
    private String updatePaymentMethodData = "";


    /**
     * Pending task id for each callback action. A second requestAction for the same action
     * overwrites the id, so the answer to the first request is then rejected as mismatched.
     */
    private Map<String, String> callbackActionTaskMap = new HashMap<>();

    public void initWithListener(PaymentMixtureListener sender) {
        PLogUtils.d(TAG, "PaymentMixture initialized with listener");
        this.sender = sender;
    }

    /**
     * Runs actions on the main thread, because show_payment_mixture builds and opens a dialog.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns at once, and the work runs later on the main thread in the order it was posted. The
     * lock only covers the post.
     */
    public synchronized void performAction(String action, String taskId, String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                performActionInMainThread(action, taskId, message);
            }
        });
    }

    public synchronized void performActionInMainThread(String action, String taskId, String message) {
        // init_flow parameters carry the SSO token, so they are not written to the log
        PLogUtils.d(TAG, "Performing action: " + action + " with taskId: " + taskId + " and parameters: "
                + ("init_flow".equals(action) ? "<redacted>" : message));
        IAction actionInstance = null;
        // A create_order_result with taskId "abc" runs only if the pending id for "create_order"
        // is "abc". The entry is then removed, so a repeat of the same result, or a result with no
        // pending request, is dropped.
        if (ACTION_TASK_MAP.containsKey(action)) {
            String expectedAction = ACTION_TASK_MAP.get(action);
            String taskIdInResult = callbackActionTaskMap.get(expectedAction);
            if (taskIdInResult != null && taskIdInResult.equals(taskId)) {
                PLogUtils.d(TAG, "TaskId matched for action: " + action + ". Proceeding with action execution.");
                callbackActionTaskMap.remove(expectedAction);
            } else {
                PLogUtils.w(TAG, "Mismatched taskId for action: " + action + ". Expected: " + taskIdInResult + ", Received: " + taskId);
                return;
            }
        }

        // If parsing fails, the status becomes 129001 and nothing runs. On success the parsed
        // instance is executed at the end of this method, which writes its values into the data
        // center.
        if ("init_flow".equals(action)) {
            initFlowData = message;
            actionInstance = InitFlowAction.parse(message);
            if (actionInstance == null) {
                exceptionInitFlow = new PException("129001", "Init flow action parsing failed");
                return;
            } else {
                exceptionInitFlow = new PException("0", "");
            }
        }
        // There are three outcomes. An unparseable message gives 129101, a parsed result that
        // carries an error gives 129102 with that error's code as the message, and anything else
        // gives status "0" and the action executes.
        if ("update_payment_method".equals(action)) {
            updatePaymentMethodData = message;
            actionInstance = UpdatePaymentMethodAction.parse(message);
            if (actionInstance == null) {
                exceptionUpdatePaymentMethod = new PException("129101", "Update payment method action parsing failed");
                return;
            } else {
                UpdatePaymentMethodAction updatePaymentMethodAction = (UpdatePaymentMethodAction) actionInstance;
                if (updatePaymentMethodAction.getResult().getException().isOccurred()) {
                    PLogUtils.e(TAG, "UpdatePaymentMethodAction error: " +
                            updatePaymentMethodAction.getResult().getException().getMessage());
                    exceptionUpdatePaymentMethod = new PException("129102", updatePaymentMethodAction.getResult().getException().getCode());
                    return;
                } else {
                    exceptionUpdatePaymentMethod = new PException("0", "");
                }
            }
        }

        // An init_flow error takes precedence. Otherwise the update status is used, so with
        // init_flow fine and no update sent, the show gets 129103 and empty data.
        if ("show_payment_mixture".equals(action)) {
            PException exception;
            String data;
            if (this.exceptionInitFlow.isNone()) {
                exception = this.exceptionUpdatePaymentMethod;
                data = this.updatePaymentMethodData;
            } else {
                exception = this.exceptionInitFlow;
                data = this.initFlowData;
            }
            actionInstance = new ShowPaymentMixtureAction(exception, data);
        }
        if ("query_payment_discount_result".equals(action)) {
            actionInstance = new QueryPaymentDiscountResultAction();
        }
        if ("create_order_result".equals(action)) {
            actionInstance = new CreateOrderResultAction();
        }
        // Unknown action names leave actionInstance null and do nothing. Every handler receives
        // the same raw message.
        if (actionInstance != null) {
            actionInstance.execute(message);
        }
    }


    public synchronized void requestAction(String action, String parameters) {
        PLogUtils.d(TAG, "Requesting action: " + action + " and parameters: " + parameters);
        if (CALLBACK_ACTIONS.contains(action)) {
            PLogUtils.d(TAG, "Action " + action + " requires callback, invoking listener.");
            // The id is stored before the listener is called and is kept even when no listener is
            // set or the listener throws.
            String taskId = UUID.randomUUID().toString();
            callbackActionTaskMap.put(action, taskId);
            // Exceptions thrown by the listener are logged here and not passed on to the caller.
            try {
                if (sender != null) {
                    sender.onPaymentMixtureEvent(action, taskId, parameters);
                } else {
                    PLogUtils.w(TAG, "No listener registered to handle action: " + action);
                }
            } catch (Exception e) {
                PLogUtils.e(TAG, "Error requesting action: " + action + ", " + e.getMessage());
            }
        } else {
            try {
                PLogUtils.d(TAG, "Action " + action + " does not require callback, invoking listener directly.");
                if (sender != null) {
                    // Actions that need no answer go out with a null task id.
                    sender.onPaymentMixtureEvent(action, null, parameters);
                } else {
                    PLogUtils.w(TAG, "No listener registered to handle action: " + action);
                }
            } catch (Exception e) {
                PLogUtils.e(TAG, "Error requesting action: " + action + ", " + e.getMessage());
            }
        }
    }

    /**
     * Sends {"error":{"code":…,"message":…}} to the listener as payment_mixture_error, which goes
     * out without a task id. It also posts a tracking event; any JSON failure is only logged.
     */
    public void sendPaymentMixtureError(String code, String message) {
        PLogUtils.e(TAG, "Sending payment mixture error: " + code + ", message: " + message);
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject error = new JSONObject();
            error.put("code", code);
            error.put("message", message);
            jsonObject.put("error", error);
            requestAction("payment_mixture_error", jsonObject.toString());
            ECEventData.builder()
                    .stage("payment_mixture_error")
                    .code(code)
                    .message(message)
                    .data(message).build().postEvent();
        } catch (Exception e) {
            PLogUtils.e(TAG, "sendPaymentMixtureError error: " + e.getMessage());
        }
    }

    /**
     * After the view closes, results still in flight find no pending id and are discarded as
     * mismatched.
     */
    public void onCloseView() {
        callbackActionTaskMap.clear();
    }

    /**
     * Drops the listener and the pending task ids; PaymentMixture keeps this instance, and a later
     * initWithListener gives it a new listener.
     */
    public void destroy() {
        PLogUtils.d(TAG, "Destroying ActionsManager and clearing resources");
        sender = null;
        callbackActionTaskMap.clear();
    }
}
