package com.dalvivo.GOOSEE;

import android.app.Activity;
import android.support.v4.app.FragmentTabHost;
import android.widget.TextView;

import com.dalvivo.GOOSEE.login.ShopLoginCombinationTest;
import com.dalvivo.GOOSEE.shopbusiness.ShopListActivity;
import com.dalvivo.GOOSEE.top.TopActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/**
 * The start (not part of the test run): starts the app as its host would, against stubs/server,
 * and prints what the user sees. mvn -B test -Dtest=AppStart -Dflavor=combination|custom|summary
 * [-Dshop=cafe01]: in the combination build, the user then scans that shop's QR code.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = Device.install();
        Activity activity = Device.start(Device.launcher());
        show(activity);
        activity = Device.next(activity);
        Device.run(3000);
        show(activity);
        String shop = System.getProperty("shop");
        if (shop != null && activity instanceof ShopListActivity) {
            // The user scans the shop's QR code from the ID list.
            Device.tap(activity, "calico:///camera");
            ShopLoginCombinationTest.scan(activity, "http://127.0.0.1:" + server.port()
                    + "/page/share?psid=" + shop);
            activity = Device.next(activity);
            Device.run(3000);
            show(activity);
        }
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getName());
        TextView title = activity.findViewById(R.id.action_bar_title_textView1);
        if (activity.getActionBar() != null && activity.getActionBar().getCustomView() != null) {
            title = activity.getActionBar().getCustomView().findViewById(R.id.action_bar_title_textView1);
        }
        if (title != null) {
            System.out.println("title: " + title.getText());
        }
        if (activity instanceof TopActivity) {
            FragmentTabHost tabs = ((TopActivity) activity).getFragmentTabHost();
            StringBuilder line = new StringBuilder("tabs:");
            for (int i = 0; ; i++) {
                tabs.setCurrentTab(i);
                if (tabs.getCurrentTab() != i || tabs.getCurrentTabTag() == null) {
                    break;
                }
                line.append(' ').append(tabs.getCurrentTabTag());
            }
            tabs.setCurrentTab(0);
            System.out.println(line);
        }
        String page = Device.page(activity.getWindow().getDecorView());
        if (page != null) {
            System.out.println("page: " + page.replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim());
        }
    }
}
