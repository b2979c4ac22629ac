/*
 * Robolectric UI tests of the quiz screen: answering each quiz type, moving between quizzes, the
 * per-quiz timer, the settings dialog, the theme and the statistics shown on leaving. Helpers
 * reach into the current ViewPager page, whose list holds the quiz body as row 0, sub-quiz n as
 * row n + 1 and, as its last row, a footer with the submit button and explanation. The main looper
 * is driven by hand: idle lets time pass, while click and dialog run posted work. ids reads
 * catalog scopes back to check which answers were recorded.
 */
package com.nd.up91.view.quiz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.up91.TestBase;
import com.nd.up91.p126.R;
import com.up91.android.domain.BankType;
import com.up91.android.domain.Catalog;
import com.up91.android.domain.Course;
import com.up91.common.android.exception.NullDataException;

import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class QuizTest extends TestBase {

    @Before
    public void setUpQuiz() {
        QuizHistoryHolder.getQuizHistory().clear();
        QuizHistoryHolder.hasAnswered = false;
        QuizModeHolder.setCurrQuizMode(QuizMode.PRACTICE);
        // The eye-care flag is static and the theme test leaves it on, so it is cleared here with
        // the other holders.
        QuizSettingFragment.sIsEyeCareTheme = false;
        Course.setCurr(Course.loadList().get(0));
        BankType.setCurrBankType(BankType.load().get(0));
    }

    private static QuizActivity start(int catalogId) {
        return launch(QuizActivity.class, new Intent()
                .putExtra("quiz_entry", QuizEntry.Spec).putExtra("catalog_id", catalogId));
    }

    /**
     * Returns once navigation shows 1/count, favour states are loaded and the first page's list is
     * filled; count is how many quizzes the current scope leaves, e.g. 3 for catalog 11111 at
     * first and 2 once its first quiz is answered.
     */
    private static QuizActivity practise(int catalogId, int count) {
        QuizActivity a = start(catalogId);
        waitFor(() -> navi(a).equals("1/" + count));
        // the favour states load too (under the loading dialog) before the user can move on
        waitFor(() -> ((ImageView) ((ViewGroup) a.findViewById(R.id.area_quiz_favor)).getChildAt(0)).getDrawable().getLevel() > 0);
        loaded(a);
        return a;
    }

    private static String navi(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_quiz_navi)).getText().toString();
    }

    private static ListView lv(Activity a) {
        ViewPager vp = (ViewPager) a.findViewById(R.id.vp_quiz_body);
        // Takes the fragment of the current item from the adapter and gives null while it has no
        // view yet, which loaded polls for.
        View v = ((FragmentStatePagerAdapter) vp.getAdapter()).getItem(vp.getCurrentItem()).getView();
        return v == null ? null : (ListView) v.findViewById(R.id.lv_quiz_body_page);
    }

    private static void loaded(Activity a) {
        // More than two rows means the body row, at least one sub-quiz row and the footer are all
        // in place.
        waitFor(() -> lv(a) != null && lv(a).getCount() > 2);
    }

    private static View row(Activity a, int i) {
        ListView lv = lv(a);
        return lv.getAdapter().getView(i, null, lv);
    }

    private static View foot(Activity a) {
        return row(a, lv(a).getCount() - 1);
    }

    private static View option(Activity a, int sub, int opt) {
        // Options sit at odd child indexes of the options area: option 0 is child 1, option 2 is
        // child 5.
        return ((ViewGroup) row(a, sub + 1).findViewById(R.id.area_subquiz_options)).getChildAt(2 * opt + 1);
    }

    /**
     * Clicks options in the order given; on a multi-choice sub-quiz the clicks add up, so picking
     * 0 and 1 gives the answer AB.
     */
    private static void pick(Activity a, int sub, int... opts) {
        for (int opt : opts) {
            option(a, sub, opt).performClick();
        }
    }

    private static View submit(Activity a) {
        return foot(a).findViewById(R.id.btn_quiz_submit);
    }

    private static boolean explained(Activity a) {
        return foot(a).findViewById(R.id.area_quiz_answer_and_explanation).getVisibility() == View.VISIBLE;
    }

    /** The answer text and the right/wrong level of a sub-quiz row. */
    private static String result(Activity a, int sub) {
        View r = row(a, sub + 1);
        TextView tv = (TextView) r.findViewById(R.id.tv_subquiz_answer_result);
        ImageView iv = (ImageView) r.findViewById(R.id.iv_subquiz_result_indicator);
        // Gives only the text when the indicator is hidden, as in reading mode; the asserts read
        // level 2 as right and 1 as wrong, e.g. 正确答案: ABD   您的答案: AB|1.
        return tv.getText() + (iv.getVisibility() == View.VISIBLE ? "|" + iv.getDrawable().getLevel() : "");
    }

    /** Whole seconds the timer holds for the current quiz. */
    private static long timer(FragmentActivity a) {
        // The division truncates, so 3.9 seconds read as 3; the timer fragment must be tagged
        // timer.
        return ((QuizTimerFragment) a.getSupportFragmentManager().findFragmentByTag("timer")).getCostTime(null) / 1000;
    }

    private static void idle(int seconds) {
        // idleFor moves the looper clock forward and runs the tasks that fall due, which is how
        // seconds pass for the timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Running the posted work after the click lets dialogs and page changes settle before the
        // next assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View dialog(FragmentActivity a, String tag) {
        // Idling first lets a just-committed dialog fragment attach; null stands for no fragment,
        // no dialog or a dialog not showing, which the tests use to check dismissal.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null || f.getDialog() == null || !f.getDialog().isShowing() ? null : f.getView();
    }

    private static List<Integer> ids(Catalog.CatalogScope scope, int catalogId) {
        // Catalog.sCurrScope is static and read by the query, so it is set only for the call and
        // put back to NEW in finally, even when the query throws; NullDataException gives an empty
        // list, so waits on the size keep polling.
        Catalog.sCurrScope = scope;
        try {
            return Catalog.getQuizIdsByCatalogScope(catalogId);
        } catch (NullDataException e) {
            return Collections.emptyList();
        } finally {
            Catalog.sCurrScope = Catalog.CatalogScope.NEW;
        }
    }

    @Test
    public void practiseCatalogShowsFirstQuizAndEmptyScopeCloses() {
        QuizActivity a = practise(11111, 3);
        assertTrue(texts(row(a, 1)).contains("[单选题]\nA.1946年"));
        // No quiz has been answered right yet, so the RIGHT scope is empty and the screen must
        // close itself with a toast.
        Catalog.sCurrScope = Catalog.CatalogScope.RIGHT;
        QuizActivity empty = start(11111);
        waitFor(empty::isFinishing);
        assertEquals("该目录下没有对题", lastToast());
        // Catalog 999 is expected not to exist, which closes the screen with a different toast.
        QuizActivity refused = start(999);
        waitFor(refused::isFinishing);
        assertEquals("目录不存在", lastToast());
    }

    @Test
    public void answersSingleMultiAndTrueFalseReachServer() {
        QuizActivity a = practise(11111, 3);
        // Single-choice quizzes hide submit because a pick is judged at once, after which the
        // other options stop being clickable.
        assertEquals(View.GONE, submit(a).getVisibility());
        // The three idle seconds before the pick are what the timer must hold after it.
        idle(3);
        pick(a, 0, 0);
        assertEquals("正确答案: A   您的答案: A|2", result(a, 0));
        assertTrue(explained(a));
        assertFalse(option(a, 0, 1).isClickable());
        assertEquals(3, timer(a));

        click(a, R.id.btn_quiz_next);
        loaded(a);
        // Submitting a multi-choice quiz with nothing picked is refused by toast, and no
        // explanation appears.
        submit(a).performClick();
        assertEquals("作答后才可提交", lastToast());
        assertFalse(explained(a));
        pick(a, 0, 0, 1);
        submit(a).performClick();
        // AB against ABD is wrong: a partial multi-choice answer scores level 1.
        assertEquals("正确答案: ABD   您的答案: AB|1", result(a, 0));
        assertEquals(View.GONE, submit(a).getVisibility());

        click(a, R.id.btn_quiz_next);
        loaded(a);
        assertEquals(View.GONE, submit(a).getVisibility());
        // Option 1 of a true/false quiz is 错, and the quiz is judged on the pick like single
        // choice.
        pick(a, 0, 1);
        assertEquals("正确答案: 对   您的答案: 错|1", result(a, 0));
        // Polls until both wrong answers, multi-choice and true/false, are recorded; the
        // single-choice quiz must be the only right one.
        waitFor(() -> ids(Catalog.CatalogScope.WRONG, 11111).size() == 2);
        assertEquals(Arrays.asList(1001), ids(Catalog.CatalogScope.RIGHT, 11111));
    }

    @Test
    public void compositeAndBriefQuizzes() {
        QuizActivity a = practise(11112, 2);
        click(a, R.id.btn_quiz_next);
        loaded(a);
        // The second quiz of 11112 is composite: row 0 shows its shared body and rows 1 to 3 its
        // sub-quizzes.
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.wv_quiz_complexbody).getVisibility());
        pick(a, 0, 3);
        pick(a, 1, 1);
        // Sub-quiz 2 has no pick yet, so the whole submit is refused until every sub-quiz is
        // answered.
        submit(a).performClick();
        assertEquals("作答后才可提交", lastToast());
        pick(a, 2, 0, 1, 2);
        submit(a).performClick();
        assertEquals("正确答案: D   您的答案: D|2", result(a, 0));
        assertEquals("正确答案: 错   您的答案: 错|2", result(a, 1));
        assertEquals("正确答案: ABC   您的答案: ABC|2", result(a, 2));
        waitFor(() -> ids(Catalog.CatalogScope.RIGHT, 11112).equals(Arrays.asList(1005)));

        // Catalog 1112 differs from 11112; its second quiz is brief, and picking option 1 is
        // judged wrong (level 1) at once, showing the reference answer with no user answer.
        QuizActivity b = practise(1112, 2);
        click(b, R.id.btn_quiz_next);
        loaded(b);
        pick(b, 0, 1);
        assertTrue(explained(b));
        assertEquals("正确答案: 巨型化、微型化、网络化和智能化。|1", result(b, 0));
        waitFor(() -> ids(Catalog.CatalogScope.WRONG, 1112).equals(Arrays.asList(1007)));
    }

    @Test
    public void nextAndSwipeMoveNaviAndTimer() {
        QuizActivity a = practise(11111, 3);
        ViewPager vp = (ViewPager) a.findViewById(R.id.vp_quiz_body);
        idle(2);
        // Two seconds pass on quiz 1 before the swipe and five on quiz 2; back on quiz 1 the timer
        // still reads 2, so time is kept per quiz.
        vp.setCurrentItem(1);
        loaded(a);
        assertEquals("2/3", navi(a));
        idle(5);
        vp.setCurrentItem(0);
        assertEquals("1/3", navi(a));
        assertEquals(2, timer(a));
        idle(1);
        pick(a, 0, 0);
        // The timer resumes from 2 on return, so one more idle second gives 3 at the pick.
        assertEquals(3, timer(a));
        click(a, R.id.btn_quiz_next);
        click(a, R.id.btn_quiz_next);
        assertEquals("3/3", navi(a));
        // Next on the last quiz stays put and shows a toast.
        click(a, R.id.btn_quiz_next);
        assertEquals("已是最后一题", lastToast());
    }

    @Test
    public void settingsSwitchModeFullScreenAndBrightness() {
        QuizActivity a = practise(11111, 3);
        idle(1);
        click(a, R.id.btn_quiz_setting);
        // Switching to reading closes the dialog and shows the answer and explanation with no user
        // answer or indicator, and the options are locked.
        dialog(a, "setting").findViewById(R.id.quiz_setting_mode).performClick();
        assertEquals(QuizMode.READING, QuizModeHolder.getCurrQuizMode());
        assertNull(dialog(a, "setting"));
        assertTrue(explained(a));
        assertEquals("正确答案: A", result(a, 0));
        assertFalse(option(a, 0, 0).isClickable());
        // The five seconds spent in reading mode are not counted: one second before and one after
        // give 2.
        idle(5);
        click(a, R.id.btn_quiz_setting);
        dialog(a, "setting").findViewById(R.id.quiz_setting_mode).performClick();
        assertFalse(explained(a));
        assertEquals(View.GONE, row(a, 1).findViewById(R.id.tv_subquiz_answer_result).getVisibility());
        idle(1);
        pick(a, 0, 0);
        assertEquals(2, timer(a));

        int full = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        click(a, R.id.btn_quiz_setting);
        dialog(a, "setting").findViewById(R.id.quiz_setting_fullscreen).performClick();
        // Masking with the flag checks only the full-screen bit of the window flags.
        assertEquals(full, a.getWindow().getAttributes().flags & full);
        click(a, R.id.btn_quiz_setting);
        dialog(a, "setting").findViewById(R.id.quiz_setting_brightness).performClick();
        // Brightness opens the system display settings rather than changing the level in place.
        assertEquals(Settings.ACTION_DISPLAY_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        // a new practice starts out of full screen, whatever the last one was left in
        QuizActivity b = practise(11111, 2);
        click(b, R.id.btn_quiz_setting);
        dialog(b, "setting").findViewById(R.id.quiz_setting_fullscreen).performClick();
        assertEquals(full, b.getWindow().getAttributes().flags & full);
        click(b, R.id.btn_quiz_setting);
        dialog(b, "setting").findViewById(R.id.quiz_setting_fullscreen).performClick();
        assertEquals(0, b.getWindow().getAttributes().flags & full);
    }

    @Test
    public void readingModeHoldsOnPagesBuiltAgain() {
        QuizActivity a = practise(11111, 3);
        ViewPager vp = (ViewPager) a.findViewById(R.id.vp_quiz_body);
        // Page 0 is rebuilt on return from the last page and must pick up the reading mode
        // switched on while it was away.
        vp.setCurrentItem(2, false);
        loaded(a);
        click(a, R.id.btn_quiz_setting);
        dialog(a, "setting").findViewById(R.id.quiz_setting_mode).performClick();
        vp.setCurrentItem(0);
        loaded(a);
        assertTrue(explained(a));
        assertFalse(option(a, 0, 0).isClickable());
    }

    @Test
    public void themeSwitchesEveryPageAndIsKept() {
        QuizActivity a = practise(11111, 3);
        click(a, R.id.btn_quiz_setting);
        dialog(a, "setting").findViewById(R.id.quiz_setting_theme).performClick();
        // The eye-care colour goes on the pager and the page list carries no background of its
        // own.
        assertEquals(a.getResources().getColor(R.color.quiz_bg_eye_care), background(a));
        assertNull(lv(a).getBackground());
        a.finish();

        // The theme flag is static, so a new activity starts in eye-care mode until @Before clears
        // it.
        QuizActivity b = practise(11111, 3);
        assertEquals(a.getResources().getColor(R.color.quiz_bg_eye_care), background(b));
        click(b, R.id.btn_quiz_setting);
        CompoundButton theme = (CompoundButton) dialog(b, "setting").findViewById(R.id.quiz_setting_theme);
        assertTrue(theme.isChecked());
        theme.performClick();
        assertNull(b.findViewById(R.id.vp_quiz_body).getBackground());
        click(b, R.id.btn_quiz_setting);
        assertFalse(((CompoundButton) dialog(b, "setting").findViewById(R.id.quiz_setting_theme)).isChecked());
    }

    private static int background(Activity a) {
        // Only valid while eye-care is on: with no background the cast or the call fails.
        return ((ColorDrawable) a.findViewById(R.id.vp_quiz_body).getBackground()).getColor();
    }

    @Test
    public void leavingShowsStatistics() {
        QuizActivity a = practise(11111, 3);
        idle(1);
        // With nothing answered, leaving asks for confirmation instead of showing statistics.
        a.onBackPressed();
        View d = dialog(a, "statistics");
        assertEquals("提示\n还没有作答，确定要退出吗？\n确定\n取消\n", texts(d));
        idle(5);
        ((ViewGroup) d.findViewById(R.id.area_quiz_stat_btns)).getChildAt(1).performClick();
        assertNull(dialog(a, "statistics"));
        assertFalse(a.isFinishing());
        idle(1);
        pick(a, 0, 0);
        // Time with the statistics dialog open is not counted: one second before and one after
        // give 2.
        assertEquals(2, timer(a));
        click(a, R.id.btn_quiz_next);
        loaded(a);
        pick(a, 0, 0);
        submit(a).performClick();
        waitFor(() -> ids(Catalog.CatalogScope.WRONG, 11111).size() == 1);
        click(a, R.id.customheader_left);
        d = dialog(a, "statistics");
        // The rate is right over answered: 1 of 2 gives 50.0%, not 1 of 3.
        assertEquals("本次练习\n共 3 题，已做 2 题，答对 1 题，正确率 50.0%\n继续做题\n练习错题\n结束练习\n", texts(d));
        ((ViewGroup) d.findViewById(R.id.area_quiz_stat_btns)).getChildAt(1).performClick();
        waitFor(() -> navi(a).equals("1/1"));
        loaded(a);
        assertTrue(texts(row(a, 1)).contains("[多选题]"));
        assertFalse(explained(a));

        a.onBackPressed();
        dialog(a, "statistics").findViewById(R.id.btn_quiz_quit).performClick();
        assertTrue(a.isFinishing());
        // Quitting asks the caller to refresh the catalog; the false default makes a missing extra
        // fail.
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("catalog_refresh", false));
    }

    @Test
    public void testActivitiesShowSettingAndStatistics() {
        QuizBodyTestActivity s = launch(QuizBodyTestActivity.class, new Intent());
        // The test activities' settings dialog is found under the empty tag and the statistics
        // dialog under its class name.
        assertNotNull(dialog(s, "").findViewById(R.id.quiz_setting_mode));
        QuizStatisticsTestActivity t = launch(QuizStatisticsTestActivity.class, new Intent());
        assertTrue(texts(dialog(t, "QuizStatisticsFragment")).contains("还没有作答"));
    }
}
