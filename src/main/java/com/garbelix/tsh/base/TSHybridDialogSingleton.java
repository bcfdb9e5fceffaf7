package com.garbelix.tsh.base;

import android.app.Activity;

import com.garbelix.operations.OperationsSDK;

/**
 * The ticket service's dialog panel, as the other panels open it.
 */
public class TSHybridDialogSingleton {
    private static final TSHybridDialogSingleton instance = new TSHybridDialogSingleton();

    /**
     * The same instance on every call, made when the class loads.
     */
    public static TSHybridDialogSingleton get() {
        return instance;
    }

    /**
     * This opens the tickets home through the operations SDK's shared ticket service.
     */
    public void showPanel(Activity activity) {
        OperationsSDK.sharedInstance().ticketService().showPanel(activity);
    }
}
