/*
 * Deletes a whole page of pushes, 20 rows, from the push tab on the stub server. The test waits
 * for all 20 rows, turns on delete mode, selects each row by adapter position and confirms. It
 * then waits until push/delete has been requested and the list holds no push row. It reuses
 * PushTest's rows and select helpers.
 */
package com.dalvivo.GOOSEE.push;

import android.app.AlertDialog;
import android.widget.ListView;

import com.dalvivo.GOOSEE.Device;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.top.TopActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StubServer;

import static com.dalvivo.GOOSEE.push.PushTest.rows;
import static com.dalvivo.GOOSEE.push.PushTest.select;
import static org.junit.Assert.assertTrue;

/** Deleting pushes for a member with exactly one page (20) of pushes in shop cafe01. */
@RunWith(RobolectricTestRunner.class)
public class PushCombinationTest {

    @Before
    public void setUp() {
        Device.install();
        Device.used("saburo@example.com", "saburo1234");
    }

    /** All 20 deleted: the refresh answers an empty page and the list empties. */
    @Test
    public void wholePageDeletedEmptiesTheList() {
        TopActivity top = (TopActivity) Device.launch();
        top.getFragmentTabHost().setCurrentTabByTag("top_push");
        assertTrue(Device.runUntil(() -> top.findViewById(R.id.pushList) != null
                && rows(top.findViewById(R.id.pushList)).size() == 20));
        ListView view = top.findViewById(R.id.pushList);
        top.getActionBar().getCustomView().findViewById(R.id.delete_imageView).performClick();
        for (int i = 0; i < 20; i++) {
            // Positions start after the header rows, because rows counts push items only and
            // header positions hold none.
            select(view, view.getHeaderViewsCount() + i);
        }
        top.findViewById(R.id.pushListDeleteTV).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The delete request and the emptied list are polled together in one condition, since the
        // list changes after the request.
        assertTrue(Device.runUntil(() -> StubServer.get().lastParams("push/delete") != null && rows(view).isEmpty()));
    }
}
