/*
 * Drives member flows through the real screens against the stub backend. Each test stores no
 * member via Device.used(null, null), opens Settings by intent, then clicks, types or submits web
 * forms, and waits with Device.runUntil for the next activity, dialog or page. Stored credentials
 * are compared with hash, the double SHA-1 that the app keeps in memberPwd. The public static
 * helpers each do one step and need Device.install to have run: open and settings return the
 * started screen, enter and submit only act, and await, confirm and awaitPage block until their
 * condition holds or fail once the run's time limit passes.
 */
package com.dalvivo.GOOSEE.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvivo.GOOSEE.Device;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.utils.EncryptUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.top.TopActivity;
import com.dalvivo.GOOSEE.top.setting.SettingActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Member jobs from the Settings screen: register, log in with mail or Google, extra member
 * info, the logged-out password change; the checks of the login screens. The static helpers play
 * the Settings screen and its web forms for SettingTest too.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {

    /**
     * A member in the backend's seed data with password taro1234; the reset in setUp undoes a
     * password change made by an earlier test.
     */
    public static final String TARO = "taro@example.com";

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() {
        server = Device.install();
    }

    @Test
    public void registerLandsOnTop() {
        Device.used(null, null);
        Activity register = open(settings(), R.id.setting_unlogin_register);
        // The names must match the register form's inputs; submit appends them after the page's
        // own fields.
        submit(register, "memberMail", "jiro@example.com", "memberPwd", "jiro5678");
        assertTrue(Device.next(register) instanceof TopActivity);
        // Registering also logs in, storing the mail and the hashed password.
        assertEquals("jiro@example.com", SPUtil.get(app, "memberMail", ""));
        assertEquals(hash("jiro5678"), SPUtil.get(app, "memberPwd", ""));
    }

    @Test
    public void logInWithMail() {
        Device.used(null, null);
        Activity login = open(settings(), R.id.setting_unlogin_email_login_layout);
        enter(login, TARO, "taro1234");
        // Switching to another user asks first, and the test answers yes.
        confirm(app.getString(R.string.change_user_msg));
        assertTrue(Device.next(login) instanceof TopActivity);
        assertEquals(TARO, SPUtil.get(app, "memberMail", ""));
        assertEquals(hash("taro1234"), SPUtil.get(app, "memberPwd", ""));
    }

    @Test
    public void loginChecks() {
        Device.used(null, null);
        Activity login = open(settings(), R.id.setting_unlogin_email_login_layout);
        TextView error = login.findViewById(R.id.error_view);
        String wrong = app.getString(R.string.input_error_message);
        // An empty mail or password is refused on the spot: the error shows at once, and the null
        // lastParams below proves no login request was sent.
        enter(login, "", "taro1234");
        assertEquals(wrong, error.getText().toString());
        error.setText("");
        enter(login, TARO, "");
        assertEquals(wrong, error.getText().toString());
        assertNull(server.lastParams("login"));
        error.setText("");
        // A wrong password goes to the backend, so its error only shows after the reply, hence the
        // wait.
        enter(login, TARO, "taro9999");
        assertTrue(Device.runUntil(() -> wrong.equals(error.getText().toString())));
        // With no active network, the offline dialog is already there right after the click, with
        // no looper run.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        enter(login, TARO, "taro1234");
        assertEquals(app.getString(R.string.net_offline_message), message());
    }

    @Test
    public void logInWithGoogle() {
        Device.used(null, null);
        Activity settings = settings();
        signIn(settings, "hanako@example.com", "g-1001");
        assertTrue(Device.next(settings) instanceof TopActivity);
        // The Google login is sent with LoginType gmail, and the stored password is the hash of
        // the Google id.
        assertEquals("gmail", server.lastParams("facebooklogin").get("LoginType"));
        assertEquals("hanako@example.com", SPUtil.get(app, "memberMail", ""));
        assertEquals(hash("g-1001"), SPUtil.get(app, "memberPwd", ""));
    }

    @Test
    public void googleSignInChecks() {
        Device.used(null, null);
        Activity settings = settings();
        // A result without account extras counts as a failed sign-in.
        signIn(settings, null, null);
        assertEquals(app.getString(R.string.google_login_fail), message());
        // An empty mail with an id gets the email_already_exists dialog at once, without a wait.
        signIn(settings, "", "g-2002");
        assertEquals(app.getString(R.string.email_already_exists), message());
        // A cancelled sign-in screen also ends in the failure message.
        settings.findViewById(R.id.setting_unlogin_google_layout).performClick();
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.google_login_fail), message());
        // A mail already registered by password, and then a known mail with another id, are
        // refused by the backend, so these waits span a round trip.
        signIn(settings, TARO, "g-2002");
        await(app.getString(R.string.email_repeat, TARO));
        signIn(settings, "hanako@example.com", "g-9999");
        await(app.getString(R.string.utils_no_member));
    }

    /** A new Google member in a shop that asks for extra info (C: bakery02, S: child 302, U: 200). */
    @Test
    public void extraInfoFormFilledIn() {
        Device.used(null, null);
        if ("combination".equals(app.getString(R.string.appType))) {
            SPUtil.put(app, "projectId", "bakery02");
        } else if (app.getResources().getBoolean(R.bool.isSummaryApp)) {
            SPUtil.put(app, "summarychildshopnum", "302");
        }
        Activity settings = settings();
        // A mail the backend does not know yet, so sign-in leads to the extra-info screen.
        signIn(settings, "jiro@example.com", "g-2002");
        Activity info = Device.next(settings);
        assertTrue(info instanceof AddInformationActivity);
        WebView web = Device.web(info.getWindow().getDecorView());
        // The form loads its questions from a URL with ref=ajax in a src attribute, and the first
        // match is used.
        Matcher ajax = Pattern.compile("src=\"([^\"]+ref=ajax[^\"]*)\"").matcher(Device.page(web));
        assertTrue(ajax.find());
        // The shadow web view fetches nothing, so the test reports the resource load to the web
        // view client itself, and the app then fetches the questions and hands them to the page.
        shadowOf(web).getWebViewClient().onLoadResource(web, ajax.group(1));
        // The reply reaches the page as a javascript: URL that calls javaMethod with the question
        // text.
        assertTrue(Device.runUntil(() -> String.valueOf(shadowOf(web).getLastLoadedUrl())
                .startsWith("javascript:javaMethod(\"Tell us your birthday")));
        submit(info, "memberBirthday", "1990-01-01", "memberSex", "2");
        assertTrue(Device.next(info) instanceof TopActivity);
        assertEquals("jiro@example.com", SPUtil.get(app, "memberMail", ""));
    }

    /** Password change logged out: the login screen's link changes the password, which then logs in. */
    @Test
    public void changePasswordLoggedOut() {
        Device.used(null, null);
        Activity login = open(settings(), R.id.setting_unlogin_email_login_layout);
        Activity change = open(login, R.id.tv_changepwd);
        submit(change, "memberMail", TARO, "oldPwd", "taro1234", "newPwd", "taro5678");
        await(app.getString(R.string.vip_info_changed));
        // The login screen is still under the change screen, so it takes the new password right
        // away.
        enter(login, TARO, "taro5678");
        confirm(app.getString(R.string.change_user_msg));
        assertTrue(Device.next(login) instanceof TopActivity);
    }

    /** Password change logged out: after a wrong or too short password the form keeps the typed mail for the retry. */
    @Test
    public void changePasswordLoggedOutRetry() {
        Device.used(null, null);
        Activity login = open(settings(), R.id.setting_unlogin_email_login_layout);
        Activity change = open(login, R.id.tv_changepwd);
        submit(change, "memberMail", TARO, "oldPwd", "taro9999", "newPwd", "taro5678");
        awaitPage(change, "current password is wrong");
        // No memberMail this time: the page shown after the failure holds the typed mail as an
        // input value, and submit sends it from there.
        submit(change, "oldPwd", "taro1234", "newPwd", "ab");
        // ab is too short, so the form comes back with a prompt for a new password.
        awaitPage(change, "Enter a new password");
        submit(change, "oldPwd", "taro1234", "newPwd", "taro5678");
        await(app.getString(R.string.vip_info_changed));
        TextView error = login.findViewById(R.id.error_view);
        // The old password now fails like any wrong one.
        enter(login, TARO, "taro1234");
        assertTrue(Device.runUntil(() -> app.getString(R.string.input_error_message).equals(error.getText().toString())));
        enter(login, TARO, "taro5678");
        confirm(app.getString(R.string.change_user_msg));
        assertTrue(Device.next(login) instanceof TopActivity);
    }

    /**
     * Double SHA-1, the same value Device.used writes to memberPwd.
     */
    public static String hash(String password) {
        return EncryptUtil.SHA1(EncryptUtil.SHA1(password));
    }

    /** The Settings screen as the More tab opens it. */
    public static Activity settings() {
        return Device.start(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
    }

    /** Taps the row or link id on from and returns the screen it opens. */
    public static Activity open(Activity from, int id) {
        // Device.next fails the test if the click starts no activity in time.
        from.findViewById(id).performClick();
        return Device.next(from);
    }

    /** Types mail and password into the login screen and taps the login button. */
    public static void enter(Activity login, String mail, String password) {
        ((EditText) login.findViewById(R.id.user_mail)).setText(mail);
        ((EditText) login.findViewById(R.id.user_pwd)).setText(password);
        // The message, dialog or request comes from the click; this returns without running the
        // looper.
        login.findViewById(R.id.user_login_btn).performClick();
    }

    /** Plays the Google sign-in screen: answers it with the account, or with none when email is null. */
    public static void signIn(Activity settings, String email, String id) {
        settings.findViewById(R.id.setting_unlogin_google_layout).performClick();
        ShadowActivity shadow = shadowOf(settings);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        // The request also sits in the queue of started activities; removing it lets a later
        // Device.next see the screen the app opens after sign-in.
        shadow.getNextStartedActivity();
        Intent result = new Intent();
        if (email != null) {
            // EXTRA_EMAIL and EXTRA_ID are the only extras the result gets; with email null it has
            // none.
            result.putExtra(GoogleSignInApi.EXTRA_EMAIL, email).putExtra(GoogleSignInApi.EXTRA_ID, id);
        }
        shadow.receiveResult(request, Activity.RESULT_OK, result);
    }

    /** The message of the latest alert dialog. */
    public static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null while no dialog has been shown; String.valueOf turns a missing message into "null".
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    public static void await(String message) {
        // The expected text is the assertion message, so a timeout names the dialog that never
        // came.
        assertTrue(message, Device.runUntil(() -> message.equals(message())));
    }

    /** Waits for the dialog with message and taps its "yes" (the negative button in these dialogs). */
    public static void confirm(String message) {
        await(message);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    }


    /** Waits until the screen's page holds text. */
    public static void awaitPage(Activity screen, String text) {
        View root = screen.getWindow().getDecorView();
        // String.valueOf turns a page not yet loaded into "null", which simply does not match.
        assertTrue(text, Device.runUntil(() -> String.valueOf(Device.page(root)).contains(text)));
    }


    /** Submits the page's form as the web view does: action?hidden and filled-in fields&fields. */
    public static void submit(Activity screen, String... fields) {
        // Waits until the page holds a form, so submit can follow a screen switch or a reload.
        awaitPage(screen, "<form");
        String html = Device.page(screen.getWindow().getDecorView());
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(html);
        assertTrue(action.find());
        StringBuilder url = new StringBuilder(action.group(1)).append('?');
        // Matches every input written as type, name, value in that order, not only hidden ones, so
        // prefilled fields are sent too; a name also given in fields then appears twice, page
        // value first.
        Matcher hidden = Pattern.compile("type=\"[^\"]+\" name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(html);
        while (hidden.find()) {
            url.append(hidden.group(1)).append('=').append(Uri.encode(hidden.group(2))).append('&');
        }
        for (int i = 0; i < fields.length; i += 2) {
            url.append(fields[i]).append('=').append(Uri.encode(fields[i + 1])).append('&');
        }
        // Drops the trailing & (or the ? when nothing was added): action change, page field
        // memberMail=m and fields oldPwd a, newPwd b give change?memberMail=m&oldPwd=a&newPwd=b.
        // The tap goes through the web view client, as a link would.
        Device.tap(screen, url.substring(0, url.length() - 1));
    }
}
