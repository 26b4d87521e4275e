/*
 * Drives a web form screen: onCreate sets up the bar, drawer and title, then init attaches the URL
 * interceptor, records the page URL and posts the first load. Every request, the first load and
 * each form submit, carries the same three parameters from getRequestParams and is answered by a
 * new ChangePWDResponse built with the web view. The isRunning flag, kept by onResume and onPause,
 * decides whether a success can still show its dialog.
 */
package com.dalvivo.GOOSEE.login.changepwd;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.WebViewActivity;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.ioc.ViewInject;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponse;
import com.dalvivo.GOOSEE.framework.utils.DeviceUtil;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import org.json.JSONObject;

/**
 * Password change for a member who is not logged in, opened from the login screen's
 * tv_changepwd link. It shows the same `user/password` page as VIPChangePWActivity, but sends no
 * stored member (whoever is logged in, if anyone, is not the account being changed), so the page
 * asks for the account itself. Its calico:/// form is posted; an ok answer shows
 * vip_info_changed and goes back to the login screen, where the member logs in with the new
 * password. Nothing is stored here.
 */
public class ChangePWDActivity extends WebViewActivity {

    private static final String TAG = ChangePWDActivity.class.getSimpleName();
    @ViewInject(R.id.vipchange_setting_webview)
    private CustomWebView webView;
    /**
     * True only between onResume and onPause; showDialog reads it so no dialog is built while the
     * activity is in the background.
     */
    private boolean isRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vipchange_setting_layout);
        ViewUtil.inject(this);
        initActionbar();
        initDrawerLayout();
        initView();
        init();
        setWebView(webView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isRunning = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isRunning = false;
    }

    private void initView() {
        titleTV.setText(getString(R.string.passwordChang));
        titleTV.setVisibility(View.VISIBLE);
        backTV.setVisibility(View.VISIBLE);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The form may have left the soft keyboard open, so it is hidden before leaving
                // the screen.
                DeviceUtil.hideKeyboard(ChangePWDActivity.this);
                finish();
            }
        });
    }

    /**
     * Only shop and app identifiers are sent; unlike push/lists, no memberMail or memberPwd is
     * added.
     */
    private RequestParams getRequestParams() {
        RequestParams params = new RequestParams();
        params.put("projectShopNum", getString(R.string.projectShopNum));
        params.put("projectId", projectId);
        params.put("appType", appType);
        return params;
    }

    private void init() {
        webView.setWebViewClient(new CustomWebViewClient());
        RequestParams params = getRequestParams();
        // The recorded URL is the endpoint with the same parameters as its query string, so it
        // matches what the POST below sends.
        String pageUrl = AppConstants.BASE_URL + "user/password?" + params.toString();
        webView.setCurrentUrl(pageUrl);
        RestClient.post(this, "user/password", params, new ChangePWDResponse());
    }

    private class ChangePWDResponse extends TextResponse {

        ChangePWDResponse() {
            super(webView);
        }

        @Override
        public void onSuccess(JSONObject response) {
            super.onSuccess(response);
            showDialog();
        }

        @Override
        public void onFailure(JSONObject body) {
            super.onFailure(body);
            // Only "noShop" and "projectId" get a dialog here; any other msg gets nothing beyond
            // TextResponse.onFailure.
            String msg = body.optString("msg");
            if (TextUtils.equals(msg, "noShop")) {
                DialogUtil.showNoShopDialog(ChangePWDActivity.this, getString(R.string.no_shop));
            } else if (TextUtils.equals(msg, "projectId")) {
                DialogUtil.showNoProjectIdDialog(ChangePWDActivity.this,
                        getString(R.string.net_error_message));
            }
        }
    }

    private class CustomWebViewClient extends BaseWebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.i(TAG, "url:" + url);
            if (url.startsWith("calico:///")) {
                // The form's submit link: the rest after "calico:///" is the absolute url to post.
                String postUrl = url.substring(10);
                RequestParams params = getRequestParams();
                webView.setCurrentUrl(postUrl + "&" + params.toString());
                RestClient.webPost(ChangePWDActivity.this, postUrl, params, new ChangePWDResponse());
                // Returning true stops the WebView from loading the calico link itself; plain http
                // links return false and load in place.
                return true;
            } else if (url.startsWith("http")) {
                return false;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    private void showDialog() {
        // A success that arrives after onPause shows nothing, and the activity stays open on the
        // form.
        if (!isRunning) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.vip_info_changed));
        builder.setNegativeButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DeviceUtil.hideKeyboard(ChangePWDActivity.this);
                finish();
                // The slide-in-left and slide-out-right animation makes the return to the login
                // screen read as going back.
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });
        AlertDialog alertDialog = builder.create();
        // Outside touches do not dismiss it, so the yes button is the path that finishes the
        // activity.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }
}
