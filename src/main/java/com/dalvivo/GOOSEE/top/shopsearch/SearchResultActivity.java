package com.dalvivo.GOOSEE.top.shopsearch;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.WebViewActivity;
import com.dalvivo.GOOSEE.api.ShopLoginRequest;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponse;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.framework.utils.StringUtil;
import com.dalvivo.GOOSEE.login.AddInformationActivity;
import com.dalvivo.GOOSEE.top.TopActivity;
import com.dalvivo.GOOSEE.top.news.NewsDetailActivity;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import org.json.JSONObject;

public class SearchResultActivity extends WebViewActivity {

    private static final String TAG = SearchResultActivity.class.getSimpleName();
    private static final String INITIAL = "initial";
    private static final String SHOP_NAME = "shopname";
    private static final String SHOP_CATEGORY = "shopcategory";
    private static final String SHOP_ADDRESS = "shopaddress";

    ShopLoginRequest shopLoginRequest;
    private String type;
    private String search;
    private String isShopList;

    private AppApplication appApplication;

    private CustomWebView mWebView;
    /**
     * Read from the INTENT_FROM_FREEPAGEDETAIL extra. It picks the title, decides whether search
     * parameters are cached after login, and decides which loginShopType a shop tap records.
     */
    private boolean isFromFreepageDetail = false;// 是否是freepage跳转过来的Activity

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        appApplication = (AppApplication) getApplication();
        initActionbar();
        initDrawerLayout();
        // getParameters must run first, since initView reads isFromFreepageDetail and
        // showShopSearchResult sends type and search. initView must run before
        // showShopSearchResult, which uses mWebView.
        getParameters();
        initView();
        showShopSearchResult();
        setLoginShopType();
    }

    /**
     * @Description: 初始化控件
     */
    private void initView() {
        titleTV.setVisibility(View.VISIBLE);
        if (isFromFreepageDetail) {
            titleTV.setText(getString(R.string.freepage_page));
        } else {
            titleTV.setText(appApplication.shopsearchList);
        }
        backTV.setVisibility(View.VISIBLE);
        backTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                back();
            }
        });

        mWebView = (CustomWebView) findViewById(R.id.searchResult);
        mWebView.setWebViewClient(new CustomWebViewClient());
        setWebView(mWebView);
    }

    /**
     * @Description: 获取intent传过来的参数
     */
    private void getParameters() {
        type = getIntent().getStringExtra("type");
        search = getIntent().getStringExtra("search");
        isFromFreepageDetail = getIntent().getBooleanExtra("INTENT_FROM_FREEPAGEDETAIL", false);
        // Kept as the raw string; in setLoginShopType only the exact value "true" counts.
        isShopList = getIntent().getStringExtra("changeLog");// 缓存的为true
    }

    /**
     * @Description: 搜索结果做shopLogin的时候判断是那个搜索结果界面
     */
    private void setLoginShopType() {
        // changeLog "true" takes priority over type; otherwise type picks the code. Example: type
        // "shopcategory" with search "cafe" sets loginShopType "2070" and category "cafe". An
        // unknown or null type leaves both fields as they were.
        if (TextUtils.equals(isShopList, "true")) {
            appApplication.loginShopType = "2090";
        }
        else if ((TextUtils.equals(type, INITIAL)) || (TextUtils.equals(type, SHOP_NAME))) {
            appApplication.loginShopType = "2060";
        } else if (TextUtils.equals(type, SHOP_CATEGORY)) {
            appApplication.loginShopType = "2070";
            appApplication.category = search;
        } else if (TextUtils.equals(type, SHOP_ADDRESS)) {
            appApplication.loginShopType = "2080";
        }
    }

    /**
     * @Description: 显示搜索的shop的结果
     */
    private void showShopSearchResult() {
        RequestParams params = new RequestParams();
        params.put("appType", appType);
        params.put("projectShopNum", getResources().getString(R.string.projectShopNum));
        params.put("memberPwd", memberPwd);
        params.put("memberMail", memberMail);
        params.put("type", type);
        params.put("search", search);
        // Records the same parameters as a query string, for example BASE_URL +
        // "summary/shop-search/fire?appType=...&type=shopname&search=...", as the web view's
        // current URL, while the request itself goes out as a POST.
        final String url = AppConstants.BASE_URL + "summary/shop-search/fire?" + params.toString();
        mWebView.setCurrentUrl(url);
        RestClient.post(this, "summary/shop-search/fire", params, new TextResponse(mWebView) {

            @Override
            public void onFailure(JSONObject response) {
                // The TextResponse base handling runs first, and the msg checks below then add a
                // dialog or a Toast. A msg that matches none of the four values gets nothing
                // beyond the base handling.
                super.onFailure(response);

                String msg = response.optString("msg");
                // optString returns an empty string when msg is absent, so equals is called on a
                // non-null value here.
                if (msg.equals("noMember")) {
                    SearchResultActivity.this.dialog = DialogUtil.showNoMemberDialog(SearchResultActivity.this);
                } else if (TextUtils.equals(msg, "server")) {
                    DialogUtil.showContentNotFoundDialog(SearchResultActivity.this,
                            getString(R.string.content_not_found_msg));
                } else if (TextUtils.equals(msg, "noPermission")) {
                    DialogUtil.showContentNotFoundDialog(SearchResultActivity.this,
                            getString(R.string.permission_denied));
                } else if (msg.equals("other")) {
                    // For "other", the web view is shown again along with a network error Toast.
                    mWebView.showWebView();
                    Toast.makeText(SearchResultActivity.this, getString(R.string.net_error_message), Toast.LENGTH_LONG)
                            .show();
                }
            }

        });
    }

    /**
     * Called from the web view client with the shop number taken from the tapped link; the
     * project, app type and member credentials come from inherited fields.
     */
    public void shopLogin(final String projectShopNum) {

        shopLoginRequest = new ShopLoginRequest(this) {
            @Override
            public void onShopLoginSuccess() {
                // The shop number is saved on every successful login, freepage or not; only the
                // three search parameters below depend on where the screen came from.
                SPUtil.put(SearchResultActivity.this, "summarychildshopnum", projectShopNum);
                if (!isFromFreepageDetail) {
                    // 缓存搜索参数和界面
                    SPUtil.put(SearchResultActivity.this, "SHOPLIST_SEARCHRESULT_PARAME_SEARCH",
                            StringUtil.formatEmpty(search));
                    SPUtil.put(SearchResultActivity.this, "SHOPLIST_SEARCHRESULT_PARAME_ISSHOPLIST",
                            StringUtil.formatEmpty(isShopList));
                    SPUtil.put(SearchResultActivity.this, "SHOPLIST_SEARCHRESULT_PARAME_TYPE",
                            StringUtil.formatEmpty(type));
                }
               
                loginSuccess();
            }

            @Override
            public void onServerReturnHtml(String html) {
                // When the server answers with HTML instead of a login result, that page and the
                // shop number are passed to AddInformationActivity.
                Intent i = new Intent(SearchResultActivity.this, AddInformationActivity.class);
                i.putExtra("html", html);
                i.putExtra("projectShopNum", projectShopNum);
                startActivity(i);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }

            @Override
            public void onShopLoginFailed(JSONObject response) {

                String msg = response.optString("msg");
                // Only "noShop" gets its own message; any other msg, the empty one included, shows
                // the network error Toast.
                if (TextUtils.equals(msg, "noShop")) {
                    Toast.makeText(SearchResultActivity.this, getString(R.string.no_shop), Toast.LENGTH_LONG)
                            .show();
                } else {
                    Toast.makeText(SearchResultActivity.this, getString(R.string.net_error_message), Toast.LENGTH_LONG)
                            .show();
                }
            }

            @Override
            public void onShopLoginServerError(int statusCode, String html) {
                mWebView.showErrorPage(statusCode, html);
            }

        };
        shopLoginRequest.shopLogin(projectId, projectShopNum, appType, memberPwd, memberMail);
    }

    private class CustomWebViewClient extends BaseWebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.i(TAG, "url  :" + url);
            if (url.startsWith("calico:///shop")) {
                Uri uri = Uri.parse(url);
                final String projectShopNum = uri.getQueryParameter("projectShopNum");
                shopLogin(projectShopNum);
                // These steps run right after shopLogin is called. A normal search marks
                // top_search as the entry page, while a tap on a screen opened from a freepage
                // overwrites the loginShopType set in onCreate with "2110" and stores search as
                // the category.
                if (!isFromFreepageDetail) {
                    SPUtil.put(SearchResultActivity.this, "fromtopshoppage", "top_search");
                }else{
                    appApplication.loginShopType = "2110";
                    appApplication.category = search;
                }
                return true;
            }

            else if (url.startsWith("calico:///top_news")) {
                intentToDetailActivity(url);
                return true;
            }
            else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

    }

    private void intentToDetailActivity(String url) {
        Uri uri = Uri.parse(url);
        String contentType = uri.getQueryParameter("contentType");
        String contentNum = uri.getQueryParameter("contentNum");

        String projectId = uri.getQueryParameter("projectId");

        String projectShopNum = uri.getQueryParameter("projectShopNum");

        // The shop number from the link fills both of the last two arguments, and "ShopList" is
        // passed as given.
        Intent intent = NewsDetailActivity.getIntent(
                mActivity,
                contentType,
                contentNum,
                "ShopList",
                projectId,
                projectShopNum,
                projectShopNum);
        // Adds shopListStatus = true to the intent built by getIntent.
        intent.putExtra("shopListStatus",true);
        startActivity(intent);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

    }

    private void loginSuccess() {
        Intent i = new Intent(this, TopActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity in the task, this one included, so
        // TopActivity becomes the new root.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        back();
    }

    /**
     * @Description: 点击搜索页返回按钮
     */
    private void back() {
        // The stored freepage URL is removed only when it is non-empty; finish runs in either
        // case.
        if (!TextUtils.isEmpty((String) SPUtil.get(SearchResultActivity.this,
                "FREEPAGE_SEARCHRESULT_PARAME_URL", ""))) {
            SPUtil.remove(SearchResultActivity.this, "FREEPAGE_SEARCHRESULT_PARAME_URL");
        }
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
