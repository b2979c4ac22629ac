/*
 * Lets the user load, edit and submit a note for one quiz. onCreateView caps input at 200
 * characters and shows a typed/200 counter, which afterTextChanged keeps current. loadNote starts
 * a MyNoteLoader through the LoaderManager, and when a non-null note comes back its content
 * replaces the editor text. submit trims the text and refuses an empty note with a toast;
 * otherwise it sends the note on a SimpleAsyncTask whose boolean result is shown as a toast. The
 * hosting activity must implement ILoading, because submit casts it.
 */
package com.nd.up91.view.quiz;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.up91.p126.R;
import com.up91.android.domain.Note;
import com.up91.common.android.async.ILoading;
import com.up91.common.android.async.SimpleAsyncTask;
import com.up91.common.android.content.SimpleLoader;
import com.up91.common.android.helper.ToastHelper;

public class QuizNoteSubmitFragment extends Fragment implements TextWatcher, LoaderManager.LoaderCallbacks<Note> {

    private static final String QUIZ_ID = "QUIZ_ID";
    
    private EditText mETNoteContent;
    private TextView mTVWordLeft;
    
    /**
     * Counter format showing the current length over the 200-character cap; for example, 37
     * characters display as 37/200.
     */
    private String mLeftWordPattern = "%d/200";
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.quiz_note_submit, container, false);
        mETNoteContent = (EditText) v.findViewById(R.id.et_quiz_note_input);
        // The length filter makes the EditText reject input beyond 200 characters, so the counter
        // stops at 200/200.
        mETNoteContent.setFilters(new InputFilter[] { 
                new InputFilter.LengthFilter(200) });
        mETNoteContent.addTextChangedListener(this);
        mTVWordLeft = (TextView) v.findViewById(R.id.tv_quiz_note_word_left);
        // The counter shows 0/200 until the first text change.
        mTVWordLeft.setText(String.format(mLeftWordPattern, 0));
        return v;
    }
    
    public void submit(int quizId) {
        // Because the text is trimmed, input of only whitespace counts as empty and is not
        // submitted.
        String noteContent = mETNoteContent.getText().toString().trim();
        if (TextUtils.isEmpty(noteContent)) {
            ToastHelper.toast(getActivity(), "请填写笔记内容再提交");
        } else {
            // The activity is cast to ILoading for the task; an activity without that interface
            // throws ClassCastException here.
            new SubmitNoteTask((ILoading) getActivity()).execute(new Note(quizId, noteContent));
        }
    }
    
    public void loadNote(int quizId) {
        Bundle args = new Bundle();
        args.putInt(QUIZ_ID, quizId);
        // The loader id is the negated quiz id, so quiz 12 uses loader -12. initLoader returns an
        // existing loader with that id rather than creating a new one.
        getLoaderManager().initLoader(-quizId, args, this);
    }
    
    /**
     * onLoad submits the single Note passed to execute and returns Note.submit's result; onUI
     * turns that boolean into a success or failure toast.
     */
    private class SubmitNoteTask extends SimpleAsyncTask<Note, Void, Boolean> {

        public SubmitNoteTask(ILoading activity) {
            super(activity);
        }
        
        @Override
        protected Boolean onLoad(Note... param) throws Exception {
            Note note = param[0];
            return note.submit();
        }
        
        @Override
        protected void onUI(Boolean isSucc) {
            ToastHelper.toast(getContext(), isSucc ? "笔记已提交" : "笔记提交失败");
        }
        
    }

    /* ------------------------------------ TextWatcher --------------------------------------------*/

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // s.length() is the length after the edit, and text placed by onLoadFinished counts too.
        mTVWordLeft.setText(String.format(mLeftWordPattern, s.length()));
    }
    
    /* ------------------------------------- LoaderCallbacks ---------------------------------------- */

    @Override
    public Loader<Note> onCreateLoader(int id, Bundle args) {
        MyNoteLoader loader = new MyNoteLoader(getActivity(), mETNoteContent);
        loader.setQuizId(args.getInt(QUIZ_ID));
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Note> loader, Note data) {
        // A null result leaves the editor as it is.
        if (data != null) {
            // Setting the text replaces anything the user typed and fires afterTextChanged, so the
            // counter shows the loaded note's length.
            mETNoteContent.setText(data.getContent());
        }
    }

    @Override
    public void onLoaderReset(Loader<Note> loader) {
    }
    
    /**
     * Fetches through Note.getMyNote for the quiz id given to setQuizId, with the EditText as its
     * loading view.
     */
    private static class MyNoteLoader extends SimpleLoader<Note> {
        
        private int quizId;

        public MyNoteLoader(Context context, View loadingView) {
            super(context, loadingView);
        }
        
        public void setQuizId(int quizId) {
            this.quizId = quizId;
        }

        @Override
        protected Note loadData() throws Exception {
            return Note.getMyNote(quizId);
        }
        
    }
    

}
