package com.dalvivo.GOOSEE.top.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.WebViewActivity;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.ioc.ViewInject;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponse;
import com.dalvivo.GOOSEE.framework.utils.DeviceUtil;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.EncryptUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;
import com.dalvivo.GOOSEE.shopbusiness.ShopListActivity;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import org.json.JSONObject;

public class VIPChangePWActivity extends WebViewActivity {

    private static final String TAG = VIPChangePWActivity.class.getSimpleName();
    @ViewInject(R.id.vipchange_setting_webview)
    private CustomWebView webView;
    /**
     * Kept as a field so onDestroy can dismiss it if it is still showing.
     */
    AlertDialog noProjectIdDialog;
    /**
     * True only between onResume and onPause; the confirmation dialog and the intercepted-post
     * noMember dialog check it before showing.
     */
    private boolean isRunning = false;
    /**
     * Last intercepted action path joined with the member query, also handed to the web view as
     * its current URL.
     */
    private String currentUrl;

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
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isRunning = true;
    }

    private void init() {
        webView.setWebViewClient(new CustomWebViewClient());
        RequestParams params = new RequestParams();
        params.put("projectShopNum", getString(R.string.projectShopNum));
        params.put("projectId", projectId);
        params.put("memberMail", memberMail);
        params.put("memberPwd", memberPwd);
        params.put("appType", appType);
        // RequestParams.toString renders the pairs as a query string, giving BASE_URL +
        // "user/password?projectShopNum=…&projectId=…&…".
        String pageUrl = AppConstants.BASE_URL + "user/password?" + params.toString();
        webView.setCurrentUrl(pageUrl);
        RestClient.post(this, "user/password", params, new TextResponse(webView) {
            @Override
            public void onFailure(JSONObject body) {
                super.onFailure(body);
                String msg = body.optString("msg");
                // optString never returns null, so equals is safe here; noMember keeps its dialog
                // in the dialog field, while noShop keeps no reference.
                if (msg.equals("noMember")) {
                    VIPChangePWActivity.this.dialog = DialogUtil.showNoMemberDialog(VIPChangePWActivity.this);
                } else if (TextUtils.equals(msg, "noShop")){
                    DialogUtil.showNoShopDialog(VIPChangePWActivity.this,getString(R.string.no_shop));
                }
            }

            @Override
            public void loadHtml(String html) {
                super.loadHtml(html);
            }
        });
    }

    private void initView() {
        titleTV.setText(getString(R.string.passwordChang));
        titleTV.setVisibility(View.VISIBLE);
        // Rebinds backTV directly from the inflated views before wiring its click.
        backTV = (TextView) findViewById(R.id.back_imageView);
        backTV.setVisibility(View.VISIBLE);

        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes explicitly to a new VipSettingActivity with a fade instead of popping
                // the back stack.
                Intent intent = new Intent(VIPChangePWActivity.this, VipSettingActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }
    @Override
    protected void onPause() {
        super.onPause();
        isRunning = false;
    }

    /**
     * Built when the server rejects the projectId: both the Yes button and the back key start
     * ShopListActivity with CLEAR_TASK and NEW_TASK, which discards every activity in the current
     * task.
     */
    private void noProjectIdDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.net_error_message));
        builder.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(VIPChangePWActivity.this, ShopListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        noProjectIdDialog = builder.create();
        noProjectIdDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Intent intent = new Intent(VIPChangePWActivity.this, ShopListActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    // Returning true consumes the back key so it does not cancel the dialog; other
                    // keys fall through.
                    return true;
                }
                return false;
            }
        });
        // With outside touches ignored and back consumed, the dialog closes only by leading to
        // ShopListActivity.
        noProjectIdDialog.setCanceledOnTouchOutside(false);
        noProjectIdDialog.show();
    }

    @Override
    public void onBackPressed() {
        // No super call: back always launches VipSettingActivity and finishes this screen instead
        // of returning to the previous entry.
        startActivity(new Intent(this, VipSettingActivity.class));
        finish();
    }

    private class CustomWebViewClient extends BaseWebViewClient {


  @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
        LogUtil.i(TAG, "url:" + url);
        if (url.startsWith("calico:///")) {
            final String postUrl = url.substring(10);
            RequestParams params = new RequestParams();
            params.put("projectShopNum", getString(R.string.projectShopNum));
            params.put("projectId", projectId);
            params.put("memberMail", memberMail);
            params.put("appType", appType);

                // Joined with "&", so postUrl is expected to carry its own query already, e.g.
                // "user/pw?a=1&projectShopNum=…". Unlike init, memberPwd is not among these
                // parameters.
                currentUrl = postUrl + "&" + params.toString();
                LogUtil.i(TAG, "currentUrl : " + currentUrl);
                VIPChangePWActivity.this.webView.setCurrentUrl(currentUrl);

                RestClient.webPost(VIPChangePWActivity.this, postUrl, params, new TextResponse(VIPChangePWActivity.this.webView) {

                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);

                        // Reads the stored facebookLoginSuccess flag, defaulting to false; the
                        // cast assumes a Boolean was stored under that key.
                        boolean isFbLogin = (boolean) SPUtil.get(VIPChangePWActivity.this,
                                 "facebookLoginSuccess", false);
                        if (!isFbLogin) {
                             // For non-Facebook logins the returned memberPwd is Base64-decoded,
                             // SHA1-hashed twice, and the result replaces the stored memberPwd
                             // preference.
                             String memberPwd = response.optString("memberPwd");
                             memberPwd = EncryptUtil.getFromBase64(memberPwd);
                             memberPwd = EncryptUtil.SHA1(memberPwd);
                             memberPwd = EncryptUtil.SHA1(memberPwd);
                             SPUtil.put(VIPChangePWActivity.this, "memberPwd", memberPwd);
                        }
                        // The stored password is updated whether or not this dialog appears, since
                        // showDialog returns early while paused.
                        VIPChangePWActivity.this.showDialog();
                    }

                    @Override
                    public void onFailure(JSONObject body) {
                        super.onFailure(body);
                        String msg = body.optString("msg");
                        // On a projectId rejection the restart dialog opens first and the stored
                        // projectId is then removed.
                        if (TextUtils.equals(msg, "projectId")) {
                            VIPChangePWActivity.this.webView.showWebView();
                            noProjectIdDialog();
                            SPUtil.remove(VIPChangePWActivity.this, "projectId");
                        } else if (TextUtils.equals(msg, "noMember")) {
                            VIPChangePWActivity.this.webView.showWebView();
                            // Here the noMember dialog is skipped while paused, unlike the handler
                            // in init.
                            if (isRunning) {
                                DialogUtil.showNoMemberDialog(VIPChangePWActivity.this);
                            }
                        } else if (TextUtils.equals(msg, "noShop")){
                            DialogUtil.showNoShopDialog(VIPChangePWActivity.this,getString(R.string.no_shop));
                        }
                    }

                    @Override
                    public void loadHtml(String html) {
                        super.loadHtml(html);
                    }
                });

                // True stops the WebView from trying to load the calico URL itself.
                return true;
            } else if (url.startsWith("http")) {
                // False lets the WebView load http and https pages in place.
                return false;
            } else return super.shouldOverrideUrlLoading(view, url);
        }

    }



    /**
     * The Yes button hides the keyboard and finishes with a slide; outside touches cannot close
     * it.
     */
    private void showDialog() {
        if (!isRunning) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String msg = getString(R.string.vip_info_changed);
        builder.setMessage(msg);
        builder.setNegativeButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DeviceUtil.hideKeyboard(VIPChangePWActivity.this);
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving the destroyed activity.
        if (noProjectIdDialog != null) {
            noProjectIdDialog.dismiss();
        }
    }

}
