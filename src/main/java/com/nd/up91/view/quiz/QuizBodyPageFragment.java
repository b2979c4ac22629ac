/*
 * Shows one quiz as a page: a list of sub-questions, a header holding the complex question stem,
 * and a footer holding the submit button and the explanation. The quiz is read first from the
 * in-memory QuizHistoryHolder cache. If it is not there, a loader fetches it and stores it in that
 * cache. handleLoaded fills the views, then refresh sets what is visible from the current mode and
 * answered state, and then the timer starts. Submitting builds the answer and scrolls to the top.
 * Only if a timer was set through setQuizTimer does it stop the timer and send the answer with the
 * time spent in seconds in the background.
 */
package com.nd.up91.view.quiz;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.nd.up91.p126.R;
import com.up91.android.domain.exception.IllegalAnswerException;
import com.up91.android.domain.quiz.Quiz;
import com.up91.common.android.async.ILoading;
import com.up91.common.android.async.SimpleAsyncTask;
import com.up91.common.android.content.SimpleLoader;
import com.up91.common.android.helper.ToastHelper;

public class QuizBodyPageFragment extends Fragment implements LoaderManager.LoaderCallbacks<Quiz>,
    View.OnClickListener, SubQuizListAdapter.OnSubmitDirectlyListener, OnModeChangedListener {

    @SuppressWarnings("unused")
    private final String TAG = "QuizBodyPageFragment" + hashCode(); //NON-NLS

    private static final String QUIZ_ID = "quizId";

    private ListView mLVSubQuiz;
    private View mAreaExplanation;
    private WebView mWVQuizBody, mWVExplanation;
    private Button mBtnSubmit;
    private QuizTimer mQuizTimer;

    private SubQuizListAdapter mSubQuizListAdapter;

    /**
     * Set once at construction; onCreateView reads the mode again, and onModeChanged keeps it
     * current afterwards.
     */
    private QuizMode mMode = QuizModeHolder.getCurrQuizMode();

    private Quiz mQuiz;

    /**
     * The quiz id travels in the arguments bundle so it survives re-creation; onActivityCreated
     * reads it back with the same key.
     */
    public static QuizBodyPageFragment newInstance(int quizId) {
        QuizBodyPageFragment f = new QuizBodyPageFragment();
        Bundle args = new Bundle();
        args.putInt(QUIZ_ID, quizId);
        f.setArguments(args);
        return f;
    }

    public void setQuizTimer(QuizTimer timer) {
        this.mQuizTimer = timer;
    }

    private void notifyStart() {
        if (null != mQuizTimer) {
          mQuizTimer.start(mQuiz);
        }
    }

    /**
     * Has no null check, so a caller must make sure mQuizTimer is set first, as submit does.
     */
    private long notifyStop() {
      return mQuizTimer.stop(mQuiz);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // A page built again missed the mode changes made while it was destroyed.
        mMode = QuizModeHolder.getCurrQuizMode();
        View v = inflater.inflate(R.layout.quiz_body_page, container, false);

        mLVSubQuiz = (ListView) v.findViewById(R.id.lv_quiz_body_page);

        View vHeader = inflater.inflate(R.layout.quiz_body_page_header, mLVSubQuiz, false);
        mWVQuizBody = (WebView) vHeader.findViewById(R.id.wv_quiz_complexbody);

        View vFooter = inflater.inflate(R.layout.quiz_body_page_footer, mLVSubQuiz, false);
        mBtnSubmit = (Button) vFooter.findViewById(R.id.btn_quiz_submit);
        mBtnSubmit.setOnClickListener(this);
        mAreaExplanation = vFooter.findViewById(R.id.area_quiz_answer_and_explanation);
        mWVExplanation = (WebView) vFooter.findViewById(R.id.wv_quiz_explanation_content);

        // Header and footer are added here, before onActivityCreated sets the adapter. The footer
        // is passed as not selectable, so the submit area is not treated as a list row.
        mLVSubQuiz.addHeaderView(vHeader, null, true);
        mLVSubQuiz.addFooterView(vFooter, null, false);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter starts with no data; handleLoaded gives it the quiz once the quiz is
        // available.
        mSubQuizListAdapter = new SubQuizListAdapter(getActivity(), null);
        mLVSubQuiz.setAdapter(mSubQuizListAdapter);

        loadQuiz(getArguments().getInt(QUIZ_ID));
    }

    private void loadQuiz(int quizId) {
        //优先从内存加载历史记录
        if (!loadFromHistroy(quizId)) {
            //历史记录中没有找到，通过loader加载
            Bundle args = new Bundle();
            args.putInt(QUIZ_ID, quizId);
            // The loader id is the quiz id itself, which lets getQuizLoader find this loader again
            // through mQuiz.getId().
            getLoaderManager().initLoader(quizId, args , this);
        }
    }

    /**
     * On a cache hit the page is filled right away and no loader is started, so getQuizLoader
     * finds no loader for that id.
     */
    private boolean loadFromHistroy(int quizId) {
        Quiz quiz = QuizHistoryHolder.getQuizHistory().get(quizId);
        boolean found = quiz != null;
        if (found) {
            mQuiz = quiz;
            handleLoaded();
        }
        return found;
    }

    public Loader<Quiz> getQuizLoader() {
        return (null == mQuiz)
                ? null
                : getLoaderManager().getLoader(mQuiz.getId());
    }

    /**
     * Fills views in a fixed order: the adapter gets the quiz before its direct-submit listener,
     * then refresh applies the mode, and only then does the timer start. Both the cache path and
     * the loader path run this, and each run starts the timer again.
     */
    private void handleLoaded() {
        // 50: 复合题型
        if (50 == mQuiz.getBaseQuizType()) {
            mWVQuizBody.setVisibility(View.VISIBLE);
            //设置复合题型题干
            WebViewHelper.setContentAsDefaultStyle(mWVQuizBody, mQuiz.getComplexBody());
        } else {
            mWVQuizBody.setVisibility(View.GONE);
        }
        mSubQuizListAdapter.setQuiz(mQuiz);
        mSubQuizListAdapter.setOnSubmitDirectlyListener(//
            isSubmitDirectly() ? this : null); /*直接提交判断*/

        // The WebView itself is always visible; whether the explanation actually shows is decided
        // by mAreaExplanation in refresh.
        mWVExplanation.setVisibility(View.VISIBLE);
        WebViewHelper.setContentAsDefaultStyle(mWVExplanation, mQuiz.getExplanation());

        refresh();

        notifyStart();
    }

    @Override
    public void onModeChanged(QuizMode currQuizMode) {
        this.mMode = currQuizMode;
        refresh();
    }

    private void refresh() {
        if (null == mQuiz) {
            return;
        }
        // Example: in PRACTICE mode, unanswered, base type 50, the submit button shows and the
        // explanation is hidden. In READING mode the explanation shows and submit is hidden.
        mBtnSubmit.setVisibility(isSubmitVisible() ? View.VISIBLE : View.GONE);
        mAreaExplanation.setVisibility(isExplanationVisible() ? View.VISIBLE : View.GONE);

        mSubQuizListAdapter.setMode(mMode);
        mSubQuizListAdapter.notifyDataSetChanged();
        mLVSubQuiz.invalidate();
    }

    /**
     * Needs at least one sub-quiz, since get(0) throws on an empty list. A single-choice, non-50
     * quiz is submitted from the adapter, so no button is needed.
     */
    private boolean isSubmitDirectly() {
        return 50 != mQuiz.getBaseQuizType()
          && mQuiz.getSubQuizzes().get(0).isSingleChoice();
    }

    private boolean isSubmitVisible() {
        return !isExplanationVisible() && !isSubmitDirectly();
    }

    private boolean isExplanationVisible() {
        return QuizMode.READING == mMode || mQuiz.hasAnswered();
    }

    @Override
    public void onSubmitDirectly(Quiz quiz) {
        submit(quiz);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_quiz_submit) {
            submit(mQuiz);
        }
    }

    /**
     * If genActualAnswer rejects the answer, only a toast is shown: no scroll, no refresh, and the
     * timer is not stopped.
     */
    private void submit(Quiz quiz) {
        try {
            quiz.genActualAnswer();
        } catch (IllegalAnswerException e) {
            ToastHelper.toast(getActivity(), "作答后才可提交");
            return;
        }

        //重置列表位置为0， 方便用户查看解析
        mLVSubQuiz.post(new Runnable() {
            @Override
            public void run() {
                mLVSubQuiz.setSelection(0);
            }
        });
        refresh();

        if (null != mQuizTimer) {
            long costTime = notifyStop();
            // Rounds up to whole seconds: 2500 ms gives 2 + 1 = 3, 3000 ms gives 3, and 0 ms gives
            // 0.
            long costTimeBySecond = costTime / 1000 + (0 == (costTime % 1000) ? 0 : 1); //不足一秒按一秒计
            // The hosting activity must implement ILoading, or the cast throws. false passes
            // showLoading as false to SimpleAsyncTask.
            new SubmitAnswerTask((ILoading) getActivity(), false, quiz)
                .execute(costTimeBySecond);
        }
    }

    @Override
    public Loader<Quiz> onCreateLoader(int id, Bundle args) {
        QuizLoader loader = new QuizLoader(getActivity(), mLVSubQuiz);
        // Reads the id from the bundle built in loadQuiz.
        loader.setQuizId(args.getInt(QUIZ_ID));

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Quiz> loader, Quiz quiz) {
        // A null result is neither shown nor cached.
        if (null != quiz) {
            mQuiz = quiz;
            // Caching lets a re-created page for the same id take the history path.
            QuizHistoryHolder.getQuizHistory().put(quiz.getId(), quiz);

            handleLoaded();
        }
    }

    @Override
    public void onLoaderReset(Loader<Quiz> loader) {
        //NOTHINGS
    }

    /**
     * A static nested class, so it keeps no reference to the fragment. setQuizId must be called
     * before loading; otherwise quizId stays 0.
     */
    private static class QuizLoader extends SimpleLoader<Quiz> {

        private int quizId;

        public QuizLoader(Context context, View LoadingContentView) {
            super(context, LoadingContentView);
        }

        public void setQuizId(int quizId) {
            this.quizId = quizId;
        }
        @Override
        protected Quiz loadData() throws Exception {
            return Quiz.loadQuiz(quizId);
        }

    }

    /**
     * Expects one Long holding the seconds spent. The returned int[] is not used. On success the
     * shared QuizHistoryHolder.hasAnswered flag is set.
     */
    private class SubmitAnswerTask extends SimpleAsyncTask<Long, Void, int[]> {
        private Quiz quiz;

        public SubmitAnswerTask(ILoading context, boolean showLoading, Quiz quiz) {
            super(context, showLoading);
            this.quiz = quiz;
        }

        @Override
        protected int[] onLoad(Long... params) throws Exception {
            long costSeconds = params[0];

            return quiz.submit(costSeconds);
        }

        @Override
        protected void onUI(int[] result) {
            QuizHistoryHolder.hasAnswered = true;
        }
    }
}
