package com.dalvivo.GOOSEE.top;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvivo.GOOSEE.Device;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.login.MemberTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URL;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Entering a child shop (shop_banner, shop_freeblock links) from the summary shop's
 * home page, going back to the summary shop, and adding / removing the child shop to My List.
 */
@RunWith(RobolectricTestRunner.class)
public class ChildShopSummaryTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = Device.install();
    }

    /** A banner opens the child shop's pages; drawer row 1 returns to the summary shop's. */
    @Test
    public void bannerEntersChildShopAndBackToParent() {
        Device.used("taro@example.com", "taro1234");
        TopActivity child = enter("calico:///shop_banner?projectShopNum=301", "Aozora Cafe");
        assertEquals("301", server.lastParams("shoplogin").get("projectShopNum"));

        drawerRow(child, 1);
        TopActivity parent = (TopActivity) Device.next(child);
        assertTrue(Device.runUntil(() -> Device.page(parent) != null && Device.page(parent).contains("Town Mall")));
        assertEquals("300", server.lastParams("tablebar").get("projectShopNum"));
        assertEquals("", SPUtil.get(parent, "summarychildshopnum", ""));

        drawerRow(parent, 2);
        Device.run(500);
        assertNull(server.lastParams("summary/mylist/add"));
    }

    /** The summary shop's tab bar refused (the account was deleted elsewhere) keeps the user in the child shop. */
    @Test
    public void refusedTabBarStaysInChildShop() throws IOException {
        Device.used("taro@example.com", "taro1234");
        TopActivity child = enter("calico:///shop_banner?projectShopNum=301", "Aozora Cafe");
        new URL("http://127.0.0.1:" + server.port() + "/api/destroy?memberMail=taro%40example.com&memberPwd="
                + MemberTest.hash("taro1234")).openStream().close();
        drawerRow(child, 1);
        assertEquals(child.getString(R.string.net_error_message), toast());
        assertEquals("301", SPUtil.get(child, "summarychildshopnum", ""));
    }

    /** The home page's star adds the shop to My List; drawer row 2 then removes it and adds it again. */
    @Test
    public void starAddsAndDrawerRemoves() {
        TopActivity child = enter("calico:///shop_banner?projectShopNum=301", "Aozora Cafe");
        View star = child.getActionBar().getCustomView().findViewById(R.id.action_bar_mylist_add);
        assertEquals(View.VISIBLE, star.getVisibility());
        star.performClick();
        assertEquals(child.getString(R.string.shop_add_success), toast());
        assertEquals("301", server.lastParams("summary/mylist/add").get("branchProjectShopNum"));
        assertEquals("1", SPUtil.get(child, "inmylist", ""));
        child.getFragmentTabHost().setCurrentTabByTag("top_mylist");
        assertTrue(Device.runUntil(() -> String.valueOf(Device.page(child)).contains("My list</h1>")
                && Device.page(child).contains(">Aozora Cafe</a>")));

        drawerRow(child, 2);
        assertEquals(child.getString(R.string.shop_delete_success), toast());
        assertEquals("on", server.lastParams("summary/mylist/delete").get("301"));
        assertEquals("0", SPUtil.get(child, "inmylist", ""));

        TextView row = drawerRow(child, 2);
        assertEquals(child.getString(R.string.shop_add_success), toast());
        assertEquals(child.getString(R.string.deletechildshop), row.getText().toString());
    }

    /** A shop already in the member's list (added elsewhere) answers ng added: it counts as listed. */
    @Test
    public void alreadyListedCountsAsAdded() {
        Device.used("taro@example.com", "taro1234");
        TopActivity child = enter("calico:///shop_banner?projectShopNum=301", "Aozora Cafe");
        SPUtil.put(child, "inmylist", "0");
        drawerRow(child, 2);
        assertEquals(child.getString(R.string.shop_add_success), toast());
        assertEquals("1", SPUtil.get(child, "inmylist", ""));
    }

    /** A fallen shop, entered from a free block, cannot be added: the shop details' star says so. */
    @Test
    public void fallenShopIsRefused() {
        TopActivity child = enter("calico:///shop_freeblock?projectShopNum=303", "Sakura Flowers");
        Activity detail = tap(child, "calico:///top_shop?projectShopNum=303");
        detail.getActionBar().getCustomView().findViewById(R.id.action_bar_mylist_add).performClick();
        assertEquals(detail.getString(R.string.permission_denied), toast());
        assertEquals("0", SPUtil.get(detail, "inmylist", ""));
    }

    /** Launches the summary app and taps a child shop link of its home page. */
    private static TopActivity enter(String link, String shopName) {
        TopActivity top = (TopActivity) Device.launch();
        assertTrue(Device.runUntil(() -> Device.page(top) != null && Device.page(top).contains("Town Mall")));
        TopActivity child = (TopActivity) tap(top, link);
        assertTrue(Device.runUntil(() -> Device.page(child) != null && Device.page(child).contains(shopName)));
        return child;
    }

    private static Activity tap(Activity from, String url) {
        WebView web = Device.web(from.getWindow().getDecorView());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        return Device.next(from);
    }

    /** Clicks a row of the activity's drawer and returns the row's title. */
    private static TextView drawerRow(TopActivity top, int position) {
        ListView list = top.menuDrawer;
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        return row.findViewById(R.id.tv_menutitle);
    }

    /** Waits for the next toast and returns its text. */
    private static String toast() {
        ShadowToast.reset();
        assertTrue(Device.runUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        return ShadowToast.getTextOfLatestToast();
    }


}
