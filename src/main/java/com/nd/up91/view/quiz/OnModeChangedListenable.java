package com.nd.up91.view.quiz;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds mode listeners and notifies them in registration order.
 */
public class OnModeChangedListenable {

    private List<OnModeChangedListener> listeners = new LinkedList<OnModeChangedListener>();

    /**
     * A listener already held is not added again: QuizBodyFragment registers a page on every
     * getItem, but unregisters it once when the page is destroyed.
     */
    public void registerOnModeChangedListener(OnModeChangedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterOnModeChangedListener(OnModeChangedListener listener) {
        listeners.remove(listener);
    }

    public void notifyOnModeChanged(QuizMode currQuizMode) {
        for (OnModeChangedListener listener : listeners) {
            listener.onModeChanged(currQuizMode);
        }
    }

    public void clearListener() {
        listeners.clear();
    }

}
