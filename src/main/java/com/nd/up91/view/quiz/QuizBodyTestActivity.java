/*
 * Test screen that sets the quiz_test_body layout and, in initViews, shows a QuizSettingFragment
 * at the bottom gravity with a zero offset.
 */
package com.nd.up91.view.quiz;

import android.os.Bundle;
import android.view.Gravity;

import com.nd.up91.p126.R;
import com.nd.up91.common.BaseActivity;

public class QuizBodyTestActivity extends BaseActivity {

    private QuizBodyFragment mFgQuizBody;

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        setContentView(R.layout.quiz_test_body);
    }

    @Override
    protected void initViews() {
        QuizSettingFragment fgQuizSetting = QuizSettingFragment.newInstance(Gravity.BOTTOM, new int[] {0, 0});
        fgQuizSetting.show(getSupportFragmentManager(), "");
    }

}
