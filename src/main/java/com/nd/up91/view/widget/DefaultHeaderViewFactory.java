package com.nd.up91.view.widget;

import android.view.LayoutInflater;
import android.view.View;

import com.nd.up91.p126.R;

/**
 * Makes the standard views for a CustomHeaderFragment.
 */
public class DefaultHeaderViewFactory {

	private LayoutInflater mInflater;

	public DefaultHeaderViewFactory(LayoutInflater inflater) {
		mInflater = inflater;
	}

	/** @return a right-area view holding the TextView tv_header_right */
	public View getRView() {
		return mInflater.inflate(R.layout.customheader_right, null);
	}
}
