/*
 * Shows the current/total position text and holds the quiz id list for a session. loadQuizIds
 * fetches the ids for an entry and catalog in the background; on success it stores them and passes
 * the list and current index to the registered OnQuizIdsLoadedListeners. onQuizIdsLoaded takes ids
 * handed in from outside and forwards them the same way. onQuizChanged keeps the index and text in
 * step. If loading fails, the activity is closed, with a specific toast when no ids came back.
 */
package com.nd.up91.view.quiz;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nd.up91.common.UPApp;
import com.nd.up91.p126.R;
import com.up91.android.domain.Catalog;
import com.up91.common.android.async.ILoading;
import com.up91.common.android.async.SimpleAsyncTask;
import com.up91.common.android.exception.NullDataException;
import com.up91.common.android.helper.ToastHelper;

import java.util.List;

public class QuizNaviFragment extends Fragment implements OnQuizChangedListener, OnQuizIdsLoadedListener {

    @SuppressWarnings("unused")
    private static final String TAG = "QuizNaviFragment"; //NON-NLS

    /**
     * Example: index 0 of 20 ids shows "1/20".
     */
    private static final String NAVI_PATTERN = "%d/%d";

    private TextView mTVNavi;
    private List<Integer> mQuizIds;
    private int mCurrQuizIndex;

    private OnQuizIdsLoadedListenable mOnQuizIdsLoadedListenable = new OnQuizIdsLoadedListenable();

    public void registerOnQuizIdsLoadedListener(OnQuizIdsLoadedListener listener) {
        mOnQuizIdsLoadedListenable.registerOnQuizIdsLoadedListener(listener);
    }

    public void unregisterOnQuizIdsLoadedListener(OnQuizIdsLoadedListener listener) {
        mOnQuizIdsLoadedListenable.unregisterOnQuizIdsLoadedListener(listener);
    }

    private void notifyOnQuizIdsLoaded() {
        mOnQuizIdsLoadedListenable.notifyOnQuizIdsLoaded(mQuizIds, mCurrQuizIndex);
    }

    @Override
    public void onQuizIdsLoaded(List<Integer> quizIds, int currIndex) {
        mQuizIds = quizIds;
        // The index is kept as given and is not checked against the list size.
        mCurrQuizIndex = currIndex;

        updateNavi();
        notifyOnQuizIdsLoaded();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so layout params from the XML root element are not applied.
        View v = inflater.inflate(R.layout.quiz_navi, null);
        mTVNavi = (TextView) v.findViewById(R.id.tv_quiz_navi);
        return v;
    }

    public void loadQuizIds(QuizEntry entry, int catalogId) {
        // The order matters: entry first, then catalogId boxed as Integer. onLoad reads them by
        // position.
        new GetQuizIdsTask((ILoading) getActivity(), true).execute(entry, catalogId);
    }

    private void updateNavi() {
        // Needs mQuizIds to be non-null and the view to be created; it is called only after ids
        // have been set.
        mTVNavi.setText(String.format(NAVI_PATTERN, mCurrQuizIndex + 1, mQuizIds.size()));
    }

    @Override
    public void onQuizChanged(int currIndex, int quizId) {
        mCurrQuizIndex = currIndex;
        updateNavi();
    }

    int getCurrIndex() {
        return mCurrQuizIndex;
    }

    int getCurrQuizId() {
        // Throws if the ids are not loaded yet or the index is outside the list.
        return mQuizIds.get(mCurrQuizIndex);
    }

    public List<Integer> getQuizIds() {
        return mQuizIds;
    }

    private class GetQuizIdsTask extends SimpleAsyncTask<Object, Void, List<Integer>> {

        private QuizEntry entry;

        public GetQuizIdsTask(ILoading loading, boolean showLoading) {
            super(loading, showLoading);
        }

        @Override
        protected List<Integer> onLoad(Object... params) throws Exception {
            this.entry = (QuizEntry) params[0];
            int catalogId = (Integer) params[1];

            List<Integer> catalogIds = null;
            switch (entry) {
            case Spec:
                catalogIds = Catalog.getQuizIdsByCatalogScope(catalogId);
                break;
            case Favor:
                catalogIds = Catalog.getFavorQuizIds(catalogId, -1);
                break;
            }

            return catalogIds;
        }

        @Override
        protected void onUI(List<Integer> result) {
            // mCurrQuizIndex is left as it was, which is 0 for a new fragment.
            mQuizIds = result;
            updateNavi();

            notifyOnQuizIdsLoaded();
        }

        @Override
        protected void onHandleError(String errorMsg) {
            String tip = "";
            // An empty result gives a toast that depends on the entry; entry was set at the start
            // of onLoad.
            if (getException() instanceof NullDataException) {
                switch (entry) {
                case Spec:
                    tip = getString(R.string.quiz_empty_from_catalog, Catalog.sCurrScope.getName());
                    break;
                case Favor:
                    tip = getString(R.string.quiz_empty_from_favor);
                    break;
                }
                ToastHelper.toastLong(UPApp.getInstance(), tip);
            } else {
                super.onHandleError(errorMsg);
            }

            // The activity is closed after every load error, whatever its type.
            getActivity().finish();
        }
    }

}
