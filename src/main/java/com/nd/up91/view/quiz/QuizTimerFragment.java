/*
 * Tracks how long the user spends on each quiz in practice mode and shows a running clock for it.
 * When quiz ids load, a table is built that holds accumulated milliseconds for each quiz id. start
 * records an entry timestamp, and stop adds the interval since then to the current quiz's entry.
 * Quiz changes, mode changes, dialog dismissal and the fragment's pause and resume drive these
 * calls. Each start is refused unless the current quiz is unanswered and the mode is practice, and
 * the chronometer's base is shifted by each paused gap so its display resumes instead of jumping.
 */
package com.nd.up91.view.quiz;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;

import com.nd.up91.p126.R;
import com.up91.android.domain.quiz.Quiz;
import com.up91.common.android.helper.L;

import java.util.List;

public class QuizTimerFragment extends Fragment implements QuizTimer, OnDismissListener,
        OnQuizIdsLoadedListener, OnQuizChangedListener, OnModeChangedListener {

    private static final String TAG = "QuizTimerFragment";

    private static final String LASTEST_IN = "LASTEST_IN";
    private static final String LASTEST_OUT = "LASTEST_OUT";
    private static final String RUNNING_STATE = "RUNNING_STATE";
    private static final String CURR_QUIZ_ID = "CURR_QUIZ_ID";

    /**
     * Running state saved in onPause, so onResume restarts the timer only if it was running before
     * the pause.
     */
    private boolean mCacheRunningState = false;
    private boolean mIsRunning;

    /**
     * Timestamps from SystemClock.elapsedRealtime in milliseconds. A zero mLastestOut means no
     * stop since the last reset, and start uses this to choose between zeroing the clock and
     * shifting it.
     */
    private long mLastestIn;
    private long mLastestOut;

    private Chronometer mChronometer;
    /**
     * Maps quiz id to accumulated milliseconds. It stays null until onQuizIdsLoaded, which is why
     * stop checks it before use.
     */
    private SparseArray<Long> mTimeTable;
    private int mCurrQuizId;

    public static QuizTimerFragment newInstance() {
        return new QuizTimerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.quiz_timer, container, false);
        mChronometer = (Chronometer) view;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCacheRunningState) {
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The state must be captured before stop clears mIsRunning.
        mCacheRunningState = mIsRunning;
        stop();
    }

    @Override
    public void start(Quiz quiz) {
        start();
    }

    @Override
    public long stop(Quiz quiz) {
        return stop();
    }

    @Override
    public long getCostTime(Quiz quiz) {
        return mTimeTable.get(mCurrQuizId, 0L);
    }

    /**
     * Returns the current quiz's accumulated time, plus the interval just closed if the timer was
     * running. When it was not running, the stored total is returned and nothing is written.
     */
    public long stop() {
        long accTime = 0;
        if (mTimeTable != null) {
            accTime = mTimeTable.get(mCurrQuizId, 0L);
        }

        if (mIsRunning) {
            mIsRunning = false;
            mLastestOut = SystemClock.elapsedRealtime();
            
            if (mTimeTable != null) {
                // Example: entering at 10000 ms and leaving at 25000 ms adds 15000 to the quiz's
                // entry.
                long costTime = mLastestOut - mLastestIn;
                accTime += costTime;
                mTimeTable.put(mCurrQuizId, accTime);
                L.i(TAG,
                        "====================Quiz "
                                + (mTimeTable.indexOfKey(mCurrQuizId) + 1)
                                + "stop====================");
                L.i(TAG, "mLastestOut: " + mLastestOut / 1000);
                L.i(TAG, "mChronometer.getBase(): " + mChronometer.getBase() / 1000);
                L.i(TAG, "costTime: " + costTime / 1000);
                L.i(TAG, "accTime: " + accTime / 1000);
                L.i(TAG,
                        "====================Quiz "
                                + (mTimeTable.indexOfKey(mCurrQuizId) + 1)
                                + "stop====================");
            }
            mChronometer.stop();
        }
        return accTime;
    }

    public void start() {
        Quiz currQuiz = QuizHistoryHolder.getQuizHistory().get(mCurrQuizId);
        // The guard stops a second start from overwriting mLastestIn, and keeps answered quizzes
        // and non-practice modes from accruing time.
        if (!mIsRunning && currQuiz != null && !currQuiz.hasAnswered() && QuizMode.PRACTICE == QuizModeHolder.getCurrQuizMode()) {
            mIsRunning = true;
            mLastestIn = SystemClock.elapsedRealtime();
            // Example: with base 1000, a stop at 5000 and a restart at 8000, the new base is 4000.
            // The display then shows 8000 - 4000 = 4000 ms, the same value it showed at the stop.
            if (0L != mLastestOut) {
                long base = mChronometer.getBase();
                base += (mLastestIn - mLastestOut);
                L.i(TAG,
                        "====================Quiz "
                                + (mTimeTable.indexOfKey(mCurrQuizId) + 1)
                                + "start====================");
                L.i(TAG, "mLastestIn: " + mLastestIn / 1000);
                L.i(TAG, "mLastestOut: " + mLastestOut / 1000);
                L.i(TAG, "old base: " + mChronometer.getBase() / 1000);
                L.i(TAG, "new base: " + base / 1000);
                L.i(TAG,
                        "====================Quiz "
                                + (mTimeTable.indexOfKey(mCurrQuizId) + 1)
                                + "start====================");
                mChronometer.setBase(base);
            } else {
                mChronometer.setBase(SystemClock.elapsedRealtime());
            }
            mChronometer.start();
        }
    }

    @Override
    public void onQuizIdsLoaded(List<Integer> quizIds, int currIndex) {
        if (quizIds != null) {
            // Every loaded id starts at zero. A null list keeps the previous table and current id.
            mTimeTable = new SparseArray<Long>(quizIds.size());
            for (Integer quizId : quizIds) {
                mTimeTable.append(quizId, 0L);
            }
            mCurrQuizId = quizIds.get(currIndex);
        }

        // reset touches mChronometer, so onCreateView must have run before ids are delivered.
        reset();
    }

    /**
     * Clearing mLastestOut makes the next start set the clock to zero instead of shifting it. A
     * running interval counts from now, like the clock.
     */
    private void reset() {
        mLastestOut = 0;
        mLastestIn = SystemClock.elapsedRealtime();
        mChronometer.setBase(SystemClock.elapsedRealtime());
    }

    @Override
    public void onQuizChanged(int currIndex, int quizId) {
        // 将上一题的做题时间计算好，记录在表中
        stop();

        // 设置currQuizId为当前题目
        mCurrQuizId = quizId;

        // The timer resumes only if the new quiz is unanswered and in practice mode. Because
        // mLastestOut was just set, the clock continues from its last shown value instead of
        // restarting at zero.
        start();
    }

    @Override
    public void onDismiss(DialogFragment dialogFragment) {
        // start's guards decide whether timing actually resumes once the dialog closes.
        start();
    }

    @Override
    public void onModeChanged(QuizMode currQuizMode) {
        // Modes other than practice and reading leave the timer as it is.
        switch (currQuizMode) {
        case PRACTICE:
            start();
            break;
        case READING:
            stop();
            break;
        default:
            break;
        }
    }
}
