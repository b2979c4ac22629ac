/*
 * Login prompt dialog. newInstance stores the target name in the fragment arguments, which survive
 * recreation. The positive button passes that name to LoginActivity as TARGET_ACTIVITY, and the
 * negative button only closes the dialog.
 */
package com.nd.up91.view.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.nd.up91.view.LoginActivity;
import com.nd.up91.view.constant.BundleKey;

/**
 * Asks a guest to log in; after login, LoadLoginActivity routes to the target named here.
 */
public class PromptLoginDlgFragment extends DialogFragment {

	public static PromptLoginDlgFragment newInstance(String targetName) {
		PromptLoginDlgFragment f = new PromptLoginDlgFragment();
		Bundle args = new Bundle();
		args.putString(BundleKey.TARGET_ACTIVITY, targetName);
		f.setArguments(args);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
			.setMessage("请先登录")
			.setPositiveButton("登录", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					// This relies on the instance having been built by newInstance; with a bare
					// constructor, getArguments would return null.
					intent.putExtra(BundleKey.TARGET_ACTIVITY, getArguments().getString(BundleKey.TARGET_ACTIVITY));
					startActivity(intent);
				}
			})
			.setNegativeButton("取消", null)
			.create();
	}
}
