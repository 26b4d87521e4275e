/*
 * Exercises pushes under Robolectric with the stub server: opening one from a notification intent
 * through the splash screen, reading one from the list, and deleting selected ones. Tests reach
 * the list through openPushList, which uses the push tab when the build has one and a drawer row
 * otherwise. They read the list through rows, which keeps only push items. The PushBadgerNum
 * preference is checked against the unread count after each read. select and rows are
 * package-visible so PushCombinationTest can use them.
 */
package com.dalvivo.GOOSEE.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvivo.GOOSEE.Device;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.bean.PushListResponse;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.splash.SplashActivity;
import com.dalvivo.GOOSEE.top.TopActivity;
import com.dalvivo.GOOSEE.top.news.NewsDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import stubs.server.StubServer;

import static com.dalvivo.GOOSEE.top.news.NewsTest.comeBack;
import static com.dalvivo.GOOSEE.top.news.NewsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push opened from its notification, the push list, a push opened, pushes deleted. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Top screen launched by the last openPushList call.
     */
    private Activity top;

    @Before
    public void setUp() {
        Device.install();
        Device.used("taro@example.com", "taro1234");
    }

    /** The notification's intent opens the item through the splash; `push` marks it read, the badge goes down. */
    @Test
    public void notificationOpensItsItem() {
        // What the shop's push to this app carries: its item, its push number, its shop.
        String[] push = Map.of("100", new String[]{"2", "1", "101", "cafe01"},
                "200", new String[]{"201", "4", "200", ""},
                "300", new String[]{"300", "6", "300", ""}).get(RuntimeEnvironment.getApplication().getString(R.string.projectShopNum));
        // The extras are picked by this build's projectShopNum resource. For "100" they are item
        // 2, push 1, shop 101, project cafe01; for "200" and "300" projectId stays empty. The
        // intent targets SplashActivity with notRead "3".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("contentType", "news").putExtra("contentNum", push[0]).putExtra("pushNum", push[1])
                .putExtra("projectShopNum", push[2]).putExtra("projectId", push[3]).putExtra("notRead", "3");
        // The splash must forward straight to the news detail screen.
        Activity detail = Device.next(Device.start(intent));
        assertTrue(detail instanceof NewsDetailActivity);
        assertTrue(Device.runUntil(() -> Device.page(detail) != null && StubServer.get().lastParams("push") != null));
        assertEquals(push[0], StubServer.get().lastParams("notice/detail").get("contentNum"));
        assertEquals(push[1], StubServer.get().lastParams("push").get("pushNum"));
        // notRead came in as 3, and reading this push leaves the badge preference at 2.
        assertEquals(2, SPUtil.get(detail, "PushBadgerNum", 0));
    }

    /** The list shows "unread / total" and sets the badge; a push opens its item and comes back read. */
    @Test
    public void pushOpensAndComesBackRead() {
        Activity list = openPushList();
        ListView view = list.findViewById(R.id.pushList);
        List<PushListResponse.Data> rows = rows(view);
        // With, for example, 3 unread rows of 10, the title must end with "3 / 10" and the badge
        // preference must be 3.
        int unread = unread(rows);
        assertTrue(title(list).endsWith(unread + " / " + rows.size()));
        assertEquals(unread, SPUtil.get(list, "PushBadgerNum", 0));

        // The first push sits just past the header rows and is the same item as rows.get(0).
        int position = view.getHeaderViewsCount();
        PushListResponse.Data row = rows.get(0);
        // Tapping opens PushDetailActivity, which in turn must start the news detail for the row's
        // content_num.
        Activity pushDetail = tap(view, position, list);
        assertTrue(pushDetail instanceof PushDetailActivity);
        Activity detail = Device.next(pushDetail);
        assertTrue(detail instanceof NewsDetailActivity);
        assertTrue(Device.runUntil(() -> Device.page(detail) != null && StubServer.get().lastParams("push") != null));
        assertEquals(row.content_num, StubServer.get().lastParams("notice/detail").get("contentNum"));
        assertEquals(row.num, StubServer.get().lastParams("push").get("pushNum"));
        // The test needs the first row to be unread in the stub data, since it expects the badge
        // to fall by one.
        assertEquals(unread - 1, SPUtil.get(list, "PushBadgerNum", 0));

        comeBack(detail, list);
        // The total stays the same while the unread part drops by one.
        assertTrue(Device.runUntil(() -> title(list).endsWith((unread - 1) + " / " + rows.size())));
        // A fresh view is built for the tapped position, so the background color reflects the
        // list's current data.
        View shown = view.getAdapter().getView(position, null, view);
        assertEquals(list.getResources().getColor(R.color.push_list_read),
                ((ColorDrawable) shown.findViewById(R.id.push_detail_layout).getBackground()).getColor());
    }

    /** Delete mode; the button stays off with nothing selected; two selected pushes are deleted. */
    @Test
    public void selectedPushesAreDeleted() {
        Activity list = openPushList();
        ListView view = list.findViewById(R.id.pushList);
        List<PushListResponse.Data> rows = rows(view);
        TextView delete = list.findViewById(R.id.pushListDeleteTV);
        // The action-bar delete icon turns on delete mode, which shows the delete button.
        list.getActionBar().getCustomView().findViewById(R.id.delete_imageView).performClick();
        assertEquals(View.VISIBLE, delete.getVisibility());
        int first = view.getHeaderViewsCount();
        // select toggles a row. One selection enables the button, and selecting the same row again
        // clears it and disables the button.
        select(view, first);
        assertTrue(delete.isEnabled());
        select(view, first);
        assertFalse(delete.isEnabled());

        // Two pushes are selected and confirmed, so the list must shrink by exactly two.
        select(view, first);
        select(view, first + 1);
        delete.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.delete_select_push), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Device.runUntil(() -> rows(view).size() == rows.size() - 2));
        // deleteData is a comma-separated list of keys built like key. Both sides are compared as
        // sets, so the order of keys does not matter.
        assertEquals(new HashSet<>(Arrays.asList(key(rows.get(0)), key(rows.get(1)))), new HashSet<>(Arrays.asList(
                StubServer.get().lastParams("push/delete").get("deleteData").split(","))));
        for (PushListResponse.Data left : rows(view)) {
            assertFalse(left.num.equals(rows.get(0).num) || left.num.equals(rows.get(1).num));
        }
    }

    /** The push list: the push tab where the app has one, else the drawer's push row (summary). */
    private Activity openPushList() {
        // After launching, it asks the tab host for the push tab. If the current tag did not
        // change, this build has no push tab, and drawer row 3 opens the list as a separate
        // activity.
        top = Device.launch();
        FragmentTabHost tabs = ((TopActivity) top).getFragmentTabHost();
        tabs.setCurrentTabByTag("top_push");
        Activity list = top;
        if (!"top_push".equals(tabs.getCurrentTabTag())) {
            ListView drawer = top.findViewById(R.id.left_drawer);
            // Row 3's view is built from the adapter and passed along with position and id 3.
            drawer.performItemClick(drawer.getAdapter().getView(3, null, drawer), 3, 3);
            list = Device.next(top);
        }
        // An effectively final copy for the lambda. The wait needs at least two pushes, as the
        // delete test selects two.
        Activity shown = list;
        assertTrue(Device.runUntil(() -> shown.findViewById(R.id.pushList) != null
                && rows(shown.findViewById(R.id.pushList)).size() >= 2));
        return list;
    }

    /**
     * Clicks the row at an adapter position, headers included, passing a freshly built view and
     * the position as the id.
     */
    static void select(ListView view, int position) {
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }

    /**
     * Walks every adapter position and keeps only PushListResponse.Data items in order, so index 0
     * is the first push and header rows are skipped.
     */
    static List<PushListResponse.Data> rows(ListView view) {
        List<PushListResponse.Data> rows = new ArrayList<>();
        for (int i = 0; i < view.getCount(); i++) {
            if (view.getItemAtPosition(i) instanceof PushListResponse.Data) {
                rows.add((PushListResponse.Data) view.getItemAtPosition(i));
            }
        }
        return rows;
    }

    /**
     * Joins shop number and push number with an underscore; for example shop 101 and push 5 give
     * "101_5".
     */
    private static String key(PushListResponse.Data row) {
        return row.project_shop_num + "_" + row.num;
    }

    /**
     * Counts rows whose read_flag is exactly "0". Any other value, null included, counts as read.
     */
    private static int unread(List<PushListResponse.Data> rows) {
        int n = 0;
        for (PushListResponse.Data row : rows) {
            n += "0".equals(row.read_flag) ? 1 : 0;
        }
        return n;
    }

    private static String title(Activity list) {
        return ((TextView) list.findViewById(R.id.pushListTittle)).getText().toString();
    }
}
