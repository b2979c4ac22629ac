/*
 * Splash-style screen that signs in with credentials passed in the intent. Without a user name it
 * creates a guest user and opens home after a delay. LoginTask logs in and saves the user, then
 * chains ActivateCourseTask, which activates or checks the current course. After that, control
 * goes to the TARGET_ACTIVITY extra if one is set, otherwise home. A failure in either task sends
 * the user to LoginActivity with the attempted name.
 */
package com.nd.up91.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.nd.up91.common.BaseActivity;
import com.nd.up91.p126.R;
import com.nd.up91.view.constant.BundleKey;
import com.nd.up91.view.home.HomeActivity;
import com.nd.up91.view.home.RecentRecFragment;
import com.up91.android.domain.Course;
import com.up91.android.domain.User;
import com.up91.android.domain.config.Config;
import com.up91.common.android.async.ILoading;
import com.up91.common.android.async.SimpleAsyncTask;
import com.up91.common.android.helper.ToastHelper;

public class LoadLoginActivity extends BaseActivity {
	
	public static String IS_FIRST_CHOOSE = "firstchoose";
	public static String CURRENT_COURSE = "current_course";
	private String mUserName;
	private String mPassword;

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentView(R.layout.splash_layout);
	}
	
	@Override
	protected void initViews() {
		
	}

	@Override
	protected void onAfterCreate(Bundle savedInstanceState) {
		mUserName = getIntent().getStringExtra(BundleKey.USER_NAME);
		mPassword = getIntent().getStringExtra(BundleKey.PASSWORD);
		
		// Only the user name decides the branch; the password is passed on as received, even if
		// null.
		if (mUserName != null) {
			new LoginTask(this, true).execute(mUserName, mPassword);
    	} else {
    		User.generateGuestUser();
    		navi2Home();
    	}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK from an activity started for a result leads home.
		if(resultCode == RESULT_OK){
			navi2Home();
		}
	}
	
	/**
	 * 登录失败导航到登录页面
	 */
	private void navi2Login() {
		
		Intent noneNetIntent = new Intent(this, LoginActivity.class);
		noneNetIntent.putExtra(BundleKey.LOGIN_FAIL_ACCOUNT_NAME, mUserName);
		startActivity(noneNetIntent);
		finish();
	}
	
	private void navi2Home() {
		// A Handler created on the main thread posts there. The splash stays visible for 3000 ms,
		// and then the runnable finishes this activity and opens HomeActivity.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				finish();
				Intent intent = new Intent(LoadLoginActivity.this, HomeActivity.class);
				LoadLoginActivity.this.startActivity(intent);
			}
		}, 3000);
	}
	
	private void navi2Target() {
		String targetName = getIntent().getExtras().getString(BundleKey.TARGET_ACTIVITY);
		// A RecentRecFragment target is routed through HomeActivity with its name passed along.
		// Any other name is launched directly as an activity class within this app's package.
		if (!(RecentRecFragment.class.getName().equals(targetName))) {
			Intent intent = new Intent();
			intent.setClassName(this, getIntent().getExtras().getString(BundleKey.TARGET_ACTIVITY));
			startActivity(intent);
			finish();
		} else {
			finish();
			Intent intent = new Intent();
			intent.setClass(this, HomeActivity.class);
			intent.putExtra(BundleKey.TARGET_ACTIVITY, targetName);
			startActivity(intent);
		}
	}
	
	/**
	 * 用户登录任务
	 */
	private class LoginTask extends SimpleAsyncTask<String, Integer, User> {
		public LoginTask(ILoading loading, boolean showLoading) {
			super(loading, false);
		}

		@Override
		protected User onLoad(String... params) throws Exception {
			// Expects exactly two parameters, user name then password, in the order onAfterCreate
			// passes them.
			String username = params[0];
			String password = params[1];
			return User.login(username, password);
		}

		@Override
		protected void onUI(User user) {
			// Course activation is chained only here, after login succeeds and the user has been
			// saved.
			user.save(LoadLoginActivity.this);
			new ActivateCourseTask(LoadLoginActivity.this, true).execute();
		}

		@Override
		protected void onHandleError(String errorMsg) {
			super.onHandleError(errorMsg);
			navi2Login();
		}
	}
	
	/**
	 * 激活课程任务
	 */
	private class ActivateCourseTask extends SimpleAsyncTask<Void, Void, Void> {
		public ActivateCourseTask(ILoading loading, boolean showLoading) {
			super(loading, false);
		}

		@Override
		protected Void onLoad(Void... params) throws Exception {
			int courseId = Course.getCurrID();
			// A current course id of 0 skips both calls, so the task succeeds at once. Otherwise
			// Config.isPacket chooses between checking join status and activating the course.
			if (courseId != 0) {
				if (Config.isPacket()) {
					Course.checkJoinStatus(courseId);
				} else {
					Course.activate(courseId);
				}
			}
			return null;
		}

		@Override
		protected void onUI(Void result) {
			// With a target the next screen is chosen by navi2Target; without one, home opens
			// after the usual delay.
			if (getIntent().getExtras().getString(BundleKey.TARGET_ACTIVITY) != null) {
				navi2Target();
			} else {
				navi2Home();
			}
		}

		@Override
		protected void onHandleError(String errorMsg) {
			super.onHandleError(errorMsg);
			// Unlike LoginTask, this also shows the error message as a toast before returning to
			// the login screen.
			ToastHelper.toast(getBaseContext(), errorMsg);
			navi2Login();
		}
	}
}
