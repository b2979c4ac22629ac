/*
 * Checks that starting the splash screen with no saved login puts the app in guest mode and moves
 * to home exactly at the three-second mark. It then checks that the feedback page a guest opens
 * from home has no access token in its URL.
 */
package com.nd.up91.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.nd.up91.TestBase;
import com.nd.up91.p126.R;
import com.nd.up91.view.home.HomeActivity;
import com.up91.android.domain.Course;
import com.up91.android.domain.User;

import org.junit.Test;

import java.time.Duration;

public class LaunchTest extends TestBase {

    @Test
    public void guestLaunchReachesHomeAfterSplash() {
        // an earlier login in the same process leaves nothing of that user to the guest
        User.login("zhangsan", "123456a");
        Course.setCurr(Course.loadList().get(0));
        LoadLoginActivity splash = launch(LoadLoginActivity.class, new Intent());
        assertTrue(User.isGuest());
        // Idling 2900 ms and then another 100 ms brackets the splash delay: nothing has started
        // just before 3000 ms, and the home intent appears once the full 3000 ms has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        HomeActivity h = launch(HomeActivity.class, home);
        h.findViewById(R.id.btn_home_communicate).performClick();
        CommunicateActivity page = launch(CommunicateActivity.class, shadowOf(h).getNextStartedActivity());
        String url = shadowOf((WebView) page.findViewById(R.id.wb_communicate)).getLastLoadedUrl();
        // The URL doubles as the assertion message, so a failing run shows exactly what was
        // loaded.
        assertFalse(url, url.contains("accessToken"));
    }
}
