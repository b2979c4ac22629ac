/*
 * Static, process-wide cache of loaded quizzes keyed by quiz id, which QuizBodyPageFragment fills
 * and reads. The counting methods scan every cached quiz for answered ones and answered-wrong
 * ones, and list the wrong ids. hasAnswered is a static flag that a successful answer submission
 * sets to true.
 */
package com.nd.up91.view.quiz;

import android.util.SparseArray;

import com.up91.android.domain.quiz.Quiz;

import java.util.ArrayList;
import java.util.List;

public class QuizHistoryHolder {
    private static SparseArray<Quiz> sQuizHistory = new SparseArray<>();

    static boolean hasAnswered = false;

    private QuizHistoryHolder() {
    }

    static SparseArray<Quiz> getQuizHistory() {
        return sQuizHistory;
    }

    static int getAnsweredCount() {
        int answeredCount = 0;
        for (int i = 0; i < sQuizHistory.size(); i++) {
            if (sQuizHistory.valueAt(i).hasAnswered()) {
                ++answeredCount;
            }
        }

        return answeredCount;
    }

    static int getAnsweredWrongCount() {
        int answeredWrongCount = 0;
        for (int i = 0; i < sQuizHistory.size(); i++) {
            Quiz quiz = sQuizHistory.valueAt(i);
            if (quiz.hasAnswered() && !quiz.isRight()) {
                ++answeredWrongCount;
            }
        }

        return answeredWrongCount;
    }

    static List<Integer> getAnsweredWrongQuizIds() {
        // Capacity is sized for every entry, then trimmed to the wrong ones. The ids come in
        // ascending order, because SparseArray.valueAt follows sorted key order.
        ArrayList<Integer> answeredWrongQuizIds = new ArrayList<>(sQuizHistory.size());
        for (int i = 0; i < sQuizHistory.size(); i++) {
            Quiz quiz = sQuizHistory.valueAt(i);
            if (quiz.hasAnswered() && !quiz.isRight()) {
                answeredWrongQuizIds.add(quiz.getId());
            }
        }

        answeredWrongQuizIds.trimToSize();

        return answeredWrongQuizIds;
    }
}
