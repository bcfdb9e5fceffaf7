/*
 * Turns the primary app config metadata into per-rule-type server lists and keeps one URL builder
 * per rule type whose prefixes follow those lists. onPreInit must run first, because it installs
 * the UMS, PMS and API gateway parsers and subscribes to the primary app config notification. Each
 * onNotification runs every parser over the same metadata JSON, stores the results in
 * serverListModels and pushes the new prefixes into any builder already created.
 * getServiceURLBuilder seeds each new builder from serverListModels. setPickPrefix records a
 * chosen prefix in the matching model, which is how APIGatewayURLBuilder reports its pick back
 * here.
 */
package com.garbelix.sdk.service.helper.prefixengine;

import android.content.Context;
import android.text.TextUtils;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.notification.GPCNotificationCenter;
import com.garbelix.sdk.notification.bean.LoadedPrimaryAppConfigEvent;
import com.garbelix.sdk.service.helper.prefixengine.ag.APIGatewayRuleParse;
import com.garbelix.sdk.service.helper.prefixengine.ag.APIGatewayURLBuilder;
import com.garbelix.sdk.service.helper.prefixengine.ag.APIGatewayURLsMatcher;
import com.garbelix.sdk.service.helper.prefixengine.cgi.CGIRuleParse;
import com.garbelix.sdk.service.helper.prefixengine.cgi.CGIServiceURLBuilder;
import com.garbelix.sdk.service.helper.prefixengine.payment.PaymentRuleParse;
import com.garbelix.sdk.service.helper.prefixengine.payment.PaymentServiceURLBuilder;
import com.garbelix.sdk.utils.common.GPCServiceURLBuilder;
import com.garbelix.sdk.utils.modules.Module;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.wrapper.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ServiceURLBuilderManager implements GPCNotificationCenter.Observer,Module {
    private static final String TAG = "ServiceURLBuilderManager";

    /**
     * Filled in onPreInit; onNotification iterates its keys, so a rule type without a parser here
     * never gets a model from metadata.
     */
    private Map<RuleType, RuleParse> parses;
    /**
     * Latest parse result per rule type. A failed parse is stored as null and a type never parsed
     * has no entry; the readers treat both as having no server list.
     */
    private Map<RuleType, ServerListModel> serverListModels = new HashMap<>();
    /**
     * Builders are created lazily by getServiceURLBuilder and kept for the life of this object;
     * onNotification refreshes their prefixes.
     */
    private GPCServiceURLBuilder serviceURLBuilderUMS;
    private GPCServiceURLBuilder serviceURLBuilderPMS;
    private GPCServiceURLBuilder serviceURLBuilderAG;

    public void onPreInit(Context context, GPCConfiguration configuration) {

        // 按照不同的type编写不同的规则解析器
        parses = new HashMap<>();
        parses.put(RuleType.UMS, new CGIRuleParse(context));
        parses.put(RuleType.PMS, new PaymentRuleParse(context));
        parses.put(RuleType.APIGATEWAY, new APIGatewayRuleParse(context));

        // onDestroy removes the observer under the same notification name, so the two strings must
        // stay identical.
        ModulesManager.notificationCenter().addObserver("primary_app_config_notification", this);

    }

    public void onInitFinish() {

    }

    public void onAsyncInit() {

    }
    public void onGameIdChange(String oldGameId, String newGameId) {
    }
    public void onSessionIdChange(String oldSessionId, String newSessionId) {
    }
    public void onIGXIdChange(String oldIGXId, String newIGXId) {
    }

    public void onDestroy() {
        // Builders already handed out keep their prefixes; only builders created after this start
        // without server-list prefixes.
        serverListModels.clear();
        ModulesManager.notificationCenter().removeObserver("primary_app_config_notification", this);
    }

    public void setPickPrefix(RuleType type, LinkInfo select) {
        // This is null only after setServerListModels(null), and the pick is then dropped.
        if (serverListModels == null) {
            LogUtils.d(TAG, "setPickPrefix serverListModels is null.");
            return;
        }
        ServerListModel model = serverListModels.get(type);
        // When this type was never parsed or its parse returned null, the pick is ignored here.
        if (model != null) {
            model.setPickPrefix(select);
        }
    }

    /**
     * Each rule type gets a single builder, created on the first call. Later calls only change its
     * path, so the configuration is read only at creation time; the server-list prefixes are read
     * at creation and again whenever a new server list is parsed.
     * Every type other than UMS and PMS shares the API gateway builder.
     */
    public GPCServiceURLBuilder getServiceURLBuilder(GPCConfiguration configuration, RuleType ruleType, String defaultPath) {
        GPCServiceURLBuilder serviceURLBuilder;
        switch (ruleType) {
            case UMS:
                if (serviceURLBuilderUMS != null) {
                    // One builder per type is shared, so each call overwrites the path seen by
                    // every earlier holder of that builder.
                    serviceURLBuilderUMS.setPath(defaultPath);
                    return serviceURLBuilderUMS;
                }
                serviceURLBuilderUMS = new CGIServiceURLBuilder();
                serviceURLBuilder = serviceURLBuilderUMS;
                break;
            case PMS:
                if (serviceURLBuilderPMS != null) {
                    serviceURLBuilderPMS.setPath(defaultPath);
                    return serviceURLBuilderPMS;
                }
                serviceURLBuilderPMS = new PaymentServiceURLBuilder();
                serviceURLBuilder = serviceURLBuilderPMS;
                break;
            default:
                if (serviceURLBuilderAG != null) {
                    serviceURLBuilderAG.setPath(defaultPath);
                    return serviceURLBuilderAG;
                }
                serviceURLBuilderAG = new APIGatewayURLBuilder(new APIGatewayURLsMatcher(configuration));
                serviceURLBuilder = serviceURLBuilderAG;
                break;
        }
        // A fresh list, so the builder never holds the list object the model returns. With no
        // model it stays empty, and APIGatewayURLBuilder then falls back to its default links.
        List<LinkInfo> links = new ArrayList<>();
        if (serverListModels != null) {
            ServerListModel serverListModel = serverListModels.get(ruleType);
            if (serverListModel != null) {
                links.addAll(serverListModel.getPickPrefix());
            }
        }
        serviceURLBuilder.setPrefixes(links);
        serviceURLBuilder.setPath(defaultPath);
        return serviceURLBuilder;
    }

    @Override
    public void onNotification(GPCNotification notification) {
        if (notification == null) {
            return;
        }

        // 判断 object 是否是正确的类别
        if (!(notification.getObject() instanceof LoadedPrimaryAppConfigEvent)) {
            LogUtils.e(TAG, "error type:" + notification.getObject());
            return;
        }

        // 从 object 获取主app数据
        String metaData = ((LoadedPrimaryAppConfigEvent) notification.getObject()).getPrimaryAppConfig().getMetaData();
        // Empty or missing metadata leaves all models and builders as they were.
        if (TextUtils.isEmpty(metaData)) {
            return;
        }
        try {
            // 从主app数据中获取规则
            JSONObject metadataJO = new JSONObject(metaData);
            // 遍历所有规则，并对规则进行解析
            for (RuleType type : parses.keySet()) {

                RuleParse parse = parses.get(type);
                // Each parser reads its own section of the same JSON object; the API gateway
                // parser reads "apis".
                ServerListModel serverListModel = parse.parse(metadataJO);
                if (serverListModel != null) {
                    LogUtils.i(TAG, "ServiceRule-mode:" + serverListModel.getSalRuleMode());
                } else {
                    LogUtils.e(TAG, "type:" + type + ", ServiceRule is null!");
                }
                // A null result also replaces the previous model, so setPickPrefix and builders
                // created later see no server list for that type. Builders already created keep
                // their old prefixes, because they are updated only on a non-null result below.
                serverListModels.put(type, serverListModel);
                if (serverListModel != null) {
                    // Types with no builder yet map to null and are skipped; they read the model
                    // when getServiceURLBuilder first creates them.
                    GPCServiceURLBuilder cached = type == RuleType.UMS ? serviceURLBuilderUMS
                            : type == RuleType.PMS ? serviceURLBuilderPMS
                            : type == RuleType.APIGATEWAY ? serviceURLBuilderAG : null;
                    if (cached != null) {
                        cached.setPrefixes(new ArrayList<>(serverListModel.getPickPrefix()));
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including malformed metadata JSON, ends the loop; types handled before
            // it keep their new models and the rest keep the old ones.
            LogUtils.e(TAG, "", e);
        }
    }

    public Map<RuleType, RuleParse> getParses() {
        return parses;
    }

    public void setParses(Map<RuleType, RuleParse> parses) {
        this.parses = parses;
    }

    public Map<RuleType, ServerListModel> getServerListModels() {
        return serverListModels;
    }

    public void setServerListModels(Map<RuleType, ServerListModel> serverListModels) {
        this.serverListModels = serverListModels;
    }

    public GPCServiceURLBuilder getServiceURLBuilderUMS() {
        return serviceURLBuilderUMS;
    }

    /**
     * A builder set here is the one getServiceURLBuilder returns for UMS and the one
     * onNotification refreshes; the PMS and AG setters work the same way.
     */
    public void setServiceURLBuilderUMS(GPCServiceURLBuilder serviceURLBuilderUMS) {
        this.serviceURLBuilderUMS = serviceURLBuilderUMS;
    }

    public GPCServiceURLBuilder getServiceURLBuilderPMS() {
        return serviceURLBuilderPMS;
    }

    public void setServiceURLBuilderPMS(GPCServiceURLBuilder serviceURLBuilderPMS) {
        this.serviceURLBuilderPMS = serviceURLBuilderPMS;
    }

    public GPCServiceURLBuilder getServiceURLBuilderAG() {
        return serviceURLBuilderAG;
    }

    public void setServiceURLBuilderAG(GPCServiceURLBuilder serviceURLBuilderAG) {
        this.serviceURLBuilderAG = serviceURLBuilderAG;
    }
}
