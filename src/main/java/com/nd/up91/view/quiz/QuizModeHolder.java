/*
 * Static holder for the current quiz mode, shared by all screens in the process; the private
 * constructor prevents instances.
 */
package com.nd.up91.view.quiz;

/**
 * Process-wide current quiz mode; starts in PRACTICE.
 */
public class QuizModeHolder {
    private static QuizMode sCurrQuizMode = QuizMode.PRACTICE;

    private QuizModeHolder() {
    }

    public static QuizMode getCurrQuizMode() {
        return sCurrQuizMode;
    }

    public static void setCurrQuizMode(QuizMode mode) {
        sCurrQuizMode = mode;
    }
}
