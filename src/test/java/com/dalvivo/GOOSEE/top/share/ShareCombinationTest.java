/*
 * Opens the share screen from row 2 of the More tab and checks each share button in turn. The mail
 * button starts an `ACTION_SEND` intent whose text is the stored `shareUrl` plus a fixed suffix.
 * After `checkActivities(true)`, starts that no registered activity resolves fail, so the mail and
 * messaging buttons show toasts instead. Once a messaging activity with a matching filter is
 * registered, its button starts a view intent carrying the encoded text. The QR button opens a
 * screen whose page references `/img/qr/`.
 */
package com.dalvivo.GOOSEE.top.share;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.ListView;

import com.dalvivo.GOOSEE.Device;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.top.TopActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Share the shop by mail, LINE and QR, from More's share row. */
@RunWith(RobolectricTestRunner.class)
public class ShareCombinationTest {

    @Before
    public void setUp() {
        Device.install();
        Device.used(null, null);
    }

    @Test
    public void shareByMailLineAndQr() {
        TopActivity top = (TopActivity) Device.launch();
        top.getFragmentTabHost().setCurrentTabByTag("top_more");
        Device.run(100);
        ListView more = top.findViewById(R.id.more_listview);
        // Row 2's adapter item is a map whose "text" entry must equal `social_page` before it is
        // clicked.
        assertEquals(top.getString(R.string.social_page), ((java.util.Map<?, ?>) more.getAdapter().getItem(2)).get("text"));
        shadowOf(more).performItemClick(2);
        Activity share = Device.next(top);
        Application app = RuntimeEnvironment.getApplication();
        // This is the expected share text: the stored `shareUrl`, a space, then a fixed suffix.
        String text = SPUtil.get(app, "shareUrl", "") + " \u5e97\u8217ID cafe01 \u3067\u767b\u9332";

        share.findViewById(R.id.share_mail_btn).performClick();
        Intent mail = started();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(text, mail.getStringExtra(Intent.EXTRA_TEXT));

        // From here on, starting an intent that no registered activity resolves fails. The first
        // mail intent succeeded only because this check was off.
        shadowOf(app).checkActivities(true);
        share.findViewById(R.id.share_mail_btn).performClick();
        assertNull(started());
        assertEquals(app.getString(R.string.open_url_faild), ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.share_line_btn).performClick();
        assertNull(started());
        assertEquals(app.getString(R.string.error_not_install_line), ShadowToast.getTextOfLatestToast());
        // Registering this component with a VIEW/DEFAULT filter for the "line" scheme makes that
        // button's intent resolve.
        ComponentName line = new ComponentName("jp.naver.line.android", "jp.naver.line.android.activity.SchemeActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("line");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(line);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(line, filter);
        share.findViewById(R.id.share_line_btn).performClick();
        // The view intent's URI is the scheme prefix followed by the share text encoded with
        // `Uri.encode`.
        assertEquals("line://msg/text/" + Uri.encode(text), started().getDataString());

        share.findViewById(R.id.share_qr_btn).performClick();
        Activity qr = Device.next(share);
        assertTrue(Device.runUntil(() -> {
            String page = Device.page(qr.getWindow().getDecorView());
            return page != null && page.contains("/img/qr/");
        }));
    }

    /**
     * This pops the next started intent from the application and returns null when none was
     * started. Each check therefore sees only the click just before it.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
