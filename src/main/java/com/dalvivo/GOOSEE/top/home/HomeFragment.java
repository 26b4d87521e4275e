package com.dalvivo.GOOSEE.top.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.WebViewFragment;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.ioc.ViewInject;
import com.dalvivo.GOOSEE.framework.net.JsonResponseHandler;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponse;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;
import com.dalvivo.GOOSEE.log.SendLogUtil;
import com.dalvivo.GOOSEE.top.SkipHelper;
import com.dalvivo.GOOSEE.top.TopActivity;
import com.dalvivo.GOOSEE.top.blog.BlogActivity;
import com.dalvivo.GOOSEE.top.blog.BlogFragment;
import com.dalvivo.GOOSEE.top.freepage.FreepageActivity;
import com.dalvivo.GOOSEE.top.freepage.FreepageFragment;
import com.dalvivo.GOOSEE.top.mylist.MyListActivity;
import com.dalvivo.GOOSEE.top.mylist.MylistFragment;
import com.dalvivo.GOOSEE.top.news.NewsActivity;
import com.dalvivo.GOOSEE.top.news.NewsFragment;
import com.dalvivo.GOOSEE.top.share.ShareActivity;
import com.dalvivo.GOOSEE.top.share.ShareFragment;
import com.dalvivo.GOOSEE.top.shopsearch.ShopSearchActivity;
import com.dalvivo.GOOSEE.top.shopsearch.ShopSearchFragment;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 点击直接跳转到对应的内容页
 *
 * @Description:主页
 */
public class HomeFragment extends WebViewFragment {

    private static final String TAG = "HomeFragment";

    @ViewInject(R.id.webView)
    private CustomWebView webView;
    private String latitudeNum;
    private String longitudeNum;
    private String zoomNum;
    private AppApplication appApplication;
    /**
     * Canonical class names of fragments, taken from AppApplication. Each open* router checks it
     * to choose between switching a TopActivity tab and starting a standalone activity.
     */
    private ArrayList<String> topFragmentsPage;
    /**
     * Action-bar add-to-MyList button, which stays null until every condition in
     * initSummaryChildMyListAdd passes; hence the null check in onStop.
     */
    private TextView mylistAdd;

    /**
     * Inflated only once and then reused by later onCreateView calls, so the web view and its
     * client survive view recreation.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
            ViewUtil.inject(this, rootView);
            webView = (CustomWebView) rootView.findViewById(R.id.customWebView);
            webView.setWebViewClient(new CustomWebViewClient());

        }
        // A reused view can still be attached to the container of an earlier view hierarchy, and
        // Android throws if a view that already has a parent is added again, so it is detached
        // first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        appApplication = (AppApplication) mActivity.getApplication();
        // Must be set before any link is routed, since every open* method reads topFragmentsPage;
        // onActivityCreated runs before onStart, when loading begins.
        topFragmentsPage = appApplication.topFragmentsPage;
    }

    @Override
    public void onStart() {
        setWebView(webView);
        super.onStart();
        // The request, the MyList button check, the three cache prefetches and the log all repeat
        // on every onStart, so each return to this screen reloads the page.
        request();
        initSummaryChildMyListAdd();
        SkipHelper.getCacheNewDetail(appApplication, mActivity, projectShopNum, projectId);
        SkipHelper.getCacheContent(appApplication, mActivity, projectId, projectShopNum);
        SkipHelper.getCacheFreepage(appApplication, mActivity, projectId, projectShopNum);

        SendLogUtil.sendLog(mActivity, "3010", null);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the button on leaving the screen; initSummaryChildMyListAdd decides again on the
        // next onStart whether to show it.
        if (mylistAdd != null && mylistAdd.isShown()) {
            mylistAdd.setVisibility(View.GONE);
        }
    }

    /**
     * Top请求服务器数据
     */
    private void request() {
        webView.showWebView();
        RequestParams params = new RequestParams();
        params.put("projectShopNum", projectShopNum);
        params.put("appType", appType);
        params.put("memberMail", memberMail);
        params.put("projectId", projectId);
        params.put("uuid", uuid);

        // The web view is given the GET form of the POST made below: BASE_URL, then "top?", then
        // the same five parameters encoded by RequestParams.
        String currentUrl = AppConstants.BASE_URL + "top" + "?" + params.toString();
        Log.i(TAG, "request: currentUrl=" + currentUrl);
        Log.i(TAG, "request: params=" + params.toString());
        webView.setCurrentUrl(currentUrl);

        RestClient.post(mActivity, "top", params, new TextResponse(webView) {

            @Override
            public void onFailure(JSONObject response) {
                super.onFailure(response);
                // The base failure handling runs first, and the server's msg then picks the
                // dialog. optString yields an empty string for a missing key, so equals never sees
                // null. Only the noMember dialog is kept in the dialog field, and any other msg
                // adds nothing.
                String msg = response.optString("msg");
                if (msg.equals("noMember")) {
                    dialog = DialogUtil.showNoMemberDialog(mActivity);
                } else if (TextUtils.equals(msg, "projectId")) {
                    //project message no project
                    DialogUtil.showNoProjectIdDialog(mActivity, getString(R.string.net_error_message));
                } else if (TextUtils.equals(msg, "noShop")) {
                    //project rightsinfo no shop
                    DialogUtil.showNoShopDialog(mActivity, getString(R.string.no_shop));
                }
            }

        });
    }

    private void openTopNews(String url) {
        if (url.equals("calico:///top_news")) {
            Intent intent = null;
            if (topFragmentsPage.contains(NewsFragment.class.getCanonicalName())) {
                if (mActivity instanceof TopActivity) {
                    ((TopActivity) mActivity).getFragmentTabHost().setCurrentTabByTag("top_news");
                    // Returning here skips the startActivity call and fade transition below, which
                    // only apply once an intent has been built.
                    return;
                } else {
                    intent = new Intent(mActivity, TopActivity.class);
                    // NEW_TASK with CLEAR_TASK drops the current task, so the restarted
                    // TopActivity, given the tab tag in currentTag, becomes its only activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("currentTag", "top_news");
                }
            } else {
                intent = new Intent(mActivity, NewsActivity.class);
            }
            startActivity(intent);
            mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            SkipHelper.openNewsDetail(mActivity, url);
        }
    }

    /**
     * Same three-way routing as openTopNews, for the share tab.
     */
    private void openTopShare() {
        Intent intent = null;
        if (topFragmentsPage.contains(ShareFragment.class.getCanonicalName())) {
            if (mActivity instanceof TopActivity) {
                ((TopActivity) mActivity).getFragmentTabHost().setCurrentTabByTag("top_share");
                return;
            } else {
                intent = new Intent(mActivity, TopActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("currentTag", "top_share");
            }
        } else {
            intent = new Intent(mActivity, ShareActivity.class);
        }
        startActivity(intent);
        mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Same three-way routing as openTopNews, for the MyList tab.
     */
    private void openTopMyList() {
        Intent intent = null;
        if (topFragmentsPage.contains(MylistFragment.class.getCanonicalName())) {
            if (mActivity instanceof TopActivity) {
                ((TopActivity) mActivity).getFragmentTabHost().setCurrentTabByTag("top_mylist");
                return;
            } else {
                intent = new Intent(mActivity, TopActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("currentTag", "top_mylist");
            }
        } else {
            intent = new Intent(mActivity, MyListActivity.class);
        }
        startActivity(intent);
        mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * As in openTopNews, the exact URL opens the freepage list and longer ones open a
     * single freepage.
     */
    private void openTopFreepage(String url) {
        if (url.equals("calico:///top_freepage")) {
            Intent intent = null;
            if (topFragmentsPage.contains(FreepageFragment.class.getCanonicalName())) {
                if (mActivity instanceof TopActivity) {
                    ((TopActivity) mActivity).getFragmentTabHost().setCurrentTabByTag("top_freepage");
                    return;
                } else {
                    intent = new Intent(mActivity, TopActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("currentTag", "top_freepage");
                }
            } else {
                intent = new Intent(mActivity, FreepageActivity.class);
            }
            startActivity(intent);
            mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            SkipHelper.openFreepageDetail(mActivity, url);
        }
    }

    /**
     * Same three-way routing as openTopNews, for the shop search tab.
     */
    private void openTopShopSearch() {
        Intent intent = null;
        if (topFragmentsPage.contains(ShopSearchFragment.class.getCanonicalName())) {
            if (mActivity instanceof TopActivity) {
                ((TopActivity) mActivity).getFragmentTabHost().setCurrentTabByTag("top_search");
                return;
            } else {
                intent = new Intent(mActivity, TopActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("currentTag", "top_search");
            }
        } else {
            intent = new Intent(mActivity, ShopSearchActivity.class);
        }
        startActivity(intent);
        mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Each branch that returns true stops the WebView from loading the URL itself. Any URL that
     * matches no prefix, such as an ordinary http link, falls through to BaseWebViewClient.
     */
    private class CustomWebViewClient extends BaseWebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.i(TAG, "url : " + url);
            // Prefixes are matched with startsWith, so URLs that add a path or parameters after a
            // prefix still route. None of the listed prefixes begins another, so the order of the
            // branches does not change which one matches.
            if (url.startsWith("calico:///top_news")) {
                openTopNews(url);
                return true;
            } else if (url.startsWith("calico:///top_shop")) {
                SkipHelper.openShopDetail(mActivity, url);
                return true;
            } else if (url.startsWith("calico:///top_facebook")) {
                SkipHelper.openFacebookDetail(mActivity, url);
                return true;
            } else if (url.startsWith("calico:///top_map")) {
                SkipHelper.openGoogleMap(mActivity, url);
                return true;
            } else if (url.startsWith("calico:///shop")) {
                // Stores top_home under the fromtopshoppage preference before the child-shop login
                // starts, and the login is given the project, app type and member mail and
                // password.
                SPUtil.put(mActivity, "fromtopshoppage", "top_home");
                SkipHelper.loginChildShop(mActivity, url, projectId, appType, memberPwd, memberMail);
                return true;
            } else if (url.startsWith("calico:///top_freecontent")) {
                SkipHelper.openFreeContent(mActivity, url);
                return true;
            } else if (url.startsWith("calico:///blog_details")) {
                SkipHelper.openBlogDetail(mActivity, url);
                return true;
            } else if (url.startsWith("calico:///top_stamp_card")) {
                SkipHelper.openStampDetail(mActivity, url);
                return true;
            } else if (url.startsWith("calico:///top_blog")) {
                openBlogList();
                return true;
            } else if (url.startsWith("calico:///top_share")) {
                openTopShare();
                return true;
            } else if (url.startsWith("calico:///top_mylist")) {
                openTopMyList();
                return true;
            } else if (url.startsWith("calico:///top_freepage")) {
                openTopFreepage(url);
                return true;
            } else if (url.startsWith("calico:///top_search")) {
                openTopShopSearch();
                return true;
            } else if (url.startsWith("calico:///top_cocoar2")) {
                // Logs event 6050 through the application context and then hands openApp a fixed
                // URI and package name.
                SendLogUtil.sendLog(getActivity().getApplicationContext(), "6050", null);
                openApp(getActivity().getApplicationContext(), "cocoar2:///", "com.slab.sktar");
                return true;
            } else if (url.startsWith("tel:")) {
                openTelephone(url);
                return true;
            } else if (url.startsWith("mailto:")) {
                // If no activity handles the mailto intent, a toast reports it; true is returned
                // in both cases, so the WebView never tries to load a mailto URL.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(mActivity, getString(R.string.open_url_faild), Toast.LENGTH_LONG).show();
                }
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Same three-way routing as openTopNews, for the blog tab.
     */
    private void openBlogList() {
        Intent intent = null;
        if (topFragmentsPage.contains(BlogFragment.class.getCanonicalName())) {
            if (mActivity instanceof TopActivity) {
                ((TopActivity) mActivity).getFragmentTabHost().setCurrentTabByTag("top_blog");
                return;
            } else {
                intent = new Intent(mActivity, TopActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("currentTag", "top_blog");
            }
        } else {
            intent = new Intent(mActivity, BlogActivity.class);
        }
        startActivity(intent);
        mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Splits on every colon. tel:12345 gives two parts and opens the dialer with 12345. A bare
     * tel: gives one part, because split drops trailing empty strings, and a number with another
     * colon gives three; in both cases nothing happens. ACTION_DIAL only fills in the dialer, and
     * a missing dialer is caught and logged.
     */
    private void openTelephone(String url) {
        /* 拨打电话 */
        String[] split = url.split(":");
        if (split.length == 2) {
            SendLogUtil.sendLog(mActivity, "6010", null);
            Uri uri = Uri.parse("tel:" + split[1]);
            Intent intent;
            try {
                intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(uri);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The button appears only when all of these hold: the app is a custom app, isSummaryApp is
     * true, a child shop number is stored under summarychildshopnum, that number differs from the
     * projectShopNum resource, and the current projectShopNum also differs from it. The stored
     * inmylist flag then picks the icon: 1 shows faved with no click listener set, and anything
     * else shows add_fav with a listener.
     */
    public void initSummaryChildMyListAdd() {
        String summarychildshopnum = (String) SPUtil.get(mActivity, "summarychildshopnum", "");
        if ("custom".equals(appType) && getResources().getBoolean(R.bool.isSummaryApp) && !TextUtils.isEmpty(summarychildshopnum) && !getString(R.string.projectShopNum).equals(summarychildshopnum)) {
            // The button is looked up in the activity's action-bar custom view, not in rootView,
            // so the action bar must already have that custom view.
            if (!getString(R.string.projectShopNum).equals(projectShopNum)) {
                //显示MyList中收藏图标
                mylistAdd = (TextView) mActivity.getActionBar().getCustomView().findViewById(R.id.action_bar_mylist_add);
                mylistAdd.setVisibility(View.VISIBLE);
                String inmylist = (String) SPUtil.get(mActivity, "inmylist", "");
                if (inmylist.equals("1")) {
                    mylistAdd.setBackgroundResource(R.drawable.faved);
                } else {
                    mylistAdd.setBackgroundResource(R.drawable.add_fav);
                    mylistAdd.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mylistAdd.setBackgroundResource(R.drawable.faved);
                            // Removing the listener before posting stops a second tap from sending
                            // a duplicate add request.
                            mylistAdd.setOnClickListener(null);
                            addChildShop(summarychildshopnum);
                        }
                    });
                }
            }
        }
    }

    /**
     * Posts to summary/mylist/add and sends the child shop number as both projectShopNum and
     * branchProjectShopNum, together with the member's mail and password.
     */
    private void addChildShop(final String summarychildshopnum) {
        RequestParams params = new RequestParams();
        params.put("projectShopNum", summarychildshopnum);
        params.put("appType", appType);
        params.put("memberMail", memberMail);
        params.put("memberPwd", memberPwd);
        params.put("branchProjectShopNum", summarychildshopnum);
        RestClient.post(mActivity, "summary/mylist/add", params, new JsonResponseHandler() {
            // Handles a failure reported by the server according to msg. added is treated like
            // success: inmylist is stored and the success toast shown, but sendAddListShopLog is
            // not called. fallen shows permission denied, and any other value shows the failure
            // toast.
            @Override
            public void onFailure(JSONObject response) {
                LogUtil.i(TAG, response.toString());
                String msg = response.optString("msg");
                if (msg.equals("fallen")) {
                    Toast.makeText(mActivity, getString(R.string.permission_denied), Toast.LENGTH_LONG).show();
                } else if (msg.equals("added")) {
                    SPUtil.put(mActivity, "inmylist", "1");
                    Toast.makeText(mActivity, getString(R.string.shop_add_success), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mActivity, getString(R.string.shop_add_faild), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                LogUtil.i(TAG, "onSuccess");
                // With inmylist set to 1, the next initSummaryChildMyListAdd shows the faved icon
                // without a listener; only this path sends the 6030 log.
                SPUtil.put(mActivity, "inmylist", "1");
                Toast.makeText(mActivity, getString(R.string.shop_add_success), Toast.LENGTH_LONG).show();
                sendAddListShopLog(summarychildshopnum);
            }

            // The two status-code overloads cover HTTP-level failures; they only show the failure
            // toast and leave inmylist unchanged.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                super.onFailure(statusCode, headers, throwable, response);
                Toast.makeText(mActivity, getString(R.string.shop_add_faild), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Toast.makeText(mActivity, getString(R.string.shop_add_faild), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Example: child shop 123 gives extras {mylist=123=on}, sent with event code 6030.
     */
    private void sendAddListShopLog(String childProjectShopNum) {
        HashMap<String, String> extras = new HashMap<>();
        extras.put("mylist", childProjectShopNum + "=on");
        SendLogUtil.sendLog(mActivity, "6030", extras);
    }
}
