package com.garbelix.operations.base;

/**
 * How the game runs the operations panels: intent model (pickers through the system's intents)
 * and whether the ticket service opens as a dialog.
 */
public class RunningTimeConfiguration {
    private static final RunningTimeConfiguration instance = new RunningTimeConfiguration();
    private volatile boolean intentModel;

    public static RunningTimeConfiguration getInstance() {
        return instance;
    }

    public boolean isIntentModel() {
        return intentModel;
    }

    public void setIntentModel(boolean intentModel) {
        this.intentModel = intentModel;
    }

    /**
     * The ticket service here is the dialog panel.
     */
    public boolean isTSHDialogModel() {
        return true;
    }
}
