package com.dalvivo.GOOSEE.framework.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/****
 * 应用工具：版本信息，打开外部链接与其他应用
 ****/
public class AppUtil {

    private static final String TAG = "AppUtil";

    private AppUtil() {
    }

    /**
     * The app's version name, e.g. "3.3.17", or "" when it cannot be read.
     */
    public static String getVersionCode(Context context) {
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Opens url with whatever app handles it (browser, mailer, ...). Throws
     * ActivityNotFoundException when none does.
     */
    public static void openUri(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens url in the app packageName. When that app is installed but does not take the url it
     * is just started; when it is not installed its store page is opened.
     */
    public static void openApp(Context context, String url, String packageName) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(packageName);
        if (intent.resolveActivity(pm) == null) {
            intent = pm.getLaunchIntentForPackage(packageName);
        }
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            if (intent.resolveActivity(pm) == null) {
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }
}
