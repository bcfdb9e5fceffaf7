/*
 * Stand-in for the RuStore pay SDK (a billing service not served by Maven Central): a store that
 * is there, with its user signed in, and answers unpaid.
 */
package ru.rustore.sdk.pay.model;

public enum UserAuthorizationStatus {
    AUTHORIZED, UNAUTHORIZED
}
