/*
 * Root catalog screen: a header and a root catalog list fragment come from the layout, and a
 * bank-type popup fragment is added in code and kept hidden. When more than one bank is loaded,
 * the header gains a right button. Tapping that button shows the popup placed below the header. A
 * bank change retitles the header and is also passed to the root catalog fragment.
 */
package com.nd.up91.view.catalog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.nd.up91.common.BaseActivity;
import com.nd.up91.p126.R;
import com.nd.up91.view.widget.CustomHeaderFragment;
import com.up91.android.domain.BankType;

import java.util.List;

public class RootCatalogActivity extends BaseActivity implements
		BankTypeFragment.OnBankTypeLoadedListener, BankTypeFragment.OnBankTypeChangedListener, View.OnClickListener {

	private CustomHeaderFragment mFgHeader;
	private RootCatalogFragment mFgRootCatalog;
	private BankTypeFragment mFgBankType;

	private static final String TAG_BANK_TYPE_FRAGMENT = "TAG_BANK_TYPE_FRAGMENT";
	
	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentView(R.layout.root_catalog);
	}

	@Override
	protected void initViews() {
		mFgHeader = (CustomHeaderFragment) getSupportFragmentManager().findFragmentById(R.id.header);
		mFgRootCatalog = (RootCatalogFragment) getSupportFragmentManager().findFragmentById(R.id.area_root_catalog);
		// Created in code and added by tag without a container, so it exists before show is first
		// called.
		mFgBankType = new BankTypeFragment();
		// 预添加
		getSupportFragmentManager().beginTransaction()
			.add(mFgBankType, TAG_BANK_TYPE_FRAGMENT).commit();
		// 默认隐藏
		mFgBankType.dismiss();
	}

	@Override
	protected void onAfterCreate(Bundle savedInstanceStat) {
		// 监听题库加载完成事件
		mFgBankType.registerOnBankTypeLoadedListener(this);
		// 监听切换题库事件
		mFgBankType.registerOnBankTypeChangedListener(this);
		// The root catalog fragment is registered too, so it receives each bank change along with
		// the header.
		mFgBankType.registerOnBankTypeChangedListener(mFgRootCatalog);
	}

	@Override
	public void onBankTypeChanged(BankType newBankType) {
		// 更新标题
		mFgHeader.setCenterText(newBankType.getName());
	}

	@Override
	public void onBankTypeLoaded(List<BankType> bankTypes) {
		// With one bank or none there is nothing to switch to, so no button is added.
		if (bankTypes.size() > 1) {
			mFgHeader.setRightView(R.layout.root_catalog_header_right);
			mFgHeader.getRightView().setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// x = 0 and y = the header's bottom edge, together with TOP|RIGHT gravity, are handed to
		// BankTypeFragment in its arguments so it can place itself.
		int x = 0, y = getHeaderBottom();
		int gravity = Gravity.TOP | Gravity.RIGHT;
		Bundle args = new Bundle();
		args.putInt(BankTypeFragment.GRAVITY, gravity);
		args.putIntArray(BankTypeFragment.COORDINATE, new int[] { x, y });
		mFgBankType.setArguments(args);
		// 显示BankTypeFragment
		mFgBankType.show(getSupportFragmentManager(), TAG_BANK_TYPE_FRAGMENT);
	}

	private int getHeaderBottom() {
		View header = mFgHeader.getView();
		// getBottom is measured in the parent's coordinates and is 0 until the header has been
		// laid out.
		return header.getBottom();
	}
}
