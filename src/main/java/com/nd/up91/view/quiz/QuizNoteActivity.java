/*
 * Note screen for one quiz. The quiz id comes from the intent extra, or -1 if the extra is
 * missing. setFieldValues finds the header, note list and note submit fragments and adds a
 * right-hand header button that submits the note. onAfterCreate then loads this quiz's note and
 * the note list, so it needs setFieldValues to have run first.
 */
package com.nd.up91.view.quiz;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nd.up91.common.BaseActivity;
import com.nd.up91.p126.R;
import com.nd.up91.view.constant.BundleKey;
import com.nd.up91.view.widget.CustomHeaderFragment;

public class QuizNoteActivity extends BaseActivity implements View.OnClickListener {

    private CustomHeaderFragment mFgHeader;
    private QuizNoteListFragment mFgNoteList;
    private QuizNoteSubmitFragment mFgNoteSubmit;

    private int mQuizId;

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        setContentView(R.layout.quiz_note);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void setFieldValues() {
        mFgHeader = (CustomHeaderFragment) getSupportFragmentManager().findFragmentById(R.id.fg_header);
        mFgHeader.setCenterText(R.string.quiz_note_title);
        mFgNoteList = (QuizNoteListFragment) getSupportFragmentManager().findFragmentById(
                R.id.fg_quiz_note_list);
        mFgNoteSubmit = (QuizNoteSubmitFragment) getSupportFragmentManager().findFragmentById(
                R.id.fg_quiz_note_submit);

        TextView tvHeaderRight = (TextView) getLayoutInflater().inflate(
                R.layout.customheader_right, mFgHeader.getRightRoot()).findViewById(R.id.tv_header_right);
        tvHeaderRight.setText(R.string.quiz_note_submit);
        tvHeaderRight.setOnClickListener(this);

        // The -1 default is passed on unchanged to both fragments and to submit.
        mQuizId = getIntent().getIntExtra(BundleKey.QUIZ_ID, -1);
    }

    @Override
    public void onClick(View v) {
        // Only the header button registers this listener, so every click is a submit.
        mFgNoteSubmit.submit(mQuizId);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceStat) {
        // 同时加载本题的笔记和笔记列表
        mFgNoteSubmit.loadNote(mQuizId);
        mFgNoteList.loadNotes(mQuizId);
    }
}
