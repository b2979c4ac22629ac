/*
 * Pages through quizzes in a ViewPager, with one page fragment per quiz id. The navigation
 * fragment delivers ids through onQuizIdsLoaded, which rebuilds all pages and jumps to the start
 * index. Each page change is broadcast to OnQuizChangedListeners with the index and its quiz id.
 * The shared timer is attached only to the selected page and moves on every selection. Mode
 * changes from the settings dialog are relayed to the page fragments the adapter has registered.
 */
package com.nd.up91.view.quiz;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nd.up91.p126.R;
import com.up91.android.domain.quiz.Quiz;

import java.util.ArrayList;
import java.util.List;

/**
 * 题序列(包含所有题型, 每一个 Fragment 装载一道题, 一般地一次做一道题)及容器.
 */
public class QuizBodyFragment extends Fragment implements ViewPager.OnPageChangeListener, OnQuizIdsLoadedListener, OnModeChangedListener {
    private ViewPager mAreaBodys;
    private List<Integer> mQuizIds;
    private QuizBodyAdapter mAdapter;
    private QuizBodyPageFragment mLastSelectedPage;
    private QuizTimer mQuizTimer;
    private OnModeChangedListenable mOnModeChangedListenable = new OnModeChangedListenable();
    private List<OnQuizChangedListener> mOnQuizChangedListeners = new ArrayList<OnQuizChangedListener>();

    /**
     * 注册题目切换监听器.
     */
    public void registerOnQuizChangedListener(OnQuizChangedListener listener) {
        mOnQuizChangedListeners.add(listener);
    }

    /**
     * 反注册题目切换监听器.
     */
    public void unregisterOnQuizChangedListener(OnQuizChangedListener listener) {
        mOnQuizChangedListeners.remove(listener);
    }

    /**
     * 通知监听器做题状态被改变.
     */
    private void notifyOnQuizChanged(int currIndex) {
        for (OnQuizChangedListener listener : mOnQuizChangedListeners) {
            // Needs mQuizIds set; the pager has no pages to select before ids arrive.
            listener.onQuizChanged(currIndex, mQuizIds.get(currIndex));
        }
    }

    public void setQuizTimer(QuizTimer timer) {
        mQuizTimer = timer;
    }

    @Override
    public void onQuizIdsLoaded(List<Integer> quizIds, int currIndex) {
        mQuizIds = quizIds;
        mAdapter.setQuizIds(quizIds);
        mAdapter.notifyDataSetChanged();
        mAreaBodys.setCurrentItem(currIndex);
        // Attaches the timer to the start page directly instead of relying on a page-selection
        // callback.
        setQuizTimerForTheFirstPage(currIndex);
    }

    private void setQuizTimerForTheFirstPage(int currIndex) {
        // getItem returns the cached instance, so this is the same fragment the pager shows.
        mLastSelectedPage = (QuizBodyPageFragment) mAdapter.getItem(currIndex);
        mLastSelectedPage.setQuizTimer(mQuizTimer);
    }

    @Override
    public void onModeChanged(QuizMode currQuizMode) {
        mOnModeChangedListenable.notifyOnModeChanged(currQuizMode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.quiz_body, container, false);
        mAreaBodys = (ViewPager) v.findViewById(R.id.vp_quiz_body);
        QuizSettingFragment.applyTheme(mAreaBodys);
        mAdapter = new QuizBodyAdapter(getFragmentManager());
        mAreaBodys.setAdapter(mAdapter);
        mAreaBodys.setOnPageChangeListener(this);
        return v;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        notifyOnQuizChanged(position);
        // 首次加载题目时, 该回调可能早于首页计时器的设置
        if (mLastSelectedPage != null) {
            mLastSelectedPage.setQuizTimer(null); //计时器需要做一个代理, 始终计时当前 QuizBodyPageFragment
        }
        mLastSelectedPage = (QuizBodyPageFragment) mAdapter.getItem(position);
        mLastSelectedPage.setQuizTimer(mQuizTimer);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
    
    public boolean next() {
        boolean hasNext = true;
        int currIndex = mAreaBodys.getCurrentItem();
        // With 10 quizzes and current index 8 it moves smoothly to 9; at 9 it returns false.
        if (currIndex < mAdapter.getCount() - 1) {
            mAreaBodys.setCurrentItem(currIndex + 1, true);
        } else {
            hasNext = false;
        }
        return hasNext;
    }

    private class QuizBodyAdapter extends FragmentStatePagerAdapter {
        
        private List<Integer> mQuizIds;
        /**
         * Caches one page per position so repeated getItem calls return the same instance;
         * destroyItem keeps entries, so a page scrolled back into view reuses it.
         */
        private SparseArray<QuizBodyPageFragment> mPageFragments = new SparseArray<QuizBodyPageFragment>();

        public QuizBodyAdapter(FragmentManager fm) {
            super(fm);
        }
        
        public void setQuizIds(List<Integer> quizIds) {
            this.mQuizIds = quizIds;
        }
        
        @Override
        public void notifyDataSetChanged() {
            // Clearing before the super call forces new pages for the new ids, because
            // getItemPosition reports every existing page as gone.
            mPageFragments.clear();
            super.notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            QuizBodyPageFragment f = mPageFragments.get(position);
            if (f == null) {
                f = QuizBodyPageFragment.newInstance(mQuizIds.get(position));
                mPageFragments.put(position, f);
            }
            // Each page returned receives mode changes relayed through onModeChanged.
            mOnModeChangedListenable.registerOnModeChangedListener(f); //绑定监听器
            return f;
        }

        @Override
        public int getCount() {
            // Zero until ids arrive, so the pager starts empty.
            return mQuizIds != null ? mQuizIds.size() : 0;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            QuizBodyPageFragment fg = (QuizBodyPageFragment) object;
            Loader<Quiz> quizLoader = fg.getQuizLoader();
            if (quizLoader != null) {
                // The page's loader is destroyed by its id through the page's own LoaderManager,
                // so it does not outlive the page.
                fg.getLoaderManager().destroyLoader(quizLoader.getId());
            }
            mOnModeChangedListenable.unregisterOnModeChangedListener(fg); //销毁时反注册监听器
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged remove and recreate all pages.
            return POSITION_NONE;
        }

    }

}
