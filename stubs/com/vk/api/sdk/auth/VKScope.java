// Stand-in for the VK SDK's permission scopes (com.vk.api.sdk.auth), a sign-in service.
package com.vk.api.sdk.auth;

public enum VKScope {
    OFFLINE,
    WALL,
    PHOTOS
}
