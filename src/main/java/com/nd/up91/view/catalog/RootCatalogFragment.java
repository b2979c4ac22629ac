/*
 * Lists the root catalogs by name. Rows whose catalog has no children are disabled. Tapping an
 * enabled row caches its name in RecentRec and opens NonRootCatalogActivity with the catalog
 * passed as an extra.
 */
package com.nd.up91.view.catalog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.up91.p126.R;
import com.nd.up91.view.constant.BundleKey;
import com.up91.android.domain.Catalog;
import com.up91.android.domain.RecentRec;
import com.up91.common.android.view.adapter.SimpleListAdapter;

import java.util.List;

public class RootCatalogFragment extends CatalogFragment {

	@Override
	protected SimpleListAdapter<Catalog> onInitListAdapter() {
		return new RootCatalogListAdapter(getActivity(), null);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Catalog catalog = (Catalog) l.getItemAtPosition(position);

		// 缓存目录名
		RecentRec.cacheRootCatalogName(catalog.getName());
		
		// 进入二级目录
		Intent intent = new Intent(getActivity(), NonRootCatalogActivity.class);
		// Catalog must be storable as an Intent extra.
		intent.putExtra(BundleKey.CATALOG, catalog);
		startActivity(intent);
	}

	public class RootCatalogListAdapter extends SimpleListAdapter<Catalog> {

		public RootCatalogListAdapter(Context context, List<Catalog> data) {
			super(context, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.root_catalog_list_item, null);
				holder = new ViewHolder();
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_root_catalog_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Positions index the data list directly, without filtering, so the data must be set
			// before rows are drawn.
			holder.tvName.setText(getData().get(position).getName());
			return convertView;
		}

		@Override
		public boolean isEnabled(int position) {
			// A ListView sends no item clicks for disabled rows, so onListItemClick only sees
			// catalogs that have children.
			Catalog catalog = getData().get(position);
			return catalog.hasChildren();
		}

		private class ViewHolder {
			TextView tvName;
		}

	}
}
