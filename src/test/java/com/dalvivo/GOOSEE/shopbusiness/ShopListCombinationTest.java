/*
 * Drives the ID-list screen, whose content is a web page in the shopList web view, against the
 * stub server. link waits for given text in the page source and extracts a matching href. tap then
 * hands that URL to the web view client as a navigation would. One test enters shops from the
 * list, first by scanning through the shared scan helper, then by a shop link. The other, as a
 * member, removes a shop and checks the requests, both dialogs and the reloaded list.
 */
package com.dalvivo.GOOSEE.shopbusiness;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.dalvivo.GOOSEE.Device;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.login.ShopLoginCombinationTest;
import com.dalvivo.GOOSEE.top.TopActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ID list, entering a shop from it and removing a shop from it. */
@RunWith(RobolectricTestRunner.class)
public class ShopListCombinationTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = Device.install();
    }

    /** Waits until the list shows text and returns the href of its first link starting with prefix. */
    private static String link(Activity list, String text, String prefix) {
        // Polls until the page source contains text, then returns the first href value that starts
        // with prefix. The prefix is quoted so characters such as "?" match literally, and the
        // value ends at the next double quote.
        assertTrue(text, Device.runUntil(() -> String.valueOf(Device.page(list.findViewById(R.id.shopList)))
                .contains(text)));
        Matcher m = Pattern.compile("href=\"(" + Pattern.quote(prefix) + "[^\"]*)\"")
                .matcher(Device.page(list.findViewById(R.id.shopList)));
        assertTrue(prefix, m.find());
        return m.group(1);
    }


    private static void tap(Activity list, String url) {
        WebView web = Device.web(list.findViewById(R.id.shopList));
        // The client must claim the URL by returning true, meaning the app handles it instead of
        // loading it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
    }

    private static Activity idList(Activity top) {
        top.getActionBar().getCustomView().findViewById(R.id.action_bar_id_list).performClick();
        Activity list = Device.next(top);
        assertTrue(list instanceof ShopListActivity);
        return list;
    }

    @Test
    public void listScansAndEntersShops() throws Exception {
        // Both arguments null: this test runs without member credentials.
        Device.used(null, null);
        Activity list = idList(Device.launch());
        // The camera link starts the capture flow from the list, and the scanned share link with
        // psid bakery02 then enters that shop.
        tap(list, link(list, "Cafe One", "calico:///camera"));
        ShopLoginCombinationTest.scan(list, "http://127.0.0.1:" + server.port() + "/page/share/102?psid=bakery02");
        Activity top = Device.next(list);
        assertTrue(top instanceof TopActivity);
        assertEquals("bakery02", SPUtil.get(top, "projectId", ""));

        list = idList(top);
        // The shop link's projectId decides the shop: after tapping it, cafe01 is stored.
        tap(list, link(list, "Bakery Two", "calico:///shop?projectId=cafe01"));
        assertTrue(Device.next(list) instanceof TopActivity);
        assertEquals("cafe01", SPUtil.get(list, "projectId", ""));
    }

    @Test
    public void memberRemovesShop() {
        Device.used("taro@example.com", "taro1234");
        Activity top = Device.launch();
        ((ListView) top.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
        // In the member's top screen, drawer row 2 opens the ID list.
        Activity list = Device.next(top);
        assertTrue(list instanceof ShopListActivity);
        // Waits until the shop's link is shown before drawer row 0 switches the list into removal
        // mode.
        link(list, "Cafe One", "calico:///shop?projectId=cafe01");

        ((ListView) list.findViewById(R.id.left_drawer)).performItemClick(null, 0, 0);
        tap(list, link(list, "Remove Cafe One", "calico:///shop_delete"));
        // Removal mode reloads the list with pageStatus "delete", and the confirm text names the
        // shop.
        assertEquals("delete", server.lastParams("shop/list").get("pageStatus"));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.id_list_msg_dialog, "Cafe One"), shadowOf(confirm).getMessage());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // Afterwards the list reloads as empty with its camera link and without pageStatus. The
        // success dialog's title names the removed shop and the request carried cafe01.
        link(list, "No shop in your ID list.", "calico:///camera");
        assertEquals("cafe01", server.lastParams("shop/delete").get("projectId"));
        assertEquals(list.getString(R.string.id_list_delete_success, "Cafe One"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertFalse(server.lastParams("shop/list").containsKey("pageStatus"));
    }
}
