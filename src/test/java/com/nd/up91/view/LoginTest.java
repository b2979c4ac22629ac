/*
 * Drives the login and registration screens under Robolectric. Text goes into the on-screen
 * fields, a button click is simulated, and the started intent is read back from the activity's
 * shadow. A login that the form accepts goes through the splash activity, whose delayed redirect
 * runs when the main looper is idled, and the splash chooses between home and a return to login.
 * The tests also check the persisted credentials, the current user and the toast shown for each
 * refused input.
 */
package com.nd.up91.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.nd.up91.TestBase;
import com.nd.up91.p126.R;
import com.nd.up91.view.constant.BundleKey;
import com.nd.up91.view.home.HomeActivity;
import com.nd.up91.view.widget.CustomEditText;
import com.up91.android.domain.Course;
import com.up91.android.domain.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class LoginTest extends TestBase {

    /**
     * Login fields are CustomEditText wrappers, so text is set on the edit text they expose rather
     * than on the wrapper.
     */
    private static TextView field(Activity a, int id) {
        return ((CustomEditText) a.findViewById(id)).getEditText();
    }

    /** Fills the login form, taps the button and returns what it started (null when refused). */
    private static Intent submit(LoginActivity a, String name, String pwd) {
        field(a, R.id.login_input_username).setText(name);
        field(a, R.id.login_input_password).setText(pwd);
        a.findViewById(R.id.login_btn_login).performClick();
        // getNextStartedActivity removes the intent it returns, so a later call returns null
        // unless something new has been started.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Runs the splash with the given intent (its 3 s delay too) and returns where it goes. */
    private static Intent splash(Intent intent) {
        Activity a = launch(LoadLoginActivity.class, intent);
        // A one-element array lets the lambda hand back the intent it found, because a lambda can
        // only capture effectively final locals.
        Intent[] next = new Intent[1];
        waitFor(() -> {
            // Each attempt advances the main looper by a full three seconds so the splash's
            // delayed start can fire; the wait ends on the first started intent.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            return (next[0] = shadowOf(a).getNextStartedActivity()) != null;
        });
        return next[0];
    }

    private static void assertOpens(Class<?> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void loginReachesHomeAndActivatesCourse() {
        Course.setCurr(Course.loadList().get(0));
        LoginActivity login = launch(LoginActivity.class, new Intent());
        // The name is padded with spaces, and the stored username asserted below has none.
        Intent toSplash = submit(login, " lisi ", "654321b");
        assertOpens(LoadLoginActivity.class, toSplash);
        assertOpens(HomeActivity.class, splash(toSplash));
        assertEquals("李四", User.getUser().getNickName());
        // Credentials are read back from what was persisted through the application context, not
        // from the in-memory user.
        User.UserInfo saved = User.read(RuntimeEnvironment.getApplication());
        assertEquals("lisi", saved.username);
        assertEquals("654321b", saved.password);
        // Passes as long as checking the join status for course 1 does not throw.
        Course.checkJoinStatus(1);
    }

    @Test
    public void wrongPasswordReturnsToLoginWithName() {
        Intent toSplash = submit(launch(LoginActivity.class, new Intent()), "zhangsan", "wrong12");
        // The form accepts the wrong password, and it is only refused during the splash, which
        // sends the user back to the login screen.
        Intent back = splash(toSplash);
        assertOpens(LoginActivity.class, back);
        assertEquals("用户名或密码错误", lastToast());
        assertTrue(User.isGuest());
        LoginActivity again = launch(LoginActivity.class, back);
        // The intent back to login carries the typed name, so the reopened form is already filled
        // in.
        assertEquals("zhangsan", field(again, R.id.login_input_username).getText().toString());
    }

    @Test
    public void loginFormRefusesEmptyNameAndShortPassword() {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        assertNull(submit(login, "  ", "123456a"));
        assertEquals("请输入帐号", lastToast());
        // " 12345 " is seven characters but only five after trimming, and it is refused; "123456"
        // is six characters and passes.
        assertNull(submit(login, "zhangsan", " 12345 "));
        assertEquals("密码长度应大于六位", lastToast());
        assertOpens(LoadLoginActivity.class, submit(login, "zhangsan", "123456"));
    }

    private static Intent register(RegisterActivity a, String name, String pwd, String nick) {
        ((TextView) a.findViewById(R.id.et_register_username)).setText(name);
        ((TextView) a.findViewById(R.id.et_register_password)).setText(pwd);
        ((TextView) a.findViewById(R.id.et_register_nickname)).setText(nick);
        a.findViewById(R.id.btn_register).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void registerFromLoginMakesAccountAndLogsIn() {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        TextView right = login.findViewById(R.id.tv_header_right);
        assertEquals("注册", right.getText().toString());
        right.performClick();
        Intent toRegister = shadowOf(login).getNextStartedActivity();
        assertOpens(RegisterActivity.class, toRegister);
        RegisterActivity reg = launch(RegisterActivity.class, toRegister);
        // The click starts nothing at once; nextStarted then picks up the later intent that
        // follows account creation.
        assertNull(register(reg, "wangwu", "wangwu123", "王五"));
        Intent toSplash = nextStarted(reg);
        assertOpens(LoadLoginActivity.class, toSplash);
        // The typed password goes to the splash as an extra, which the splash then uses to log in
        // as the new account.
        assertEquals("wangwu123", toSplash.getStringExtra(BundleKey.PASSWORD));
        assertOpens(HomeActivity.class, splash(toSplash));
        assertEquals("wangwu", User.getUser().getUserName());
        assertEquals("王五", User.getUser().getNickName());
    }

    @Test
    public void registerFormRefusesEachRule() {
        RegisterActivity reg = launch(RegisterActivity.class, new Intent());
        String badName = "帐号输入错误，应为4~50位小写字母或数字";
        String badPwd = "密码长度应该在7~12之间";
        String badNick = "昵称长度应该在6～21位之间";
        // Each row holds username, password, nickname and the expected toast. Each row breaks one
        // rule and keeps the other fields valid, for example "abc" is one short of four
        // characters, and "123456" (6) and "1234567890123" (13) sit just outside 7 to 12.
        String[][] cases = {
                {"", "1234567", "王五", "请填写帐号"},
                {"abc", "1234567", "王五", badName},
                {"王五abcd", "1234567", "王五", badName},
                {"wangwu", "", "王五", "请填写密码"},
                {"wangwu", "123456", "王五", badPwd},
                {"wangwu", "1234567890123", "王五", badPwd},
                {"wangwu", "1234567", "", "昵称不能为空"},
                {"wangwu", "1234567", "王", badNick},
                {"wangwu", "1234567", "王五王五王五王五", badNick},
        };
        for (String[] c : cases) {
            // The expected text is also the failure message, so a failure shows which rule
            // misbehaved.
            assertNull(c[3], register(reg, c[0], c[1], c[2]));
            assertEquals(c[3], lastToast());
        }
    }

    @Test
    public void registerTakenNameShowsServerMessage() {
        RegisterActivity reg = launch(RegisterActivity.class, new Intent());
        register(reg, "zhangsan", "1234567", "张三三");
        // The taken-name message arrives asynchronously, so the test waits for that toast instead
        // of checking it straight away.
        waitFor(() -> "该帐号已被注册".equals(lastToast()));
        assertNull(shadowOf(reg).getNextStartedActivity());
        // After the refusal the register screen stays open and nothing further is started.
        assertFalse(reg.isFinishing());
    }
}
