/*
 * Drives member jobs reached from the Settings screen against the stub server. Each test first
 * sets the stored member with `Device.used`, or clears it with nulls, then uses `MemberTest`
 * helpers to open screens, submit forms and await messages. Results are checked in three places:
 * the parameters of the last request per path on `server`, the stored `memberMail` and `memberPwd`
 * values in `SPUtil`, and the next activity started. `server` is replaced in `setUp` before each
 * test, so recorded requests never carry over between tests.
 */
package com.dalvivo.GOOSEE.top.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvivo.GOOSEE.Device;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.utils.AppUtil;
import com.dalvivo.GOOSEE.framework.utils.DialogAutoDismissUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.splash.SplashActivity;
import com.dalvivo.GOOSEE.top.TopActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

import static com.dalvivo.GOOSEE.login.MemberTest.TARO;
import static com.dalvivo.GOOSEE.login.MemberTest.await;
import static com.dalvivo.GOOSEE.login.MemberTest.awaitPage;
import static com.dalvivo.GOOSEE.login.MemberTest.confirm;
import static com.dalvivo.GOOSEE.login.MemberTest.enter;
import static com.dalvivo.GOOSEE.login.MemberTest.hash;
import static com.dalvivo.GOOSEE.login.MemberTest.open;
import static com.dalvivo.GOOSEE.login.MemberTest.settings;
import static com.dalvivo.GOOSEE.login.MemberTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Member jobs from the Settings screen (logged in unless the job needs otherwise). */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * The application context, used for strings, stored preferences and the intents these tests
     * start.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() {
        // `Device.install` returns the stub server, which is kept for `lastParams`, `port` and
        // `reset`.
        server = Device.install();
    }

    @Test
    public void logOutFromSettingsAndDrawer() {
        Device.used(TARO, "taro1234");
        Activity settings = settings();
        // The logout row first asks for confirmation with `logout_hint`, and `confirm` answers
        // that dialog.
        settings.findViewById(R.id.setting_login_out_layout).performClick();
        confirm(app.getString(R.string.logout_hint));
        // The main looper is idled so that work posted after the confirm, including the start of
        // `SplashActivity`, has run before the next assertion.
        ShadowLooper.idleMainLooper();
        assertEquals(SplashActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Device.runUntil(() -> server.lastParams("logout") != null));
        // Logging out from Settings sends requestType "shoplogout" and clears the stored mail to
        // "".
        assertEquals("shoplogout", server.lastParams("logout").get("requestType"));
        assertEquals("", SPUtil.get(app, "memberMail", ""));

        // The member is stored again so the drawer path below starts from a logged-in state.
        Device.used(TARO, "taro1234");
        TopActivity top = (TopActivity) Device.start(new Intent(app, TopActivity.class));
        ListView drawer = top.menuDrawer;
        int last = drawer.getAdapter().getCount() - 1;
        // The last drawer row is clicked with a null view, and only its position and id are
        // passed.
        drawer.performItemClick(null, last, last);
        assertTrue(Device.next(top) instanceof TopActivity);
        // From the drawer the logout request's requestType is "" rather than "shoplogout", which
        // tells the two paths apart. The result still leaves a `TopActivity` and clears the stored
        // mail.
        assertTrue(Device.runUntil(() -> "".equals(server.lastParams("logout").get("requestType"))));
        assertEquals("", SPUtil.get(app, "memberMail", ""));
    }

    @Test
    public void editMemberInfo() {
        Device.used(TARO, "taro1234");
        Activity vip = open(settings(), R.id.setting_login_change_user_layout);
        submit(vip, "newMemberMail", "taro2@example.com");
        await(app.getString(R.string.vip_info_changed));
        // After the change succeeds, the new address replaces the stored `memberMail`, and a
        // freshly started member screen shows it.
        assertEquals("taro2@example.com", SPUtil.get(app, "memberMail", ""));
        awaitPage(Device.start(new Intent(app, VipSettingActivity.class)), "taro2@example.com");
    }

    /** A posted edit link that fails (404) shows the error page; its retry posts the same fields again. */
    @Test
    public void editRetryAfterError() {
        Device.used(TARO, "taro1234");
        Activity vip = open(settings(), R.id.setting_login_change_user_layout);
        // The form must be on the page before a link is tapped in it.
        awaitPage(vip, "<form");
        Device.tap(vip, "calico:///http://127.0.0.1:" + server.port() + "/api/user/missing?newMemberMail=taro2%40example.com");
        assertTrue(Device.runUntil(() -> vip.findViewById(R.id.errorPage_404).getVisibility() == View.VISIBLE));
        // Recorded requests are cleared so that `user/missing` below can only come from the retry.
        server.reset();
        vip.findViewById(R.id.refreshWebView404).performClick();
        assertTrue(Device.runUntil(() -> server.lastParams("user/missing") != null));
        // The retry sends the field decoded, plus the stored `memberMail` that the first link did
        // not carry.
        assertEquals("taro2@example.com", server.lastParams("user/missing").get("newMemberMail"));
        assertEquals(TARO, server.lastParams("user/missing").get("memberMail"));
    }

    @Test
    public void changePassword() {
        Device.used(TARO, "taro1234");
        Activity settings = settings();
        Activity vip = open(settings, R.id.setting_login_change_user_layout);
        awaitPage(vip, "calico:///setting_pwd");
        Device.tap(vip, "calico:///setting_pwd");
        Activity change = Device.next(vip);
        submit(change, "oldPwd", "taro1234", "newPwd", "taro5678");
        await(app.getString(R.string.vip_info_changed));
        // The stored password becomes the hash of the new one, not the plain text.
        assertEquals(hash("taro5678"), SPUtil.get(app, "memberPwd", ""));
        awaitPage(Device.start(new Intent(app, VipSettingActivity.class)), "Mail address: " + TARO);
    }

    @Test
    public void deleteAccount() {
        Device.used(TARO, "taro1234");
        // A controller is built here, not taken from `settings()`, so the settings screen can be
        // paused and resumed around the deletion.
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        Activity vip = open(settings.get(), R.id.setting_login_change_user_layout);
        settings.pause();
        awaitPage(vip, "calico:///destroy");
        Device.tap(vip, "calico:///destroy");
        Activity delete = Device.next(vip);
        // Without the checkbox ticked, the delete button opens no dialog.
        delete.findViewById(R.id.tv_delete_account).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        delete.findViewById(R.id.cb_has_been_selected).performClick();
        delete.findViewById(R.id.tv_delete_account).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm dialog shows the member's mail before the OK row is clicked.
        assertEquals(TARO, ((TextView) confirm.findViewById(R.id.edt_user_email)).getText().toString());
        confirm.findViewById(R.id.ll_ok).performClick();
        // Confirming finishes both the delete screen and the member screen under it.
        assertTrue(Device.runUntil(() -> delete.isFinishing() && vip.isFinishing()));
        settings.resume();
        // Back on Settings after resume, the latest dialog is a `DialogAutoDismissUtil`. The
        // stored mail is cleared.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogAutoDismissUtil);
        assertEquals("", SPUtil.get(app, "memberMail", ""));
        Activity login = open(settings.get(), R.id.setting_unlogin_email_login_layout);
        // Logging in again with the deleted account's credentials must end in
        // `input_error_message`.
        enter(login, TARO, "taro1234");
        TextView error = login.findViewById(R.id.error_view);
        assertTrue(Device.runUntil(() -> app.getString(R.string.input_error_message).equals(error.getText().toString())));
    }

    /** The error path the member screens share: the server no longer knows the stored member. */
    @Test
    public void unknownMemberIsLoggedOut() {
        // The wrong stored password makes the server answer with `utils_no_member`.
        Device.used(TARO, "taro0000");
        Activity vip = open(settings(), R.id.setting_login_change_user_layout);
        await(app.getString(R.string.utils_no_member));
        // Accepting that dialog returns to `SplashActivity` with the stored mail cleared.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Device.next(vip) instanceof SplashActivity);
        assertEquals("", SPUtil.get(app, "memberMail", ""));
    }

    @Test
    public void migrateToMail() {
        Device.used(null, null);
        // Each provider row gets a fresh `MigrationActivity`, so the second pass does not reuse
        // screens finished by the first.
        for (int provider : new int[]{R.id.ll_facebook, R.id.ll_twitter}) {
            Activity migration = Device.start(new Intent(app, MigrationActivity.class));
            migration.findViewById(provider).performClick();
            Activity mail = open(migration, R.id.next_btn);
            ((EditText) mail.findViewById(R.id.user_mail)).setText(TARO);
            // The two mail screens use different ids for their send button.
            mail.findViewById(provider == R.id.ll_facebook ? R.id.send_email : R.id.send_email_text).performClick();
            Activity done = Device.next(mail);
            assertEquals(provider == R.id.ll_facebook ? FacebookMigrationTwoActivity.class
                    : TwitterMigrationTwoActivity.class, done.getClass());
            // Reaching the second step finishes both earlier migration screens.
            assertTrue(mail.isFinishing() && migration.isFinishing());
        }
    }

    @Test
    public void migrationChecks() {
        Device.used(null, null);
        Activity migration = Device.start(new Intent(app, MigrationActivity.class));
        // With no provider picked, next starts nothing.
        migration.findViewById(R.id.next_btn).performClick();
        assertNull(shadowOf(migration).getNextStartedActivity());
        migration.findViewById(R.id.ll_facebook).performClick();
        Activity mail = open(migration, R.id.next_btn);
        TextView error = mail.findViewById(R.id.error_view);
        // With the mail field empty, sending shows the local error and no `resetAccount` request
        // is made.
        mail.findViewById(R.id.send_email).performClick();
        assertEquals(app.getString(R.string.facebook_migration_email_error), error.getText().toString());
        assertNull(server.lastParams("resetAccount"));
        ((EditText) mail.findViewById(R.id.user_mail)).setText("nobody@example.com");
        mail.findViewById(R.id.send_email).performClick();
        // An address the server does not know gets the server's not-registered text in the same
        // error view.
        assertTrue(Device.runUntil(() -> "nobody@example.com is not registered.".equals(error.getText().toString())));
    }

    @Test
    public void helpPagesAndVersion() {
        Device.used(null, null);
        Activity settings = settings();
        // The version row reads `using_versionCode` followed directly by the app's version code.
        assertEquals(app.getString(R.string.using_versionCode) + AppUtil.getVersionCode(app),
                ((TextView) settings.findViewById(R.id.setting_version)).getText().toString());
        // The terms row is shown only when `appType` is "combination". The loop then opens 3
        // pages, otherwise 2, and pairs each row with the title at the same index.
        boolean combination = "combination".equals(app.getString(R.string.appType));
        assertEquals(combination ? View.VISIBLE : View.GONE, settings.findViewById(R.id.setting_protocol).getVisibility());
        int[] rows = {R.id.setting_userhelp, R.id.setting_policy, R.id.setting_protocol};
        String[] titles = {"How to use", "Privacy policy", "Terms of use"};
        for (int i = 0; i < (combination ? 3 : 2); i++) {
            awaitPage(open(settings, rows[i]), "<h1>" + titles[i] + "</h1>");
        }
    }
}
