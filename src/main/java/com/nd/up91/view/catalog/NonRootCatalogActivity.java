/*
 * Pages through the catalog levels under a parent catalog, beginning at the level from the intent
 * (default 1). The adapter keeps one NonRootCatalogFragment per level in a SparseArray, with page
 * position = level − firstLevel. Stepping into a level trims or extends the pages so they end one
 * past the chosen level. Stepping into a detail drops deeper pages and opens QuizActivity for a
 * result, after which every shown level reloads unless the result asks not to refresh. Each new
 * page listens to the previous page's next-level event and to scope changes, and the activity
 * listens to both step events of each page.
 */
package com.nd.up91.view.catalog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.nd.up91.common.BaseActivity;
import com.nd.up91.p126.R;
import com.nd.up91.view.constant.BundleKey;
import com.nd.up91.view.constant.ResultCode;
import com.nd.up91.view.quiz.QuizActivity;
import com.nd.up91.view.quiz.QuizEntry;
import com.nd.up91.view.widget.CustomHeaderFragment;
import com.up91.android.domain.Catalog;
import com.up91.android.domain.RecentRec;
import com.up91.common.android.helper.L;

public class NonRootCatalogActivity extends BaseActivity implements CatalogFragment.OnStepIntoNextLevelListener
																												, CatalogFragment.OnStepIntoDetailListener
																												, ViewPager.OnPageChangeListener {
	private static final int DEFAULT_LEVEL = 1;
	private ViewPager mAreaNonRootCatalogs;
	private CustomHeaderFragment mFgHeader;
	private CatalogScopeFragment mFgCatalogScope;
	private Catalog mParentCatalog;
	private int mStartLevel = DEFAULT_LEVEL;
	private NonRootCatalogsAdapter mNonRootCatalogsAdapter;
	
	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentView(R.layout.non_root_catalog);
	}
	@Override
	protected void initViews() {
		// The catalog extra is required, because its name is read at once.
		mParentCatalog = (Catalog) getIntent().getSerializableExtra(BundleKey.CATALOG);
		// The first pager page holds this level.
		mStartLevel = getIntent().getIntExtra(BundleKey.CATALOG_LEVEL, DEFAULT_LEVEL);
		L.i(getClass(), "mStartLevel: " + mStartLevel);
		mFgHeader = (CustomHeaderFragment) getSupportFragmentManager().findFragmentById(R.id.header);
		mFgHeader.setCenterText(mParentCatalog.getName());
		
		// Must exist before any page is appended, because registerListener subscribes pages to it.
		mFgCatalogScope = (CatalogScopeFragment) getSupportFragmentManager().findFragmentById(R.id.area_catalog_scope);
		
		mAreaNonRootCatalogs = (ViewPager) findViewById(R.id.area_non_root_catalog);
		mNonRootCatalogsAdapter = new NonRootCatalogsAdapter(getSupportFragmentManager(), mStartLevel);
		mAreaNonRootCatalogs.setAdapter(mNonRootCatalogsAdapter);
	}
	@Override
	protected void onAfterCreate(Bundle savedInstanceStat) {
		// The parent is then fed in as if chosen at level mStartLevel − 1: with no pages yet,
		// level + 1 equals mStartLevel + 0, so the page for mStartLevel is appended.
		mAreaNonRootCatalogs.setOnPageChangeListener(this);
		// 模拟初次载入目录
		onStepIntoNextLevel(mParentCatalog, mStartLevel - 1);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code counts. A missing intent or a missing flag reloads, and only an
		// explicit false skips it.
		if ((data == null) || data.getBooleanExtra(BundleKey.CATALOG_REFRESH, true)) {
			reloadAllLevelCatalogs();
		}
	}
	@Override
	public void onPageScrolled(int itemPosition, float positionOffset, int positionOffsetPixels) {
		
	}
	@Override
	public void onPageSelected(int itemPosition) {
		// The page's catalog is set by appendPage, so it is non-null for any shown page.
		String currTitle = ((CatalogFragment) mNonRootCatalogsAdapter.getItem(itemPosition)).getCatalog().getName();
		mFgHeader.setCenterText(currTitle);
	}
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	@Override
	public void onStepIntoNextLevel(Catalog catalog, int level) {
		handlePagerLength(catalog, level);
		mAreaNonRootCatalogs.setCurrentItem(level, true);
		mFgHeader.setCenterText(catalog.getName());
	}
	@Override
	public void onStepIntoDetail(Catalog catalog, int level) {
		// Levels shown run from mStartLevel to mStartLevel + count − 1. E.g. start 1 with 3 pages
		// shows levels 1–3, and a detail at level 1 removes levels 2 and 3.
		if (level < mStartLevel + mNonRootCatalogsAdapter.getCount() - 1) {
			mNonRootCatalogsAdapter.removePages(level + 1);
		}
		// The pager then asks getItemPosition, which drops pages beyond the new count.
		mNonRootCatalogsAdapter.notifyDataSetChanged();
		navi2Quiz(catalog.getId(), level);
	}
	private void reloadAllLevelCatalogs() {
		for (int i=0; i<mNonRootCatalogsAdapter.getCount(); ++i) {
			((NonRootCatalogFragment) mNonRootCatalogsAdapter.getItem(i)).loadCatalog();
		}
	}
	private void navi2Quiz(int catalogId, int level) {
		Intent intent = new Intent();
		intent.putExtra(BundleKey.QUIZ_ENTRY, QuizEntry.Spec);
		intent.putExtra(BundleKey.CATALOG_ID, catalogId);
		intent.setClass(this, QuizActivity.class);
		// Converts the level to its page position, e.g. level 2 with start 1 is page 1.
		CatalogFragment fragment = (CatalogFragment) mNonRootCatalogsAdapter.getItem(level - mStartLevel);
		RecentRec.markParentCatalog(fragment.getCatalog());
		RecentRec.markCatalogLevel(level);
		// The result comes back in onActivityResult.
		startActivityForResult(intent, ResultCode.REQUEST_CODE_FOR_QUIZ);
	}
	/**
	 * With start 1 and pages for levels 1–2, a step from level 2 appends level 3. A step from
	 * level 1 keeps both pages. With levels 1–4, a step from level 1 removes levels 3 and 4.
	 */
	private void handlePagerLength(Catalog catalog, int level) {
		int currTotalLevel = mNonRootCatalogsAdapter.getCount();
		if (level + 1 == mStartLevel + currTotalLevel) {
			mNonRootCatalogsAdapter.appendPage(catalog, level + 1);
		} else if (level + 1 < mStartLevel + currTotalLevel - 1) {
			mNonRootCatalogsAdapter.removePages(level + 2);
		}
	}
	private class NonRootCatalogsAdapter extends FragmentStatePagerAdapter {
		/**
		 * Number of pages currently shown, counted from firstLevel.
		 */
		private int totalCount;
		/**
		 * Fragments keyed by level; removed pages stay here and are reused.
		 */
		private SparseArray<NonRootCatalogFragment> catalogs = new SparseArray<NonRootCatalogFragment>();
		private int firstLevel;

		public NonRootCatalogsAdapter(FragmentManager fm, int firstLevel) {
			super(fm);
			this.firstLevel = firstLevel;
		}
		@Override
		public Fragment getItem(int position) {
			// Yields null if no fragment was created for that level.
			return catalogs.get(firstLevel + position);
		}
		@Override
		public int getCount() {
			return totalCount;
		}
		public void appendPage(Catalog catalog, int level) {
			++totalCount;
			NonRootCatalogFragment newFg = null;
			try {
				newFg = catalogs.get(level);
			} catch (Exception e) {}
			if (newFg == null) {
				newFg = new NonRootCatalogFragment(level);
				catalogs.put(level, newFg);
			}
			newFg.setCatalog(catalog);
			// removePages undoes this registration, so a reused fragment is subscribed again each
			// time it is shown.
			registerListener(level, newFg);
		}
		private void registerListener(int level, NonRootCatalogFragment catalogFg) {
			NonRootCatalogFragment prevFg = null;
			try {
				prevFg = catalogs.get(level - 1);
			} catch (Exception e) {}
			if (prevFg != null) {
				// A choice on the previous level's page reaches this page.
				prevFg.registerOnStepIntoNextLevelListener(catalogFg);
			}
			mFgCatalogScope.registerOnCatalogScopeChanged(catalogFg);
			catalogFg.registerOnStepIntoDetailListener(NonRootCatalogActivity.this);
			catalogFg.registerOnStepIntoNextLevelListener(NonRootCatalogActivity.this);
		}
		public void removePages(int startLevel) {
			// Walks down from the last shown level to startLevel. The fragments stay in catalogs
			// so appendPage can reuse them.
			int lastLevel = firstLevel + totalCount - 1;
			for (int i = lastLevel; i >= startLevel; --i) {
				--totalCount;
				NonRootCatalogFragment fg = catalogs.get(i);
				unregisterListener(i, fg);
			}
		}
		private void unregisterListener(int level, NonRootCatalogFragment catalogFg) {
			NonRootCatalogFragment prevFg = null;
			try {
				prevFg = catalogs.get(level - 1);
			} catch (Exception e) {}
			if (prevFg != null) {
				prevFg.unregisterOnStepIntoNextLevelListener(catalogFg);
			}
			mFgCatalogScope.unregisterOnScopeChangedListener(catalogFg);
			catalogFg.unregisterOnStepIntoDetailListener(NonRootCatalogActivity.this);
			catalogFg.unregisterOnStepIntoNextLevelListener(NonRootCatalogActivity.this);
		}
		@Override
		public int getItemPosition(Object object) {
			NonRootCatalogFragment fg = (NonRootCatalogFragment) object;
			// E.g. firstLevel 1 with 2 pages keeps levels 1–2, while a level-3 fragment gets
			// POSITION_NONE and is removed from the pager.
			return fg.getLevel() < firstLevel + getCount() ? POSITION_UNCHANGED : POSITION_NONE;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			NonRootCatalogFragment fg = (NonRootCatalogFragment) object;
			// The loader id equals the page's level; it lives in the page's own LoaderManager.
			fg.getLoaderManager().destroyLoader(fg.getCatalogLoader().getId());
		}
	}
}
