/*
 * Shows one non-root level of the catalog tree as a list. When a parent level steps into a
 * catalog, onStepIntoNextLevel stores that catalog and loads its children, but only while the
 * fragment is attached. onActivityCreated loads again, so a step that arrives before attachment is
 * not lost. A tapped row goes one level deeper if the catalog has children, and otherwise opens
 * the detail screen. onCreateLoader picks the inherited loader or a self-and-children loader,
 * depending on the level.
 */
package com.nd.up91.view.catalog;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import com.up91.android.domain.Catalog;
import com.up91.common.android.view.adapter.SimpleListAdapter;

import java.util.List;

public class NonRootCatalogFragment extends CatalogFragment implements
		CatalogFragment.OnStepIntoNextLevelListener, CatalogScopeFragment.OnCatalogScopeChangedListener {
	
	private static final String TAG = "NonRootCatalogFragment";

	// 装载下级目录事件是否被推迟的标记
	private boolean mIsLoadDelay = true;
	
	public NonRootCatalogFragment() {
		super();
	}
	
	public NonRootCatalogFragment(int level) {
		super(level);
	}

	@Override
	protected SimpleListAdapter<Catalog> onInitListAdapter() {
		return new NonRootCatalogListAdapter(getActivity(), null);
	}

	@Override
	public void onStepIntoNextLevel(Catalog catalog, int level) {
		// 更新目录属性
		setCatalog(catalog);
		
		// 加载子目录数据
		if(isAdded()) {
			// 当前碎片被添加到Activity中
			loadCatalog();
			mIsLoadDelay = false;
		} else {
			// 当前碎片未被添加到Activity中，标记该装载操作被推迟
			mIsLoadDelay = true;
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// 碎片被添加到Activity的过程可能比onStepIntoNextLevel被调用晚，
		// 故该方法必须再次加载数据
		loadCatalog();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Catalog catalog = (Catalog) l.getItemAtPosition(position);
		if (catalog.hasChildren()) {
			// 该目录包含子目录，进入下级目录
			notifyOnStepIntoNextLevel(catalog);
		} else {
			// 该目录不包含子目录，进入习题详情界面
			notifyOnStepIntoDetail(catalog);
		}
	}

	@Override
	public void onCatalogScopeChanged(Catalog.CatalogScope newScope) {
		// 更新列表数据
		NonRootCatalogListAdapter adapter = (NonRootCatalogListAdapter) getListAdapter();
		// Nothing is reloaded here; the adapter recounts its visible rows on each call, so
		// notifying it makes the list filter again by the new scope.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public Loader<List<Catalog>> onCreateLoader(int id, Bundle args) {
		Loader<List<Catalog>> loader = null;
		int level = getLevel();
		// Level 1 or below, the second catalog level, uses the parent class's loader; for example,
		// level 2 takes the else branch instead.
		if(level <= 1) {
			// 二级目录
			loader = super.onCreateLoader(id, args);
		} else {
			// 三级及以上，包括前面所有的父目录
			CatalogSelfAndChildrenLoader selfAndChildrenLoader = 
					new CatalogSelfAndChildrenLoader(getActivity(), getListView());
			// args must be non-null and carry the id under CATALOG_ID; Bundle.getInt gives 0 if it
			// is absent.
			selfAndChildrenLoader.setCatalogId(args.getInt(CATALOG_ID));
			loader = selfAndChildrenLoader;
		}
		return loader;
	}

}
