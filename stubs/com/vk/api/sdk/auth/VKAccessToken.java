// Stand-in for the VK SDK's access token (com.vk.api.sdk.auth).
package com.vk.api.sdk.auth;

public class VKAccessToken {
    private final String accessToken;

    public VKAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
