/*
 * Callback that receives the DialogFragment whose dismissal is reported.
 */
package com.nd.up91.view.quiz;

import android.support.v4.app.DialogFragment;

public interface OnDismissListener {
    public void onDismiss(DialogFragment dialog);
}
