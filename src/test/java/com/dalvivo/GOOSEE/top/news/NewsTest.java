package com.dalvivo.GOOSEE.top.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dalvivo.GOOSEE.Device;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.login.MemberTest;
import com.dalvivo.GOOSEE.top.news.bean.News;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news list of the shop, opened from the home page's "All news" link. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Before
    public void setUp() {
        Device.install();
        Device.used(null, null);
    }

    /** The list fills from `notice`; an item opens its page and is grey once the list is back. */
    @Test
    public void itemOpensAndComesBackRead() {
        Activity top = Device.launch();
        Activity news = openNews(top);
        ListView list = news.findViewById(R.id.newsView);
        assertTrue(Device.runUntil(() -> list.getAdapter().getCount() > 2));
        int row = rowOf(list, "news");
        News item = (News) list.getItemAtPosition(row);
        TextView time = rowView(list, row).findViewById(R.id.time);
        assertEquals(Color.BLACK, time.getCurrentTextColor());
        assertEquals(16, time.getText().length()); // yyyy-MM-dd HH:mm

        Activity detail = tap(list, row, news);
        assertTrue(detail instanceof NewsDetailActivity);
        assertTrue(Device.runUntil(() -> Device.page(detail) != null));
        assertTrue(Device.page(detail).contains(item.getNewsTitle()));
        assertEquals(String.valueOf(item.getNewsNum()), StubServer.get().lastParams("notice/detail").get("contentNum"));

        comeBack(detail, news);
        assertTrue(Device.runUntil(() -> rowView(list, rowOf(list, item.getNewsNum())).<TextView>findViewById(R.id.time)
                .getCurrentTextColor() == Color.GRAY));
    }

    /** A refused list (the stored member is no longer known) says so and closes its loading dialog. */
    @Test
    public void refusedListClosesItsLoadingDialog() {
        Activity top = Device.launch();
        SPUtil.put(top, "memberMail", "taro@example.com");
        SPUtil.put(top, "memberPwd", "0000");
        openNews(top);
        MemberTest.await(top.getString(R.string.utils_no_member));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertTrue(dialog instanceof AlertDialog || !dialog.isShowing());
        }
    }

    /** The home page's news link: the news tab when there is one, else NewsActivity. */
    public static Activity openNews(Activity top) {
        WebView home = Device.web(top.findViewById(R.id.customWebView));
        assertTrue(Device.runUntil(() -> Device.page(home) != null));
        shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, "calico:///top_news");
        Device.run(300);
        return shadowOf(top).peekNextStartedActivity() != null ? Device.next(top) : top;
    }



    public static View rowView(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the row at position and starts what it opens. */
    public static Activity tap(ListView list, int position, Activity from) {
        list.performItemClick(rowView(list, position), position, position);
        return Device.next(from);
    }

    private static int rowOf(ListView list, Object typeOrNum) {
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            if (o instanceof News && (typeOrNum.equals(((News) o).getNewsType())
                    || typeOrNum.equals(((News) o).getNewsNum()))) {
                return i;
            }
        }
        throw new AssertionError("no row " + typeOrNum);
    }

    /** Back from the detail to the screen under it, which stops and starts again. */
    public static void comeBack(Activity detail, Activity under) {
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(under);
        in.callActivityOnStop(under);
        in.callActivityOnRestart(under);
        in.callActivityOnStart(under);
        in.callActivityOnResume(under);
    }
}
