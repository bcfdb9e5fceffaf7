/*
 * Mutable holder of one notification's settings, filled through setters and read by the
 * notification factories. Icon ids left at 0 count as unset: the builder falls back to the app's
 * icon and skips the large icon.
 */
package com.garbelix.operations.notification;

/**
 * What one operations notification shows: its texts, icons, the activity a tap opens and the live
 * chat fields of its payload.
 */
public class NotificationConfig {
    private String content;
    private String title;
    /**
     * Drawable resource id; 0 makes the builder use the application's icon, and the system default
     * app icon if that is 0 too.
     */
    private int smallIcon;
    /**
     * Drawable resource id decoded into the large icon; 0 leaves the large icon off.
     */
    private int largeIcon;
    /**
     * Fully qualified activity class name; null or empty makes the notification open the app's
     * launch intent instead.
     */
    private String launchActivityName;
    private String channelIdentify;
    private String liveChatMsgType;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public void setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
    }

    public int getLargeIcon() {
        return largeIcon;
    }

    public void setLargeIcon(int largeIcon) {
        this.largeIcon = largeIcon;
    }

    public String getLaunchActivityName() {
        return launchActivityName;
    }

    public void setLaunchActivityName(String launchActivityName) {
        this.launchActivityName = launchActivityName;
    }

    public void setChannelIdentify(String channelIdentify) {
        this.channelIdentify = channelIdentify;
    }

    public String getLiveChatMsgType() {
        return liveChatMsgType;
    }

    public void setLiveChatMsgType(String liveChatMsgType) {
        this.liveChatMsgType = liveChatMsgType;
    }
}
