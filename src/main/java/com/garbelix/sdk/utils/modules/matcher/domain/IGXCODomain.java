package com.garbelix.sdk.utils.modules.matcher.domain;

/** The SDK's own domain. */
public class IGXCODomain implements IURLDomain {
    @Override
    public String domain() {
        // UniversalFamilyURLMatcher picks this for every family but Sky Union.
        return "sdkvendor.example";
    }
}
