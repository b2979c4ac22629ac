/*
 * Base of one catalog level in a list. Subclasses supply the adapter, and the fragment loads the
 * children of its current catalog through a loader whose id is its level. Registered listeners are
 * told when the user steps into the next level or into a detail, each call carrying this
 * fragment's level. A bank type change reloads the list. setCatalog must come before loadCatalog,
 * and onActivityCreated must build the adapter before onLoadFinished fills it.
 */
package com.nd.up91.view.catalog;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nd.up91.p126.R;
import com.up91.android.domain.BankType;
import com.up91.android.domain.Catalog;
import com.up91.common.android.view.adapter.SimpleListAdapter;

import java.util.LinkedList;
import java.util.List;

public abstract class CatalogFragment extends ListFragment
		implements BankTypeFragment.OnBankTypeChangedListener, LoaderManager.LoaderCallbacks<List<Catalog>> {
	protected static final String CATALOG_ID = "CATALOG_ID";
	private int mLevel;
	private Catalog mCatalog;
	private SimpleListAdapter<Catalog> mListAdapter;
	/**
	 * LinkedLists allow the same listener twice, which then gets called twice; unregister removes
	 * one occurrence.
	 */
	private List<OnStepIntoNextLevelListener> mOnStepIntoNextLevelListeners = new LinkedList<OnStepIntoNextLevelListener>();
	private List<OnStepIntoDetailListener> mOnStepIntoDetailListeners = new LinkedList<OnStepIntoDetailListener>();

	/**
	 * Leaves the level at 0.
	 */
	public CatalogFragment() {
		super();
	}
	/**
	 * The level is kept only in this field, not in the arguments bundle.
	 */
	public CatalogFragment(int level) {
		super();
		mLevel = level;
	}

	public boolean registerOnStepIntoNextLevelListener(OnStepIntoNextLevelListener l) {
		return mOnStepIntoNextLevelListeners.add(l);
	}
	public boolean unregisterOnStepIntoNextLevelListener(OnStepIntoNextLevelListener l) {
		return mOnStepIntoNextLevelListeners.remove(l);
	}
	/**
	 * Listeners run in registration order.
	 */
	protected final void notifyOnStepIntoNextLevel(Catalog catalog) {
		for (int i=0; i<mOnStepIntoNextLevelListeners.size(); ++i) {
			mOnStepIntoNextLevelListeners.get(i).onStepIntoNextLevel(catalog, mLevel);
		}
	}

	public boolean registerOnStepIntoDetailListener(OnStepIntoDetailListener l) {
		return mOnStepIntoDetailListeners.add(l);
	}
	public boolean unregisterOnStepIntoDetailListener(OnStepIntoDetailListener l) {
		return mOnStepIntoDetailListeners.remove(l);
	}
	protected final void notifyOnStepIntoDetail(Catalog catalog) {
		for (int i=0; i<mOnStepIntoDetailListeners.size(); ++i) {
			mOnStepIntoDetailListeners.get(i).onStepIntoDetail(catalog, mLevel);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.catalog_list, null);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mListAdapter = onInitListAdapter();
		setListAdapter(mListAdapter);
		getListView().setItemsCanFocus(false);
	}
	public int getLevel() {
		return mLevel;
	}
	protected void loadCatalog() {
		if (isAdded()) {
			Bundle args = new Bundle();
			// With no catalog set, id 0 is sent.
			args.putInt(CATALOG_ID, mCatalog == null ? 0 : mCatalog.getId());
			// restartLoader drops any earlier loader with this id and starts anew. Because the id
			// is the level, each level has its own loader in this fragment's LoaderManager.
			getLoaderManager().restartLoader(mLevel, args, this);
		}
	}
	/**
	 * Returns null when no load has been started for this level.
	 */
	protected Loader<Catalog> getCatalogLoader() {
		return getLoaderManager().getLoader(mLevel);
	}
	@Override
	public void onBankTypeChanged(BankType newBankType) {
		loadCatalog();
	}
	protected Catalog getCatalog() {
		return mCatalog;
	}
	protected final void setCatalog(Catalog catalog) {
		mCatalog = catalog;
	}
	protected abstract SimpleListAdapter<Catalog> onInitListAdapter();
	@Override
	public Loader<List<Catalog>> onCreateLoader(int id, Bundle args) {
		CatalogLoader loader = new CatalogLoader(getActivity(), getListView());
		// args come from loadCatalog, which always puts CATALOG_ID.
		loader.setCatalogId(args.getInt(CATALOG_ID));
		return loader;
	}
	@Override
	public void onLoadFinished(Loader<List<Catalog>> loader, List<Catalog> catalogs) {
		// A null result leaves the old rows; on new rows, the checked position is cleared because
		// it no longer refers to the same item.
		if (null != catalogs) {
			mListAdapter.setData(catalogs);
			mListAdapter.notifyDataSetChanged();
			getListView().clearChoices();
		}
	}
	@Override
	public void onLoaderReset(Loader<List<Catalog>> loader) {
		
	}
	public interface OnStepIntoNextLevelListener {
		void onStepIntoNextLevel(Catalog catalog, int level);
	}
	public interface OnStepIntoDetailListener {
		void onStepIntoDetail(Catalog catalog, int level);
	}
}
