package com.nd.up91.view.quiz;

import com.up91.android.domain.quiz.Quiz;

/**
 * Times the answering of a quiz; stop and getCostTime return milliseconds.
 */
public interface QuizTimer {
    public void start(Quiz quiz);

    public long stop(Quiz quiz);

    public long getCostTime(Quiz quiz);
}
