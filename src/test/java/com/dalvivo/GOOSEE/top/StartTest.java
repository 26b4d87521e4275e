/*
 * Tests of start-up, the tab bar, the right-hand drawer, the usage log and home page links, run
 * against the stub server from Device.install with no member. tabs lists the tab tags by stepping
 * the FragmentTabHost. The launch test compares those tags with the menuinfo the launch stored.
 * tabRules writes menuinfo itself and builds TopActivity with Robolectric directly, so it checks
 * the tab rules apart from the server.
 */
package com.dalvivo.GOOSEE.top;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentTabHost;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvivo.GOOSEE.Device;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.log.SendLogService;
import com.dalvivo.GOOSEE.top.home.HomeFragment;
import com.dalvivo.GOOSEE.top.news.NewsActivity;
import com.dalvivo.GOOSEE.top.news.NewsFragment;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, the main screen, the usage log and the home page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The stub server from Device.install; tests read the parameters it received and its access
     * logs.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = Device.install();
        app = RuntimeEnvironment.getApplication();
        Device.used(null, null);
    }

    /**
     * Selects tabs 0, 1, 2 and so on until the host keeps another index or has no tag. For
     * example, with three tabs, setCurrentTab(3) leaves tab 2 current, so three tags are returned.
     * It always ends back on tab 0, so callers lose the current tab.
     */
    private static List<String> tabs(TopActivity top) {
        FragmentTabHost host = top.getFragmentTabHost();
        List<String> tags = new ArrayList<>();
        for (int i = 0; ; i++) {
            host.setCurrentTab(i);
            if (host.getCurrentTab() != i || host.getCurrentTabTag() == null) {
                host.setCurrentTab(0);
                return tags;
            }
            tags.add(host.getCurrentTabTag());
        }
    }

    @Test
    public void launchFetchesTheShopMenuAndShowsItsTabs() throws Exception {
        TopActivity top = (TopActivity) Device.launch();

        // The custom app that is not a summary app must have asked tablebar for its menu; the
        // other builds must have asked shoplogin.
        String path = app.getString(R.string.appType).equals("custom")
                && !app.getResources().getBoolean(R.bool.isSummaryApp) ? "tablebar" : "shoplogin";
        assertNotNull(path + " was asked", server.lastParams(path));
        JSONArray menu = new JSONArray((String) SPUtil.get(app, "menuinfo", ""));
        List<String> expected = new ArrayList<>();
        // At most five tabs are built. If the menu has more than five keys, the fifth tab becomes
        // top_more; for example, keys k0 to k5 give k0, k1, k2, k3, top_more, while five keys give
        // all five.
        for (int i = 0; i < menu.length() && expected.size() < 5; i++) {
            expected.add(menu.length() > 5 && i == 4 ? "top_more" : menu.getString(i));
        }
        assertEquals(expected, tabs(top));
        assertEquals(HomeFragment.class.getCanonicalName(),
                top.appApplication.topFragmentsPage.get(0));
    }

    @Test
    public void tabRules() {
        // No stored menu: the default tabs.
        SPUtil.remove(app, "menuinfo");
        // Built straight from Robolectric with no stored menu, TopActivity must fall back to home,
        // push and setting.
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        assertEquals(Arrays.asList("top_home", "top_push", "top_setting"), tabs(top));

        // Five keys fit; six keep the first four and add top_more; currentTag picks the tab.
        SPUtil.put(app, "menuinfo", "[\"top_home\",\"top_news\",\"top_push\",\"top_blog\",\"top_setting\"]");
        top = Robolectric.buildActivity(TopActivity.class).setup().get();
        assertEquals(Arrays.asList("top_home", "top_news", "top_push", "top_blog", "top_setting"), tabs(top));
        SPUtil.put(app, "menuinfo", "[\"top_home\",\"top_news\",\"top_push\",\"top_blog\",\"top_setting\",\"top_share\"]");
        Intent intent = new Intent(app, TopActivity.class).putExtra("currentTag", "top_push");
        // The currentTag extra picks the first tab; it is checked before tabs() moves back to tab
        // 0.
        top = Robolectric.buildActivity(TopActivity.class, intent).setup().get();
        assertEquals("top_push", top.getFragmentTabHost().getCurrentTabTag());
        assertEquals(Arrays.asList("top_home", "top_news", "top_push", "top_blog", "top_more"), tabs(top));
    }

    @Test
    public void tabSwitchAndDrawer() {
        TopActivity top = (TopActivity) Device.launch();
        String second = tabs(top).get(1);
        top.getFragmentTabHost().setCurrentTabByTag(second);
        // Gives the tab switch time to commit its fragment before visibility is checked.
        Device.run(300);
        assertTrue(top.getSupportFragmentManager().findFragmentByTag(second).isVisible());

        // The click starts the drawer's slide; Device.run lets it advance.
        top.drawerSwitch.performClick();
        Device.run(1000);
        top.drawerLayout.computeScroll(); // the frame that ends the slide
        Device.run(100);
        ListView rows = top.menuDrawer;
        assertTrue(top.drawerLayout.isDrawerOpen(Gravity.RIGHT));
        // Custom: header, push list, login; combination and summary add two shop rows.
        boolean custom = app.getString(R.string.appType).equals("custom")
                && !app.getResources().getBoolean(R.bool.isSummaryApp);
        assertEquals(custom ? 3 : 5, rows.getAdapter().getCount());
    }

    /** A drawer row view bound again for another row or state shows that row: no header look, no stale grey. */
    @Test
    public void drawerRowViewsRebind() {
        ListView drawer = ((TopActivity) Device.launch()).menuDrawer;
        // The push row is second to last, just before login. Row 0's header view is passed in as
        // convertView, so the test sees whether rebinding drops the header's background and logo
        // cover.
        int push = drawer.getAdapter().getCount() - 2;
        View row = drawer.getAdapter().getView(push, drawer.getAdapter().getView(0, null, drawer), drawer);
        TextView title = row.findViewById(R.id.tv_menutitle);
        assertEquals(Color.GRAY, title.getCurrentTextColor()); // the push list needs a member
        assertNull(row.getBackground());
        assertEquals(View.GONE, row.findViewById(R.id.logocover).getVisibility());
        // Without a member the push row is grey and must not take a touch, so dispatching
        // ACTION_DOWN returns false.
        assertFalse(row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));

        SPUtil.put(app, "memberMail", "taro@example.com");
        // Once memberMail is stored, binding the same view again must drop the grey text colour.
        drawer.getAdapter().getView(push, row, drawer);
        assertNotEquals(Color.GRAY, title.getCurrentTextColor());
    }

    @Test
    public void screensSendTheirUsageLog() {
        Device.launch();
        // The launch's first started service carries log type 3010.
        Intent log = shadowOf(app).getNextStartedService();
        assertEquals("3010", log.getStringExtra("INTENT_LOGTYPE"));
        // The system runs the service on its worker thread.
        Robolectric.buildIntentService(SendLogService.class, log).handleIntent();
        // The newest access log on the stub must carry the same type, which shows that the service
        // sent it.
        Map<String, Object> sent = server.accessLogs().get(server.accessLogs().size() - 1);
        assertEquals("3010", String.valueOf(sent.get("logType")));
    }

    @Test
    public void homePageLinksOpenTheirScreen() {
        TopActivity top = (TopActivity) Device.launch();
        WebView page = top.findViewById(R.id.customWebView).findViewById(R.id.webView);
        assertTrue(Device.page(page).contains("calico:///top_news"));

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "calico:///top_news");
        // top_news selects its tab when NewsFragment is one of the tab pages; otherwise it starts
        // NewsActivity.
        if (top.appApplication.topFragmentsPage.contains(NewsFragment.class.getCanonicalName())) {
            assertEquals("top_news", top.getFragmentTabHost().getCurrentTabTag());
        } else {
            assertEquals(NewsActivity.class.getName(),
                    shadowOf(top).getNextStartedActivity().getComponent().getClassName());
        }
        // A tel link opens the dialer with the same data.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:0312345678");
        Intent dial = shadowOf(top).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0312345678", dial.getDataString());
    }
}
