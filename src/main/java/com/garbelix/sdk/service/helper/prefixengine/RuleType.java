/*
 * The three kinds of server that a prefix rule can apply to.
 */
package com.garbelix.sdk.service.helper.prefixengine;

public enum RuleType {
    UMS, PMS, APIGATEWAY
}
