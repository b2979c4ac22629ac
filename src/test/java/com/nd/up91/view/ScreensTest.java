/*
 * Exercises the screens opened from home: the three-page guide, the about page and the feedback
 * web page. The guide helper finds the pager inside the guide fragment, identifies each shown page
 * by the drawable resource its image came from, and taps through all three. Where the guide goes
 * afterwards depends on whether it was opened from the splash. The feedback test reads the URL the
 * WebView loaded and then requests it directly over HTTP from the test server, once as a GET and
 * once as a form POST.
 */
package com.nd.up91.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.up91.TestBase;
import com.nd.up91.p126.R;
import com.nd.up91.view.constant.BundleKey;
import com.nd.up91.view.home.HomeActivity;
import com.up91.android.domain.Course;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ScreensTest extends TestBase {

    /**
     * Drawables expected on pages 0, 1 and 2 in that order; index i is matched against the pager's
     * current item.
     */
    private static final int[] PAGES = {R.drawable.guide_view_01, R.drawable.guide_view_02, R.drawable.guide_view_03};

    /** Taps the shown guide page three times, checking each page's image. */
    private static void tapThroughGuide(GuideActivity guide) {
        ViewGroup root = (ViewGroup) guide.getSupportFragmentManager().findFragmentById(R.id.area_guide_view).getView();
        // The ViewPager is taken to be the first child of the guide fragment's root view.
        ViewPager pager = (ViewPager) root.getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(i, pager.getCurrentItem());
            ImageView shown = null;
            // The pager can hold neighbouring pages as children as well, so the shown page is
            // picked by its drawable's source resource rather than by child index.
            for (int c = 0; c < pager.getChildCount(); c++) {
                ImageView iv = (ImageView) pager.getChildAt(c);
                if (shadowOf(iv.getDrawable()).getCreatedFromResId() == PAGES[i]) {
                    shown = iv;
                }
            }
            // Before every tap, including the third, the guide is still open, and it only finishes
            // after the last tap.
            assertFalse(guide.isFinishing());
            shown.performClick();
            // Gives the work queued by the click a chance to run before the next page is checked.
            waitFor(() -> true);
        }
        assertTrue(guide.isFinishing());
    }

    private static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void guideFromSplashOpensHomeAfterLastPage() {
        GuideActivity guide = launch(GuideActivity.class, new Intent());
        tapThroughGuide(guide);
        // With no IS_FROM_SPLASH extra, finishing the guide leads on to home.
        assertEquals(HomeActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guideFromHomeReturns() {
        Intent intent = click(launch(HomeActivity.class, new Intent()), R.id.btn_home_guide);
        assertEquals(GuideActivity.class.getName(), intent.getComponent().getClassName());
        // The default is true, so this passes only when the extra is present and set to false.
        assertFalse(intent.getBooleanExtra(BundleKey.IS_FROM_SPLASH, true));
        GuideActivity guide = launch(GuideActivity.class, intent);
        tapThroughGuide(guide);
        // When opened from home, the guide only finishes and starts nothing.
        assertNull(shadowOf(guide).getNextStartedActivity());
    }

    @Test
    public void aboutShowsTextLinkAndVersionAndCloses() {
        Intent intent = click(launch(HomeActivity.class, new Intent()), R.id.btn_home_about);
        AboutActivity about = launch(AboutActivity.class, intent);
        CharSequence text = ((TextView) about.findViewById(R.id.txtContent_about)).getText();
        assertTrue(text.toString().startsWith("题库练习"));
        // The content is a Spanned, and only the target of its first URL span is checked.
        URLSpan[] links = ((Spanned) text).getSpans(0, text.length(), URLSpan.class);
        assertEquals("https://example.com/", links[0].getURL());
        assertEquals("v1.0", ((TextView) about.findViewById(R.id.tv_about_version)).getText().toString());
        about.findViewById(R.id.customheader_left).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void feedbackPageLoadsAndAcceptsMessage() throws Exception {
        Course.setCurr(Course.loadList().get(0));
        Intent intent = click(launch(HomeActivity.class, new Intent()), R.id.btn_home_communicate);
        CommunicateActivity page = launch(CommunicateActivity.class, intent);
        String url = shadowOf((WebView) page.findViewById(R.id.wb_communicate)).getLastLoadedUrl();
        assertEquals("http://localhost:" + server.getPort() + "/1/feedback/save", url);
        String form = http(url, null);
        assertTrue(form, form.contains("<form method=\"post\"") && form.contains("name=\"content\""));
        // The non-ASCII content is URL-encoded as UTF-8 to match the form encoding that http
        // declares.
        String reply = http(url, "content=" + java.net.URLEncoder.encode("很好用", "UTF-8") + "&contact=qq");
        assertTrue(reply, reply.contains("\"Code\":0"));
    }

    /**
     * Sends a GET when post is null. A non-null body turns the request into a form-encoded POST,
     * and the body is written before the response is read.
     */
    private static String http(String url, String post) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (post != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(post.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The whole response is buffered and decoded as UTF-8; InputStream.transferTo needs
            // Java 9 or later.
            in.transferTo(bytes);
            return bytes.toString(StandardCharsets.UTF_8);
        }
    }
}
