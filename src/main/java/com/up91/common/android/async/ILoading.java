package com.up91.common.android.async;

/**
 * Host of a loading indicator, usually an activity.
 */
public interface ILoading {
    void showLoading();

    void hideLoading();
}
