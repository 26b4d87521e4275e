/*
 * Robolectric tests of the summary app's top screen: the free pages tab and the More tab. The free
 * pages test waits for the list to fill, checks three titles, then opens one public page and one
 * members-only page; the members-only page must show the member_denied dialog, because setUp
 * leaves no member credentials. The More test shows that a menu key with no matching row yields a
 * single Settings row.
 */
package com.dalvivo.GOOSEE.top;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.dalvivo.GOOSEE.Device;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.bean.FreepageResponse;
import com.dalvivo.GOOSEE.top.setting.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.dalvivo.GOOSEE.top.ContentTest.shown;
import static com.dalvivo.GOOSEE.top.ContentTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mall 300's free pages tab and More, whose menu has a key without a row. */
@RunWith(RobolectricTestRunner.class)
public class ContentSummaryTest {

    @Before
    public void setUp() {
        Device.install();
        Device.used(null, null);
    }

    @Test
    public void freePageFromItsList() {
        TopActivity top = (TopActivity) Device.launch();
        top.getFragmentTabHost().setCurrentTabByTag("top_freepage");
        Device.run(100);
        ListView list = top.findViewById(R.id.newsFreepage);
        // Five rows appear once the pages arrive. The titles sit at items 1 to 3 (index i + 1), so
        // item 0 is not one of the checked pages.
        assertTrue(Device.runUntil(() -> list.getAdapter().getCount() == 5));
        String[] titles = {"Members' sale", "Aozora Cafe opens", "Cafes of the mall"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((FreepageResponse.Data) list.getAdapter().getItem(i + 1)).freepage_title);
        }
        // Row 2 is "Aozora Cafe opens", whose page names the new cafe. Row 1, the members' sale,
        // must instead end in the member_denied dialog for a guest.
        shadowOf(list).performItemClick(2);
        assertTrue(shown(Device.start(started())).contains("A new cafe on the first floor."));

        shadowOf(list).performItemClick(1);
        Device.start(started());
        assertTrue(Device.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(top.getString(R.string.member_denied), shadowOf(dialog).getMessage());
    }

    @Test
    public void moreRowOpensItsOwnScreen() {
        TopActivity top = (TopActivity) Device.launch();
        top.getFragmentTabHost().setCurrentTabByTag("top_more");
        Device.run(100);
        ListView more = top.findViewById(R.id.more_listview);
        // Only one row is built, even though the menu has another key, and that row opens
        // Settings.
        assertEquals(1, more.getAdapter().getCount());
        shadowOf(more).performItemClick(0);
        Intent setting = started();
        assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());
    }
}
