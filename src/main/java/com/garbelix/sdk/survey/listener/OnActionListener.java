package com.garbelix.sdk.survey.listener;

/** The game's listener for a survey: a SurveyResultStatus value per step. */
public interface OnActionListener {
    /**
     * status is SurveyResultStatus.value(), from 1 (OPEN) to 5 (COMPLETE).
     */
    void onResult(int status);
}
