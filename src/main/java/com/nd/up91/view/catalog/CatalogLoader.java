/*
 * Background loader for a catalog's child list. Call setCatalogId before the load starts; loadData
 * passes that id to Catalog.loadList.
 */
package com.nd.up91.view.catalog;

import android.content.Context;
import android.view.View;

import com.up91.android.domain.Catalog;
import com.up91.common.android.content.SimpleLoader;

import java.util.List;

/**
 * Loads the child catalogs of one catalog; id 0 loads the roots.
 */
public class CatalogLoader extends SimpleLoader<List<Catalog>> {
	/**
	 * Defaults to 0, which selects the root level.
	 */
	protected int mCatalogId;

	public CatalogLoader(Context context, View view) {
		super(context, view);
	}

	public void setCatalogId(int catalogId) {
		mCatalogId = catalogId;
	}

	@Override
	protected List<Catalog> loadData() throws Exception {
		return Catalog.loadList(mCatalogId);
	}
}
