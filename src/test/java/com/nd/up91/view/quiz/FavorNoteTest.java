/*
 * Robolectric UI tests for favouring a quiz, writing a note on it and browsing the favourites
 * list, each run as a logged-in user with the first listed course current. The helpers open a quiz
 * or note screen and block until its load has shown. They read the favour state from the level of
 * the favour button's drawable and turn one favour click into the toast text it raises. Favourites
 * set through Favor before launch are what each screen is expected to show.
 */
package com.nd.up91.view.quiz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.*;

import com.nd.up91.TestBase;
import com.nd.up91.p126.R;
import com.nd.up91.view.FavorActivity;
import com.nd.up91.view.home.HomeActivity;
import com.up91.android.domain.*;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class FavorNoteTest extends TestBase {

    /**
     * The quiz history, answered flag and mode holders are static and outlive one test, so they
     * are reset before logging in and choosing the course.
     */
    @Before
    public void login() {
        QuizHistoryHolder.getQuizHistory().clear();
        QuizHistoryHolder.hasAnswered = false;
        QuizModeHolder.setCurrQuizMode(QuizMode.PRACTICE);
        User.login("zhangsan", "123456a");
        Course.setCurr(Course.loadList().get(0));
    }

    /**
     * Blocks until the favour drawable leaves level 0, which these tests treat as not loaded yet;
     * the asserts read level 1 as not favoured and level 2 as favoured.
     */
    private static QuizActivity openQuiz(Intent i) {
        QuizActivity a = launch(QuizActivity.class, i);
        waitFor(() -> level(a) != 0);
        return a;
    }

    private static QuizActivity openSpec() {
        return openQuiz(new Intent().putExtra("quiz_entry", QuizEntry.Spec).putExtra("catalog_id", 11111));
    }

    private static int level(Activity a) {
        return btn(a).getDrawable().getLevel();
    }

    private static ImageButton btn(Activity a) {
        return (ImageButton) ((ViewGroup) a.findViewById(R.id.area_quiz_favor)).getChildAt(0);
    }

    /**
     * The toast shadow is reset first so the wait only ends on the toast this click raises, not on
     * an earlier one.
     */
    private static String toggle(Activity a) {
        ShadowToast.reset();
        btn(a).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void favourButtonShowsAndTogglesState() {
        // Only the second quiz, 1002, is favoured, so the first quiz shows level 1 and moving next
        // must switch the button to level 2.
        Favor.setFavor(1002, true);
        QuizActivity a = openSpec();
        assertEquals(1, level(a));
        a.findViewById(R.id.btn_quiz_next).performClick();
        waitFor(() -> level(a) == 2);
        // Each toggle must flip both the button level and the stored state that Favor.isFavored
        // reads back.
        assertEquals("已经从我的收藏中删除", toggle(a));
        assertEquals(1, level(a));
        assertFalse(Favor.isFavored(Arrays.asList(1002)).get(1002));
        assertEquals("已经加入我的收藏", toggle(a));
        assertEquals(2, level(a));
        assertTrue(Favor.isFavored(Arrays.asList(1002)).get(1002));
    }

    private static QuizNoteActivity openNote(Intent i) {
        QuizNoteActivity n = launch(QuizNoteActivity.class, i);
        // Waits until the list of other users' notes holds exactly one row, which the asserts on
        // that row rely on.
        waitFor(() -> ((ListView) n.findViewById(R.id.lv_quiz_notes)).getAdapter().getCount() == 1);
        return n;
    }

    @Test
    public void noteIsWrittenSubmittedAndOthersListed() {
        QuizActivity a = openSpec();
        a.findViewById(R.id.btn_quiz_note).performClick();
        Intent i = nextStarted(a);
        // The note screen is opened for the quiz in view, 1001, the first quiz of the catalog.
        assertEquals(1001, i.getIntExtra("quiz_id", 0));
        QuizNoteActivity n = openNote(i);
        ListView lv = n.findViewById(R.id.lv_quiz_notes);
        String row = texts(lv.getAdapter().getView(0, null, lv));
        assertTrue(row, row.contains("ENIAC 诞生于美国宾夕法尼亚大学。") && row.contains("李四") && row.contains("2013-01-01"));

        EditText et = n.findViewById(R.id.et_quiz_note_input);
        TextView left = n.findViewById(R.id.tv_quiz_note_word_left);
        TextView submit = n.findViewById(R.id.tv_header_right);
        assertEquals("提交", submit.getText().toString());
        // Input of spaces only counts as empty and is refused with a toast instead of being
        // submitted.
        et.setText("   ");
        submit.performClick();
        assertEquals("请填写笔记内容再提交", lastToast());
        // 250 characters are typed but the counter reads 200/200, so input is capped at 200; the
        // counter shows the length held, e.g. 4/200 for a four-character note.
        char[] longText = new char[250];
        Arrays.fill(longText, 'x');
        et.setText(new String(longText));
        assertEquals("200/200", left.getText().toString());
        et.setText("我的笔记");
        assertEquals("4/200", left.getText().toString());
        submit.performClick();
        waitFor(() -> "笔记已提交".equals(lastToast()));
        assertEquals("我的笔记", Note.getMyNote(1001).getContent());

        // Reopening with the same intent must fill the editor with the saved note, so the wait is
        // on the editor text, and the counter follows it.
        QuizNoteActivity again = openNote(i);
        EditText et2 = again.findViewById(R.id.et_quiz_note_input);
        waitFor(() -> et2.getText().toString().equals("我的笔记"));
        assertEquals("4/200", ((TextView) again.findViewById(R.id.tv_quiz_note_word_left)).getText().toString());
    }

    @Test
    public void favouritesListOpensQuizAndRefreshes() throws Exception {
        for (int id : new int[] {1001, 1002, 1012}) {
            Favor.setFavor(id, true);
        }
        HomeActivity home = launch(HomeActivity.class, new Intent());
        home.findViewById(R.id.btn_home_favor).performClick();
        Intent fi = nextStarted(home);
        FavorActivity fa = (FavorActivity) launch(Class.forName(fi.getComponent().getClassName()).asSubclass(Activity.class), fi);
        ListView lv = fa.findViewById(android.R.id.list);
        // Two rows are expected, so the three favourites must fall under two root catalogs, with
        // counts 2 and 1.
        waitFor(() -> lv.getAdapter().getCount() == 2);
        LinearLayout row = (LinearLayout) lv.getAdapter().getView(0, null, lv);
        assertEquals("第一章 计算机基础知识\n2题\n练习\n浏览\n", texts(row));
        // Splitting with a limit of 2 drops only the title line of the second row's first child
        // and keeps its count line.
        assertEquals("1题\n", texts(((LinearLayout) lv.getAdapter().getView(1, null, lv)).getChildAt(0)).split("\n", 2)[1]);

        row.findViewById(R.id.btn_favor_list_item_reading).performClick();
        Intent ri = shadowOf(fa).getNextStartedActivityForResult().intent;
        assertEquals(QuizEntry.Favor, ri.getSerializableExtra("quiz_entry"));
        assertEquals(100, ri.getIntExtra("catalog_id", 0));
        assertEquals(QuizMode.READING, ri.getSerializableExtra("quiz_mode"));
        QuizActivity reading = openQuiz(ri);
        assertEquals(QuizMode.READING, QuizModeHolder.getCurrQuizMode());
        assertEquals(Arrays.asList(1001, 1002), ((QuizNaviFragment) reading.getSupportFragmentManager()
                .findFragmentById(R.id.area_quiz_navi)).getQuizIds());
        reading.finish();
        // The default of true makes this fail if the extra is missing, so it checks for an
        // explicit false after a browse that changed nothing.
        assertFalse(shadowOf(reading).getResultIntent().getBooleanExtra("favor_catalog_refresh", true));

        row.findViewById(R.id.btn_favor_list_item_practise).performClick();
        Intent pi = shadowOf(fa).getNextStartedActivityForResult().intent;
        assertEquals(QuizMode.PRACTICE, pi.getSerializableExtra("quiz_mode"));
        QuizActivity practise = openQuiz(pi);
        assertEquals(QuizMode.PRACTICE, QuizModeHolder.getCurrQuizMode());
        // The first quiz, 1001, is favoured, so the toggle removes it and the practice result must
        // ask for a refresh.
        toggle(practise);
        practise.finish();
        Intent result = shadowOf(practise).getResultIntent();
        assertTrue(result.getBooleanExtra("favor_catalog_refresh", false));
        // The result is handed to the list fragment directly with request code 1, after which the
        // first row must drop to one quiz.
        fa.getSupportFragmentManager().findFragmentById(R.id.area_favor).onActivityResult(1, Activity.RESULT_OK, result);
        waitFor(() -> texts(lv.getAdapter().getView(0, null, lv)).contains("\n1题\n"));
    }
}
