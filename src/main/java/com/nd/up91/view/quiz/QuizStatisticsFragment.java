/*
 * A dialog that sums up a quiz run from the answer history in QuizHistoryHolder. With nothing
 * answered, it asks the user to confirm finishing and offers quit and cancel. Otherwise it shows
 * the totals and the right-answer percentage, adds a continue button when quizzes remain, and adds
 * a practise-wrong button when any answer was wrong. Quit finishes the activity. Practise-wrong
 * clears the history, sets practice mode and hands the wrong quiz ids to the ids-loaded listeners.
 * Every click dismisses the dialog, and onDismiss calls update on the dismiss listenable.
 */
package com.nd.up91.view.quiz;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.nd.up91.p126.R;

import java.util.List;

public class QuizStatisticsFragment extends DialogFragment implements View.OnClickListener {
    
    private static final String TAG = "QuizStatisticsFragment";
    private static final String QUIZ_SUM = "QuizSum";
    
    /**
     * quizSum is the total number of quizzes; onCreateView compares it with the answered count to
     * decide whether to offer continuing.
     */
    public static QuizStatisticsFragment newInstance(int quizSum) {
        QuizStatisticsFragment f = new QuizStatisticsFragment();
        Bundle args = new Bundle();
        args.putInt(QUIZ_SUM, quizSum);
        f.setArguments(args);
        return f;
    }
    
    private OnQuizIdsLoadedListenable mOnQuizIdsLoadedListenable = new OnQuizIdsLoadedListenable();
    public void registerOnQuizIdsLoadedListener(OnQuizIdsLoadedListener listener) {
        mOnQuizIdsLoadedListenable.registerOnQuizIdsLoadedListener(listener);
    }
    public void unregisterOnQuizIdsLoadedListener(OnQuizIdsLoadedListener listener) {
        mOnQuizIdsLoadedListenable.unregisterOnQuizIdsLoadedListener(listener);
    }
    
    /**
     * The listenable holds this fragment, and onDismiss calls its update.
     */
    private OnDismissListenable mOnDismissListenable = new OnDismissListenable(this);
    public void registerOnDismissListener(OnDismissListener listener) {
        mOnDismissListenable.addListener(listener);
    }
    public void unregisterOnDismissListener(OnDismissListener listener) {
        mOnDismissListenable.removeListener(listener);
    }
    
    private TextView mTVTitle;
    private TextView mTVContent;
    private Button mBtnContinue;
    private Button mBtnQuit;
    private Button mBtnPractiseWrong;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.custom_dlg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.quiz_statistics, container, false);
        mTVTitle = (TextView) v.findViewById(R.id.tv_dlg_title);
        mTVContent = (TextView) v.findViewById(R.id.tv_dlg_content);
        ViewGroup areaBtns = (ViewGroup) v.findViewById(R.id.area_quiz_stat_btns);
        
        // Quit exists in the layout in both cases. The other buttons are inflated into areaBtns
        // only when needed, so mBtnContinue and mBtnPractiseWrong may stay null.
        mBtnQuit = (Button) v.findViewById(R.id.btn_quiz_quit);
        mBtnQuit.setOnClickListener(this);
        
        int answeredCount = QuizHistoryHolder.getAnsweredCount();
        // Zero answers is handled separately so the percentage below is never computed as 0/0,
        // which would give NaN.
        if (0 == answeredCount) {
            mTVTitle.setText(R.string.quiz_stat_finish_tip);
            mBtnQuit.setText(R.string.quiz_stat_finish_OK);
            mTVContent.setText(R.string.quiz_stat_finish_confirm);
            // Here the continue field holds a cancel button; clicking it only dismisses, because
            // onClick has no branch for it.
            mBtnContinue = (Button) inflater.inflate(R.layout.dlg_btn, areaBtns, false);
            mBtnContinue.setOnClickListener(this);
            mBtnContinue.setText(R.string.quiz_stat_finish_cancel);
            areaBtns.addView(mBtnContinue);
        } else {
            mTVTitle.setText(R.string.quiz_stat_rest_tip);
            mBtnQuit.setText(R.string.quiz_stat_finish);
            
            int quizSum = getArguments().getInt(QUIZ_SUM);
            int answeredWrongCount = QuizHistoryHolder.getAnsweredWrongCount();
            // For example, 20 answered with 5 wrong gives 15 right, and 15 * 100.0f / 20 = 75.0
            // percent; float division keeps any fraction.
            int answeredRightCount = answeredCount - answeredWrongCount;
            String detail = getString(R.string.quiz_stat_detail, quizSum, answeredCount, answeredRightCount,
                    answeredRightCount * 100.0f / answeredCount);
            mTVContent.setText(detail);
            if (answeredWrongCount > 0) {
                mBtnPractiseWrong = (Button) inflater.inflate(R.layout.dlg_btn, areaBtns, false);
                mBtnPractiseWrong.setOnClickListener(this);
                mBtnPractiseWrong.setText(R.string.quiz_stat_practise_wrong);
                // Both extra buttons are inserted at index 0. When both are added, continue ends
                // up first, then practise-wrong, then the buttons already in the layout.
                areaBtns.addView(mBtnPractiseWrong, 0);
            }
            // Continue is offered only while fewer quizzes are answered than exist; for example,
            // 40 answered out of 100.
            if (quizSum > answeredCount) {
                mBtnContinue = (Button) inflater.inflate(R.layout.dlg_btn, areaBtns, false);
                mBtnContinue.setOnClickListener(this);
                mBtnContinue.setText(R.string.quiz_stat_continue);
                areaBtns.addView(mBtnContinue, 0);
            }
        }
        
        return v;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        mOnDismissListenable.update();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setCanceledOnTouchOutside(true);
    }

    /* --------------------------------------  OnClickListener -------------------------------------- */
    
    @Override
    public void onClick(View v) {
        // Buttons are matched by reference, and a null field never equals the clicked view. The
        // continue or cancel button falls through to dismissal alone.
        if (v == mBtnQuit) {
            getActivity().finish();
        } else if (v == mBtnPractiseWrong) {
            // The wrong ids are fetched before the history is cleared. Practice mode is set before
            // the listeners receive them, so the listeners see the new mode.
            List<Integer> answeredWrongQuizIds = QuizHistoryHolder.getAnsweredWrongQuizIds();
            QuizHistoryHolder.getQuizHistory().clear();
            QuizModeHolder.setCurrQuizMode(QuizMode.PRACTICE);
            mOnQuizIdsLoadedListenable.notifyOnQuizIdsLoaded(answeredWrongQuizIds, 0);
        }
        // Every click dismisses the dialog, which fires onDismiss and its dismiss listeners.
        this.dismiss();
    }

}
