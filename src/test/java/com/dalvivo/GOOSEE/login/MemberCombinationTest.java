/*
 * Runs the mail login of the combination build from Settings with the MemberTest helpers, and
 * checks where it lands when no shop is stored and when the stored shop is in maintenance.
 */
package com.dalvivo.GOOSEE.login;

import android.app.Activity;
import android.app.Application;

import com.dalvivo.GOOSEE.Device;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.shopbusiness.ShopListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.dalvivo.GOOSEE.login.MemberTest.TARO;
import static com.dalvivo.GOOSEE.login.MemberTest.await;
import static com.dalvivo.GOOSEE.login.MemberTest.confirm;
import static com.dalvivo.GOOSEE.login.MemberTest.enter;
import static com.dalvivo.GOOSEE.login.MemberTest.open;
import static com.dalvivo.GOOSEE.login.MemberTest.settings;
import static org.junit.Assert.assertTrue;

/** The combination paths of the mail login: no shop entered yet, and a shop in maintenance (503). */
@RunWith(RobolectricTestRunner.class)
public class MemberCombinationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Device.install();
    }

    @Test
    public void logInWithoutShopOpensIdList() {
        // Device.used is not called here, so no projectId is stored.
        Activity login = open(settings(), R.id.setting_unlogin_email_login_layout);
        enter(login, TARO, "taro1234");
        confirm(app.getString(R.string.change_user_msg));
        // With no shop stored, the login opens the shop list instead of TopActivity.
        assertTrue(Device.next(login) instanceof ShopListActivity);
    }

    @Test
    public void logInToShopInMaintenance() {
        // A shop that the stub backend reports as in maintenance.
        SPUtil.put(app, "projectId", "closed03");
        Activity login = open(settings(), R.id.setting_unlogin_email_login_layout);
        enter(login, TARO, "taro1234");
        confirm(app.getString(R.string.change_user_msg));
        // The dialog joins the app's formatted maintenance period to the backend's own message
        // after a blank line; await passes only on an exact match.
        await(app.getString(R.string.utils_maintenance_period, "2024-05-01 00:00", "2024-05-01 06:00")
                + "\n\nThe shop page is under maintenance.");
    }
}
