/*
 * Robolectric tests of links on the shop's home page, plus the static helpers that the other
 * content tests import. shown polls Device until a screen has a page and returns it. link searches
 * that page for the first href with a given prefix. open first empties the application's queue of
 * started activities, then hands the url to the web view's WebViewClient, asserts that the url was
 * intercepted and returns the intent the tap started, or null. Tests chain these helpers: find a
 * link, open it, start the intent with Device.start and read the new screen's page.
 */
package com.dalvivo.GOOSEE.top;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalvivo.GOOSEE.Device;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.top.details.DetailActivity;
import com.dalvivo.GOOSEE.top.home.BrowserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shop content of every flavour, from the links of the home page. */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    @Before
    public void setUp() {
        Device.install();
        Device.used(null, null);
    }

    @Test
    public void shopDetailsFromHome() {
        Activity top = Device.launch();
        Activity detail = Device.start(open(top, link(top, "calico:///top_shop?")));
        String page = shown(detail);
        // The shop detail page must contain the home page's h1 title, which links the two screens.
        assertTrue(page, page.contains(title(shown(top))));

        String tel = link(detail, "tel:");
        Intent dial = open(detail, tel);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(tel, dial.getDataString());
        // A tel url with a second colon is still intercepted but starts nothing, while the page's
        // own tel link opens the dialer with identical data.
        assertNull(open(detail, "tel:03:1234"));
        String map = link(detail, "calico:///top_map?");
        // The map link's address parameter must become the q parameter of the started intent's
        // data.
        assertEquals(Uri.parse(map).getQueryParameter("address"), open(detail, map).getData().getQueryParameter("q"));
        String mail = link(detail, "mailto:");
        assertEquals(mail, open(detail, mail).getDataString());
    }

    /** Without projectId and projectShopNum the shop link names the stored shop; else its own. */
    @Test
    public void shopLinkNamesTheShop() {
        Activity top = Device.launch();
        // Called only to wait for the home page, so that the tap below meets a loaded screen.
        shown(top);
        Intent own = open(top, "calico:///top_shop");
        // In the combination build, the bare shop link carries the stored projectId cafe01; in
        // other builds it carries an empty one. projectShopNum comes from the resource either way.
        boolean combination = "combination".equals(top.getString(R.string.appType));
        assertEquals(combination ? "cafe01" : "", own.getStringExtra("projectId"));
        assertEquals(top.getString(R.string.projectShopNum), own.getStringExtra("projectShopNum"));
        Intent other = open(top, "calico:///top_shop?projectId=bakery02&projectShopNum=102");
        assertEquals(DetailActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("bakery02", other.getStringExtra("projectId"));
        assertEquals("102", other.getStringExtra("projectShopNum"));
    }

    @Test
    public void outsideLinks() {
        Activity top = Device.launch();
        String internal = link(top, "calico:///show_url?openMethod=internal&url=");
        Intent browser = open(top, internal);
        String url = internal.substring(internal.indexOf("&url=") + 5);
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(url, shown(Device.start(browser)));

        Intent outside = open(top, "calico:///show_url?openMethod=external&url=http://example.com/a?b=1&c=2");
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://example.com/a?b=1&c=2", outside.getDataString());
        assertEquals("http://example.com/", open(top, "http://example.com/").getDataString());
        // Custom schemes for other apps start an intent whose data ends in that app's id
        // parameter.
        assertTrue(open(top, "actibook://book/1").getDataString().endsWith("id=com.dalvivo.actibook"));
        assertTrue(open(top, "cocoar2://scene/1").getDataString().endsWith("id=com.slab.sktar"));
        // An unknown calico screen is intercepted but starts nothing.
        assertNull(open(top, "calico:///no_such_screen"));
    }


    /** The page once the screen shows one. */
    static String shown(Activity activity) {
        // Device.page stays null while loading, and runUntil polls until it is not. If runUntil
        // gives up, the value returned can still be null.
        Device.runUntil(() -> Device.page(activity) != null);
        return Device.page(activity);
    }

    static String title(String page) {
        // Takes the text of the first h1 that has no nested tag, and fails with the page as the
        // message if there is none.
        Matcher m = Pattern.compile("<h1>([^<]*)</h1>").matcher(page);
        assertTrue(page, m.find());
        return m.group(1);
    }

    /** The first link on the screen's page that starts with prefix. */
    static String link(Activity activity, String prefix) {
        String page = shown(activity);
        Matcher m = Pattern.compile("href=\"(" + Pattern.quote(prefix) + "[^\"]*)\"").matcher(page);
        assertTrue(prefix + " in " + page, m.find());
        return m.group(1);
    }

    /** Taps url in the screen's web view; it must be caught. Returns what it started, or null. */
    static Intent open(Activity activity, String url) {
        // getNextStartedActivity removes each intent it returns, so this empty loop drains intents
        // from earlier steps and the call after the tap sees only what the tap started.
        while (started() != null) {
            // what earlier steps started
        }
        WebView web = Device.web(activity.getWindow().getDecorView());
        // If shouldOverrideUrlLoading returns false, the url was not caught and the test fails
        // with the url as the message.
        assertTrue(url, shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        return started();
    }

    static Intent started() {
        // Reading from the application catches intents started by any activity, one per call.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

}
