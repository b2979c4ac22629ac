/*
 * Shows an about screen with an HTML message whose links can be tapped, the installed version name
 * prefixed with "v", and a titled header. BaseActivity calls onBaseCreate to set the layout before
 * initViews looks up the views. The header's default left control routes to onClick, which closes
 * the screen.
 */
package com.nd.up91.view;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.nd.up91.common.BaseActivity;
import com.nd.up91.p126.R;
import com.nd.up91.view.widget.CustomHeaderFragment;
import com.nd.up91.view.widget.HeaderHelper;

public class AboutActivity extends BaseActivity implements View.OnClickListener{

	private TextView mContentTV;
	private TextView mTVVersion;

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentView(R.layout.about);
	}

	@Override
	protected void onAfterCreate(Bundle savedInstanceState) {
		
	}

	@Override
	protected void initViews(){
		mContentTV = (TextView) findViewById(R.id.txtContent_about);
		mContentTV.setText(Html.fromHtml(getString(R.string.dlg_AboutMessage)));
		// Without LinkMovementMethod the links built by Html.fromHtml would display but not
		// respond to taps.
		mContentTV.setMovementMethod(LinkMovementMethod.getInstance());
		
		mTVVersion = (TextView) findViewById(R.id.tv_about_version);
		PackageManager packageManager = this.getPackageManager();
		String packageName = this.getPackageName();
		// Stays empty if the package lookup fails, so the label then reads just "v".
		String ver = "";
        try {
			ver = packageManager.getPackageInfo(packageName,0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mTVVersion.setText("v" + ver);
		
		CustomHeaderFragment fgHeader = (CustomHeaderFragment) getSupportFragmentManager().findFragmentById(R.id.about_header);
        HeaderHelper.setTitle(getLayoutInflater(), fgHeader, "关于");
        // This activity is the listener, so the left control ends up in onClick below.
        fgHeader.setDefaultLeftListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
