/*
 * Registration screen. onClick checks the username, password and nickname with Validator and shows
 * its message on the first failure; otherwise it runs RegisterTask in the background under this
 * activity's loading dialog. On success the task passes the entered name and password to
 * navigateToLogin, which starts LoadLoginActivity and closes this screen.
 */
package com.nd.up91.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.nd.up91.common.BaseActivity;
import com.nd.up91.p126.R;
import com.nd.up91.view.constant.BundleKey;
import com.nd.up91.view.helper.Validator;
import com.nd.up91.view.widget.CustomHeaderFragment;
import com.nd.up91.view.widget.HeaderHelper;
import com.up91.android.domain.User;
import com.up91.common.android.async.ILoading;
import com.up91.common.android.async.SimpleAsyncTask;
import com.up91.common.android.helper.ToastHelper;

/**
 * Registers an account, then logs in with it through LoadLoginActivity, passing on any target.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private EditText mEdtUsername;
	private EditText mEdtPassword;
	private EditText mEdtNickname;
	private Button mBtnRegister;

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentView(R.layout.register);
	}

	@Override
	protected void initViews() {
		CustomHeaderFragment fgHeader = (CustomHeaderFragment) getSupportFragmentManager().findFragmentById(R.id.header);
		HeaderHelper.setTitle(getLayoutInflater(), fgHeader, "注册");

		mEdtUsername = (EditText) findViewById(R.id.et_register_username);
		mEdtPassword = (EditText) findViewById(R.id.et_register_password);
		mEdtNickname = (EditText) findViewById(R.id.et_register_nickname);
		mBtnRegister = (Button) findViewById(R.id.btn_register);
		mBtnRegister.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String username = mEdtUsername.getText().toString().trim();
		String pwd = mEdtPassword.getText().toString().trim();
		String nickname = mEdtNickname.getText().toString().trim();

		// The || chain stops at the first failed check, so getResult reports only that check's
		// message.
		Validator validator = new Validator();
		if (!validator.validateUsername(username)
				|| !validator.validatePassword(pwd)
				|| !validator.validateNickName(nickname)) {
			ToastHelper.toast(this, validator.getResult());
			return;
		}
		new RegisterTask(this).execute(username, pwd, nickname);
	}

	/**
	 * Logs in with the new account the same way LoginActivity does.
	 */
	private void navigateToLogin(String userName, String password) {
		// Sets the stored logout flag to false before the credentials are handed on.
		User.UserInfo.changeLogout(this, false);
		Intent intent = new Intent(this, LoadLoginActivity.class);
		intent.putExtra(BundleKey.USER_NAME, userName);
		intent.putExtra(BundleKey.PASSWORD, password);
		// A target given to this screen is passed on unchanged so the login step can continue to
		// it; without one, the extra is left out.
		String target = getIntent().getStringExtra(BundleKey.TARGET_ACTIVITY);
		if (target != null) {
			intent.putExtra(BundleKey.TARGET_ACTIVITY, target);
		}
		startActivity(intent);
		// finish removes the registration screen from the back stack, so Back from the next screen
		// does not return here.
		finish();
	}

	/**
	 * 用户注册任务
	 */
	private class RegisterTask extends SimpleAsyncTask<String, Void, User> {
		/**
		 * The name and password are kept from onLoad because onUI receives only the User, and
		 * navigateToLogin needs both.
		 */
		private String mUserName;
		private String mPassword;

		public RegisterTask(ILoading loading) {
			super(loading);
		}

		@Override
		protected User onLoad(String... params) throws Exception {
			// The params arrive in the order used in onClick: username, password, nickname.
			mUserName = params[0];
			mPassword = params[1];
			return User.register(params[0], params[1], params[2]);
		}

		@Override
		protected void onUI(User user) {
			navigateToLogin(mUserName, mPassword);
		}
	}
}
