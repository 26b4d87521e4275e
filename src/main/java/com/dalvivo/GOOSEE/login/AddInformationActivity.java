package com.dalvivo.GOOSEE.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.api.ShopLoginRequest;
import com.dalvivo.GOOSEE.api.TableBarRequest;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.drawer.AppShopLogo;
import com.dalvivo.GOOSEE.framework.ioc.ViewInject;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponse;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;
import com.dalvivo.GOOSEE.shopbusiness.ShopListActivity;
import com.dalvivo.GOOSEE.top.TopActivity;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import org.apache.http.Header;
import org.json.JSONObject;

public class AddInformationActivity extends BaseActivity {

    private static final String TAG = AddInformationActivity.class.getSimpleName();
    /**
     * Filled by ViewUtil.inject in onCreate; null before that call.
     */
    @ViewInject(R.id.information_web)
    private CustomWebView webView;
    /**
     * Kept from the launching intent and stored as facebookId only on the facebook login paths.
     */
    private String facebook_id;
    private ShopLoginRequest loginRequest;
    private TableBarRequest tableBarRequest;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set explicitly before injection, because this class has no ContentView annotation and
        // the web view must exist before its field is looked up.
        setContentView(R.layout.layout_addinformation);
        ViewUtil.inject(this);
        // initActionbar runs first; initView then configures titleTV, backTV and drawerSwitch.
        initActionbar();
        initView();
        getParameters();
    }

    private void initView() {
        webView.setWebViewClient(new CustomWebViewClient());
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(getString(R.string.vip_info_add_page));
        backTV.setVisibility(View.GONE);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddInformationActivity.this.finish();
            }
        });
        drawerSwitch.setVisibility(View.INVISIBLE);
    }

    private void getParameters() {
        Intent intent = getIntent();
        facebook_id = intent.getStringExtra("facebook_id");
        String html = intent.getStringExtra("html");
        // The page comes from the intent as a string and is not fetched from a URL.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    @Override
    public void onStart() {
        super.onStart();
        webView.onStart();
    }

    private class CustomWebViewClient extends BaseWebViewClient {
        @Override
        public void onLoadResource(WebView view, String url) {
            LogUtil.i(TAG, "onLoadResource : " + url);
            // Every resource URL containing ref=ajax triggers a separate request through
            // RestClient while the page keeps loading normally.
            if (url.contains("ref=ajax")) {
                RestClient.ajaxRequest(AddInformationActivity.this, url, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        String message = response.optString("message");
                        LogUtil.i(TAG, "message : " + message);
                        if (TextUtils.isEmpty(message)) {
                            return;
                        }
                        // JSONObject.quote wraps the message in double quotes and escapes its
                        // characters, so it reaches javaMethod as one string argument, e.g. He
                        // said "hi" becomes "He said \"hi\"".
                        webView.loadUrl("javascript:javaMethod(" + JSONObject.quote(message) + ")");

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        // Only a 503 replaces the page with the error view; other failures do
                        // nothing beyond the parent handler.
                        if (statusCode == AppConstants.SERVER_ERROR_503) {
                            webView.showErrorPage(statusCode, responseString);
                        }
                    }
                });
            }
            super.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.i(TAG, "URL : " + url);
            if (url.startsWith("calico:///")) {
                if (url.contains("RegistSkip")) {
                    clearUserInfo();
                    Intent intent = new Intent(AddInformationActivity.this, ShopListActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                } else if (url.contains("LoginSkip")) {
                    clearUserInfo();

                    // Uses the activity's own projectShopNum, not the projectShopNum extra used by
                    // the form-post branch.
                    requestLogin("shoplogin", projectShopNum);
                } else if (url.startsWith("calico:///top_setting")) {
                    AddInformationActivity.this.finish();
                } else {
                    if (!isAvailableNet()) {
                        // Returning true still consumes the link, so with no network the tap has
                        // no effect.
                        return true;
                    }
                    final String path = url.substring(10);
                    RequestParams params = new RequestParams();
                    // The intent's projectShopNum extra overrides the activity's own value when
                    // present.
                    final String projectShopNum = getIntent().getStringExtra("projectShopNum") == null ? AddInformationActivity.this.projectShopNum : getIntent().getStringExtra("projectShopNum");
                    params.put("projectShopNum", projectShopNum);
                    // For example, path regist?a=1 with shop 123 is recorded as
                    // regist?a=1&projectShopNum=123.
                    url = path + "&projectShopNum=" + projectShopNum;
                    webView.setCurrentUrl(url);

                    RestClient.webPost(AddInformationActivity.this, path, params, new TextResponse(webView) {
                        @Override
                        public void onSuccess(JSONObject response) {
                            super.onSuccess(response);
                            String fromPage = response.optString("fromPage");
                            // Stored before requestLogin because shopLogin and requestTabBar read
                            // memberMail.
                            memberMail = response.optString("memberMail");
                            SPUtil.put(AddInformationActivity.this, "memberMail", memberMail);
                            requestLogin(fromPage, projectShopNum);
                        }
                    });
                }
                return true;
            } else if (url.startsWith("http")) {
                // http and https links are loaded by the web view directly; any other scheme goes
                // to the parent client.
                return false;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        private void clearUserInfo() {
            // Removes only the stored preferences; the activity's memberMail and memberPwd fields
            // keep their values.
            SPUtil.removes(AddInformationActivity.this, new String[]{"facebookLoginSuccess", "facebookId", "memberMail", "memberPwd"});
        }

        private void requestLogin(String fromPage, final String projectShopNum) {
            // The intent's projectId extra overrides the activity's own value when present,
            // matching how onServerReturnHtml passes projectId to the next instance.
            final String projectId = getIntent().getStringExtra("projectId")==null?AddInformationActivity.this.projectId:getIntent().getStringExtra("projectId");
            // Shown before dispatch; each outcome callback hides it again.
            showDialog();
            switch (fromPage) {
                case "shoplogin":
                    shopLogin(fromPage, projectShopNum, projectId);
                    break;
                case "facebook":
                    // Only a custom app that is not a summary app takes the tab-bar path; every
                    // other facebook case logs in to the shop.
                    if ("combination".equals(appType) && !getResources().getBoolean(R.bool.isSummaryApp)) {
                        shopLogin(fromPage, projectShopNum, projectId);
                    } else if ("custom".equals(appType) && !getResources().getBoolean(R.bool.isSummaryApp)) {
                        requestTabBar(fromPage, projectShopNum, projectId);
                    } else {
                        shopLogin(fromPage, projectShopNum, projectId);
                    }
                    break;
                case "regist":
                    shopLogin(fromPage, projectShopNum, projectId);
                    break;
            }
        }

        private void requestTabBar(final String fromPage, final String projectShopNum, final String projectId) {
            tableBarRequest = new TableBarRequest(AddInformationActivity.this, projectShopNum, projectId, memberMail, memberPwd, appType);
            tableBarRequest.requestInterface = new TableBarRequest.TableBarRequestInterface() {
                @Override
                public void onTableBarRequestSuccess() {
                    hideDialog();
                    SPUtil.put(mActivity, "facebookId", facebook_id);
                    SPUtil.put(AddInformationActivity.this, "projectId", projectId);
                    Intent intent = new Intent(AddInformationActivity.this, TopActivity.class);
                    // Clearing the task leaves TopActivity as the only screen, so Back cannot
                    // return to this page.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                }

                @Override
                public void onTableBarRequestFailed() {
                    hideDialog();
                }

                @Override
                public void onTableBarRequestFailed(int statusCode, String responseString) {
                    hideDialog();
                    webView.showErrorPage(statusCode, responseString);
                }
            };
            tableBarRequest.requestTableBar();
        }

        private void shopLogin(final String fromPage, final String projectShopNum, final String projectId) {
            loginRequest = new ShopLoginRequest(AddInformationActivity.this) {
                @Override
                public void onShopLoginSuccess() {
                    hideDialog();
                    // Only combination apps store projectId on every successful login; the
                    // facebook case below stores it regardless of app type.
                    if ("combination".equals(getString(R.string.appType)))
                        SPUtil.put(AddInformationActivity.this, "projectId", projectId);

                    // A summary app records the child shop it logged into; SendLogService reads
                    // this key as the log's shopNum.
                    if (getResources().getBoolean(R.bool.isSummaryApp) && !projectShopNum.equals(AddInformationActivity.this.projectShopNum))
                        SPUtil.put(AddInformationActivity.this, "summarychildshopnum", projectShopNum);

                    switch (fromPage) {
                        case "shoplogin":
                            // The shop logo bitmap is released before TopActivity opens.
                            AppShopLogo.getInstance().recycleBitmap();
                            Intent intent = new Intent(AddInformationActivity.this, TopActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            break;
                        case "regist":
                            // Without the clear-task flags, ShopListActivity is added on top of
                            // the existing back stack.
                            Intent shopListIntent = new Intent(AddInformationActivity.this, ShopListActivity.class);
                            startActivity(shopListIntent);
                            finish();
                            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            break;
                        case "facebook":
                            SPUtil.put(mActivity, "facebookId", facebook_id);
                            SPUtil.put(AddInformationActivity.this, "projectId", projectId);
                            Intent topIntent = new Intent(AddInformationActivity.this, TopActivity.class);
                            topIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(topIntent);
                            finish();
                            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            break;
                    }
                }

                @Override
                public void onServerReturnHtml(String html) {
                    hideDialog();
                    // Opens a new instance with the returned HTML while this one stays open
                    // underneath; no projectShopNum extra is passed, so the new page falls back to
                    // its own value.
                    Intent intent = new Intent(AddInformationActivity.this, AddInformationActivity.class);
                    intent.putExtra("projectId", projectId);
                    intent.putExtra("html", html);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                }

                @Override
                public void onShopLoginFailed(JSONObject response) {
                    hideDialog();
                    showErrorDialog(getString(R.string.input_projectid_error));
                }

                @Override
                public void onShopLoginServerError(int statusCode, String response) {
                    hideDialog();
                    // 503 gets the server-message dialog, and any other status code gets a generic
                    // network toast.
                    if (statusCode == AppConstants.SERVER_ERROR_503) {
                        DialogUtil.showServerErrDialog(AddInformationActivity.this, response);
                    } else {
                        String message = getString(R.string.net_error_message);
                        Toast.makeText(AddInformationActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                }
            };
            loginRequest.shopLogin(projectId, projectShopNum, appType, memberPwd, memberMail);
        }

        private void showErrorDialog(String message) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AddInformationActivity.this);
            builder.setMessage(message);
            builder.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            // Touching outside does not close it; the Yes button dismisses it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        private void showDialog() {
            // The first call only creates the dialog through DialogUtil.createLoadingDialog; later
            // calls show the existing dialog again if it is hidden.
            if (dialog == null) {
                dialog = DialogUtil.createLoadingDialog(mContext, "");
            } else if (!dialog.isShowing()) {
                dialog.show();
            }
        }

        private void hideDialog() {
            // Does nothing when the dialog was never created or is already closed, so callbacks
            // can call it unconditionally.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
