package com.nd.up91.view.quiz;

import java.util.List;

/**
 * Receives a newly loaded quiz id list and the index to show first.
 */
public interface OnQuizIdsLoadedListener {
    public void onQuizIdsLoaded(List<Integer> quizIds, int currIndex);
}
