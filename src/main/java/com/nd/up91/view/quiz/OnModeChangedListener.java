package com.nd.up91.view.quiz;

/**
 * Receives the quiz mode after it was switched.
 */
public interface OnModeChangedListener {
    public void onModeChanged(QuizMode currQuizMode);
}
