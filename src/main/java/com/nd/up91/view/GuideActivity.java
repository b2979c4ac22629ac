/*
 * Full-screen onboarding that hides the window title and gives three drawable pages to the
 * GuideFragment in the layout. When the guide exits, the IS_FROM_SPLASH extra decides whether
 * HomeActivity opens before this screen closes.
 */
package com.nd.up91.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.nd.up91.common.BaseActivity;
import com.nd.up91.p126.R;
import com.nd.up91.view.constant.BundleKey;
import com.nd.up91.view.home.HomeActivity;
import com.up91.common.android.widget.GuideFragment;

public class GuideActivity extends BaseActivity implements GuideFragment.OnGuideExitListener {

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		// 隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature above must run before this call, because Android rejects window
		// features requested after the content is set.
		setContentView(R.layout.guide_main);
	}
	
	@Override
	protected void initViews(){
        GuideFragment guideFragment = (GuideFragment) getSupportFragmentManager().findFragmentById(R.id.area_guide_view);
        guideFragment.init(getSupportFragmentManager(), null, R.drawable.guide_view_01, R.drawable.guide_view_02, R.drawable.guide_view_03);
        // Registers this activity to receive onGuideExit.
        guideFragment.setOnExitListener(this);
	}

	@Override
	public void onGuideExit() {
		// Defaults to true, so a launch without IS_FROM_SPLASH also opens home; only an explicit
		// false returns to the caller.
		boolean isFromSplash = getIntent().getBooleanExtra(BundleKey.IS_FROM_SPLASH, true);
    	if(isFromSplash){
    		startActivity(new Intent(this, HomeActivity.class));
    	}
        // Finishes in both branches, so the guide never stays on the back stack.
        finish();
	}

}
