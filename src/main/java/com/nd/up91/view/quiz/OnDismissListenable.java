/*
 * Keeps a list of OnDismissListener callbacks for one DialogFragment and, on update, calls each in
 * registration order with that fragment.
 */
package com.nd.up91.view.quiz;

import android.support.v4.app.DialogFragment;

import java.util.LinkedList;
import java.util.List;

public class OnDismissListenable {

    /**
     * A LinkedList allows the same listener twice; remove drops only the first match.
     */
    private List<OnDismissListener> listeners = new LinkedList<OnDismissListener>();
    private DialogFragment mDialogFragment;

    public OnDismissListenable(DialogFragment f) {
        mDialogFragment = f;
    }

    public void addListener(OnDismissListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OnDismissListener listener) {
        listeners.remove(listener);
    }

    public void update() {
        for (OnDismissListener listener : listeners) {
            listener.onDismiss(mDialogFragment);
        }
    }
    
}
