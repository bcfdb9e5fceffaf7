package com.garbelix.livechat;

import android.app.Activity;

import com.garbelix.livechat.bean.LiveChatAppearance;

import java.util.Map;

/**
 * The live chat panel, as the game drives it.
 */
public interface LiveChat {
    boolean didReceiveLinkOneMessage(int action, String chatData);

    void showPanel(Activity context);

    void showPanelWithPayload(Activity context, Map<String, String> payload);

    void closePanel();

    void setAppearance(LiveChatAppearance appearance);
}
