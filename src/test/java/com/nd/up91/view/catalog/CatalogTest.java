/*
 * Tests the catalog screens for a logged-in user on the first course. The root screen lists
 * top-level catalogs and can switch question bank through a header button. Picking a catalog opens
 * the non-root screen, whose ViewPager adds a list page for each level stepped into and drops the
 * deeper pages when an earlier level is tapped again. A leaf opens the quiz screen, and the result
 * the quiz returns refreshes the counts on every open level. Current course, bank and
 * Catalog.sCurrScope are static state the tests set and assert.
 */
package com.nd.up91.view.catalog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nd.up91.TestBase;
import com.nd.up91.p126.R;
import com.nd.up91.view.LoadLoginActivity;
import com.nd.up91.view.home.HomeActivity;
import com.nd.up91.view.quiz.QuizActivity;
import com.nd.up91.view.quiz.QuizEntry;
import com.nd.up91.view.widget.CustomHeaderFragment;
import com.up91.android.domain.BankType;
import com.up91.android.domain.Catalog;
import com.up91.android.domain.Course;
import com.up91.android.domain.RecentRec;
import com.up91.android.domain.User;
import com.up91.android.domain.quiz.Quiz;

import org.junit.Before;
import org.junit.Test;

import java.time.Duration;

public class CatalogTest extends TestBase {

    /**
     * Each test starts logged in with the first course current; the catalog ids and counts
     * asserted below come from that course.
     */
    @Before
    public void user() {
        User.login("zhangsan", "123456a");
        Course.setCurr(Course.loadList().get(0));
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.customheader_title)).getText().toString();
    }

    private static ListFragment root(RootCatalogActivity a, int count) {
        ListFragment f = (ListFragment) a.getSupportFragmentManager().findFragmentById(R.id.area_root_catalog);
        // Lists load asynchronously, so this waits until the adapter exists and holds exactly
        // count rows.
        waitFor(() -> f.getListAdapter() != null && f.getListAdapter().getCount() == count);
        return f;
    }

    private NonRootCatalogActivity open100() {
        RootCatalogActivity a = launch(RootCatalogActivity.class, new Intent());
        // Tapping row 0 of the three root catalogs opens the non-root screen on that catalog.
        shadowOf(root(a, 3).getListView()).performItemClick(0);
        Intent i = nextStarted(a);
        assertEquals(NonRootCatalogActivity.class.getName(), i.getComponent().getClassName());
        return launch(NonRootCatalogActivity.class, i);
    }

    private static ViewPager pager(Activity a) {
        return (ViewPager) a.findViewById(R.id.area_non_root_catalog);
    }

    private static ListView page(Activity a, int pos) {
        // Gets the list fragment behind pager page pos, then waits until its view exists and its
        // list has rows.
        ListFragment f = (ListFragment) ((FragmentStatePagerAdapter) pager(a).getAdapter()).getItem(pos);
        waitFor(() -> f.getView() != null && f.getListAdapter().getCount() > 0);
        return f.getListView();
    }

    private static String row(ListView lv, int pos) {
        // Builds the row view for pos and flattens its texts, so a whole row is compared as one
        // newline-joined string like the ones asserted below.
        return texts(lv.getAdapter().getView(pos, null, lv));
    }

    /** Taps the row of the catalog with that id on page pos. */
    private static void tap(Activity a, int pos, int id) {
        ListView lv = page(a, pos);
        ListAdapter ad = lv.getAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            // Rows are matched by catalog id rather than position, because a page can list its own
            // catalog first.
            if (((Catalog) ad.getItem(i)).getId() == id) {
                shadowOf(lv).performItemClick(i);
                waitFor(() -> true);
                return;
            }
        }
        // Reaching this line means no row on that page carried the id.
        fail("no catalog " + id);
    }

    private static void answer(int quizId, int option) throws Exception {
        Quiz q = Quiz.loadQuiz(quizId);
        // Answers a quiz through the domain model with no screen involved: the option is checked
        // on the first sub-quiz, the answer is built and then submitted.
        q.getSubQuizzes().get(0).check(option, true);
        q.genActualAnswer();
        q.submit(1);
    }

    @Test
    public void rootListsCatalogsAndSwitchesBank() {
        RootCatalogActivity a = launch(RootCatalogActivity.class, new Intent());
        ListFragment f = root(a, 3);
        assertEquals("章节练习", title(a));
        CustomHeaderFragment header = (CustomHeaderFragment) a.getSupportFragmentManager().findFragmentById(R.id.header);
        header.getRightView().performClick();
        waitFor(() -> true);
        // The bank switcher is a fragment found by its tag, and its list is the first child of the
        // fragment's root view.
        ListView banks = (ListView) ((ViewGroup) a.getSupportFragmentManager().findFragmentByTag("TAG_BANK_TYPE_FRAGMENT").getView()).getChildAt(0);
        waitFor(() -> banks.getAdapter().getCount() == 2);
        shadowOf(banks).performItemClick(1);
        // Picking the second bank reloads the root list to a single catalog, id 400, and the
        // header title changes with it.
        waitFor(() -> f.getListAdapter().getCount() == 1 && ((Catalog) f.getListAdapter().getItem(0)).getId() == 400);
        assertEquals("模拟考试", title(a));
        // reopened, the switcher marks the bank in use and keeps it
        header.getRightView().performClick();
        waitFor(() -> true);
        ListView again = (ListView) ((ViewGroup) a.getSupportFragmentManager().findFragmentByTag("TAG_BANK_TYPE_FRAGMENT").getView()).getChildAt(0);
        waitFor(() -> again.getAdapter().getCount() == 2);
        assertEquals(1, again.getCheckedItemPosition());
        assertEquals("模拟考试", BankType.getCurrBankType().getName());
        assertEquals("模拟考试", title(a));

        // Switching to the second course gives a root list with catalog 500 and no bank switcher
        // in the header.
        Course.setCurr(Course.loadList().get(1));
        RootCatalogActivity b = launch(RootCatalogActivity.class, new Intent());
        assertEquals(500, ((Catalog) root(b, 1).getListAdapter().getItem(0)).getId());
        assertEquals("词汇练习", title(b));
        assertNull(((CustomHeaderFragment) b.getSupportFragmentManager().findFragmentById(R.id.header)).getRightView());
    }

    /** The header keeps its 48dp and the view below it has height inside the window. */
    private static void assertShows(Activity a, int id) {
        waitFor(() -> true);
        // 48dp is converted to pixels with the display density and rounded, so at density 1.5 the
        // header must be 72 px tall.
        assertEquals(Math.round(48 * a.getResources().getDisplayMetrics().density), a.findViewById(R.id.header).getHeight());
        View v = a.findViewById(id);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The view needs a non-zero height, and its bottom edge (window y plus height) must stay
        // within the decor view's height, so nothing is pushed off screen.
        assertTrue(v.getHeight() > 0 && at[1] + v.getHeight() <= a.getWindow().getDecorView().getHeight());
    }

    @Test
    public void launcherPathToQuizLeavesRoomBelowHeader() {
        LoadLoginActivity splash = launch(LoadLoginActivity.class, new Intent());
        // One three-second idle is enough for the splash to start home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        HomeActivity home = launch(HomeActivity.class, shadowOf(splash).getNextStartedActivity());
        assertShows(home, R.id.btn_home_catalog);
        home.findViewById(R.id.btn_home_catalog).performClick();
        RootCatalogActivity a = launch(RootCatalogActivity.class, nextStarted(home));
        shadowOf(root(a, 3).getListView()).performItemClick(0);
        assertShows(a, R.id.area_root_catalog);
        NonRootCatalogActivity n = launch(NonRootCatalogActivity.class, nextStarted(a));
        // Tapping 110 on page 0 adds page 1; tapping 110 again there opens the quiz.
        tap(n, 0, 110);
        waitFor(() -> page(n, 1).getAdapter().getCount() == 3);
        assertShows(n, R.id.area_non_root_catalog);
        tap(n, 1, 110);
        QuizActivity quiz = launch(QuizActivity.class, nextStarted(n));
        waitFor(() -> quiz.findViewById(R.id.lv_quiz_body_page) != null);
        assertShows(quiz, R.id.lv_quiz_body_page);
        assertShows(quiz, R.id.btn_quiz_next);
    }

    @Test
    public void rootWithChildrenOpensItsChildren() {
        NonRootCatalogActivity n = open100();
        assertEquals("第一章 计算机基础知识", title(n));
        ListView lv = page(n, 0);
        waitFor(() -> lv.getAdapter().getCount() == 2);
        assertEquals(110, ((Catalog) lv.getAdapter().getItem(0)).getId());
        assertEquals(120, ((Catalog) lv.getAdapter().getItem(1)).getId());
    }

    @Test
    public void scopeTabsFilterCatalogs() throws Exception {
        NonRootCatalogActivity n = open100();
        ListView lv = page(n, 0);
        waitFor(() -> lv.getAdapter().getCount() == 2);
        // Before any answers, the second child row shows 0% and its full question count.
        assertEquals("第二节 数制与编码\n正确率 0% 共 2 题\n2 题\n", row(lv, 1));
        RadioGroup tabs = (RadioGroup) n.findViewById(R.id.area_catalog_scopes);
        // Tab 1 sets the shared scope to WRONG. With nothing answered the list empties and the
        // wrong-scope tip is shown as a toast.
        tabs.getChildAt(1).performClick();
        assertEquals(Catalog.CatalogScope.WRONG, Catalog.sCurrScope);
        assertEquals(0, lv.getAdapter().getCount());
        assertEquals(n.getString(R.string.quiz_tip_wrong), lastToast());

        // Answers are recorded through the model, and a freshly opened screen lists them under the
        // WRONG scope that is still selected.
        answer(1001, 0);
        answer(1004, 0);
        NonRootCatalogActivity m = open100();
        ListView wrong = page(m, 0);
        assertEquals(1, wrong.getAdapter().getCount());
        // Only the first child remains under WRONG, with its figures recomputed from the two
        // submissions.
        assertEquals("第一节 计算机概述\n正确率 50% 共 9 题\n1 题\n", row(wrong, 0));
    }

    @Test
    public void deepLevelsPageAndStepInAgain() {
        NonRootCatalogActivity n = open100();
        ViewPager vp = pager(n);
        tap(n, 0, 110);
        tap(n, 1, 111);
        // Each tap on a catalog with children appends a page, so 110, 111 and 1111 give four pages
        // in all.
        tap(n, 2, 1111);
        ListView l4 = page(n, 3);
        waitFor(() -> l4.getAdapter().getCount() == 3);
        Catalog self = (Catalog) l4.getAdapter().getItem(0);
        assertEquals(1111, self.getId());
        // Page 3 lists 1111 itself first, without children, and its entries go up to 11112.
        assertFalse(self.hasChildren());
        assertEquals(11112, ((Catalog) l4.getAdapter().getItem(2)).getId());
        assertEquals(4, vp.getAdapter().getCount());
        assertEquals("1. 发展阶段", title(n));

        // Moving the pager back only changes the header to that page's catalog; it does not drop
        // any pages.
        vp.setCurrentItem(1);
        waitFor(() -> true);
        assertEquals("第一节 计算机概述", title(n));
        vp.setCurrentItem(0);
        // Tapping 110 on page 0 again cuts the pager back to two pages, and tapping 111 grows it
        // to three once more.
        tap(n, 0, 110);
        assertEquals(2, vp.getAdapter().getCount());
        tap(n, 1, 111);
        assertEquals(3, vp.getAdapter().getCount());
        vp.setCurrentItem(0);
        tap(n, 0, 110);
        assertEquals(2, vp.getAdapter().getCount());
    }

    @Test
    public void leafOpensQuizAndAnsweringRefreshesAllLevels() throws Exception {
        NonRootCatalogActivity n = open100();
        tap(n, 0, 110);
        ListView l2 = page(n, 1);
        waitFor(() -> l2.getAdapter().getCount() == 3);
        tap(n, 1, 110);
        Intent q = nextStarted(n);
        assertEquals(QuizActivity.class.getName(), q.getComponent().getClassName());
        // The quiz intent carries the Spec entry and the tapped catalog id, and RecentRec holds
        // 110 as parent at level 2, which home later uses to resume.
        assertEquals(QuizEntry.Spec, q.getSerializableExtra("quiz_entry"));
        assertEquals(110, q.getIntExtra("catalog_id", 0));
        assertEquals(110, RecentRec.getParentCatalog().getId());
        assertEquals(2, RecentRec.getCatalogLevel());
        QuizActivity quiz = launch(QuizActivity.class, q);
        // The root catalog name is checked only after the quiz screen has been launched.
        assertEquals("第一章 计算机基础知识", RecentRec.getRootCatalogName());

        waitFor(() -> quiz.findViewById(R.id.lv_quiz_body_page) != null);
        ListView body = (ListView) quiz.findViewById(R.id.lv_quiz_body_page);
        waitFor(() -> body.getAdapter().getCount() > 2);
        // Row 1 of the quiz body holds the options radio group of the first sub-quiz.
        View options = body.getAdapter().getView(1, null, body).findViewById(R.id.area_subquiz_options);
        ((RadioGroup) options).getChildAt(1).performClick(); // A of q1001, submitted at once
        waitFor(() -> {
            // finish is called on each attempt so that a result intent is set, and the wait ends
            // once that intent carries catalog_refresh.
            quiz.finish();
            return shadowOf(quiz).getResultIntent().getBooleanExtra("catalog_refresh", false);
        });
        // The quiz result is passed back to the catalog screen by hand, because each activity here
        // is launched on its own.
        shadowOf(n).receiveResult(q, shadowOf(quiz).getResultCode(), shadowOf(quiz).getResultIntent());
        ListView l1 = page(n, 0);
        // Rows on both level 1 and level 2 drop to 8, so one answer refreshes every open page, not
        // only the page that opened the quiz.
        waitFor(() -> row(l1, 0).endsWith("\n8 题\n") && row(l2, 0).endsWith("\n8 题\n"));
        // One correct answer out of one gives 100%, and 7 questions less the one answered leaves
        // 6.
        assertEquals("一、计算机的发展\n正确率 100% 共 7 题\n6 题\n", row(l2, 1));
    }

    @Test
    public void recentLevelDropsDeeperPagesAndKeepsLiveOnes() {
        // The bank is set here because this test opens the non-root screen directly, without
        // passing through the root screen.
        BankType.setCurrBankType(BankType.load().get(0));
        // as Home's recent record reopens it: the catalog of level 2
        NonRootCatalogActivity n = launch(NonRootCatalogActivity.class, new Intent()
                .putExtra("catalog", Catalog.loadList(100).get(0)).putExtra("catalog_level", 2));
        ViewPager vp = pager(n);
        // Starting at level 2 the pager has one page, and tapping 111 adds a second.
        tap(n, 0, 111);
        assertEquals(2, vp.getAdapter().getCount());
        vp.setCurrentItem(0);
        ListFragment f = (ListFragment) ((FragmentStatePagerAdapter) vp.getAdapter()).getItem(0);
        // The page-0 view is kept so the test can check after the tap that the live page was
        // reused rather than rebuilt.
        View v = f.getView();
        tap(n, 0, 110);
        assertEquals(QuizActivity.class.getName(), nextStarted(n).getComponent().getClassName());
        // Tapping 110 opens the quiz and drops the deeper page, leaving one; the same fragment
        // keeps its view and its three rows.
        assertEquals(1, vp.getAdapter().getCount());
        assertSame(v, f.getView());
        assertEquals(3, f.getListAdapter().getCount());
    }
}
