/*
 * Builds the main screen and connects its title bar, right-side drawer and bottom tabs. onCreate
 * runs the init steps in a fixed order: initDrawerLayout must come before initDrawer, and the tab
 * host exists only after initTabs. initTabs reads the stored menu through getMenuinfoArray and
 * cuts it to the bottom bar size. addTab then gives each key a fragment class, an icon and a
 * label, and records the class name in appApplication.topFragmentsPage. The activity stays
 * registered with EventBus from onCreate to onDestroy, so a PushNumEvent refreshes the drawer's
 * badges.
 */
package com.dalvivo.GOOSEE.top;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.bean.PushNumEvent;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.drawer.DrawerAdapter;
import com.dalvivo.GOOSEE.drawer.DrawerItemClickListener;
import com.dalvivo.GOOSEE.framework.utils.AppUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.log.SendLogUtil;
import com.dalvivo.GOOSEE.push.PushListFragment;
import com.dalvivo.GOOSEE.top.blog.BlogFragment;
import com.dalvivo.GOOSEE.top.details.DetailFragment;
import com.dalvivo.GOOSEE.top.facebook.FacebookFragment;
import com.dalvivo.GOOSEE.top.freepage.FreepageFragment;
import com.dalvivo.GOOSEE.top.home.HomeFragment;
import com.dalvivo.GOOSEE.top.more.MoreFragment;
import com.dalvivo.GOOSEE.top.mylist.MylistFragment;
import com.dalvivo.GOOSEE.top.news.NewsFragment;
import com.dalvivo.GOOSEE.top.setting.SettingFragment;
import com.dalvivo.GOOSEE.top.share.ShareFragment;
import com.dalvivo.GOOSEE.top.shopsearch.ShopSearchFragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * The main screen: one bottom tab per key of the stored menu, and the right-side drawer.
 */
public class TopActivity extends BaseActivity {

    private static final String TAG = "TopActivity";

    private FragmentTabHost fragmentTabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.top_activity_layout);
        initActionbar();
        initDrawerLayout();
        initView();
        initDrawer();
        initTabs();
        // The listener follows fragments pushed onto the back stack inside the tab content;
        // onOptionsItemSelected pops them again.
        getSupportFragmentManager().addOnBackStackChangedListener(
                new BackStackListener(getSupportFragmentManager(), actionBar));
        // Registered last, after initDrawer has set menuDrawerAdapter, which onEvent uses. The
        // matching unregister is in onDestroy, so events stop reaching this activity once it is
        // destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public FragmentTabHost getFragmentTabHost() {
        return fragmentTabHost;
    }

    /**
     * 初始化titleBar
     */
    private void initView() {
        // equals is called on appType, so it must be set before this runs; any other value shows
        // neither title view.
        if (appType.equals("combination")) {
            imageTitle.setVisibility(View.VISIBLE);
        } else if (appType.equals("custom")) {
            titleTV.setVisibility(View.VISIBLE);
            titleTV.setText(getString(R.string.app_name));
        }
        drawerSwitch.setVisibility(View.VISIBLE);
        drawerSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchDrawer();
            }
        });
    }

    private void initDrawer() {
        // initDrawerLayout locks the drawer closed; this screen is the one that lets it open.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        // Kept in menuDrawerAdapter because onEvent refreshes its badges later.
        menuDrawerAdapter = new DrawerAdapter(this);
        menuDrawer.setAdapter(menuDrawerAdapter);
        menuDrawer.setOnItemClickListener(new DrawerItemClickListener(menuDrawer, drawerLayout, this));
    }

    private void switchDrawer() {
        // The drawer sits on the right edge, so the test and both calls use Gravity.RIGHT;
        // onBackPressed tests the same drawer by its view.
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            drawerLayout.openDrawer(Gravity.RIGHT);
        }
    }

    /**
     * One tab per menu key; with more keys than BOTTOMBAR_PAGESIZE the first four are kept and
     * the last tab is top_more, which lists the rest.
     */
    private void initTabs() {
        // setup must run before any addTab, since it gives the host the fragment manager and the
        // container that tab fragments go into.
        fragmentTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        fragmentTabHost.setup(this, getSupportFragmentManager(), R.id.top_realtabcontent);

        JSONArray menuinfoArray = getMenuinfoArray();
        ArrayList<String> tabKeys = new ArrayList<>();
        // Example: were the page size 5 and the menu held 7 keys, i would run from 0 to 3, so keys
        // 0 to 3 become tabs and the fifth tab is top_more. With 5 keys or fewer, every key gets a
        // tab and there is no top_more.
        if (menuinfoArray.length() > AppConstants.BOTTOMBAR_PAGESIZE) {
            for (int i = 0; i < AppConstants.BOTTOMBAR_PAGESIZE - 1; i++) {
                tabKeys.add(menuinfoArray.optString(i));
            }
            tabKeys.add("top_more");
        } else {
            for (int i = 0; i < menuinfoArray.length(); i++) {
                tabKeys.add(menuinfoArray.optString(i));
            }
        }

        // HomeFragment keeps this list, so it is refilled in place.
        appApplication.topFragmentsPage.clear();
        // addTab drops keys it does not know, so the bar can end up with fewer tabs than tabKeys
        // holds.
        for (String key : tabKeys) {
            addTab(key);
        }

        // Each tab's tag is its menu key, so currentTag must be a key such as top_news to select
        // that tab; without the extra, the first tab added stays selected.
        String currentTag = getIntent().getStringExtra("currentTag");
        if (!TextUtils.isEmpty(currentTag)) {
            fragmentTabHost.setCurrentTabByTag(currentTag);
        }
    }

    /**
     * The summary menu is used only for a custom app flagged isSummaryApp, and only when one is
     * stored; otherwise the plain menu is read. Text that does not parse gives the default menu.
     */
    private JSONArray getMenuinfoArray() {
        // The summary value defaults to empty, so the test below falls through to menuinfo when
        // nothing is stored under it.
        String menuinfosummary = (String) SPUtil.get(this, "menuinfosummary", "");
        String menuinfo;
        if ("custom".equals(appType) && getResources().getBoolean(R.bool.isSummaryApp)
                && !TextUtils.isEmpty(menuinfosummary)) {
            menuinfo = menuinfosummary;
        } else {
            menuinfo = (String) SPUtil.get(this, "menuinfo", AppConstants.DEFAULT_MENUINFO);
        }

        // When the stored text does not parse, the built-in DEFAULT_MENUINFO is used. An empty
        // array, which leaves the bar with no tabs, is returned only if that fails too.
        try {
            return new JSONArray(menuinfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            return new JSONArray(AppConstants.DEFAULT_MENUINFO);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * Adds the tab of one menu key, with the same icon and label as MoreFragment shows for it.
     * Unknown keys get no tab.
     */
    private void addTab(String key) {
        // Each branch sets fragmentClass, resId and label. args stays null except on the shop and
        // Facebook tabs, which need the project ids.
        Class<?> fragmentClass;
        Bundle args = null;
        String label;
        int resId;

        if (key.equals("top_home")) {
            fragmentClass = HomeFragment.class;
            resId = R.drawable.tab_hometop_btn;
            label = getString(R.string.home_page);
        } else if (key.equals("top_news")) {
            fragmentClass = NewsFragment.class;
            resId = R.drawable.tab_news_btn;
            label = getString(R.string.news_page);
        } else if (key.equals("top_push")) {
            fragmentClass = PushListFragment.class;
            resId = R.drawable.btn_pushpist;
            label = getString(R.string.pushnoticelist);
        } else if (key.equals("top_setting")) {
            fragmentClass = SettingFragment.class;
            resId = R.drawable.tab_setting_btn;
            label = getString(R.string.setting_page);
        } else if (key.equals("top_shop")) {
            fragmentClass = DetailFragment.class;
            args = getShopArgs();
            resId = R.drawable.tab_detail_btn;
            label = appApplication.shopintroList;
        } else if (key.equals("top_facebook")) {
            fragmentClass = FacebookFragment.class;
            args = getShopArgs();
            resId = R.drawable.tab_facebook_btn;
            label = getString(R.string.facebook_page);
        } else if (key.equals("top_blog")) {
            fragmentClass = BlogFragment.class;
            resId = R.drawable.tab_blog_btn;
            label = getString(R.string.blog_page);
        } else if (key.equals("top_freepage")) {
            fragmentClass = FreepageFragment.class;
            resId = R.drawable.tab_freepage_btn;
            label = getString(R.string.freepage_page);
        } else if (key.equals("top_search")) {
            fragmentClass = ShopSearchFragment.class;
            resId = R.drawable.tab_shopsearch_btn;
            label = appApplication.shopsearchList;
        } else if (key.equals("top_mylist")) {
            fragmentClass = MylistFragment.class;
            resId = R.drawable.tab_mylist_btn;
            label = getString(R.string.mylist_page);
        } else if (key.equals("top_share")) {
            fragmentClass = ShareFragment.class;
            resId = R.drawable.tab_share_btn;
            label = getString(R.string.social_page);
        } else if (key.equals("top_more")) {
            fragmentClass = MoreFragment.class;
            resId = android.R.drawable.ic_menu_more;
            label = getString(R.string.top_more);
        } else if (key.equals("top_cocoar2")) {
            // The AR tab shows no page of its own: its click opens the outside app.
            fragmentClass = Fragment.class;
            resId = R.drawable.tab_ar_btn;
            label = getString(R.string.ar_page);
        } else {
            return;
        }

        View indicator = getTabItemView(label, resId);
        // The tag given to newTabSpec is the menu key that initTabs matches currentTag against;
        // the host builds the tab's fragment from fragmentClass and args.
        fragmentTabHost.addTab(fragmentTabHost.newTabSpec(key).setIndicator(indicator),
                fragmentClass, args);

        if (key.equals("top_cocoar2")) {
            // Set after addTab, so it replaces the tab widget's own click listener and the
            // current tab stays selected.
            indicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends a log event, then opens the outside app by its scheme and package.
                    SendLogUtil.sendLog(getApplicationContext(), "6050", null);
                    AppUtil.openApp(getApplicationContext(), AppConstants.COCOAR2_SCHEME,
                            AppConstants.COCOAR2_PACKAGE);
                }
            });
        } else {
            // Only tabs with a page of their own are recorded, so the AR tab adds nothing. The
            // class names go in the order their tabs are added.
            appApplication.topFragmentsPage.add(fragmentClass.getCanonicalName());
        }
    }

    /**
     * A new Bundle is made on each call, so the shop and Facebook tabs do not share one; both
     * carry this activity's projectId and projectShopNum.
     */
    private Bundle getShopArgs() {
        Bundle bundle = new Bundle();
        bundle.putString("projectId", projectId);
        bundle.putString("projectShopNum", projectShopNum);
        return bundle;
    }

    private View getTabItemView(String label, int resId) {
        // Inflated with no parent, so the root's layout attributes from XML are not applied and
        // the tab widget sizes the item itself.
        View view = getLayoutInflater().inflate(R.layout.top_tab_item, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.top_tab_icon);
        TextView textView = (TextView) view.findViewById(R.id.top_tab_label);
        imageView.setImageResource(resId);
        textView.setText(label);
        return view;
    }

    /**
     * PushNumEvent is posted when the stored push count changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PushNumEvent event) {
        // ThreadMode.MAIN delivers the event on the main thread, so the adapter can update the
        // drawer's views here.
        menuDrawerAdapter.setBadgeView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // BackStackListener shows the up button while the fragment back stack is not empty.
        if (item.getItemId() == android.R.id.home) {
            // Pops one fragment off the back stack, after which the listener updates the up
            // button; the pop is queued rather than run at once.
            getSupportFragmentManager().popBackStack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, and only leaves the screen when no drawer is open.
        if (drawerLayout.isDrawerOpen(menuDrawer)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }
}
