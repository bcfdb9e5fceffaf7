package com.garbelix.operations;

/**
 * What the app gives the operations SDK to show its notifications: drawable ids of the small and
 * large icons (0 when the app has none) and the activity a tap opens.
 */
public class OperationsSDKNotificationConfig {
    private int smallIcon;
    private int largeIcon;
    private String launchActivityName;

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
}
