/*
 * Shows one radio tab per scope in CATALOG_SCOPES, with an indicator view slid under the checked
 * tab. The current scope lives in the static Catalog.sCurrScope. The fragment reads it once the
 * views are laid out to check the matching tab. On each user change it writes the scope, notifies
 * listeners in registration order, then animates the indicator.
 */
package com.nd.up91.view.catalog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.nd.up91.p126.R;
import com.up91.android.domain.Catalog;
import com.up91.android.domain.Catalog.CatalogScope;

import java.util.LinkedHashSet;
import java.util.Set;

public class CatalogScopeFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {
	/**
	 * Length of the indicator slide in milliseconds.
	 */
	private static final long DURATION = 500;
	@SuppressWarnings("unused")
	private static final String TAG = "CatalogScopeFragment";
	/**
	 * This array's order is the order of the tabs.
	 */
	private static CatalogScope[] CATALOG_SCOPES = {
		CatalogScope.NEW
		, CatalogScope.WRONG
		, CatalogScope.RIGHT
	};
	private RadioGroup mAreaTabs;
	private View mIndicator;
	private Set<OnCatalogScopeChangedListener> mOnCatalogScopeChangedListeners = new LinkedHashSet<OnCatalogScopeChangedListener>();

	public boolean registerOnCatalogScopeChanged(OnCatalogScopeChangedListener l) {
		return mOnCatalogScopeChangedListeners.add(l);
	}
	public boolean unregisterOnScopeChangedListener(OnCatalogScopeChangedListener l) {
		return mOnCatalogScopeChangedListeners.remove(l);
	}
	public void notifyOnCatalogScopeChanged(CatalogScope newScope) {
		for (OnCatalogScopeChangedListener l : mOnCatalogScopeChangedListeners) {
			l.onCatalogScopeChanged(newScope);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.catalog_scope, null);
		mAreaTabs = (RadioGroup) rootView.findViewById(R.id.area_catalog_scopes);
		// 初始化作用域
		for (CatalogScope scope : CATALOG_SCOPES) {
			// Inflating into mAreaTabs attaches the item and returns the group, so the new button
			// is taken as its last child.
			inflater.inflate(R.layout.catalog_scope_item, mAreaTabs);
			RadioButton tab = (RadioButton) mAreaTabs.getChildAt(mAreaTabs.getChildCount() - 1);
			// Ids come from the child count after each add, so in an empty group the tabs get ids
			// 1, 2 and 3.
			tab.setId(mAreaTabs.getChildCount());
			tab.setText(scope.getName());
			// The scope tag is how the tab is found for the current scope and how onCheckedChanged
			// learns the chosen scope.
			tab.setTag(scope);
		}
		mIndicator = rootView.findViewById(R.id.tab_indicator);
		// Posted so the tabs have been laid out and have real widths and positions.
		mIndicator.post(new Runnable() {
			@Override
			public void run() {
				ensureViewMatchTheCurrScope();
			}
		});
		return rootView;
	}
	private void ensureViewMatchTheCurrScope() {
		// Catalog.sCurrScope must be one of the tab scopes, or no button is found and setChecked
		// fails.
		final RadioButton currRadioBtn = (RadioButton) mAreaTabs.findViewWithTag(Catalog.sCurrScope);
		// The tab is checked before the listener is attached, so this initial selection neither
		// notifies nor animates.
		currRadioBtn.setChecked(true);
		mAreaTabs.setOnCheckedChangeListener(this);
		int indicatorWidth = currRadioBtn.getWidth();
		mIndicator.getLayoutParams().width = indicatorWidth;
		// Posted again so the indicator is placed after the width change has been laid out,
		// spanning the tab's left to right.
		mIndicator.post(new Runnable() {
			@Override
			public void run() {
				mIndicator.layout(currRadioBtn.getLeft(), mIndicator.getTop(), currRadioBtn.getRight(), mIndicator.getBottom());
				mIndicator.invalidate();
			}
		});
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		View checkedView = group.findViewById(checkedId);
		CatalogScope currScope = (CatalogScope) checkedView.getTag();
		// Stored before notifying, so listeners reading Catalog.sCurrScope get the new scope.
		Catalog.sCurrScope = currScope;
		notifyOnCatalogScopeChanged(currScope);
		indicate(checkedView);
	}
	private void indicate(View targetView) {
		int destLeft = targetView.getLeft();
		int expectedIndicatorWidth = targetView.getWidth();
		AnimationSet anim = new AnimationSet(false);
		// The view moves at once and the animation starts offset by old left minus new left,
		// ending at 0. E.g. from left 0 to 200 it starts at -200 and bounces into place.
		TranslateAnimation translateAnim = new TranslateAnimation(mIndicator.getLeft() - destLeft, 0, 0, 0);
		translateAnim.setDuration(DURATION);
		translateAnim.setFillAfter(true);
		translateAnim.setInterpolator(new BounceInterpolator());
		anim.addAnimation(translateAnim);
		// The indicator takes the target tab's width.
		mIndicator.layout(destLeft, mIndicator.getTop(), destLeft + expectedIndicatorWidth, mIndicator.getBottom());
		mIndicator.startAnimation(anim);
	}
	public interface OnCatalogScopeChangedListener {
		void onCatalogScopeChanged(CatalogScope newScope);
	}
}
