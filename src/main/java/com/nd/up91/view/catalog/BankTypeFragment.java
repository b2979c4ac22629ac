/*
 * Shows the bank types as a frameless popup list that closes on an outside touch, placed by the
 * gravity and x/y offset in its arguments. Each time its view is created, a task loads the types,
 * fills the adapter and tells the loaded listeners. Picking a row stores that type as current,
 * tells the changed listeners and closes the dialog. Both listener sets keep registration order
 * and ignore a second add of the same listener. The host activity must implement ILoading, because
 * loadBankType casts it.
 */
package com.nd.up91.view.catalog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.up91.p126.R;
import com.up91.android.domain.BankType;
import com.up91.common.android.async.ILoading;
import com.up91.common.android.async.SimpleAsyncTask;
import com.up91.common.android.view.adapter.SimpleListAdapter;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BankTypeFragment extends DialogFragment implements AdapterView.OnItemClickListener {
	public static final String GRAVITY = "GRAVITY";
	public static final String COORDINATE = "COORDINATE";
	private ListView mLVBankType;
	private BankTypeListAdapter mBankTypeAdapter;
	/**
	 * A LinkedHashSet notifies in registration order, and add returns false for a listener already
	 * present.
	 */
	private Set<OnBankTypeChangedListener> mOnBankTypeChangedListeners = new LinkedHashSet<OnBankTypeChangedListener>();
	private Set<OnBankTypeLoadedListener> mOnBankTypeLoadedListeners = new LinkedHashSet<OnBankTypeLoadedListener>();

	/**
	 * The type is stored as current before any listener runs, so a listener reading
	 * BankType.getCurrBankType already sees the new value.
	 */
	private void notifyOnBankTypeChanged(BankType newBankType) {
		BankType.setCurrBankType(newBankType);
		for (OnBankTypeChangedListener l : mOnBankTypeChangedListeners) {
			l.onBankTypeChanged(newBankType);
		}
	}
	private void notifyOnBankTypeLoaded(List<BankType> bankTypes) {
		for (OnBankTypeLoadedListener l : mOnBankTypeLoadedListeners) {
			l.onBankTypeLoaded(bankTypes);
		}
	}
	public boolean registerOnBankTypeChangedListener(OnBankTypeChangedListener l) {
		return mOnBankTypeChangedListeners.add(l);
	}
	public boolean unregisterOnBankTypeChangedListener(OnBankTypeChangedListener l) {
		return mOnBankTypeChangedListeners.remove(l);
	}
	public boolean registerOnBankTypeLoadedListener(OnBankTypeLoadedListener l) {
		return mOnBankTypeLoadedListeners.add(l);
	}
	public boolean unregisterOnBankTypeLoadedListener(OnBankTypeLoadedListener l) {
		return mOnBankTypeLoadedListeners.remove(l);
	}
	/**
	 * setLocation reads indices 0 and 1 as x and y, so coordinate needs at least two values, e.g.
	 * {0, 120}.
	 */
	public static BankTypeFragment newInstance(int gravity, int[] coordinate) {
		BankTypeFragment self = new BankTypeFragment();
		Bundle args = new Bundle();
		args.putInt(GRAVITY, gravity);
		args.putIntArray(COORDINATE, coordinate);
		self.setArguments(args);
		return self;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Theme 0 keeps the default dialog theme; only the frame is dropped.
		setStyle(STYLE_NO_FRAME, 0);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The dialog already exists at this point, so its window can be configured here.
		getDialog().setCanceledOnTouchOutside(true);
		// Without arguments (not built by newInstance) the window keeps its default position.
		if (getArguments() != null) {
			locate();
		}
	}
	private void setLocation(int gravity, int[] coordinate) {
		// The attributes are edited in place; this runs before onStart shows the dialog, so the
		// values are in effect when it appears.
		WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();
		wmlp.gravity = gravity;
		wmlp.x = coordinate[0];
		wmlp.y = coordinate[1];
	}
	private void locate() {
		int gravity = getArguments().getInt(GRAVITY);
		int[] coordinate = getArguments().getIntArray(COORDINATE);
		setLocation(gravity, coordinate);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout's root must be a ListView, and the adapter starts with no data until the
		// task's result arrives.
		mLVBankType = (ListView) inflater.inflate(R.layout.bank_type, container, false);
		mBankTypeAdapter = new BankTypeListAdapter(getActivity(), null);
		mLVBankType.setAdapter(mBankTypeAdapter);
		mLVBankType.setItemsCanFocus(false);
		// A fresh load runs every time the view is recreated.
		loadBankType();
		mLVBankType.setOnItemClickListener(this);
		return mLVBankType;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BankType selectedBankType = (BankType) parent.getItemAtPosition(position);
		notifyOnBankTypeChanged(selectedBankType);
		dismiss();
	}
	/**
	 * Does nothing while the fragment is detached, so no task starts without a host activity to
	 * show loading.
	 */
	void loadBankType() {
		if (null != getActivity()) {
			new QueryBankTypeTask((ILoading) getActivity()).execute();
		}
	}
	/**
	 * Loads with BankType.load and applies the result in onUI to the adapter, the loaded listeners
	 * and the selection.
	 */
	private class QueryBankTypeTask extends SimpleAsyncTask<Void, Void, List<BankType>> {
		public QueryBankTypeTask(ILoading loading) {
			super(loading);
		}
		public QueryBankTypeTask(ILoading loading, boolean cancelFlag) {
			super(loading, cancelFlag);
		}
		@Override
		protected List<BankType> onLoad(Void... params) {
			return BankType.load();
		}
		@Override
		protected void onUI(List<BankType> result) {
			// result must be non-null, since its size is read below.
			mBankTypeAdapter.setData(result);
			mBankTypeAdapter.notifyDataSetChanged();
			notifyOnBankTypeLoaded(result);
			// A single bank type is always reported as the selection. With several, the row of the
			// bank in use (matched by id) is checked and reported again, so a reopened list keeps
			// it; when no row is in use, the first is. An empty list reaches the loaded listeners
			// but selects nothing.
			if (1 == result.size()) {
				notifyOnBankTypeChanged(result.get(0));
			} else {
				// select the bank type in use, else the first, when nothing is checked yet
				if (!result.isEmpty() && -1 == mLVBankType.getCheckedItemPosition()) {
					// The loop keeps the last row whose id matches. E.g. ids [3, 7, 9] with
					// current id 7 give checked = 1; with no current type, checked stays 0.
					BankType curr = BankType.getCurrBankType();
					int checked = 0;
					for (int i = 0; i < result.size(); i++) {
						if (null != curr && result.get(i).getId() == curr.getId()) {
							checked = i;
						}
					}
					mLVBankType.setItemChecked(checked, true);
					notifyOnBankTypeChanged(result.get(checked));
				}
			}
		}
	}
	/**
	 * Rows show only the bank type's name; mInflater comes from SimpleListAdapter.
	 */
	private static class BankTypeListAdapter extends SimpleListAdapter<BankType> {
		public BankTypeListAdapter(Context context, List<BankType> data) {
			super(context, data);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// This holder is replaced by the stored one when a row view is reused.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.bank_type_list_item, null);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_bank_type_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// getItem returns Object, so the row's BankType is cast back.
			BankType bankType = (BankType) getItem(position);
			holder.tvTitle.setText(bankType.getName());
			return convertView;
		}
		private class ViewHolder {
			TextView tvTitle;
		}
	}
	public interface OnBankTypeLoadedListener {
		void onBankTypeLoaded(List<BankType> bankTypes);
	}
	public interface OnBankTypeChangedListener {
		void onBankTypeChanged(BankType newBankType);
	}
}
