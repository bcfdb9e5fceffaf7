package com.garbelix.sdk.survey.constant;

/**
 * What became of a survey invitation, as OnActionListener.onResult gets it.
 */
public enum SurveyResultStatus {
    /**
     * The values start at 1 and are what onResult receives, so renumbering changes what the game
     * sees.
     */
    OPEN(1), NEXT(2), CLOSE(3), QUIT(4), COMPLETE(5);

    private final int value;

    SurveyResultStatus(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
