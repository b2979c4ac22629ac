/*
 * Adapter for non-root catalog lists that hides every catalog whose count in the current scope is
 * zero, so list positions index only the visible catalogs. getCount counts those catalogs, and
 * when there are none it shows a tip for the current scope. getItem maps a visible position back
 * to the data list. getView fills the title, the correct percentage with the total, and the scoped
 * count, using two format strings read once in the constructor.
 */
package com.nd.up91.view.catalog;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nd.up91.p126.R;
import com.up91.android.domain.Catalog;
import com.up91.common.android.helper.ToastHelper;
import com.up91.common.android.view.adapter.SimpleListAdapter;

import java.util.List;

public class NonRootCatalogListAdapter extends SimpleListAdapter<Catalog> {

	/**
	 * Filled in with an integer percentage and an integer total count.
	 */
	private String mDetailPattern;
	private String mTotalByScopePattern;
	private Resources mRes;

	public NonRootCatalogListAdapter(Context context, List<Catalog> data) {
		super(context, data);
		mRes = context.getResources();
		mDetailPattern = mRes.getString(R.string.catalog_detail);
		mTotalByScopePattern = mRes.getString(R.string.catalog_total_count);
	}
	
	@Override
	public int getCount() {
		int count = 0;
		if (getData() == null) {
			return count;
		}
		for(Catalog catalog : getData()) {
			// Only catalogs with a positive scoped count become rows.
			if(catalog.getTotleCountByScope() > 0) {
				count++;
			}
		}
		// With no visible rows, a toast explains the empty list for the NEW, RIGHT or WRONG
		// scopes; any other scope leaves resId at 0 and shows nothing.
		if(count == 0) {
			int resId = 0;
			switch (Catalog.sCurrScope) {
				case NEW:
					resId = R.string.quiz_tip_new;
					break;
				case RIGHT:
					resId = R.string.quiz_tip_right;
					break;
				case WRONG:
					resId = R.string.quiz_tip_wrong;
					break;
				default:
					break;
			}
			if(resId != 0) {
				ToastHelper.toast(getContext(), resId);
			}
		}
		return count;
	}
	
	@Override
	public Object getItem(int position) {
		int count = 0;
		for(Catalog catalog : getData()) {
			if(catalog.getTotleCountByScope() > 0) {
				count++;
			}
			// Returns the catalog that makes the visible count reach position+1. With scoped
			// counts [3,0,5] and position 1, the first catalog gives count 1, the second leaves it
			// at 1, and the third gives 2, so the third is returned.
			if(count -1 == position) {
				return catalog;
			}
		}
		// Reached when the position is past the last visible catalog; getView then leaves the
		// row's texts as they were.
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// New rows are inflated and their views looked up once; recycled rows reuse the holder
		// stored in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.non_root_catalog_list_item, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_catalog_title);
			holder.tvDetail = (TextView) convertView
					.findViewById(R.id.tv_catalog_detail);
			holder.tvTotalByScope = (TextView) convertView
					.findViewById(R.id.tv_catalog_total_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Catalog catalog = (Catalog) getItem(position);
		if (catalog != null) {
			// 名称
			String title = catalog.getName();
			holder.tvTitle.setText(title);
			// 正确详
			holder.tvDetail.setText(String.format(mDetailPattern, (int) catalog.getCorrectInPercent(), catalog.getTotalCount()));
			// 当see_range下可做题量
			holder.tvTotalByScope.setText(String.format(mTotalByScopePattern, catalog.getTotleCountByScope()));
		}
		return convertView;
	}
	
	private static class ViewHolder {
		TextView tvTitle;
		TextView tvDetail;
		TextView tvTotalByScope;
	}

}
