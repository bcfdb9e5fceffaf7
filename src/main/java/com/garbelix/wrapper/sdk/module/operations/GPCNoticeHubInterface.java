package com.garbelix.wrapper.sdk.module.operations;

/**
 * Receiver for notice hub events passed in through GPCNoticeHubHelper.setINoticeHub.
 */
public interface GPCNoticeHubInterface {

  /**
   * Callback when the notice hub is triggered
   */
  void onTrigger();

  /**
   * Callback when a module's notice count is updated
   */
  void modulePreClose(String module, int unreadCount);


  /**
   * Callback when receive a remote notification
   */
  void didReceivedRemoteNotifications(String notificationPayLoad);

}
