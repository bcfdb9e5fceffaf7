/*
 * Declares an empty final class with no fields or methods in the action package.
 */
package com.garbelix.sdk.paymentmixture.action;

public final class ActionsManager$$ExternalSyntheticBackport0 {
}
