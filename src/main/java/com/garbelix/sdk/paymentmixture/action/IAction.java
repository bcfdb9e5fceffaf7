/*
 * Declares the single execute(String) entry point that ActionsManager calls with the raw action
 * message.
 */
package com.garbelix.sdk.paymentmixture.action;

public interface IAction {
    void execute(String message);
}
