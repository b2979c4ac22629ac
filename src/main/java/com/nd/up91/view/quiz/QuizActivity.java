/*
 * Runs a quiz session screen made of navigation, body, favorite and timer fragments that talk
 * through listener registrations. Creation reads the catalog id and entry from the intent, sets
 * the global quiz mode and records the session in RecentRec. It then wires the listeners and
 * finally asks the navigation fragment to load quiz ids, which fan out to the body, favorite and
 * timer fragments. Back or the header's left button stops the timer and shows a statistics dialog.
 * On finish it sets a refresh result for the calling screen and resets the static quiz history and
 * mode.
 */
package com.nd.up91.view.quiz;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;

import com.nd.up91.common.BaseActivity;
import com.nd.up91.p126.R;
import com.nd.up91.view.constant.BundleKey;
import com.nd.up91.view.widget.CustomHeaderFragment;
import com.up91.android.domain.BankType;
import com.up91.android.domain.Catalog;
import com.up91.android.domain.RecentRec;
import com.up91.common.android.helper.L;
import com.up91.common.android.helper.ToastHelper;

public class QuizActivity extends BaseActivity implements View.OnClickListener, QuizFavorFragment.OnTipsShowListener {
    private static final String QUIZ_SETTING_FRAGMENT_TAG = "setting";
    private static final String QUIZ_TIMER_FRAGMENT_TAG = "timer";
    private static final String QUIZ_STATISTICS_FRAGMENT_TAG = "statistics";
    private static final String TAG = "QuizActivity";

    private QuizNaviFragment mFgNavi;
    private QuizBodyFragment mFgBody;
    private QuizFavorFragment mFgFavor;
    private View mBtnQuizSetting;
    private View mBtnQuizNext;
    private View mBtnQuizNote;
    private CustomHeaderFragment mFgHeader;
    private QuizTimerFragment mFgTimer;
    private QuizEntry mQuizEntry;
    private int mCatalogId;
    
    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        setContentView(R.layout.quiz);
    }

    @Override
    protected void initViews() {
        mBtnQuizSetting = findViewById(R.id.btn_quiz_setting);
        mBtnQuizNext = findViewById(R.id.btn_quiz_next);
        mBtnQuizNote = findViewById(R.id.btn_quiz_note);
    }
    
    @Override
    protected void setFieldValues() {
        mFgHeader = (CustomHeaderFragment) getSupportFragmentManager().findFragmentById(R.id.header);
        mFgHeader.setDefaultLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quit();
            }
        });
        mFgTimer = QuizTimerFragment.newInstance();
        
        //装载计时器.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The timer is placed inside the header's center container, so the header fragment must be
        // looked up first.
        transaction.add(mFgHeader.getCenterRoot().getId(), mFgTimer, QUIZ_TIMER_FRAGMENT_TAG).commit(); //计时器
        mFgNavi = (QuizNaviFragment) getSupportFragmentManager().findFragmentById(R.id.area_quiz_navi);
        mFgBody = (QuizBodyFragment) getSupportFragmentManager().findFragmentById(R.id.area_quiz_body);
        mFgFavor = (QuizFavorFragment) getSupportFragmentManager().findFragmentById(R.id.area_quiz_favor);
        mFgFavor.setOnTipsShowListener(this);
        
        L.i(TAG, mFgNavi.hashCode());
        
        //初始化必要参数.
        Bundle extras = getIntent().getExtras();
        // Both the CATALOG_ID and QUIZ_ENTRY extras are expected; markRecentRec and loadQuizIds
        // use them.
        mCatalogId = extras.getInt(BundleKey.CATALOG_ID);
        mQuizEntry = (QuizEntry) extras.get(BundleKey.QUIZ_ENTRY);
        L.i(TAG, "mCatalogId" + mCatalogId);
        L.i(TAG, "mQuizEntry" + mQuizEntry.name());
    }
    
    /**
     * Reports to the favor fragment the space below the divider between body and footer.
     */
    @Override
    public int getHeight() {
        return getFooterTop();
    }
    
    /**
     * 初始化做题模式.
     */
    private void setQuizMode() {
        QuizMode currQuizMode = (QuizMode) getIntent().getExtras().get(BundleKey.QUIZ_MODE);
        // Defaults to PRACTICE when the intent carries no QUIZ_MODE extra.
        if (currQuizMode == null) 
            currQuizMode = QuizMode.PRACTICE;
        QuizModeHolder.setCurrQuizMode(currQuizMode);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceStat) {
        //初始化做题模式
        setQuizMode();

        //标记最近一次作答记录
        markRecentRec();
        
        setListener();
        // Loading ids last ensures every listener from setListener is registered before the ids
        // arrive.
        mFgNavi.loadQuizIds(mQuizEntry, mCatalogId);
    }

    private void markRecentRec() {
        //mark bank type
        RecentRec.markBankType(BankType.getCurrBankType());
        //mark catalog scope
        RecentRec.markCatalogScope(Catalog.sCurrScope);
        //mark quiz entry
        RecentRec.markQuizEntry(mQuizEntry.name());
        //mark catalog id
        RecentRec.markCatalogId(mCatalogId);
        //mark catalog name
        boolean isFromRecentRec = getIntent().getBooleanExtra(BundleKey.IS_FOMR_RECENT_REC, false);
        L.i(getClass(), "isFromRecentRec: " + isFromRecentRec);
        // Every other field is overwritten on each launch; only the root catalog name depends on
        // this flag.
        if (!isFromRecentRec)
            RecentRec.markRootCatalogName();
    }

    private void setListener() {
        mBtnQuizSetting.setOnClickListener(this);
        mBtnQuizNext.setOnClickListener(this);
        mBtnQuizNote.setOnClickListener(this);
        //依赖 QuizNaviFragment 返回的 QuizIds, 数据
        mFgNavi.registerOnQuizIdsLoadedListener(mFgBody);
        mFgNavi.registerOnQuizIdsLoadedListener(mFgFavor);
        mFgNavi.registerOnQuizIdsLoadedListener(mFgTimer);
        
        //依赖 QuizBodyFragment 返回的 currIndex
        mFgBody.registerOnQuizChangedListener(mFgNavi);
        mFgBody.registerOnQuizChangedListener(mFgFavor);
        mFgBody.registerOnQuizChangedListener(mFgTimer);
        // The body passes this timer to whichever page is currently selected.
        mFgBody.setQuizTimer(mFgTimer);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_quiz_note:
            navi2Note();
            break;
        case R.id.btn_quiz_setting:
            showSettingDlg();
            break;
        case R.id.btn_quiz_next:
            // next returns false on the last quiz and leaves the page unchanged.
            if (!mFgBody.next()) {
                ToastHelper.toast(this, "已是最后一题");
            }
            break;
        }
    }

    private void navi2Note() {
        Intent intent = new Intent();
        intent.putExtra(BundleKey.QUIZ_ID, mFgNavi.getCurrQuizId());
        intent.setClass(this, QuizNoteActivity.class);
        startActivity(intent);
    }
    
    /**
     * 获取做题界面底部的距离.
     */
    private int getFooterTop() {
        View divider = findViewById(R.id.divider_between_body_and_footer);
        int[] coordinate = {0, 0};
        divider.getLocationInWindow(coordinate);
        // Distance from the divider's top to the window bottom: with a 1280-pixel decor view and
        // the divider at y 1100, the result is 180.
        return getWindow().getDecorView().getHeight() - coordinate[1];
    }
    
    private void showSettingDlg() {
        // The footer height is passed as the y coordinate for a bottom-gravity dialog.
        int[] coordinate = {0, getFooterTop()};
        QuizSettingFragment fg = QuizSettingFragment.newInstance(Gravity.BOTTOM, coordinate);
        // Mode changes reach the body, which relays them to its pages, and the timer.
        fg.registerOnModeChangedListener(mFgBody);
        fg.registerOnModeChangedListener(mFgTimer);
        fg.show(getSupportFragmentManager(), QUIZ_SETTING_FRAGMENT_TAG);
    }
    
    @Override
    public void onBackPressed() {
        quit();
    }
    
    private void quit() {
        // The dialog gets the total quiz count and the activity does not finish here; the timer is
        // stopped once the dialog is shown and is notified again when the dialog is dismissed.
        QuizStatisticsFragment fg = QuizStatisticsFragment.newInstance(mFgNavi.getQuizIds().size());
        fg.registerOnQuizIdsLoadedListener(mFgNavi);
        fg.registerOnDismissListener(mFgTimer);
        fg.show(getSupportFragmentManager(), QUIZ_STATISTICS_FRAGMENT_TAG);
        mFgTimer.stop();
    }
    
    private void setSrcRefreshFlag() {
        if (mQuizEntry != null) {
            Intent data = new Intent();
            // Only the Favor and Spec entries set RESULT_OK with a refresh flag; other entries
            // leave the result untouched.
            switch (mQuizEntry) {
            case Favor:
                data.putExtra(BundleKey.FAVOR_CATALOG_REFRESH, mFgFavor.isFavorStateChanged());
                setResult(RESULT_OK, data);
                break;
            case Spec:
                data.putExtra(BundleKey.CATALOG_REFRESH, QuizHistoryHolder.hasAnswered);
                setResult(RESULT_OK, data);
                break;
            }
        }
    }
    
    private void reset() {
    	QuizHistoryHolder.getQuizHistory().clear();
    	QuizModeHolder.setCurrQuizMode(QuizMode.PRACTICE);
    }

    @Override
    public void finish() {
        // The result must be set before super.finish to reach the caller, and reset clears the
        // static history and mode so they do not carry into the next session.
        setSrcRefreshFlag();
        reset();
        super.finish();
    }

}
