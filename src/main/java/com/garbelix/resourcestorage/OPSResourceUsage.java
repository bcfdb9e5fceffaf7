/*
 * String keys for the scenarios in which images are picked: chat, avatar and moment. The private
 * constructor keeps the class from being instantiated.
 */
package com.garbelix.resourcestorage;

/**
 * 描述：资源使用场景
 */
public final class OPSResourceUsage {
    /**
     * 聊天页中选择图片
     */
    public static final String CHAT_IMAGE = "chat";

    /**
     * 头像选择
     */
    public static final String AVATAR = "avatar";

    /**
     * 朋友圈发送图片选择
     */
    public static final String MOMENT_IMAGE = "moment_image";

    private OPSResourceUsage() {
    }
}
