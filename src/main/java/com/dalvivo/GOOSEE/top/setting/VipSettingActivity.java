package com.dalvivo.GOOSEE.top.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.WebViewActivity;
import com.dalvivo.GOOSEE.bean.AccountDeleteEvent;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.ioc.ViewInject;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponse;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class VipSettingActivity extends WebViewActivity {
    private static final String TAG = VipSettingActivity.class.getSimpleName();
    @ViewInject(R.id.more_thrid_layout_webView1)
    private CustomWebView webView;
    /**
     * True only between onResume and onPause; showDialog returns early when it is false.
     */
    private boolean isRunning = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.vipinfo_setting_layout);
        // Registered for the whole create-to-destroy span, so an AccountDeleteEvent closes this
        // screen even while it is stopped beneath another activity.
        EventBus.getDefault().register(this);
        ViewUtil.inject(this);
        initActionbar();
        initDrawerLayout();
        initView();

    }

    @Override
    protected void onStart() {
        // The web view is handed over before super.onStart and before the page request below.
        setWebView(webView);
        super.onStart();
        // Runs on every onStart, not just the first, so the page is requested again whenever the
        // activity returns from a stopped state.
        showVipPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isRunning = true;
    }

    private void initView() {
        //设置编辑个人信息静态页面
        webView.setWebViewClient(new CustomWebViewClient());
        titleTV.setText(getString(R.string.user_info_change));
        titleTV.setVisibility(View.VISIBLE);
        backTV.setVisibility(View.VISIBLE);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen with no explicit target, unlike the back handling in
                // VIPChangePWActivity.
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        isRunning = false;
    }

    private void showDialog() {
        // When paused, the confirmation is skipped, though the caller has already stored the new
        // mail.
        if (!isRunning) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String msg = getString(R.string.vip_info_changed);
        builder.setMessage(msg);
        builder.setNegativeButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private void showVipPage() {
        RequestParams params = new RequestParams();
        params.put("projectShopNum", getString(R.string.projectShopNum));
        params.put("projectId", projectId);
        params.put("memberMail", memberMail);
        params.put("memberPwd", memberPwd);
        params.put("appType", appType);
        params.put("facebookId", facebookId);
        // Gives BASE_URL + "user/edit?projectShopNum=…&…&facebookId=…", built by
        // RequestParams.toString.
        String currentUrl = AppConstants.BASE_URL + "user/edit?" + params.toString();
        // the query carries the password hash, so only the path is logged
        Log.i(TAG, "showVipPage: currentUrl==" + AppConstants.BASE_URL + "user/edit");
        webView.setCurrentUrl(currentUrl);
        RestClient.post(this, "user/edit", params, new TextResponse(webView) {
            @Override
            public void onFailure(JSONObject body) {
                super.onFailure(body);

                String msg = body.optString("msg");
                // optString never returns null, so equals is safe; only noMember and noShop lead
                // to a dialog.
                if (msg.equals("noMember")) {
                    VipSettingActivity.this.dialog = DialogUtil.showNoMemberDialog(VipSettingActivity.this);
                } else if (TextUtils.equals(msg, "noShop")){
                    DialogUtil.showNoShopDialog(VipSettingActivity.this,getString(R.string.no_shop));
                }
            }

            @Override
            public void loadHtml(String html) {
      super.loadHtml(html);
            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AccountDeleteEvent event) {
        finish();
    }

    private class CustomWebViewClient extends BaseWebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
        LogUtil.i(TAG, "url : " + url);
        if (url.startsWith("calico:///")) {
            if (url.startsWith("calico:///setting_pwd")) {
                //用户中点击パスワード変更
                Intent intent = new Intent(VipSettingActivity.this, VIPChangePWActivity.class);
                intent.putExtra("VIP_PWD_CHANGE", url);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
            // アカウント削除
            else if (url.startsWith("calico:///destroy")){
                Intent intent = new Intent(mActivity, AccountDeleteActivity.class);
                startActivity(intent);
            }
            else {
                final String postUrl = url.substring(10);
                RequestParams params = new RequestParams();
                params.put("projectShopNum", getString(R.string.projectShopNum));
                params.put("projectId", projectId);
                params.put("memberMail", memberMail);
                params.put("memberPwd", memberPwd);
                params.put("appType", appType);
                params.put("facebookId", facebookId);
                // Appended with "&", so the page's action path must already carry a query;
                // memberPwd and facebookId are included here.
                String currentUrl = postUrl + "&" + params.toString();
                // the query carries the password hash, so only the action url is logged
                Log.i(TAG, "shouldOverrideUrlLoading: " + postUrl);
                VipSettingActivity.this.webView.setCurrentUrl(currentUrl);
                RestClient.webPost(VipSettingActivity.this, postUrl, params, new TextResponse(VipSettingActivity.this.webView) {
                    @Override
                    public void onFailure(JSONObject body) {
                        super.onFailure(body);
           String msg = body.optString("msg");
                        if (msg.equals("noMember")) {
                            VipSettingActivity.this.dialog = DialogUtil.showNoMemberDialog(VipSettingActivity.this);
                        } else if (TextUtils.equals(msg, "noShop")){
                            DialogUtil.showNoShopDialog(VipSettingActivity.this,getString(R.string.no_shop));
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        String newEmail = response.optString("mail");
                        // The returned mail replaces the stored memberMail preference.
                        SPUtil.put(VipSettingActivity.this, "memberMail", newEmail);
                        VipSettingActivity.this.showDialog();
                    }

                    @Override
                    public void loadHtml(String html) {
                        super.loadHtml(html);
                    }
                });
            }
            return true;
        } else if (url.startsWith("http")) {
            return false;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
    }
}
