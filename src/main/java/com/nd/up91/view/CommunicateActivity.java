/*
 * Hosts a WebView with JavaScript enabled under a titled header, and loads the address built by
 * OnHandleHeaderParamsListenerImpl.initCommunicateUrl once the views are set up.
 */
package com.nd.up91.view;

import android.os.Bundle;
import android.webkit.WebView;

import com.nd.up91.common.BaseActivity;
import com.nd.up91.p126.R;
import com.nd.up91.view.widget.CustomHeaderFragment;
import com.nd.up91.view.widget.HeaderHelper;
import com.up91.android.connect.OnHandleHeaderParamsListenerImpl;

public class CommunicateActivity extends BaseActivity {

	private CustomHeaderFragment mFgHeader;

	private WebView mWebView;

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentView(R.layout.communicate);
	}
	
	@Override
	protected void initViews(){
		mFgHeader = (CustomHeaderFragment) getSupportFragmentManager().findFragmentById(R.id.communicate_header);
		HeaderHelper.setTitle(getLayoutInflater(), mFgHeader, "建 议 交 流");
		
		mWebView = (WebView) findViewById(R.id.wb_communicate);
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		String url = OnHandleHeaderParamsListenerImpl.initCommunicateUrl();
		mWebView.loadUrl(url);
		// Gives the WebView focus so key input goes to the loaded page.
		mWebView.requestFocus();
	}
	
}
