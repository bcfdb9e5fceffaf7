package com.garbelix.payment.wrapper.sdk.payment.flow.client.google.billing;

/**
 * Carries the game's order through a Play purchase: the store keeps no developer payload, only an
 * obfuscated account id and profile id of up to 64 characters each, which come back with the
 * purchase. The order token goes in the account id, the payload in the profile id.
 */
public class BillingObfuscatedHelper {
    static final int MAX_LENGTH = 64;

    public static class Obfuscated {
        public String accountId;
        public String profileId;
    }

    public static Obfuscated encryptPayload(String developPayload, String orderToken) {
        Obfuscated obfuscated = new Obfuscated();
        // The order token goes in the account id and the payload in the profile id. Reading them
        // back depends on this order.
        obfuscated.accountId = fit(orderToken);
        obfuscated.profileId = fit(developPayload);
        return obfuscated;
    }

    static String fit(String value) {
        // Null is sent as empty, so the store always gets a string.
        if (value == null) {
            return "";
        }
        // Longer values are cut to their first 64 characters, so an 80-character token loses its
        // last 16.
        return value.length() > MAX_LENGTH ? value.substring(0, MAX_LENGTH) : value;
    }
}
