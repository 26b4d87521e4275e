/*
 * Drives shop 200's news list on the stub server and checks both what the list shows and what it
 * sends to `notice`. The first test counts rows and taps the footer to page further. It then drags
 * down from the top to refresh and checks the footer text at each step. The second test opens a
 * survey row, answers it by following a link in its page, and then replays a push for the same
 * survey through `SplashActivity`. It expects the already-read dialog, whose button closes the
 * screen. Each test starts from `Device.install()` in `setUp`.
 */
package com.dalvivo.GOOSEE.top.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvivo.GOOSEE.Device;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.splash.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.StubServer;

import static com.dalvivo.GOOSEE.top.news.NewsTest.openNews;
import static com.dalvivo.GOOSEE.top.news.NewsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shop 200's news list of 23 items: paging by 20, refresh, a survey answered. */
@RunWith(RobolectricTestRunner.class)
public class NewsCustomTest {

    /**
     * Every count check adds this because the adapter counts these two extra rows beside the
     * items, so 20 items make 22 and 23 items make 25.
     */
    private static final int ROWS = 2; // the pull header and the load-more footer

    @Before
    public void setUp() {
        // JUnit runs this before each test method, so neither test depends on the state the other
        // leaves behind.
        Device.install();
    }

    /** 20 a page; the short page of 3 ends paging; a pull at the top asks for the newest 20 again. */
    @Test
    public void pagesByTwentyAndRefreshes() {
        ListView list = openNews(Device.launch()).findViewById(R.id.newsView);
        assertTrue(Device.runUntil(() -> list.getCount() == 20 + ROWS));
        // The last adapter position is the footer row, and its first child is the text view that
        // is both clicked and read below.
        TextView footer = (TextView) ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
        footer.performClick();
        // 23 rows of items plus `ROWS` gives 25, so the second page added the 3 remaining items to
        // the first 20.
        assertTrue(Device.runUntil(() -> list.getCount() == 23 + ROWS));
        // The page request for older items is sent with requestType "old", and the test expects
        // its contentNum to be 218.
        assertEquals("old", StubServer.get().lastParams("notice").get("requestType"));
        assertEquals("218", StubServer.get().lastParams("notice").get("contentNum"));
        // After the short page the footer switches to the no-more text.
        assertEquals(list.getContext().getString(R.string.misc_no_more), footer.getText().toString());
        // A second tap after the last page is followed by 1.5 s of running, and the last `notice`
        // request must still carry contentNum 218.
        footer.performClick();
        Device.run(1500);
        assertEquals("218", StubServer.get().lastParams("notice").get("contentNum"));

        // The list is scrolled back to the top and let settle, because the drag below refreshes
        // only when it starts at the first row.
        list.setSelection(0);
        Device.run(200);
        long now = SystemClock.uptimeMillis();
        // The finger goes down at y=5 and then moves from y=35 to y=305 in steps of 30 (10 moves,
        // stamped now+7 to now+61 ms). It lifts at y=305 after 100 ms, a 300 px downward pull.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 5, 0));
        for (int y = 35; y <= 305; y += 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + y / 5, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 305, 0));
        // The count drops back to 20 + `ROWS`, so a refresh replaces the list instead of adding to
        // it.
        assertTrue(Device.runUntil(() -> list.getCount() == 20 + ROWS));
        assertEquals("new", StubServer.get().lastParams("notice").get("requestType"));
        // The refresh with requestType "new" also resets the footer from no-more to load-more.
        assertEquals(list.getContext().getString(R.string.misc_load_more), footer.getText().toString());
    }

    /** A survey not yet answered opens; once answered, its push leaves with push_is_read_msg. */
    @Test
    public void answeredSurveyLeaves() throws IOException {
        // Row 1 is tapped because position 0 is the pull header.
        Activity top = Device.launch();
        ListView list = openNews(top).findViewById(R.id.newsView);
        assertTrue(Device.runUntil(() -> list.getCount() > ROWS));
        Activity survey = tap(list, 1, top);
        // The wait ends only when the survey page has loaded and the `enqueteStatus` request has
        // been recorded.
        assertTrue(Device.runUntil(() -> Device.page(survey) != null && StubServer.get().lastParams("enqueteStatus") != null));
        assertEquals("32", StubServer.get().lastParams("enqueteStatus").get("enqueteNum"));
        // Half a second later there is still no dialog, so a survey that has not been answered
        // opens without a prompt.
        Device.run(500);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The user picks an answer; the survey's web view follows the link itself.
        Matcher choice = Pattern.compile("href=\"(http[^\"]+enquete[^\"]+)\"").matcher(Device.page(survey));
        // The regex takes the first quoted href that starts with http and contains "enquete" as
        // the chosen answer.
        assertTrue(choice.find());
        WebView web = Device.web(survey.getWindow().getDecorView());
        // A false result means the app does not intercept the link and the web view loads it
        // itself.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, choice.group(1)));
        // The test then requests the same URL directly and needs a 200 from the stub server before
        // it replays the push.
        assertEquals(200, ((HttpURLConnection) new URL(choice.group(1)).openConnection()).getResponseCode());

        // The push extras name the same survey (contentType enquete, contentNum 32) for shop 200.
        // `SplashActivity` reads them and starts the next screen, which `Device.next` returns.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("contentType", "enquete").putExtra("contentNum", "32").putExtra("pushNum", "5")
                .putExtra("projectShopNum", "200").putExtra("notRead", "2");
        Activity again = Device.next(Device.start(push));
        assertTrue(Device.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog read = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog message must be exactly `push_is_read_msg`, and its positive button is
        // expected to finish that screen.
        assertEquals(again.getString(R.string.push_is_read_msg), shadowOf(read).getMessage().toString());
        read.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Device.runUntil(again::isFinishing));
    }
}
