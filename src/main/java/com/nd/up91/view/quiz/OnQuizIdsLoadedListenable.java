/*
 * Listener list for quiz id loads: each notify passes the same id list and start index to every
 * registered listener, in order. There is no duplicate check, so registering twice adds a second
 * entry.
 */
package com.nd.up91.view.quiz;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds quiz-ids-loaded listeners and notifies them in registration order.
 */
public class OnQuizIdsLoadedListenable {

    private List<OnQuizIdsLoadedListener> listeners = new LinkedList<OnQuizIdsLoadedListener>();

    public void registerOnQuizIdsLoadedListener(OnQuizIdsLoadedListener listener) {
        listeners.add(listener);
    }

    public void unregisterOnQuizIdsLoadedListener(OnQuizIdsLoadedListener listener) {
        listeners.remove(listener);
    }

    public void notifyOnQuizIdsLoaded(List<Integer> quizIds, int currIndex) {
        for (OnQuizIdsLoadedListener listener : listeners) {
            listener.onQuizIdsLoaded(quizIds, currIndex);
        }
    }

}
