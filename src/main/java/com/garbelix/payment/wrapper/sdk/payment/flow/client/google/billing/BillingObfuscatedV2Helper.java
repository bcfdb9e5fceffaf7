package com.garbelix.payment.wrapper.sdk.payment.flow.client.google.billing;

/**
 * The same carriage for the stores whose flow takes a third-party source and extra info: the
 * source goes in the account id, the extra info in the profile id, 64 characters each.
 */
public class BillingObfuscatedV2Helper {

    public static class Obfuscated {
        public String accountId;
        public String profileId;
    }

    public static Obfuscated encryptPayload(String thirdSource, String extInfo) {
        Obfuscated obfuscated = new Obfuscated();
        obfuscated.accountId = BillingObfuscatedHelper.fit(thirdSource);
        obfuscated.profileId = BillingObfuscatedHelper.fit(extInfo);
        return obfuscated;
    }
}
