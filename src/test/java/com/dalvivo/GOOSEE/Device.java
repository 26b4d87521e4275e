package com.dalvivo.GOOSEE;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalvivo.GOOSEE.framework.utils.AppUtil;
import com.dalvivo.GOOSEE.framework.utils.EncryptUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device and its user for the tests and the start: the shop backend (stubs/server), a
 * signed install, the permissions the user allows, and the main looper run while the app waits on
 * the network.
 */
public final class Device {

    private Device() {
    }

    /** Starts the backend with its seed state and installs the app; call before the app's code runs. */
    public static StubServer install() {
        StubServer server = StubServer.start();
        server.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[]{new Signature("00")};
        shadowOf(app).grantPermissions("android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.POST_NOTIFICATIONS");
        return server;
    }

    /** Runs the main looper (and its clock) in short steps until done holds, for at most 15 s. */
    public static boolean runUntil(BooleanSupplier done) {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Runs the main looper for ms milliseconds of looper time, with as much real time. */
    public static void run(long ms) {
        int[] steps = {0};
        runUntil(() -> ++steps[0] * 50L >= ms);
    }

    /** Waits for the next activity that from starts, and starts it as the system would. */
    public static Activity next(Activity from) {
        Intent[] started = new Intent[1];
        if (!runUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null)) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        return start(started[0]);
    }

    /** Starts the activity the intent names, through create, start and resume. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The launcher intent of the installed app, as the home screen starts it. */
    public static Intent launcher() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        return new Intent(intent).setComponent(app.getPackageManager()
                .resolveActivity(intent, 0).activityInfo.getComponentName());
    }

    /** The first web view under view (a CustomWebView holds one). */
    public static WebView web(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView web = web(((ViewGroup) view).getChildAt(i));
            if (web != null) {
                return web;
            }
        }
        return null;
    }

    /** What the first web view under view shows: the HTML it was given, else the url it loaded. */
    public static String page(View view) {
        WebView web = web(view);
        if (web == null) {
            return null;
        }
        ShadowWebView shadow = shadowOf(web);
        return shadow.getLastLoadDataWithBaseURL() != null ? shadow.getLastLoadDataWithBaseURL().data
                : shadow.getLastLoadedUrl();
    }

    /** What the screen's web view shows. */
    public static String page(Activity activity) {
        return page(activity.getWindow().getDecorView());
    }

    /** Taps a link of the screen's page: the web view hands it to its client. */
    public static boolean tap(Activity activity, String url) {
        WebView web = web(activity.getWindow().getDecorView());
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    /**
     * What an earlier use of the app left stored: in the combination build the shop cafe01 was
     * entered; with a member, that member logged in (mail + SHA1(SHA1(password))) on this version.
     */
    public static void used(String memberMail, String password) {
        Application app = RuntimeEnvironment.getApplication();
        if ("combination".equals(app.getString(R.string.appType))) {
            SPUtil.put(app, "projectId", "cafe01");
        }
        if (memberMail != null) {
            SPUtil.put(app, "memberMail", memberMail);
            SPUtil.put(app, "memberPwd", EncryptUtil.SHA1(EncryptUtil.SHA1(password)));
            SPUtil.put(app, "versionCode", AppUtil.getVersionCode(app));
        }
    }

    /** Launches the app from its launcher and returns the screen that the splash hands over to. */
    public static Activity launch() {
        return next(start(launcher()));
    }
}
