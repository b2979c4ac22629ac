/*
 * Login form that reads and validates a user name and password. Valid credentials go to
 * LoadLoginActivity, which does the actual sign-in, while the header's right text opens
 * RegisterActivity instead. Extras received at launch are kept in mBundle. Their TARGET_ACTIVITY
 * is forwarded to whichever screen opens next, and their failed account name may prefill the user
 * name field.
 */
package com.nd.up91.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.up91.common.BaseActivity;
import com.nd.up91.p126.R;
import com.nd.up91.view.constant.BundleKey;
import com.nd.up91.view.widget.CustomEditText;
import com.nd.up91.view.widget.CustomHeaderFragment;
import com.nd.up91.view.widget.DefaultHeaderViewFactory;
import com.nd.up91.view.widget.HeaderHelper;
import com.up91.android.domain.User;
import com.up91.common.android.helper.ToastHelper;

public class LoginActivity extends BaseActivity {

	private CustomEditText mCetUsername;
	private CustomEditText mCetPassword;
	private EditText mEdtUsername;
	private EditText mEdtPassword;
	private Button mBtnLogin;
	private TextView mTvRegister;
	/**
	 * Stays null when the activity is launched without extras; putBundle and the prefill both
	 * check for that.
	 */
	private Bundle mBundle;
	private CustomHeaderFragment mFgHeader;

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentView(R.layout.login);
	}
	
	@Override
	protected void initViews(){
		//Bundle中是登录失败的帐号
		if (getIntent().getExtras() != null) {
			mBundle = getIntent().getExtras();
		}
		
		mCetUsername = (CustomEditText) findViewById(R.id.login_input_username);
		mEdtUsername = mCetUsername.getEditText();
		mCetPassword = (CustomEditText) findViewById(R.id.login_input_password);
		mEdtPassword = mCetPassword.getEditText();
		mBtnLogin = (Button) findViewById(R.id.login_btn_login);
		
		//header
		mFgHeader = (CustomHeaderFragment) getSupportFragmentManager().findFragmentById(R.id.login_header);
		DefaultHeaderViewFactory headerViewFactory = new DefaultHeaderViewFactory(getLayoutInflater());
        HeaderHelper.setTitle(getLayoutInflater(), mFgHeader, "登    录");
        View rv = headerViewFactory.getRView();
        mTvRegister = (TextView) rv.findViewById(R.id.tv_header_right);
		mFgHeader.setRightView(rv);
        mTvRegister.setText("注册");
        registerListener();
        
        // Prefill happens only when extras exist. The stored last login id wins over the failed
        // account name, which is used only when no id is stored. For example, with
        // LOGIN_FAIL_ACCOUNT_NAME "a" and a stored id "b", the field shows "b".
        String lastLoginUserName = User.UserInfo.getLastLoginUserId(this);
		if(mBundle != null){
			if(lastLoginUserName != null) {
				mEdtUsername.setText(lastLoginUserName);
			} else if (mBundle.getString(BundleKey.LOGIN_FAIL_ACCOUNT_NAME) != null) {
				mEdtUsername.setText(mBundle.getString(BundleKey.LOGIN_FAIL_ACCOUNT_NAME));
			}
		}
	}
	
	private void registerListener() {
		mBtnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Both values are trimmed, so surrounding spaces do not count toward the length
				// checks.
				String username = mEdtUsername.getText().toString().trim();
				String pwd = mEdtPassword.getText().toString().trim();

				navigateToLogin(username, pwd);
			}
		});
		
		mTvRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				LoginActivity.this.putBundle(intent);
				LoginActivity.this.startActivity(intent);
				// Finishing removes this form from the back stack once registration opens.
				LoginActivity.this.finish();
			}
		});
	}
	
	public void putBundle(Intent intent) {
		if (mBundle != null && mBundle.getString(BundleKey.TARGET_ACTIVITY) != null) {
			intent.putExtra(BundleKey.TARGET_ACTIVITY, mBundle.getString(BundleKey.TARGET_ACTIVITY));
		}
	}
	
	private void navigateToLogin(String userName, String password) {
		// Needs a non-empty name and a password of at least six characters, so "abc" with "12345"
		// fails and "abc" with "123456" passes. An empty name is reported first, even when the
		// password is also short.
		if(userName.length() > 0 && password.length() >= 6){
			// Calls changeLogout with false before handing off the credentials.
			User.UserInfo.changeLogout(this, false);
			Intent intent = new Intent(this, LoadLoginActivity.class);
			intent.putExtra(BundleKey.USER_NAME, userName);
			intent.putExtra(BundleKey.PASSWORD, password);
			putBundle(intent);
			startActivity(intent);
			// LoadLoginActivity replaces this form, so pressing back from it does not return here.
			finish();
		} else if(userName.length() < 1) {
			ToastHelper.toast(this, "请输入帐号");
			mEdtUsername.requestFocus();
		} else if(password.length() < 6) {
			ToastHelper.toast(this, "密码长度应大于六位");
			mEdtPassword.requestFocus();
		}
	}
	
}
