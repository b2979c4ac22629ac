/*
 * Tests the home dashboard: resuming the last practice from the recent record, the guest path
 * through login back into that resume, and picking the current course. The record helper writes
 * every RecentRec field for the logged-in user and course, then clears the current bank, so a
 * resume has to restore the bank from the record. Resuming starts the quiz with the recorded
 * catalog, entry and scope. The quiz's OK result then opens the screen that matches the recorded
 * entry.
 */
package com.nd.up91.view.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.up91.TestBase;
import com.nd.up91.p126.R;
import com.nd.up91.view.FavorActivity;
import com.nd.up91.view.LoadLoginActivity;
import com.nd.up91.view.LoginActivity;
import com.nd.up91.view.catalog.NonRootCatalogActivity;
import com.nd.up91.view.constant.BundleKey;
import com.nd.up91.view.quiz.QuizActivity;
import com.nd.up91.view.quiz.QuizEntry;
import com.nd.up91.view.widget.CustomEditText;
import com.up91.android.domain.BankType;
import com.up91.android.domain.Catalog;
import com.up91.android.domain.Course;
import com.up91.android.domain.RecentRec;
import com.up91.android.domain.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeTest extends TestBase {

    /** Stores a Spec record at catalog 110 (level 2, bank 12, WRONG) for the current user and course. */
    private static void record() {
        BankType.setCurrBankType(BankType.load().get(0));
        // The parent is the first catalog under 100 in the first bank, while the record stores the
        // second bank, id 12.
        RecentRec.markParentCatalog(Catalog.loadList(100).get(0));
        RecentRec.markBankType(BankType.load().get(1));
        RecentRec.markCatalogScope(Catalog.CatalogScope.WRONG);
        RecentRec.markQuizEntry("Spec");
        RecentRec.markCatalogId(110);
        RecentRec.markCatalogLevel(2);
        // Clearing the current bank means the later check for id 12 can only pass if the resume
        // restored it.
        BankType.setCurrBankType(null);
    }

    private static void assertQuizAt110(Intent q) {
        assertEquals(QuizActivity.class.getName(), q.getComponent().getClassName());
        assertEquals(110, q.getIntExtra("catalog_id", 0));
        assertEquals(QuizEntry.Spec, q.getSerializableExtra("quiz_entry"));
        assertTrue(q.getBooleanExtra("is_fomr_recent_rec", false));
    }

    private static String cls(Intent i) {
        return i.getComponent().getClassName();
    }

    @Test
    public void guestLogsInFromRecentRecAndContinues() {
        User.login("zhangsan", "123456a");
        Course.setCurr(Course.loadList().get(0));
        record();
        // The record was written while logged in; home now sees a guest.
        User.generateGuestUser();

        HomeActivity h = launch(HomeActivity.class, new Intent());
        h.findViewById(R.id.tv_dashboard_recentrec).performClick();
        // A guest who taps the record gets a dialog, not the quiz, and its positive button leads
        // to login.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent login = nextStarted(h);
        assertEquals(LoginActivity.class.getName(), cls(login));
        // The login intent names RecentRecFragment as its target, which lets home continue the
        // record once login completes.
        assertEquals(RecentRecFragment.class.getName(), login.getStringExtra(BundleKey.TARGET_ACTIVITY));

        LoginActivity la = launch(LoginActivity.class, login);
        ((CustomEditText) la.findViewById(R.id.login_input_username)).getEditText().setText("zhangsan");
        ((CustomEditText) la.findViewById(R.id.login_input_password)).getEditText().setText("123456a");
        la.findViewById(R.id.login_btn_login).performClick();
        LoadLoginActivity ll = launch(LoadLoginActivity.class, nextStarted(la));
        Intent home = nextStarted(ll);
        assertEquals(HomeActivity.class.getName(), cls(home));
        assertFalse(User.isGuest());
        // The relaunched home starts the recorded quiz by itself, without another tap.
        assertQuizAt110(nextStarted(launch(HomeActivity.class, home)));
    }

    @Test
    public void recentRecContinuesAndReturnsToItsPage() {
        User.login("zhangsan", "123456a");
        Course.setCurr(Course.loadList().get(0));
        HomeActivity h = launch(HomeActivity.class, new Intent());
        View bar = h.findViewById(R.id.tv_dashboard_recentrec);
        bar.performClick();
        waitFor(() -> true);
        // With no record for this course, the bar only shows a toast and starts nothing.
        assertEquals("本课程暂无作答记录", lastToast());
        assertNull(shadowOf(h).getNextStartedActivity());

        record();
        bar.performClick();
        Intent q = nextStarted(h);
        assertQuizAt110(q);
        // Resuming copies the recorded bank and scope into the shared current state before the
        // quiz opens.
        assertEquals(12, BankType.getCurrBankType().getId());
        assertEquals(Catalog.CatalogScope.WRONG, Catalog.sCurrScope);

        // An OK result from the quiz sends home to where the record came from: for the Spec entry,
        // the non-root catalog 110 at level 2.
        shadowOf(h).receiveResult(q, Activity.RESULT_OK, new Intent());
        Intent back = nextStarted(h);
        assertEquals(NonRootCatalogActivity.class.getName(), cls(back));
        assertEquals(110, ((Catalog) back.getSerializableExtra("catalog")).getId());
        assertEquals(2, back.getIntExtra("catalog_level", 0));

        // Changing only the recorded entry to Favor makes the same result open FavorActivity
        // instead.
        RecentRec.markQuizEntry("Favor");
        shadowOf(h).receiveResult(q, Activity.RESULT_OK, new Intent());
        assertEquals(FavorActivity.class.getName(), cls(nextStarted(h)));
    }

    @Test
    public void pickedCourseBecomesCurrentAndIsJoined() {
        User.login("lisi", "654321b");
        Course.setCurr(Course.loadList().get(1));
        // The name is cached and then marked into the record of the second course while it is
        // current; after that the course is cleared, so home starts with no course selected.
        RecentRec.cacheRootCatalogName("Unit 1");
        RecentRec.markRootCatalogName();
        Course.setCurr(null);

        HomeActivity h = launch(HomeActivity.class, new Intent());
        TextView bar = (TextView) h.findViewById(R.id.tv_dashboard_recentrec);
        // With no current course, the bar shows only its base label and no recorded name.
        assertEquals("继续上次练习", bar.getText().toString());
        h.findViewById(R.id.tv_course_curr).performClick();
        ListView lv = (ListView) h.findViewById(R.id.lv_course_list);
        waitFor(() -> lv.getAdapter().getCount() == 2);
        // Row 1 makes course 2 current, hides the list and adds that course's recorded name to the
        // bar on a second line.
        shadowOf(lv).performItemClick(1);
        assertEquals(2, Course.getCurrID());
        assertEquals("大学英语", ((TextView) h.findViewById(R.id.tv_course_curr)).getText().toString());
        assertEquals(View.GONE, lv.getVisibility());
        assertEquals("继续上次练习\nUnit 1", bar.getText().toString());
        // Joining completes asynchronously, so checkJoinStatus is retried until it stops throwing.
        waitFor(() -> {
            try {
                Course.checkJoinStatus(2);
                return true;
            } catch (RuntimeException e) {
                return false;
            }
        });
    }
}
