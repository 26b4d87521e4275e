/*
 * Checks the shared framework against the stub backend. ViewUtil.inject must fill annotated fields
 * and bind clicks; RestClient.post must add the common params and route a failure reply to
 * onFailure; and TextResponse must swap a failed page for the 404 view, whose retry reloads the
 * web view's current URL. Each test starts from Device.install, so the backend is back at its seed
 * state.
 */
package com.dalvivo.GOOSEE.framework;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalvivo.GOOSEE.Device;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.ioc.OnClick;
import com.dalvivo.GOOSEE.framework.ioc.ViewInject;
import com.dalvivo.GOOSEE.framework.net.JsonResponseHandler;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponse;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;
import com.dalvivo.GOOSEE.top.TopActivity;
import com.dalvivo.GOOSEE.widget.CustomWebView;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The rules every screen rests on: view injection, the requests' common params, replies, error pages. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

    /**
     * The stub backend; lastParams returns what the app last sent to an endpoint.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = Device.install();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * A plain object rather than an activity: injection needs only a target and a root view, and
     * both annotated ids exist in activity_migration.
     */
    static class Screen {
        @ViewInject(R.id.ll_facebook)
        LinearLayout facebook;
        @ViewInject(R.id.iv_twitter)
        ImageView twitter;
        int clicks;

        /**
         * Although private, this handler is still bound, since one click on each of the two ids
         * brings the count to 2.
         */
        @OnClick({R.id.ll_facebook, R.id.ll_twitter})
        private void choose(View view) {
            clicks++;
        }
    }

    @Test
    public void viewUtilInjectsViewsAndBindsClicks() {
        View root = LayoutInflater.from(app).inflate(R.layout.activity_migration, null);
        Screen screen = new Screen();
        ViewUtil.inject(screen, root);
        assertNotNull(screen.facebook);
        assertEquals(root.findViewById(R.id.iv_twitter), screen.twitter);
        screen.facebook.performClick();
        root.findViewById(R.id.ll_twitter).performClick();
        assertEquals(2, screen.clicks);
    }

    @Test
    public void postsCarryTheCommonParamsAndTheirUrlsQuery() {
        // Slot 0 takes a success reply and slot 1 a failure; an array lets the anonymous handler
        // write to it.
        JSONObject[] reply = new JSONObject[2];
        RequestParams params = new RequestParams();
        params.put("memberMail", "taro@example.com");
        // A wrong password: the backend answers with msg noMember, which must reach onFailure, not
        // onSuccess.
        params.put("memberPwd", "wrong");
        RestClient.post(app, "login?projectShopNum=" + app.getString(R.string.projectShopNum), params,
                new JsonResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject info) {
                        reply[0] = info;
                    }

                    @Override
                    public void onFailure(JSONObject info) {
                        reply[1] = info;
                    }
                });
        assertTrue(Device.runUntil(() -> reply[1] != null));
        assertEquals("noMember", reply[1].optString("msg"));
        // The params as received merge the URL's query with the body, so projectShopNum arrives
        // like a form field; summaryShopNum is expected only in the summary build, with the value
        // 300.
        Map<String, String> sent = server.lastParams("login");
        assertEquals(app.getString(R.string.projectShopNum), sent.get("projectShopNum"));
        assertEquals(app.getString(R.string.libraryVersion), sent.get("libraryVersion"));
        assertEquals(app.getResources().getBoolean(R.bool.isSummaryApp) ? "300" : null,
                sent.get("summaryShopNum"));
    }

    @Test
    public void failedPagesShowTheErrorPageWhoseRetryReloads() {
        // No member is stored, but the combination build gets its shop, so the launch reaches
        // TopActivity.
        Device.used(null, null);
        TopActivity top = (TopActivity) Device.launch();
        CustomWebView web = top.findViewById(R.id.customWebView);
        RestClient.post(top, "no-such-page", new RequestParams(), new TextResponse(web));
        assertTrue(Device.runUntil(() -> web.findViewById(R.id.errorPage_404).getVisibility() == View.VISIBLE));

        // The retry reloads whatever URL the web view holds, so pointing it at top with uuid=retry
        // lets the last check tell the reload apart from the launch's own top request.
        web.setCurrentUrl(AppConstants.BASE_URL + "top?uuid=retry&projectShopNum="
                + app.getString(R.string.projectShopNum));
        web.findViewById(R.id.refreshWebView404).performClick();
        // The retry shows the web view and hides the error page at once, before any reply comes
        // back.
        assertEquals(View.VISIBLE, web.findViewById(R.id.webView).getVisibility());
        assertEquals(View.INVISIBLE, web.findViewById(R.id.errorPage_404).getVisibility());
        assertTrue(Device.runUntil(() -> "retry".equals(server.lastParams("top").get("uuid"))));
    }
}
