/*
 * Robolectric tests of the custom app's content screens that are reached from the top screen: the
 * blog tab's entry link, the More tab's two rows and a stamp card opened without a member. setUp
 * installs the stub server through Device and passes null mail and password to Device.used. Each
 * test then reuses ContentTest's static helpers. link finds an href on the shown page, open feeds
 * that url to the web view's client and returns the intent it started, and shown waits for the
 * page that a started screen loads.
 */
package com.dalvivo.GOOSEE.top;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.dalvivo.GOOSEE.Device;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.top.blog.BlogDetailActivity;
import com.dalvivo.GOOSEE.top.setting.SettingActivity;
import com.dalvivo.GOOSEE.top.stamp.StampActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.dalvivo.GOOSEE.top.ContentTest.link;
import static com.dalvivo.GOOSEE.top.ContentTest.open;
import static com.dalvivo.GOOSEE.top.ContentTest.shown;
import static com.dalvivo.GOOSEE.top.ContentTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shop 200's blog tab, More (AR and settings) and a guest's stamp card. */
@RunWith(RobolectricTestRunner.class)
public class ContentCustomTest {

    @Before
    public void setUp() {
        // Each test starts from a fresh stub server with no member credentials, so every screen
        // here is seen as by a guest.
        Device.install();
        Device.used(null, null);
    }

    @Test
    public void blogTab() {
        TopActivity top = (TopActivity) Device.launch();
        top.getFragmentTabHost().setCurrentTabByTag("top_blog");
        String entry = link(top, "calico:///blog_details?");
        Intent detail = open(top, entry);
        assertEquals(BlogDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(Uri.parse(entry).getQueryParameter("url"), shown(Device.start(detail)));
    }

    @Test
    public void moreOpensArOutsideAndSettings() {
        TopActivity top = (TopActivity) Device.launch();
        top.getFragmentTabHost().setCurrentTabByTag("top_more");
        // Gives the More tab time to build its list before the rows are counted.
        Device.run(100);
        ListView more = top.findViewById(R.id.more_listview);
        assertEquals(2, more.getAdapter().getCount());
        shadowOf(more).performItemClick(0);
        // Row 0 starts an outside intent whose data ends in the AR app's id parameter; row 1
        // starts SettingActivity.
        assertTrue(started().getDataString().endsWith("id=com.slab.sktar"));
        shadowOf(more).performItemClick(1);
        assertEquals(SettingActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void guestStampCard() {
        Activity top = Device.launch();
        Intent intent = open(top, link(top, "calico:///top_stamp_card?"));
        StampActivity stamp = (StampActivity) Device.start(intent);
        assertEquals(intent.getStringExtra("stamp_detail_url"), shown(stamp));
        // The ID list button starts an activity for a result. The test answers it as a scan that
        // returned the card's url plus /grant, and the card must then load that url with
        // /appgoose/ appended.
        stamp.getActionBar().getCustomView().findViewById(R.id.action_bar_id_list).performClick();
        String grant = intent.getStringExtra("stamp_detail_url") + "/grant";
        shadowOf(stamp).receiveResult(shadowOf(stamp).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("scan_result", grant));
        assertEquals(grant + "/appgoose/", shown(stamp));
    }
}
