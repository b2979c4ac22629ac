/*
 * Lists favourite catalogues with their question counts and lets the user open one as a quiz.
 * onActivityCreated binds an empty adapter and calls load, which restarts loader 0. FavorLoader
 * runs FavorStatistics.load, and onLoadFinished hands the result to the adapter. Both buttons in
 * every row share one listener, which reads the row's FavorStatistics from the button tag and
 * starts QuizActivity for a result. When that activity returns, the list reloads unless the result
 * explicitly says no refresh is needed.
 */
package com.nd.up91.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.nd.up91.p126.R;
import com.nd.up91.view.constant.BundleKey;
import com.nd.up91.view.constant.ResultCode;
import com.nd.up91.view.quiz.QuizActivity;
import com.nd.up91.view.quiz.QuizEntry;
import com.nd.up91.view.quiz.QuizMode;
import com.up91.android.domain.FavorStatistics;
import com.up91.android.domain.RecentRec;
import com.up91.common.android.content.SimpleLoader;
import com.up91.common.android.view.adapter.SimpleListAdapter;

import java.util.List;

public class FavorFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<FavorStatistics>> {
    
    /**
     * Created with null data in onActivityCreated; it holds a list only after the first load
     * finishes.
     */
    private FavorCatalogAdapter mAdapter;
    
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.favor_list, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        mAdapter = new FavorCatalogAdapter(getActivity(), null);
        getListView().setAdapter(mAdapter);
        load();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A missing result intent, or one without FAVOR_CATALOG_REFRESH, counts as needing a
        // refresh; only an explicit false skips the reload. requestCode and resultCode are not
        // checked.
        boolean needRefresh = data == null ? true : data.getBooleanExtra(BundleKey.FAVOR_CATALOG_REFRESH, true);
        if (needRefresh) {
            load();
        }
    }
    
    @Override
    public Loader<List<FavorStatistics>> onCreateLoader(int id, Bundle args) {
        // SimpleLoader receives the list view along with the context.
        return new FavorLoader(getActivity(), getListView());
    }
    
    @Override
    public void onLoadFinished(Loader<List<FavorStatistics>> loader, List<FavorStatistics> data) {
        mAdapter.setData(data);
        mAdapter.notifyDataSetChanged();
    }
    
    @Override
    public void onLoaderReset(Loader<List<FavorStatistics>> loader) {
    }
    
    @SuppressWarnings("unchecked")
    private void load() {
        // initLoader hands back the existing loader 0 if one is already there. Calling reset and
        // then startLoading forces a fresh load instead of reusing the previous result.
        Loader<List<FavorStatistics>> loader = getLoaderManager().initLoader(0, null, this);
        loader.reset();
        loader.startLoading();
    }

    
    private static class FavorLoader extends SimpleLoader<List<FavorStatistics>> {
        public FavorLoader(Context context, View view) {
            super(context, view);
        }
        
        @Override
        protected List<FavorStatistics> loadData() throws Exception {
            return FavorStatistics.load();
        }
    }
    
    private class FavorCatalogAdapter extends SimpleListAdapter<FavorStatistics> {
        private BtnOnClickListener mBtnOnClickListener = new BtnOnClickListener();
        
        public FavorCatalogAdapter(Context context, List<FavorStatistics> data) {
            super(context, data);
        }
        
        /**
         * Returning false for every position makes whole rows unclickable, so only the two buttons
         * in each row react.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row gets its views cached in a ViewHolder and its buttons wired once to the
            // shared listener; a recycled row reuses both.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.favor_list_item, null);
                holder = new ViewHolder();
                holder.tvCatalogTitle = (TextView) convertView.findViewById(R.id.tv_favor_list_item_title);
                holder.tvQuizCount = (TextView) convertView.findViewById(R.id.tv_favor_list_item_subtitle);
                holder.btnPractise = (Button) convertView.findViewById(R.id.btn_favor_list_item_practise);
                holder.btnReading = (Button) convertView.findViewById(R.id.btn_favor_list_item_reading);
                
                holder.btnPractise.setOnClickListener(mBtnOnClickListener);
                holder.btnReading.setOnClickListener(mBtnOnClickListener);
                
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            FavorStatistics favorStat = getData().get(position);
            
            holder.tvCatalogTitle.setText(favorStat.getTitle());
            holder.tvQuizCount.setText(favorStat.getCount() + "题");
            
            // The tags are set again on every bind, so a recycled button carries the statistics
            // for its current position, which the listener reads back.
            holder.btnPractise.setTag(favorStat);
            holder.btnReading.setTag(favorStat);
            
            return convertView;
        }
        
        private class ViewHolder {
            public TextView tvCatalogTitle;
            public TextView tvQuizCount;
            public Button btnPractise;
            public Button btnReading;
            
        }
    }
    
    private class BtnOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            FavorStatistics favorStat = (FavorStatistics) v.getTag();
            // Practice is kept as the mode if the clicked id matches neither button.
            QuizMode mode = QuizMode.PRACTICE;
            // The catalogue title is cached through RecentRec before the quiz starts.
            RecentRec.cacheRootCatalogName(favorStat.getTitle());
            switch (v.getId()) {
            case R.id.btn_favor_list_item_reading:
                mode = QuizMode.READING;
                break;
            case R.id.btn_favor_list_item_practise:
                mode = QuizMode.PRACTICE;
                break;
            }
            navi2Quiz(favorStat.getId(), mode);
        }
        
        private void navi2Quiz(int catalogId, QuizMode mode) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), QuizActivity.class);
            intent.putExtra(BundleKey.QUIZ_ENTRY, QuizEntry.Favor);
            intent.putExtra(BundleKey.CATALOG_ID, catalogId);
            intent.putExtra(BundleKey.QUIZ_MODE, mode);
            // The fragment starts the quiz for a result, so its own onActivityResult decides
            // whether to reload.
            startActivityForResult(intent, ResultCode.REQUEST_CODE_FOR_QUIZ);
        }
    }
    
}
