/*
 * Start-up tests for the combination build. After a fresh install with no shop entered, launching
 * must land on ShopListActivity. A member whose stored versionCode is missing, or is 3.7.2, must
 * reach TopActivity with memberMail cleared.
 */
package com.dalvivo.GOOSEE.top;

import android.app.Application;

import com.dalvivo.GOOSEE.Device;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.shopbusiness.ShopListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start in the combination build: no shop entered, and members of an old version. */
@RunWith(RobolectricTestRunner.class)
public class StartCombinationTest {

    /**
     * The application context used for the SPUtil reads and writes; it is set in setUp.
     */
    private Application app;

    @Before
    public void setUp() {
        Device.install();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void noShopEnteredOpensTheIdList() {
        assertTrue(Device.launch() instanceof ShopListActivity);
    }

    @Test
    public void memberWithoutStoredVersionIsLoggedOut() {
        Device.used("taro@example.com", "taro1234");
        // With no stored versionCode, the launch must still reach TopActivity but must clear
        // memberMail.
        SPUtil.remove(app, "versionCode");
        assertTrue(Device.launch() instanceof TopActivity);
        assertEquals("", SPUtil.get(app, "memberMail", ""));

        // The member is stored again, because the first launch cleared memberMail; a stored
        // versionCode of 3.7.2 must clear it as well.
        Device.used("taro@example.com", "taro1234");
        SPUtil.put(app, "versionCode", "3.7.2");
        Device.launch();
        assertEquals("", SPUtil.get(app, "memberMail", ""));
    }
}
