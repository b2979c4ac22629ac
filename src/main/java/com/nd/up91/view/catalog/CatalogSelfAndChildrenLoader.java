/*
 * Loads with the id from setCatalogId, but the list starts with the catalog itself and its
 * statistics, followed by its children.
 */
package com.nd.up91.view.catalog;

import android.content.Context;
import android.view.View;

import com.up91.android.domain.Catalog;

import java.util.List;

/**
 * Loads a catalog itself followed by its child catalogs.
 */
public class CatalogSelfAndChildrenLoader extends CatalogLoader {

	public CatalogSelfAndChildrenLoader(Context context, View view) {
		super(context, view);
	}

	@Override
	protected List<Catalog> loadData() throws Exception {
		return Catalog.loadSelfAndChildren(mCatalogId);
	}
}
