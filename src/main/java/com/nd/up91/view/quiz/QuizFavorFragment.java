/*
 * Drives the favorite toggle button for the quiz currently shown. The first time quiz ids arrive,
 * it loads the favorite states of every id in the background into a SparseBooleanArray cache.
 * Later page changes only redraw the icon from that cache. A tap asks the server for the opposite
 * state; on success the cache, icon and change set are updated and a custom toast appears above
 * the button. The change set holds the ids whose state differs from when the page opened, so
 * isFavorStateChanged reports whether anything changed overall.
 */
package com.nd.up91.view.quiz;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.up91.common.UPApp;
import com.nd.up91.p126.R;
import com.up91.android.domain.Favor;
import com.up91.common.android.async.ILoading;
import com.up91.common.android.async.SimpleAsyncTask;
import com.up91.common.android.helper.ToastHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class QuizFavorFragment extends Fragment implements View.OnClickListener,
        OnQuizIdsLoadedListener, OnQuizChangedListener {

    /**
     * Supplies the bottom offset for the favorite toast; when no listener is set the offset is 0.
     */
    interface OnTipsShowListener {
        /**
         * 获取popTips 的弹出位置的高度
         */
        int getHeight();
    }

    /**
     * Used as drawable levels on the button image, one per state.
     */
    private static final int UNFAVORED = 1;
    private static final int FAVORED = 2;

    private ImageButton mBtnFavor;
    /**
     * Stays null until LoadQuizFavorStateTask finishes; while null, taps do nothing and icon
     * updates are skipped.
     */
    private SparseBooleanArray mFavorStates;
    private OnTipsShowListener mOnTipsShowListener;

    private int mQuizId;

    //记录在当前页面有过更改的试题Id:若有更改的题目数量为0，表明无更改
    private Set<Integer> mFavorStateChangeFlags = new HashSet<Integer>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.quiz_favor, container, false);
        mBtnFavor = (ImageButton) v;
        mBtnFavor.setOnClickListener(this);

        return v;
    }

    public void setOnTipsShowListener(OnTipsShowListener onTipsShowListener) {
        this.mOnTipsShowListener = onTipsShowListener;
    }

    @Override
    public void onQuizIdsLoaded(List<Integer> quizIds, int currIndex) {
        // mQuizId is set before the task runs, so its onUI updates the icon only if this quiz is
        // still shown.
        this.mQuizId = quizIds.get(currIndex);
        // Only the first call loads states. Later calls reuse the cache, in which any id it does
        // not hold reads as false.
        if (mFavorStates == null) {
            LoadQuizFavorStateTask loadQuizFavorStateTask =
                    new LoadQuizFavorStateTask((ILoading) getActivity(), true);
            loadQuizFavorStateTask.setCurrQuiz(mQuizId);
            loadQuizFavorStateTask.execute(quizIds);
        } else {
            setIndicatorState(mQuizId);
        }
    }

    @Override
    public void onQuizChanged(int currIndex, int quizId) {
        this.mQuizId = quizId;
        setIndicatorState(mQuizId);
    }

    /**
     * Empty when nothing changed, including when the same quiz was favored and then unfavored
     * again.
     */
    boolean isFavorStateChanged() {
        return !mFavorStateChangeFlags.isEmpty();
    }

    /**
     * Requests the opposite of the cached state. SparseBooleanArray returns false for unknown ids,
     * so those count as unfavored. A tap before the states are loaded does nothing.
     */
    @Override
    public void onClick(View v) {
        if (null == mFavorStates) {
            return;
        }
        (new ChangeFavorStateTask(
                (ILoading) getActivity(), !mFavorStates.get(mQuizId)))
                .execute(mQuizId);
    }

    /**
     * Tasks can finish after the user has moved on, so only the quiz still shown updates the icon,
     * and only once the states are loaded.
     */
    private void setIndicatorState(int quizId) {
        if (mQuizId == quizId && null != mFavorStates) {
            mBtnFavor.getDrawable().setLevel(mFavorStates.get(quizId) ? FAVORED : UNFAVORED);
        }
    }

    private class ChangeFavorStateTask extends SimpleAsyncTask<Integer, Integer, Boolean> {
        /**
         * quizId is filled in onLoad from the execute argument, so onUI knows which entry to
         * update.
         */
        private boolean isFav = true;
        private int quizId;

        public ChangeFavorStateTask(ILoading context, boolean isFav) {
            super(context);
            this.isFav = isFav;
        }

        @Override
        protected Boolean onLoad(Integer... params) throws Exception {
            this.quizId = params[0];
            return Favor.setFavor(quizId, isFav);
        }

        @Override
        protected void onUI(Boolean result) {
            // A null result counts as a failure.
            boolean isSucc = result != null && result; // 成功 or 不成功
            if (isSucc) {
                mFavorStates.put(quizId, isFav);
                setIndicatorState(quizId);
                notifyRefresh(quizId);
                toast();
            }
            String s = isFav ? "收藏" : "取消收藏";
            // On failure the cache, icon and change set stay as they were, and only the error
            // toast shows.
            if (!isSucc) {
                ToastHelper.toast(UPApp.getInstance(), s + "操作失败, 请重试");
            }
        }

        private void toast() {
            String s = isFav ? "已经加入我的收藏" : "已经从我的收藏中删除";

            TextView tvToast = (TextView) LayoutInflater.from(QuizFavorFragment.this.getActivity())
                    .inflate(R.layout.quiz_favor_state_tip, null);
            tvToast.setText(s);
            Toast toast = new Toast(getActivity());
            toast.setView(tvToast);
            toast.setDuration(Toast.LENGTH_SHORT);
            //手动定位到收藏按钮上方
            int[] coordinate = {0, 0};
            mBtnFavor.getLocationOnScreen(coordinate);
            // Centers the toast background on the button. Example: button at x 600, width 100,
            // background 60 wide gives 600 + (100 - 60) / 2 = 620.
            int xOffSet = coordinate[0]
                        + (mBtnFavor.getWidth() - tvToast.getBackground().getIntrinsicWidth()) / 2;
            toast.setGravity(Gravity.BOTTOM | Gravity.LEFT, xOffSet,
                    (mOnTipsShowListener != null) ? mOnTipsShowListener.getHeight() : 0);
            toast.show();
        }

        /**
         * Toggles membership: the first successful change of an id adds it, and a second change of
         * the same id removes it.
         */
        private void notifyRefresh(int quizId) {
            boolean hasChanged = mFavorStateChangeFlags.contains(quizId);
            if (hasChanged) {
                mFavorStateChangeFlags.remove(quizId);
            } else {
                mFavorStateChangeFlags.add(quizId);
            }
        }
    }

    private class LoadQuizFavorStateTask extends SimpleAsyncTask<List<Integer>, Void, SparseBooleanArray> {
        /**
         * Stays -1 if setCurrQuiz is not called, so the icon would not be updated.
         */
        private int currQuizId = -1;

        public LoadQuizFavorStateTask(ILoading loading, boolean showLoading) {
            super(loading, showLoading);
        }

        public void setCurrQuiz(int currQuizId) {
            this.currQuizId = currQuizId;
        }

        @Override
        protected SparseBooleanArray onLoad(List<Integer>... params) throws Exception {
            List<Integer> ids = params[0];
            return Favor.isFavored(ids);
        }

        @Override
        protected void onUI(SparseBooleanArray result) {
            QuizFavorFragment.this.mFavorStates = result;
            setIndicatorState(currQuizId);
        }

        @Override
        protected void onHandleError(String errorMsg) {
            super.onHandleError(errorMsg);

            //拿不到收藏状态直接关闭页面
            getActivity().finish();
        }
    }
}
