/*
 * Summary-build tests of a member's My List tab, with taro's credentials set in setUp. mylistTab
 * launches the app, selects top_mylist and waits for the list page. The delete test presses the
 * action bar's delete button and then taps a delete link. It checks the page and the last
 * parameters that the stub server received for summary/mylist/show and summary/mylist/delete. The
 * shop test taps a shop link and checks the child screen and the stored values.
 */
package com.dalvivo.GOOSEE.top.mylist;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalvivo.GOOSEE.Device;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.top.TopActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The member's My List tab of the summary app, on the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MylistSummaryTest {

    /**
     * The stub server from Device.install, read for the parameters of the mylist requests.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = Device.install();
        Device.used("taro@example.com", "taro1234");
    }

    /** The list shows the member's shops; delete mode's link removes one and the list reloads. */
    @Test
    public void listAndDelete() {
        TopActivity top = mylistTab();
        assertTrue(Device.page(top).contains("Aozora Cafe"));

        // The delete button reloads the list with pageStatus=delete, and the reloaded page offers
        // the Remove links.
        top.getActionBar().getCustomView().findViewById(R.id.delete_imageView).performClick();
        assertTrue(Device.runUntil(() -> String.valueOf(Device.page(top)).contains("Remove Aozora Cafe")));
        assertEquals("delete", server.lastParams("summary/mylist/show").get("pageStatus"));

        // Tapping mylist_delete?301=on must send 301=on to the delete request. The list then
        // reloads without pageStatus and shows the empty message.
        Device.tap(top, "calico:///mylist_delete?301=on");
        assertTrue(Device.runUntil(() -> String.valueOf(Device.page(top)).contains("Your list is empty.")));
        assertEquals("on", server.lastParams("summary/mylist/delete").get("301"));
        assertEquals(null, server.lastParams("summary/mylist/show").get("pageStatus"));
    }

    /** A shop of the list enters that shop. */
    @Test
    public void shopLinkEntersShop() {
        TopActivity top = mylistTab();
        Device.tap(top, "calico:///shop?projectShopNum=301");
        // Device.next returns the screen started from top. Its page must show shop 301, and the
        // stored values must be summarychildshopnum 301 and inmylist 1.
        Activity child = Device.next(top);
        assertTrue(Device.runUntil(() -> Device.page(child) != null && Device.page(child).contains("Aozora Cafe")));
        assertEquals("301", SPUtil.get(child, "summarychildshopnum", ""));
        assertEquals("1", SPUtil.get(child, "inmylist", ""));
    }

    private static TopActivity mylistTab() {
        TopActivity top = (TopActivity) Device.launch();
        top.getFragmentTabHost().setCurrentTabByTag("top_mylist");
        // Waits for the tab's own page, whose text holds "My list", before any tap.
        assertTrue(Device.runUntil(() -> Device.page(top) != null && Device.page(top).contains("My list")));
        return top;
    }



}
