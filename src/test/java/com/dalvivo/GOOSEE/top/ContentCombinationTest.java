/*
 * Opens shop cafe01's content screens under Robolectric against the stub server and checks what
 * each entry starts and shows. The More tab's list is reached by switching the tab host and
 * letting the app run briefly. tapRow empties the queue of started intents before a click, so the
 * intent it returns belongs to that click. Other screens are reached through the home page's
 * scheme links via ContentTest's link, open and shown helpers. The stamp test reads pages straight
 * from the server with fetch to find the QR text and to check the granted stamp.
 */
package com.dalvivo.GOOSEE.top;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;

import com.dalvivo.GOOSEE.Device;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.qrscan.CaptureActivity;
import com.dalvivo.GOOSEE.top.blog.BlogActivity;
import com.dalvivo.GOOSEE.top.blog.BlogDetailActivity;
import com.dalvivo.GOOSEE.top.facebook.FacebookActivity;
import com.dalvivo.GOOSEE.top.setting.SettingActivity;
import com.dalvivo.GOOSEE.top.share.ShareActivity;
import com.dalvivo.GOOSEE.top.stamp.StampActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.StubServer;

import static com.dalvivo.GOOSEE.top.ContentTest.link;
import static com.dalvivo.GOOSEE.top.ContentTest.open;
import static com.dalvivo.GOOSEE.top.ContentTest.shown;
import static com.dalvivo.GOOSEE.top.ContentTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shop cafe01's content: More, Facebook page, blog, free content, stamp card. */
@RunWith(RobolectricTestRunner.class)
public class ContentCombinationTest {

    @Before
    public void setUp() {
        Device.install();
    }

    @Test
    public void moreOpensEveryEntryPastTheFourth() {
        Device.used(null, null);
        ListView more = more((TopActivity) Device.launch());
        // Expected screens in row order. The list must hold exactly these four rows, and row i
        // must start screens[i].
        Class<?>[] screens = {FacebookActivity.class, BlogActivity.class, ShareActivity.class, SettingActivity.class};
        assertEquals(screens.length, more.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            assertEquals(screens[i].getName(), tapRow(more, i).getComponent().getClassName());
        }
    }

    @Test
    public void facebookPage() {
        Device.used(null, null);
        // Row 0 opens the timeline page of shop number 101 on the stub server.
        Activity facebook = Device.start(tapRow(more((TopActivity) Device.launch()), 0));
        String timeline = "http://127.0.0.1:" + StubServer.get().port() + "/page/timeline/101";
        assertEquals(timeline, shown(facebook));
        WebView web = facebook.findViewById(R.id.map_webView).findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);
        // Two history entries are pushed so that back and forward have somewhere to go. Each
        // button must then call goBack or goForward exactly once.
        shadow.pushEntryToHistory(timeline);
        shadow.pushEntryToHistory(timeline + "/photos");
        web.loadUrl(timeline + "/photos");
        facebook.findViewById(R.id.map_back).performClick();
        facebook.findViewById(R.id.map_forword).performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        assertEquals(1, shadow.getGoForwardInvocations());
        // Refresh must load the timeline address again; the check polls until it is the last
        // loaded URL.
        facebook.findViewById(R.id.refresh_imageView).performClick();
        assertTrue(Device.runUntil(() -> timeline.equals(shadow.getLastLoadedUrl())));
    }

    @Test
    public void blogFromMore() {
        Device.used(null, null);
        Activity blog = Device.start(tapRow(more((TopActivity) Device.launch()), 1));
        // Takes the first blog-detail link. Its url parameter must be what the detail screen
        // shows, and its num parameter the contentNum sent to blog/read.
        String entry = link(blog, "calico:///blog_details?");
        Intent detail = open(blog, entry);
        assertEquals(BlogDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(Uri.parse(entry).getQueryParameter("url"), shown(Device.start(detail)));
        assertEquals(Uri.parse(entry).getQueryParameter("num"), StubServer.get().lastParams("blog/read").get("contentNum"));
    }

    @Test
    public void freeContent() {
        Device.used(null, null);
        Activity top = Device.launch();
        // The first free-content link shows a page containing "Cake menu", while contentNum 99
        // raises the not-found dialog instead.
        assertTrue(shown(Device.start(open(top, link(top, "calico:///top_freecontent?")))).contains("Cake menu"));
        Device.start(open(top, "calico:///top_freecontent?contentNum=99"));
        Device.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(dialog.getContext().getString(R.string.content_not_found_msg), shadowOf(dialog).getMessage());
    }

    @Test
    public void stampCardAndScannedStamp() throws IOException {
        Device.used("taro@example.com", "taro1234");
        Activity top = Device.launch();
        Intent intent = open(top, link(top, "calico:///top_stamp_card?"));
        StampActivity stamp = (StampActivity) Device.start(intent);
        String card = shown(stamp);
        // The card page is the intent's stamp_detail_url with the member mail appended after a
        // slash.
        assertEquals(intent.getStringExtra("stamp_detail_url") + "/taro@example.com", card);

        // Reads the card page from the server and takes the text after "Shop QR code: " up to the
        // closing paragraph tag.
        Matcher qr = Pattern.compile("Shop QR code: (\\S+)</p>").matcher(fetch(card));
        assertTrue(qr.find());
        // The action-bar button starts the capture screen for a result. A cancelled result leaves
        // the card page unchanged.
        stamp.getActionBar().getCustomView().findViewById(R.id.action_bar_id_list).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(stamp).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(stamp).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        assertEquals(card, shown(stamp));
        // a code of another server gets neither a page load nor the member's mail
        shadowOf(stamp).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("scan_result", "http://other.example/stamp/grant"));
        assertEquals(card, shown(stamp));
        assertEquals(stamp.getString(R.string.qr_error_app_exist), ShadowToast.getTextOfLatestToast());
        shadowOf(stamp).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("scan_result", qr.group(1)));
        String granted = shown(stamp);
        // The card's QR text yields a page at that text plus /appgoose/cafe01/ and the member
        // mail, and that page shows one of five stamps.
        assertEquals(qr.group(1) + "/appgoose/cafe01/taro@example.com", granted);
        assertTrue(fetch(granted).contains("Stamps: 1 / 5"));
    }

    /**
     * Switches to the More tab and runs the app briefly, so the list view exists before it is
     * looked up.
     */
    private static ListView more(TopActivity top) {
        top.getFragmentTabHost().setCurrentTabByTag("top_more");
        Device.run(100);
        return top.findViewById(R.id.more_listview);
    }

    /**
     * Started intents left by earlier steps are emptied first, so the intent returned afterwards
     * is the one this click started.
     */
    private static Intent tapRow(ListView list, int row) {
        while (started() != null) {
            // what earlier steps started
        }
        shadowOf(list).performItemClick(row);
        return started();
    }

    /** The page at url, as the web view would load it. */
    private static String fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
