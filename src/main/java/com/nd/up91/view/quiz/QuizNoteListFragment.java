/*
 * Shows in a list the notes that Note.listOthersNotes returns for one quiz. A caller invokes
 * loadNotes with a quiz id, and the support LoaderManager creates a NotesLoader for that id.
 * onLoadFinished hands the result to NoteAdapter, which fills each row with the note's content,
 * nick name and creation day. onCreateView must run before loadNotes, because the loader takes the
 * list view as its loading view and the adapter receives the result.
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
import android.widget.ListView;
import android.widget.TextView;

import com.nd.up91.p126.R;
import com.up91.android.domain.Note;
import com.up91.common.android.content.SimpleLoader;
import com.up91.common.android.view.adapter.SimpleListAdapter;

import java.text.SimpleDateFormat;
import java.util.List;

public class QuizNoteListFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<Note>> {

    /**
     * Bundle key that carries the quiz id from loadNotes to onCreateLoader.
     */
    private static final String QUIZ_ID = "QUIZ_ID";
    
    private ListView mLVNotes;
    private NoteAdapter mNotesAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.quiz_note_list, container, false);
        mLVNotes = (ListView) v.findViewById(R.id.lv_quiz_notes);
        // The adapter starts with no data; rows appear only after onLoadFinished gives it a list.
        mNotesAdapter = new NoteAdapter(getActivity(), null);
        mLVNotes.setAdapter(mNotesAdapter);
        return v;
    }
    
    void loadNotes(int quizId) {
        Bundle args = new Bundle();
        args.putInt(QUIZ_ID, quizId);
        // The quiz id doubles as the loader id, so each quiz gets its own loader. If a loader with
        // that id already exists, initLoader reuses it and redelivers its last result instead of
        // fetching again.
        getLoaderManager().initLoader(quizId, args, this);
    }
    
    /* ------------------------------------- LoaderCallbacks ---------------------------------------- */

    @Override
    public Loader<List<Note>> onCreateLoader(int id, Bundle args) {
        // mLVNotes is handed over as the loading view, so this relies on onCreateView having
        // already run.
        NotesLoader loader = new NotesLoader(getActivity(), mLVNotes);
        loader.setQuizId(args.getInt(QUIZ_ID));
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<List<Note>> loader, List<Note> notes) {
        // The adapter keeps the delivered list, and notifyDataSetChanged makes the ListView redraw
        // its rows from it.
        mNotesAdapter.setData(notes);
        mNotesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<List<Note>> loader) {

    }
    
    /**
     * Loads the notes for the quiz id given to setQuizId. That setter must be called before the
     * load starts, or quizId stays 0.
     */
    private static class NotesLoader extends SimpleLoader<List<Note>> {
        
        private int quizId;
        
        public NotesLoader(Context context, View loadingView) {
            super(context, loadingView);
        }
        
        public void setQuizId(int quizId) {
            this.quizId = quizId;
        }

        @Override
        protected List<Note> loadData() throws Exception {
            return Note.listOthersNotes(quizId, -1);
        }
        
    }
    
    private static class NoteAdapter extends SimpleListAdapter<Note> {
        
        /**
         * One formatter per adapter renders each creation time as a yyyy-MM-dd day and drops the
         * time of day.
         */
        private SimpleDateFormat formattor = new SimpleDateFormat("yyyy-MM-dd");

        public NoteAdapter(Context context, List<Note> data) {
            super(context, data);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHoder holder;
            // Rows are recycled: a new row is inflated and its three text views are looked up once
            // and stored as the tag. Reused rows read that holder back instead of searching again.
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.quiz_note_list_item, null);
                holder = new ViewHoder();
                holder.tvContent = (TextView) convertView.findViewById(R.id.tv_quiz_note_content);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_quiz_note_name);
                holder.tvDate = (TextView) convertView.findViewById(R.id.tv_quiz_note_date);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHoder) convertView.getTag();
            }
            // position indexes the list last given through setData.
            Note note = getData().get(position);
            holder.tvContent.setText(note.getContent());
            holder.tvName.setText(note.getNickName());
            holder.tvDate.setText(formattor.format(note.getCreateTime()));
            return convertView;
        }
        
        /**
         * Caches a row's text views so getView skips findViewById on recycled rows.
         */
        private class ViewHoder {
            TextView tvContent;
            TextView tvName;
            TextView tvDate;
        }
        
    }

}
