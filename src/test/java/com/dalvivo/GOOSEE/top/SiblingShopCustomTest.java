/*
 * Tests that in the one-shop custom build, a sibling shop link on the home page is intercepted but
 * only shows the not_link toast. The toast must be there right after the tap, and after
 * Device.run(500) no activity may have been started.
 */
package com.dalvivo.GOOSEE.top;

import android.app.Activity;
import android.webkit.WebView;

import com.dalvivo.GOOSEE.Device;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.shopbusiness.ShopListCombinationTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app of one shop opens no sibling shop; it says not_link. */
@RunWith(RobolectricTestRunner.class)
public class SiblingShopCustomTest {

    @Test
    public void siblingLinkIsNotOpened() {
        Device.install();
        Activity top = Device.launch();
        // Waits for the home page, so that the web view holds its client before the tap.
        assertTrue(Device.runUntil(() -> Device.page(top.getWindow().getDecorView()) != null));
        WebView web = Device.web(top.getWindow().getDecorView());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "calico:///shop_sibling?projectShopNum=101"));
        assertEquals(top.getString(R.string.not_link), ShadowToast.getTextOfLatestToast());
        // Lets pending work run first, so that a delayed start would be caught by the null check
        // below.
        Device.run(500);
        assertNull(shadowOf(top).getNextStartedActivity());
    }
}
