/*
 * Home screen. It links the course picker to the recent record fragment so that expanding the
 * course list notifies it, and sends each entry button to its screen. The login button is shown
 * only to guests. On a fresh start launched with the recent record fragment as the login target,
 * it continues that record.
 */
package com.nd.up91.view.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.nd.up91.common.BaseActivity;
import com.nd.up91.p126.R;
import com.nd.up91.view.AboutActivity;
import com.nd.up91.view.CommunicateActivity;
import com.nd.up91.view.FavorActivity;
import com.nd.up91.view.GuideActivity;
import com.nd.up91.view.LoginActivity;
import com.nd.up91.view.catalog.RootCatalogActivity;
import com.nd.up91.view.constant.BundleKey;
import com.nd.up91.view.widget.CustomHeaderFragment;
import com.up91.android.domain.RecentRec;
import com.up91.android.domain.User;
import com.up91.common.android.helper.ToastHelper;

/**
 * 首页: course choice, the recent record bar and the entries to the other screens.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

	private CourseSelectFragment mFgCourseSelect;
	private RecentRecFragment mFgRecentRec;
	private View mBtnLogin;

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentView(R.layout.home);
	}

	@Override
	protected void initViews() {
		CustomHeaderFragment fgHeader = (CustomHeaderFragment) getSupportFragmentManager().findFragmentById(R.id.header);
		fgHeader.setCenterText("首页");

		mFgCourseSelect = (CourseSelectFragment) getSupportFragmentManager().findFragmentById(R.id.area_course_select);
		mFgRecentRec = (RecentRecFragment) getSupportFragmentManager().findFragmentById(R.id.area_recent_rec);
		// Both fragments come from the layout, so they already exist when initViews runs; the
		// recent record fragment is the OnExpandChangedListener.
		mFgCourseSelect.registerOnExpandChangedListener(mFgRecentRec);

		findViewById(R.id.btn_home_catalog).setOnClickListener(this);
		findViewById(R.id.btn_home_favor).setOnClickListener(this);
		findViewById(R.id.btn_home_guide).setOnClickListener(this);
		findViewById(R.id.btn_home_about).setOnClickListener(this);
		findViewById(R.id.btn_home_communicate).setOnClickListener(this);
		mBtnLogin = findViewById(R.id.btn_home_login);
		mBtnLogin.setOnClickListener(this);
	}

	@Override
	protected void onAfterCreate(Bundle savedInstanceState) {
		// A guest who logged in from the recent record prompt continues that record here.
		String target = getIntent().getStringExtra(BundleKey.TARGET_ACTIVITY);
		// A null savedInstanceState means a fresh start, so the jump to the quiz is not repeated
		// after the activity is recreated.
		if (savedInstanceState == null && RecentRecFragment.class.getName().equals(target)) {
			if (RecentRec.hasRec()) {
				mFgRecentRec.changeENV();
				mFgRecentRec.navi2Quiz();
			} else {
				ToastHelper.toast(this, "本课程暂无作答记录");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This is done in onResume rather than at creation, so returning from a login hides the
		// button.
		mBtnLogin.setVisibility(User.isGuest() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Each case only sets the target class; an id without a case returns without starting
		// anything.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_home_catalog:
			intent.setClass(this, RootCatalogActivity.class);
			break;
		case R.id.btn_home_favor:
			intent.setClass(this, FavorActivity.class);
			break;
		case R.id.btn_home_guide:
			intent.setClass(this, GuideActivity.class);
			// Tells the guide it was opened from home, not from the splash screen.
			intent.putExtra(BundleKey.IS_FROM_SPLASH, false);
			break;
		case R.id.btn_home_about:
			intent.setClass(this, AboutActivity.class);
			break;
		case R.id.btn_home_communicate:
			intent.setClass(this, CommunicateActivity.class);
			break;
		case R.id.btn_home_login:
			intent.setClass(this, LoginActivity.class);
			break;
		default:
			return;
		}
		startActivity(intent);
	}
}
