/*
 * A combination-build test of a guest tapping a members-only news coupon, using NewsTest's
 * openNews and tap helpers. The coupon screen must show the login dialog. Its negative button must
 * finish that screen, keep the news with content number 21 in AppApplication and start
 * SettingActivity. After member credentials are set, starting TopActivity must reopen
 * NewsDetailActivity with the coupon page.
 */
package com.dalvivo.GOOSEE.top.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.dalvivo.GOOSEE.Device;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.top.TopActivity;
import com.dalvivo.GOOSEE.top.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.dalvivo.GOOSEE.top.news.NewsTest.openNews;
import static com.dalvivo.GOOSEE.top.news.NewsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A news item for a guest: cafe01's members-only coupon. */
@RunWith(RobolectricTestRunner.class)
public class NewsCombinationTest {

    /** guestUser -> login dialog; register keeps the coupon and opens Settings; after login it opens again. */
    @Test
    public void guestCouponReopensAfterLogin() {
        Device.install();
        Device.used(null, null);
        Activity top = Device.launch();
        ListView list = openNews(top).findViewById(R.id.newsView);
        // Waits until row 2 exists, since row 2 is the coupon that gets tapped.
        assertTrue(Device.runUntil(() -> list.getCount() > 2));
        Activity coupon = tap(list, 2, top);
        assertTrue(Device.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(coupon.getString(R.string.user_not_login_dialog), shadowOf(login).getMessage().toString());
        // The negative button ends the coupon screen; the cached news is what lets the coupon
        // reopen later.
        login.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(Device.runUntil(coupon::isFinishing));
        assertEquals("21", ((AppApplication) coupon.getApplication()).getCacheNews().getContentNum());
        assertEquals(SettingActivity.class.getName(),
                shadowOf(coupon).getNextStartedActivity().getComponent().getClassName());

        // Logging in there ends in TopActivity, as a member.
        Device.used("taro@example.com", "taro1234");
        // With credentials now set, the new TopActivity must itself start NewsDetailActivity from
        // the cached news.
        Activity member = Device.start(new Intent(coupon, TopActivity.class));
        Activity again = Device.next(member);
        assertTrue(again instanceof NewsDetailActivity);
        assertTrue(Device.runUntil(() -> Device.page(again) != null));
        assertTrue(Device.page(again).contains("Free drink coupon"));
    }
}
