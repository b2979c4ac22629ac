/*
 * Opens QuizStatisticsFragment, with a total of 100 quizzes, as a dialog over an activity that has
 * no views of its own.
 */
package com.nd.up91.view.quiz;

import android.os.Bundle;

import com.nd.up91.common.BaseActivity;

public class QuizStatisticsTestActivity extends BaseActivity {
    
    private static final String QUIZ_STATISTICS_FRAGMENT = "QuizStatisticsFragment";
    
    private QuizStatisticsFragment mFgQuizStat;

    /* ---------------------------------- Activity callback ---------------------------------*/

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
    }

    @Override
    protected void initViews() {
        mFgQuizStat = QuizStatisticsFragment.newInstance(100);
        
        // The tag lets the fragment manager find the dialog by name.
        mFgQuizStat.show(getSupportFragmentManager(), QUIZ_STATISTICS_FRAGMENT);
    }
    
}
