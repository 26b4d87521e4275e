package com.dalvivo.GOOSEE.top.shopsearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dalvivo.GOOSEE.Device;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.top.TopActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The summary app's shop search tab and its result screen, on the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ShopSearchSummaryTest {

    private StubServer server;

    @Before
    public void setUp() {
        // `server` comes fresh from each `setUp`, so `lastParams` only reflects the current test.
        server = Device.install();
        Device.used("taro@example.com", "taro1234");
    }

    /** A search by name, by category and near the device's location lists the right child shops. */
    @Test
    public void searchListsChildShops() {
        // The arguments are longitude then latitude. The request below carries them in that order
        // as "135.5,34.7", because a double's string form drops the trailing zero.
        deviceAt(135.50, 34.70);
        Activity search = searchTab();
        // With a location known, the tab's page shows the near-you section.
        assertTrue(Device.page(search).contains("Shops near you"));

        // Each result page must name the matching shop and leave out the other one.
        Activity result = tap(search, "calico:///fire_search?type=shopname&search=kaede");
        assertTrue(Device.page(result).contains("Kaede Books"));
        assertFalse(Device.page(result).contains("Aozora Cafe"));

        result = tap(search, "calico:///fire_search?type=shopcategory&search=cafe");
        assertTrue(Device.page(result).contains("Aozora Cafe (cafe"));
        assertFalse(Device.page(result).contains("Kaede Books"));

        result = tap(search, "calico:///fire_search?type=location");
        assertEquals("135.5,34.7", server.lastParams("summary/shop-search/fire").get("search"));
        String near = Device.page(result);
        // For the location search, the nearer shop must appear earlier in the page than the other
        // one.
        assertTrue(near.contains("Sakura Flowers") && near.indexOf("Sakura Flowers") < near.indexOf("Aozora Cafe"));
    }

    /** Without a location the near-you search opens nothing and says why. */
    @Test
    public void noLocationSaysSo() {
        // No `deviceAt` call here, so no location is known.
        Activity search = searchTab();
        WebView web = Device.web(search.getWindow().getDecorView());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "calico:///fire_search?type=location");
        // The location link starts no screen and shows `location_no_employ` instead.
        assertNull(shadowOf(search).getNextStartedActivity());
        assertEquals(search.getString(R.string.location_no_employ),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** A free page's search link lists the shops it names. */
    @Test
    public void freePageSearchLink() {
        TopActivity top = (TopActivity) Device.launch();
        // The home page must show its content before its free-page link is tapped.
        assertTrue(Device.runUntil(() -> Device.page(top) != null && Device.page(top).contains("Town Mall")));
        Activity freePage = tap(top, "calico:///top_freepage?contentNum=1");
        Activity result = tap(freePage, "calico:///fire_search?type=shopcategory&search=cafe");
        assertTrue(Device.page(result).contains("Aozora Cafe"));
        assertFalse(Device.page(result).contains("Kaede Books"));
    }

    /**
     * A result entered remembers the search: back in the summary shop (drawer row 1), the search
     * tab replays it once.
     */
    @Test
    public void searchIsReplayedBackInSummaryShop() {
        Activity result = tap(searchTab(), "calico:///fire_search?type=shopcategory&search=cafe");
        TopActivity child = (TopActivity) tap(result, "calico:///shop?projectShopNum=301");
        // Entering child shop 301 sends `shoplogin` with that projectShopNum.
        assertEquals("301", server.lastParams("shoplogin").get("projectShopNum"));

        ListView drawer = child.menuDrawer;
        // Drawer row 1 leads back to the summary shop.
        drawer.performItemClick(drawer.getAdapter().getView(1, null, drawer), 1, 1);
        TopActivity parent = (TopActivity) Device.next(child);
        parent.getFragmentTabHost().setCurrentTabByTag("top_search");
        // Showing the search tab at once starts `SearchResultActivity` with the remembered type
        // and search.
        Intent replay = Device.next(parent).getIntent();
        assertEquals(SearchResultActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals("shopcategory", replay.getStringExtra("type"));
        assertEquals("cafe", replay.getStringExtra("search"));

        // Leaving the tab and coming back starts nothing even after 500 ms, so the replay happens
        // only once.
        parent.getFragmentTabHost().setCurrentTabByTag("top_home");
        parent.getFragmentTabHost().setCurrentTabByTag("top_search");
        Device.run(500);
        assertNull(shadowOf(parent).getNextStartedActivity());
    }

    /** The tab keeps one location listener however often its view is made, and drops it with its screen. */
    @Test
    public void oneLocationListenerUntilTheScreenGoes() {
        deviceAt(135.50, 34.70);
        TopActivity top = (TopActivity) searchTab();
        ShadowLocationManager manager = shadowOf((LocationManager) top.getSystemService(Context.LOCATION_SERVICE));
        // The baseline is the listener count after the tab is first shown, and every later count
        // is compared to it.
        int listeners = manager.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size();
        // Two more home-to-search switches rebuild the tab's view, yet the count must not grow.
        for (int i = 0; i < 2; i++) {
            top.getFragmentTabHost().setCurrentTabByTag("top_home");
            top.getFragmentTabHost().setCurrentTabByTag("top_search");
            Device.run(100);
        }
        assertEquals(listeners, manager.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        // Destroying the screen must remove exactly one network listener.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(top);
        assertEquals(listeners - 1, manager.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
    }

    /** The device reports this location from its network provider before the app starts. */
    private static void deviceAt(double lon, double lat) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLongitude(lon);
        location.setLatitude(lat);
        // The provider is enabled before the fix is simulated.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
    }

    /**
     * Returns the `TopActivity` itself once the search tab's page contains "Shop search".
     */
    private static Activity searchTab() {
        TopActivity top = (TopActivity) Device.launch();
        top.getFragmentTabHost().setCurrentTabByTag("top_search");
        assertTrue(Device.runUntil(() -> Device.page(top) != null && Device.page(top).contains("Shop search")));
        return top;
    }

    /** Taps a link of the page the activity shows and returns the screen it opens, loaded. */
    private static Activity tap(Activity from, String url) {
        WebView web = Device.web(from.getWindow().getDecorView());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        Activity next = Device.next(from);
        // `Device.page(next)` is read until it is non-null and contains `</html>`, so callers get
        // a fully loaded page.
        assertTrue(Device.runUntil(() -> Device.page(next) != null && Device.page(next).contains("</html>")));
        return next;
    }


}
