/*
 * Base for Robolectric tests that talk to an ExamServer started in the same JVM. Before each test
 * it starts the server, points the app at it through the up91.server property that
 * Config.getBaseUrl reads, and resets static app state; after each test it stops the server.
 * waitFor drives the main looper while polling a condition. nextStarted, lastToast and texts read
 * results from the UI.
 */
package com.nd.up91;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.up91.android.domain.BankType;
import com.up91.android.domain.Catalog;
import com.up91.android.domain.User;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubs.ExamServer;

/** Starts a fresh stand-in exam server per test and resets the app's static state. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestBase {
    protected ExamServer server;

    @Before
    public void startServer() {
        server = new ExamServer(0);
        server.start();
        // The port is read after start, so the URL uses the port the server is actually listening
        // on.
        System.setProperty("up91.server", "http://localhost:" + server.getPort());
        User.generateGuestUser();
        BankType.setCurrBankType(null);
        // Static fields outlive a test, so each test starts with a guest user, no bank type and
        // the NEW scope.
        Catalog.sCurrScope = Catalog.CatalogScope.NEW;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until cond holds, letting background tasks finish meanwhile. */
    public static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs tasks posted to the main thread, such as results handed back from background
            // work, before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            // Fails the test once 10 seconds have passed without cond holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup drives the activity through create, start and resume, so it is visible when
        // returned.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for the activity to start another and returns that intent. */
    public static Intent nextStarted(Activity a) {
        // A one-slot array lets the lambda store the intent it found.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static String texts(View v) {
        // Walks the view tree depth first, adding each TextView's text and a newline; any TextView
        // subclass, such as a Button, counts.
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
