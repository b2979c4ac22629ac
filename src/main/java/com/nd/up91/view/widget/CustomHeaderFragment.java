package com.nd.up91.view.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nd.up91.p126.R;

/**
 * Screen header: a back button on the left, a title in the center area and a free area on the
 * right.
 */
public class CustomHeaderFragment extends Fragment {

	private TextView mTvTitle;
	private ViewGroup mCenterRoot;
	private ViewGroup mRightRoot;
	private View.OnClickListener mLeftListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.customheader, container, false);
		mTvTitle = (TextView) v.findViewById(R.id.customheader_title);
		mCenterRoot = (ViewGroup) v.findViewById(R.id.customheader_center);
		mRightRoot = (ViewGroup) v.findViewById(R.id.customheader_right_root);
		v.findViewById(R.id.customheader_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mLeftListener != null) {
					mLeftListener.onClick(view);
				} else {
					getActivity().finish();
				}
			}
		});
		return v;
	}

	public void setCenterText(int resId) {
		mTvTitle.setText(resId);
	}

	public void setCenterText(String text) {
		mTvTitle.setText(text);
	}

	/** Replaces whatever the right area holds with v. */
	public void setRightView(View v) {
		mRightRoot.removeAllViews();
		mRightRoot.addView(v);
	}

	public void setRightView(int layoutRes) {
		setRightView(LayoutInflater.from(getActivity()).inflate(layoutRes, mRightRoot, false));
	}

	/** @return the first view of the right area, or null when it is empty */
	public View getRightView() {
		return mRightRoot.getChildCount() > 0 ? mRightRoot.getChildAt(0) : null;
	}

	public ViewGroup getRightRoot() {
		return mRightRoot;
	}

	public ViewGroup getCenterRoot() {
		return mCenterRoot;
	}

	/** Replaces the default back action (finishing the activity). */
	public void setDefaultLeftListener(View.OnClickListener listener) {
		mLeftListener = listener;
	}
}
