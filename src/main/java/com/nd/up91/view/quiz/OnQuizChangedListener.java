package com.nd.up91.view.quiz;

/**
 * Receives the index and id of the quiz that became current.
 */
public interface OnQuizChangedListener {
    public void onQuizChanged(int currIndex, int quizId);
}
