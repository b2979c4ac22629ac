/*
 * Base for the app's screens: it fixes the order of the creation hooks and shares one progress
 * dialog among overlapping loads through a counter.
 */
package com.nd.up91.common;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.up91.common.android.async.ILoading;

/**
 * Base screen: onCreate runs onBaseCreate, initViews, setFieldValues and onAfterCreate in that
 * order. A progress dialog shows while any loading is pending.
 */
public abstract class BaseActivity extends FragmentActivity implements ILoading {

	private ProgressDialog mLoadingDialog;
	/**
	 * Number of showLoading calls not yet matched by hideLoading; the dialog is dismissed only
	 * when this drops back to zero.
	 */
	private int mLoadingCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onBaseCreate(savedInstanceState);
		initViews();
		setFieldValues();
		onAfterCreate(savedInstanceState);
	}

	/** Sets the content view. */
	protected abstract void onBaseCreate(Bundle savedInstanceState);

	protected abstract void initViews();

	protected void setFieldValues() {
	}

	protected void onAfterCreate(Bundle savedInstanceState) {
	}

	@Override
	public void showLoading() {
		mLoadingCount++;
		// The dialog is created on the first load and reused after that; it cannot be cancelled by
		// the user, so it stays up until hideLoading balances the count.
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog(this);
			mLoadingDialog.setMessage("加载中...");
			mLoadingDialog.setCancelable(false);
		}
		if (!mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}
	}

	@Override
	public void hideLoading() {
		// The guard keeps an unmatched hideLoading from pushing the count below zero.
		if (mLoadingCount > 0) {
			mLoadingCount--;
		}
		if (mLoadingCount == 0 && mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}
}
