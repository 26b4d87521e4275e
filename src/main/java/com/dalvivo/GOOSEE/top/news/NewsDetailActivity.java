/*
 * Displays one news, enquete or coupon item in a CustomWebView, driven by intent extras that
 * getParameters reads. onCreate reads the extras, may lower the push badge count, sets up the
 * action bar and title, and then getDetailPageData posts the item's fields to notice/detail so
 * that TextResponse renders the returned HTML. Once the HTML loads, an enquete page checks its
 * answer status, which can show a blocking dialog, and a view log is sent. CustomWebViewClient
 * routes tapped links to in-app screens, the browser, the dialer or mail, and failure codes from
 * notice/detail are mapped to dialogs, some of which close the page.
 */
package com.dalvivo.GOOSEE.top.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.WebViewActivity;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.bean.PushNumEvent;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.ioc.ViewInject;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponse;
import com.dalvivo.GOOSEE.framework.utils.DeviceUtil;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;
import com.dalvivo.GOOSEE.log.SendLogUtil;
import com.dalvivo.GOOSEE.push.PushStatus;
import com.dalvivo.GOOSEE.shopbusiness.ShopListActivity;
import com.dalvivo.GOOSEE.top.SkipHelper;
import com.dalvivo.GOOSEE.top.TopActivity;
import com.dalvivo.GOOSEE.top.news.bean.CacheNews;
import com.dalvivo.GOOSEE.top.setting.SettingActivity;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import java.util.HashMap;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements RefreshWebViewInt so the CustomWebView can ask for a reload, which repeats the whole
 * notice/detail request through refreshWebView.
 */
public class NewsDetailActivity extends WebViewActivity implements CustomWebView.RefreshWebViewInt {

    private static final String TAG = NewsDetailActivity.class.getSimpleName();

    private String mContentNum;
    private String mContentType;
    private String mPrevious;
    private String mProjectId;
    private String mProjectShopNum;
    AppApplication myAppApplication;
    private String mFromProjectShopNum;
    /**
     * Read from the shopListStatus extra, which the static getIntent factory does not set, so it
     * stays false unless a caller adds it. It decides whether sendLog includes projectShopNum, and
     * it is stored with the cached news.
     */
    private boolean mShopListStatus;

    /**
     * True when the push_status extra is set. It switches updatePushStatus, the enquete status
     * request parameters and whether sendLog includes projectShopNum.
     */
    private boolean mPushStatus;
    private String mPushNum;
    private String mPushProjectShopNum;
    /**
     * Set only when the previous extra equals "Top", and passed on to SkipHelper when the page is
     * cached.
     */
    private boolean mTopStatus;
    @ViewInject(R.id.news_detail_web)
    private CustomWebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail);
        ViewUtil.inject(this);
        myAppApplication = (AppApplication) getApplication();
        // getParameters must run first: updatePushStatus reads mPushStatus, mPushNum and
        // mPushProjectShopNum, and getDetailPageData sends the fields it sets.
        getParameters();
        // a recreated activity has counted its push already
        if (savedInstanceState == null) {
            updatePushStatus();
        }
        initActionbar();
        initDrawerLayout();
        initView();
        initTitle();
        getDetailPageData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Uses the inherited projectShopNum, not mProjectShopNum from the intent, and runs on
        // every return to the foreground.
        initSummaryChildMyListAdd(projectShopNum);
    }

    /**
     * Does not set push_status, shopListStatus, pushNum or INTENT_FROM_PUSHDETAIL, so a page
     * opened through this factory acts as a non-push page with the shop-list flag off.
     */
    public static Intent getIntent(Context context, String contentType, String contentNum,
                                   String previous, String projectId, String projectShopNum, String fromProjectShopNum) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra("contentType", contentType);
        intent.putExtra("contentNum", contentNum);
        intent.putExtra("INTENT_FROM_PREVIOUS", previous);
        intent.putExtra("projectId", projectId);
        intent.putExtra("projectShopNum", projectShopNum);
        intent.putExtra("fromProjectShopNum", fromProjectShopNum);

        return intent;
    }

    private void getParameters() {
        Intent intent = getIntent();
        mContentType = intent.getStringExtra("contentType");
        mContentNum = intent.getStringExtra("contentNum");
        mPrevious = intent.getStringExtra("INTENT_FROM_PREVIOUS");
        mProjectId = intent.getStringExtra("projectId");
        mProjectShopNum = intent.getStringExtra("projectShopNum");
        mFromProjectShopNum = intent.getStringExtra("fromProjectShopNum");
        mShopListStatus = intent.getBooleanExtra("shopListStatus", false);
        mPushStatus = intent.getBooleanExtra("push_status", false);
        if (mPushStatus) {
            mPushNum = intent.getStringExtra("pushNum");
            // Reads the same projectShopNum extra as mProjectShopNum. The copy is taken before
            // that field may be overwritten below, so the push keeps the intent's original value.
            mPushProjectShopNum = intent.getStringExtra("projectShopNum");
            LogUtil.i(TAG, "projectId :" + mProjectId + "pushprojectShopNum: " + mProjectShopNum + "pushNum :" + mPushNum);
        }
        if ("Top".equals(mPrevious)) {
            mTopStatus = true;
        }
        // appType must be non-null here because equals is called on it. In combination mode the
        // shop number sent is forced to "0"; otherwise the project id is blanked. For example, a
        // combination launch with projectShopNum 12 sends projectShopNum 0 with the original
        // projectId.
        if (appType.equals("combination")) {
            mProjectShopNum = "0";
        } else {
            mProjectId = "";
        }


    }

    /**
     * push推送进入该类的  数量减一
     */
    private void updatePushStatus() {
        boolean fromPushDetail = getIntent().getBooleanExtra("INTENT_FROM_PUSHDETAIL", false);
        LogUtil.i(TAG, "mPushStatus : " + mPushStatus + "fromPushDetail : " + fromPushDetail);
        // The stored badge count is decremented only when the activity was opened from a push and
        // not from push detail, once per push opened.
        if (mPushStatus && !fromPushDetail) {
            // The stored value is cast to Integer, so it must have been saved as one. With nothing
            // stored, the default 0 becomes -1, because the count is not held at zero. The
            // PushNumEvent is posted only after the put and the status update.
            SPUtil.put(this, "PushBadgerNum", ((Integer) SPUtil.get(this, "PushBadgerNum", 0)).intValue() - 1);
            PushStatus pushStatus = new PushStatus(this, mPushNum, mPushProjectShopNum);
            pushStatus.updateStatus();
            EventBus.getDefault().post(new PushNumEvent());
        }
    }


    /**
     * 获取详情页的内容
     */
    private void getDetailPageData() {
        // setWebView runs on every request, refreshes included, before the current URL is
        // recorded.
        setWebView(webView);

        RequestParams param = new RequestParams();
        param.put("projectShopNum", mProjectShopNum); // 商户id
        param.put("appType", appType);
        param.put("contentType", mContentType);
        param.put("contentNum", mContentNum);
        param.put("projectId", mProjectId);
        // An empty or null memberMail marks a guest, and a guest is identified by uuid in both the
        // recorded URL and the request.
        boolean isGuest = TextUtils.isEmpty(memberMail);
        if (isGuest) {
            param.put("uuid", uuid);
        }

        // The URL is built before the credentials are added, so memberMail and memberPwd never
        // appear in it. param.toString gives the query string of the parameters added so far.
        final String url = AppConstants.BASE_URL + "notice/detail" + "?" + param.toString();
        webView.setCurrentUrl(url);

        if (!isGuest) {
            param.put("memberMail", memberMail);
            param.put("memberPwd", memberPwd);
        }
        // TextResponse, given the web view, answers with either loadHtml carrying the page or
        // onFailure carrying a JSON body whose msg field selects the dialog.
        RestClient.post(this, "notice/detail", param, new TextResponse(webView) {
            @Override
            public void onFailure(JSONObject responseString) {
                super.onFailure(responseString);
                // optString gives an empty string when msg is absent. That value, like any
                // unlisted code, matches no case, and only the handling in super.onFailure
                // applies.
                String failureType = responseString.optString("msg");
                switch (failureType) {
                    case "guestUser":
                        // guestUser passes isExitPage as true, so dismissing through the second
                        // button also closes the page.
                        userNotLoginDialog(NewsDetailActivity.this, getString(R.string.user_not_login_dialog), true).show();
                        break;
                    // 没有新闻对应的shop
                    case "noShop":
                        DialogUtil.showNoShopDialog(NewsDetailActivity.this, getString(R.string.no_shop));
                        break;
                    // 内容不存在
                    case "server":
                        showContentNotFoundDialog(getString(R.string.content_not_found_msg));
                        break;
                    // 常规id错误
                    case "projectId":
                        DialogUtil.showNoProjectIdDialog(NewsDetailActivity.this, getString(R.string.net_error_message));
                        break;
                    // 认证错误
                    case "noPermission":
                        showContentNotFoundDialog(getString(R.string.member_denied));
                        break;
                    // 认证错误
                    case "noMember":
                        // Only this case stores its dialog in the shared dialog field. A later
                        // showContentNotFoundDialog or showPushIsReadDialog therefore dismisses it
                        // before showing its own.
                        dialog = DialogUtil.showNoMemberDialog(NewsDetailActivity.this);
                        break;

                }
            }

            @Override
            public void loadHtml(String html) {
                super.loadHtml(html);
                // Both steps run only after HTML arrives, so a failed load neither checks the
                // enquete status nor logs a view. Each refresh that loads again also logs again.
                getEnqueteStatus();
                sendLog(false);
            }
        });

    }


    /**
     * Builds the dialog but does not show it; the caller calls show. The register button saves
     * this page's identifiers in the application through SkipHelper, then opens SettingActivity
     * and finishes. The other button only dismisses, and also finishes when isExitPage is true.
     */
    public Dialog userNotLoginDialog(final Activity activity, String msg, final boolean isExitPage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(msg);
        builder.setNegativeButton(R.string.regist_user, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This caches mProjectShopNum, which is "0" in combination mode, whereas the
                // shop-link path in CustomWebViewClient caches the inherited projectShopNum.
                CacheNews news = new CacheNews(mContentNum, mContentType, mPrevious,
                        mProjectId, mProjectShopNum, mPushNum, mFromProjectShopNum);
                SkipHelper.setCacheNewDetail(myAppApplication, news, mShopListStatus, mPushStatus, mTopStatus);
                Intent it = new Intent(activity, SettingActivity.class);
                activity.startActivity(it);
                activity.finish();
                activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });
        builder.setPositiveButton(R.string.now_notcare, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (isExitPage) {
                    activity.finish();
                }
            }
        });
        Dialog dialog = builder.create();
        // Touches outside the dialog do not dismiss it, but the back key still cancels it without
        // running either button.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * 内容不存在时显示的对话框
     */
    public void showContentNotFoundDialog(String message) {
        // Any dialog held in the shared field is dismissed first, so only one tracked dialog stays
        // open, and the new one then becomes the tracked dialog.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Confirming always leaves the page with the slide animation, whatever the message
                // was.
                NewsDetailActivity.this.finish();
                NewsDetailActivity.this.overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
            }
        });
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Reads contentType from the intent again rather than using mContentType. Any other type
     * leaves the title text unchanged.
     */
    private void initTitle() {
        Intent it = getIntent();
        final String contentType = it.getStringExtra("contentType");
        titleTV.setVisibility(View.VISIBLE);
        if ("news".equals(contentType)) // news
            titleTV.setText(getString(R.string.news));
        if ("enquete".equals(contentType))// enquete
            titleTV.setText(getString(R.string.enquete));
        if ("coupon".equals(contentType))// coupon
            titleTV.setText(getString(R.string.coupon));
    }

    private void initView() {
        // The custom client routes link taps. Registering as refreshWebViewInt lets the web view
        // call refreshWebView.
        webView.setWebViewClient(new CustomWebViewClient());
        webView.refreshWebViewInt = this;

        // getActionBar().getCustomView() must be non-null at this point, and onCreate calls
        // initActionbar before initView.
        backTV = (TextView) getActionBar().getCustomView().findViewById(R.id.back_imageView);
        backTV.setVisibility(View.VISIBLE);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtil.hideKeyboard(NewsDetailActivity.this);
                onBack();

            }
        });


    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    /**
     * When the application's activities list holds exactly one entry, back starts TopActivity in a
     * cleared new task rather than leaving the app; otherwise it only finishes.
     */
    private void onBack() {
        AppApplication appContext = (AppApplication) getApplication();
        if (appContext.activities.size() == 1) {
            Intent intent = new Intent(NewsDetailActivity.this, TopActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);
        } else {
            finish();
        }

    }

    /**
     * @param isTopNews 判断是否有顶部新闻
     */
    private void sendLog(boolean isTopNews) {
        HashMap<String, String> params = new HashMap<>();
        // The code depends on the content type: news gives 4020, enquete 4040 and coupon 4030. Any
        // other type leaves the code empty and adds no number. isTopNews overrides the code with
        // 4050 but keeps the number, so a top-news tap on a news page sends 4050 with newsNum.
        String type = "";
        if (TextUtils.equals(mContentType, "news")) {
            type = "4020";
            params.put("newsNum", mContentNum);
        } else if (TextUtils.equals(mContentType, "enquete")) {
            type = "4040";
            params.put("enqueteNum", mContentNum);
        } else if (TextUtils.equals(mContentType, "coupon")) {
            type = "4030";
            params.put("couponNum", mContentNum);
        }
        params.put("previous", mPrevious);
        if (isTopNews) {
            type = "4050";
        }

        // projectShopNum is logged only for push or shop-list launches, and it is the possibly
        // rewritten value, which is "0" in combination mode.
        if (this.mPushStatus || mShopListStatus) {
            params.put("projectShopNum", mProjectShopNum);

        }
        SendLogUtil.sendLog(this, type, params);
    }

    /**
     * 如果contentType是enquete，则查询其回答状态
     */
    private void getEnqueteStatus() {
        LogUtil.i(TAG, "mPushStatus" + mPushStatus + "mContentType" + mContentType);
        // Only enquete pages make this request. Its result never affects the HTML that has already
        // loaded.
        if (TextUtils.equals(mContentType, "enquete")) {
            RequestParams params = new RequestParams();
            params.put("appType", appType);
            // The credentials are sent whatever memberMail and memberPwd hold, including empty
            // values for guests.
            params.put("memberMail", memberMail);
            params.put("memberPwd", memberPwd);
            params.put("facebookId", facebookId);

            // A push launch sends the push number under the key mPushNum and leaves out enqueteNum
            // and projectId. Otherwise the enquete is identified by enqueteNum, with projectId
            // added in combination mode.
            if (mPushStatus) {   // from push
                params.put("mPushNum", mPushNum);
                params.put("projectShopNum", mProjectShopNum);
            } else {
                params.put("projectShopNum", mProjectShopNum);
                if ("combination".equals(appType)) {
                    params.put("projectId", mProjectId);
                }
                params.put("enqueteNum", mContentNum);
            }
            RestClient.post(this, "enqueteStatus", params, new GetEnqueteStatusJsonHandler());
        }
    }

    class GetEnqueteStatusJsonHandler extends JsonHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            LogUtil.i(TAG, "onSuccess" + response.toString());
            // optInt gives 0 when status is missing or not a number, so only a status of 1 shows
            // the dialog.
            int status = response.optInt("status");
            if (status == 1) {
                showPushIsReadDialog();
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            // A failure is only logged, and the page stays usable.
            LogUtil.i(TAG, "onFailure: statusCode" + statusCode);
        }
    }

    /**
     * 显示推送的对话框
     */
    private void showPushIsReadDialog() {
        // Replaces any tracked dialog, such as one from noMember, with this one.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.push_is_read_msg);
        builder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Leaves through onBack, so when this is the only entry in the activities list the
                // user lands on TopActivity instead of leaving the app.
                onBack();
            }
        });
        dialog = builder.create();
        // Consuming the back key, together with disabling outside touch, means
        // the dialog can only be closed with its button.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Called by CustomWebView through refreshWebViewInt. It posts notice/detail again with the
     * same fields, and a successful reload also rechecks the enquete and logs again.
     */
    @Override
    public void refreshWebView() {
        getDetailPageData();
    }

    private void openUrlUseBrowser(String url) {// calico:///show_ad?url=http%3A%2F%2Fwww.baidu.com

        String wapUrl = Uri.parse(url).getQueryParameter("url");

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(wapUrl)); // 设置数据源
            // Only ActivityNotFoundException is caught. It is logged and a toast tells the user
            // the link could not be opened.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent); // 跳转到Intent.ACTION_VIEW匹配的系统自带浏览器

        } catch (ActivityNotFoundException exception) {
            LogUtil.e(TAG, exception.getMessage());
            Toast.makeText(this, getString(R.string.open_url_faild), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returning true means this client handled the URL and the web view does not load it, false
     * lets the web view load it, and anything unmatched goes to BaseWebViewClient.
     */
    private class CustomWebViewClient extends BaseWebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.i(TAG, "url : " + url);
            if(url.startsWith("calico:///show_ad")){ //url=calico:///show_ad?url=http%3A%2F%2Fwww.baidu.com
                openUrlUseBrowser(url);
                return true;
            }
            if (url.startsWith("calico:///")) {

                // A true result means SkipHelper handled the link. Only then is a shop link
                // cached.
                boolean openCalico = SkipHelper.openCalico(mActivity, url);
                if (openCalico) {
                    if (url.startsWith("calico:///shop")) {  // 跳转shopDetail 的时候存储
                        // Uses the inherited projectShopNum rather than mProjectShopNum, so this
                        // cache entry may differ from the one saved by userNotLoginDialog.
                        CacheNews cacheNews = new CacheNews(mContentNum, mContentType, mPrevious, mProjectId, projectShopNum, mPushNum, mFromProjectShopNum);
                        SkipHelper.setCacheNewDetail((AppApplication) getApplication(),cacheNews,mShopListStatus ,mPushStatus,mTopStatus);
                    }
                    return true;

                } else if (url.substring(10).equals("top_news")) {
                    sendLog(true);
                    String projectId = (String) SPUtil.get(mContext, "projectId", "");
                    Intent intent;
                    // In combination mode with no stored projectId, the user goes to
                    // ShopListActivity in a fresh task; otherwise TopActivity opens on the current
                    // stack. This page finishes in both cases.
                    if (appType.equals("combination") && TextUtils.isEmpty(projectId)) {
                        intent = new Intent(mContext, ShopListActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    } else {
                        intent = new Intent(mContext, TopActivity.class);
                    }
                    startActivity(intent);
                    finish();
                    overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                    return true;
                }

            }

            if (url.startsWith("tel:")) {
                // Splitting on ":" yields two parts only for tel:number links containing a single
                // colon. Any other tel link dials nothing, yet true is still returned.
                String[] strs = url.split(":");
                if (strs.length == 2) {
                    String tel = strs[1];
                    Uri phoneNum = Uri.parse("tel:" + tel);
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_DIAL);//android.intent.action.DIAL
                        intent.setData(phoneNum);
                        // ACTION_DIAL fills in the dialer without placing a call. A missing dialer
                        // is only printed to the stack trace.
                        startActivity(intent);

                    } catch (android.content.ActivityNotFoundException ex) {
                        ex.printStackTrace();
                    }

                }
                return true;
            }
            if (url.startsWith("mailto:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException ex) {
                    ex.printStackTrace();
                    Toast.makeText(NewsDetailActivity.this, getString(R.string.open_url_faild), Toast.LENGTH_LONG).show();

                }
                return true;
            }
            // YouTube watch links are consumed, so nothing opens for them.
            if (url.startsWith("http://www.youtube.com/watch") || url.startsWith("https://www.youtube.com/watch")) {
                return true;
            }
            // On enquete pages, http and https links load inside this web view instead of going to
            // the base client.
            if (url.startsWith("http") && TextUtils.equals(mContentType, "enquete")) {
                return false;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

    }


}
