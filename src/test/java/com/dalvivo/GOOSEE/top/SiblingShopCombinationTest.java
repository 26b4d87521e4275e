/*
 * A combination-build test showing that a sibling shop link on the home page switches to that
 * shop. It waits for the page to hold the bakery02 link. It then taps an unknown projectId, which
 * must only raise the not_link toast. Finally it taps bakery02, which must open a new TopActivity,
 * send shoplogin with that projectId, store bakery02 as projectId and keep cafe01 as
 * pregooseeshopnum.
 */
package com.dalvivo.GOOSEE.top;

import android.app.Activity;
import android.webkit.WebView;

import com.dalvivo.GOOSEE.Device;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.shopbusiness.ShopListCombinationTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A sibling shop's link on the home page switches to that shop. */
@RunWith(RobolectricTestRunner.class)
public class SiblingShopCombinationTest {

    @Test
    public void siblingLinkSwitchesShop() {
        StubServer server = Device.install();
        Device.used(null, null);
        Activity top = Device.launch();
        String sibling = "calico:///shop_sibling?projectId=bakery02";
        // String.valueOf turns a page that is still null into "null", so the condition stays false
        // while loading instead of throwing.
        assertTrue(Device.runUntil(() -> String.valueOf(Device.page(top.getWindow().getDecorView()))
                .contains("href=\"" + sibling + "\"")));
        WebView web = Device.web(top.getWindow().getDecorView());

        // An unknown project must end in the not_link toast rather than a switch; runUntil waits
        // in case the toast comes after further work.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "calico:///shop_sibling?projectId=nosuch9");
        assertTrue(Device.runUntil(() -> top.getString(R.string.not_link).equals(ShadowToast.getTextOfLatestToast())));

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, sibling);
        assertTrue(Device.next(top) instanceof TopActivity);
        assertEquals("bakery02", server.lastParams("shoplogin").get("projectId"));
        assertEquals("bakery02", SPUtil.get(top, "projectId", ""));
        // pregooseeshopnum must hold cafe01, the shop the app showed before the switch.
        assertEquals("cafe01", SPUtil.get(top, "pregooseeshopnum", ""));
    }
}
