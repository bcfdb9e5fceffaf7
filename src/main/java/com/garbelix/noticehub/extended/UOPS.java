package com.garbelix.noticehub.extended;

import com.garbelix.operations.utils.EventHub;

/**
 * Hands the operations SDK's notice events to the game's notice hub.
 */
public class UOPS implements EventHub.OnEventListener {
    private static final UOPS instance = new UOPS();
    private volatile INoticeHub noticeHub;

    private UOPS() {
        EventHub.Companion.register("ACTION_NOTICE_HUB_TRIGGER", this);
        EventHub.Companion.register("ACTION_MODULE_PRE_CLOSE", this);
    }

    public static UOPS sharedInstance() {
        return instance;
    }

    public void setNoticeHub(INoticeHub noticeHub) {
        this.noticeHub = noticeHub;
    }

    @Override
    public boolean onReceive(String eventName, String params) {
        INoticeHub hub = noticeHub;
        if (hub == null) {
            return false;
        }
        if ("ACTION_NOTICE_HUB_TRIGGER".equals(eventName)) {
            return hub.onActionNotificationNoticeHubTrigger();
        }
        return hub.onActionModulePreClose(params);
    }
}
