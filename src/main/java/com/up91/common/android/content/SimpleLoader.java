/*
 * Runs loadData on a background thread and caches the last result, so a restarted loader hands it
 * over without reloading. A thrown exception is held until deliverResult, which toasts its message
 * (or a default) once and delivers null. Because a failure leaves no cached data, the next start
 * loads again.
 */
package com.up91.common.android.content;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.view.View;

import com.up91.common.android.helper.ToastHelper;

/**
 * Loader that runs loadData() in the background. A failure is toasted and delivered as null.
 */
public abstract class SimpleLoader<D> extends AsyncTaskLoader<D> {

    private static final String DEFAULT_ERROR_MSG = "网络异常，请稍后重试";

    private D mData;
    private Exception mException;

    /**
     * @param view the view that shows the loaded data (not used by the loader itself)
     */
    public SimpleLoader(Context context, View view) {
        super(context);
    }

    protected abstract D loadData() throws Exception;

    @Override
    public D loadInBackground() {
        try {
            // Cleared first so that an error from an earlier run is not shown again.
            mException = null;
            return loadData();
        } catch (Exception e) {
            mException = e;
            return null;
        }
    }

    @Override
    public void deliverResult(D data) {
        if (isReset()) {
            return;
        }
        if (mException != null) {
            String msg = mException.getMessage();
            ToastHelper.toast(getContext(), msg != null ? msg : DEFAULT_ERROR_MSG);
            // Cleared so the same error is toasted only once.
            mException = null;
        }
        mData = data;
        // Data is cached even while stopped, and onStartLoading delivers it later.
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mData != null) {
            deliverResult(mData);
        }
        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Drops both the cached data and any pending error, so a later start begins with a fresh
        // load.
        cancelLoad();
        mData = null;
        mException = null;
    }
}
