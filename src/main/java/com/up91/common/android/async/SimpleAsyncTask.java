package com.up91.common.android.async;

import android.content.Context;
import android.os.AsyncTask;

import com.up91.common.android.helper.ToastHelper;

/**
 * AsyncTask that shows the host's loading indicator while it runs and hands either the result
 * (onUI) or the error message (onHandleError) back on the UI thread.
 */
public abstract class SimpleAsyncTask<P, Pr, R> extends AsyncTask<P, Pr, R> {

    private static final String DEFAULT_ERROR_MSG = "网络异常，请稍后重试";

    private final ILoading mLoading;
    private final boolean mShowLoading;
    private Exception mException;

    public SimpleAsyncTask(ILoading loading) {
        this(loading, true);
    }

    public SimpleAsyncTask(ILoading loading, boolean showLoading) {
        mLoading = loading;
        mShowLoading = showLoading;
    }

    /** Runs in the background; whatever it throws goes to onHandleError. */
    protected abstract R onLoad(P... params) throws Exception;

    /** Runs on the UI thread when onLoad returned normally. */
    protected abstract void onUI(R result);

    protected void onHandleError(String errorMsg) {
        ToastHelper.toast(getContext(), errorMsg);
    }

    public Exception getException() {
        return mException;
    }

    public Context getContext() {
        return (Context) mLoading;
    }

    @Override
    protected void onPreExecute() {
        if (mShowLoading) {
            mLoading.showLoading();
        }
    }

    @Override
    protected R doInBackground(P... params) {
        try {
            return onLoad(params);
        } catch (Exception e) {
            mException = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(R result) {
        if (mShowLoading) {
            mLoading.hideLoading();
        }
        if (mException != null) {
            String msg = mException.getMessage();
            onHandleError(msg != null ? msg : DEFAULT_ERROR_MSG);
        } else {
            onUI(result);
        }
    }
}
