/*
 * Parses the init_flow JSON into game, user, user agent, SSO token, language and allowed original
 * payment methods. execute then copies these values into PaymentMixture's data center and
 * initialises I18NHelper with the language. parse returns null on empty or malformed input, and
 * ActionsManager records that as status 129001. Keys that are missing or JSON null leave their
 * fields null.
 */
package com.garbelix.sdk.paymentmixture.action;

import com.garbelix.sdk.paymentmixture.PaymentMixture;
import com.garbelix.sdk.paymentmixture.core.i18n.I18NHelper;
import com.garbelix.sdk.paymentmixture.event.ECEventData;
import com.garbelix.sdk.paymentmixture.utils.PLogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitFlowAction implements IAction {
    private static final String TAG = "InitFlowAction";
    private String gameId;
    private String userId;
    private String webUserAgent;
    private String ssoToken;
    private String language;
    private String webUserAgentVersion;
    /**
     * Keys of the original payment methods that are allowed. UpdatePaymentMethodAction keeps an
     * openType 1 method only if its key is in this list.
     */
    private List<String> payWithOriginal;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getWebUserAgent() {
        return webUserAgent;
    }

    public void setWebUserAgent(String webUserAgent) {
        this.webUserAgent = webUserAgent;
    }

    public String getSsoToken() {
        return ssoToken;
    }

    public void setSsoToken(String ssoToken) {
        this.ssoToken = ssoToken;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public List<String> getPayWithOriginal() {
        return payWithOriginal;
    }

    public void setPayWithOriginal(List<String> payWithOriginal) {
        this.payWithOriginal = payWithOriginal;
    }

    public String getWebUserAgentVersion() {
        return webUserAgentVersion;
    }

    public void setWebUserAgentVersion(String webUserAgentVersion) {
        this.webUserAgentVersion = webUserAgentVersion;
    }

    public static InitFlowAction parse(String jsonString) {
        // The tracking event is posted before validation, so it is recorded even for bad input.
        ECEventData.builder()
                .stage("init_flow")
                .build().postEvent();
        // A string of only spaces counts as empty.
        if (jsonString == null || jsonString.trim().isEmpty()) {
            PLogUtils.e(TAG, "Input JSON string is null or empty");
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            InitFlowAction action = new InitFlowAction();
            // Every field follows this pattern: a key that is absent or null is skipped. On
            // Android's org.json, getString coerces a non-string value, so a numeric game_id
            // becomes its text form.
            if (jsonObject.has("game_id") && !jsonObject.isNull("game_id")) {
                action.setGameId(jsonObject.getString("game_id"));
            }
            if (jsonObject.has("user_id") && !jsonObject.isNull("user_id")) {
                action.setUserId(jsonObject.getString("user_id"));
            }
            if (jsonObject.has("web_user_agent") && !jsonObject.isNull("web_user_agent")) {
                action.setWebUserAgent(jsonObject.getString("web_user_agent"));
            }
            if (jsonObject.has("web_user_agent_version") && !jsonObject.isNull("web_user_agent_version")) {
                action.setWebUserAgentVersion(jsonObject.getString("web_user_agent_version"));
            }
            if (jsonObject.has("sso_token") && !jsonObject.isNull("sso_token")) {
                action.setSsoToken(jsonObject.getString("sso_token"));
            }
            if (jsonObject.has("lan") && !jsonObject.isNull("lan")) {
                action.setLanguage(jsonObject.getString("lan"));
            }
            // Null elements are skipped, so ["a", null, "b"] becomes [a, b]. An empty array gives
            // an empty list, which UpdatePaymentMethodAction treats the same as a missing key.
            if (jsonObject.has("original_payment_methods") && !jsonObject.isNull("original_payment_methods")) {
                JSONArray array = jsonObject.getJSONArray("original_payment_methods");
                List<String> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    if (!array.isNull(i)) {
                        list.add(array.getString(i));
                    }
                }
                action.setPayWithOriginal(list);
            }
            return action;
        } catch (JSONException e) {
            PLogUtils.e(TAG, "Failed to parse InitFlowAction: " + e.getMessage());
        }
        return null;
    }

    @Override
    public void execute(String message) {
        // The message argument is unused. The values come from the parsed fields, and each setter
        // overwrites the data center, with null for keys that were absent.
        I18NHelper.init(PaymentMixture.getContext(), getLanguage());
        PaymentMixture.getDataCenter().setLanguage(getLanguage());
        PaymentMixture.getDataCenter().setGameId(getGameId());
        PaymentMixture.getDataCenter().setUserId(getUserId());
        PaymentMixture.getDataCenter().setWebUserAgent(getWebUserAgent());
        PaymentMixture.getDataCenter().setWebUserAgentVersion(getWebUserAgentVersion());
        PaymentMixture.getDataCenter().setSsoToken(getSsoToken());
        PaymentMixture.getDataCenter().setPayWithOriginal(getPayWithOriginal());
    }
}
