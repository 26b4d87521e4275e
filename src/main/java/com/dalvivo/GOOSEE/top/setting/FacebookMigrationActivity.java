/*
 * Collects a mail address for moving an account registered through Facebook. The send button
 * checks the network and that the field is not empty. It then posts the shop number, the mail and
 * loginType "facebook" to "resetAccount" while a loading dialog is shown. On success it opens
 * FacebookMigrationTwoActivity, finishes itself and sends a local "finishActivity" broadcast,
 * which MigrationActivity listens for so that the chooser screen closes too. A server rejection
 * shows the server's "msg" text in the error view.
 */
package com.dalvivo.GOOSEE.top.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.ioc.OnClick;
import com.dalvivo.GOOSEE.framework.ioc.ViewInject;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponse;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;

import org.json.JSONObject;

/**
 * Facebookユーザ移管からFacebookでユーザ移管
 */

public class FacebookMigrationActivity extends BaseActivity {
    /* 调试用Tag */
    private static final String TAG = FacebookMigrationActivity.class.getSimpleName();
    @ViewInject(R.id.user_mail)
    private EditText mailView;
    @ViewInject(R.id.error_view)
    private TextView errorView;
    @ViewInject(R.id.setting_policy)
    private TextView settingPolicy;
    /**
     * Loading dialog for the current request; each send replaces it.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_migration);
        ViewUtil.inject(this);
        initActionbar();
        initView();
    }

    private void initView() {
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(getString(R.string.facebook_migration));
        drawerSwitch.setVisibility(View.INVISIBLE);
        backTV.setVisibility(View.VISIBLE);
        backTV.setCompoundDrawables(null, null, null, null);
        backTV.setOnClickListener(v -> onBackPressed());

        TextView id_list = (TextView) getActionBar().getCustomView()
                .findViewById(R.id.action_bar_id_list);
        id_list.setVisibility(View.GONE);
        // Appends a marker after whatever text the layout gave the policy link.
        settingPolicy.setText(String.format("%s 》", settingPolicy.getText()));
    }


    /**
     * Opens HelpActivity with contentType "privacy". HelpActivity uses that value both for its
     * title and for its setting/info request.
     */
    @OnClick(R.id.setting_policy)
    public void displayPolicy(View view) {
        Intent intent = new Intent(this, HelpActivity.class);
        intent.putExtra("contentType", "privacy");
        startActivity(intent);
    }


    @OnClick(R.id.send_email)
    public void sendEmail(View view) {
        if (!isAvailableNet()) {
            return;
        }
        String email = mailView.getText().toString();
        // Only an empty field is rejected locally; any other text is sent to the server as typed.
        if (TextUtils.isEmpty(email)) {
            setErrorView();
        } else {
            // Clears a previous error state before sending.
            mailView.setBackgroundResource(R.drawable.bg_edittext_facebook_focused);
            errorView.setVisibility(View.GONE);
            sendEmailApi(email);
        }
    }

    private void setErrorView() {
        mailView.setBackgroundResource(R.drawable.bg_edittext_error);
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(getString(R.string.facebook_migration_email_error));
    }

    /**
     * 返回上一级
     */
    @Override
    public void onBackPressed() {
        // Hides the soft keyboard using the mail field's window token before the screen closes.
        hideInputKeyboard(mailView);
        finish();
        super.onBackPressed();
    }

    /**
     * 隐藏键盘
     */
    protected void hideInputKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context
                .INPUT_METHOD_SERVICE);
        // getSystemService can return null, so the call is guarded.
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void sendEmailApi(String email) {
        dialog = DialogUtil.createLoadingDialog(this, "");
        if (dialog != null) {
            dialog.show();
        }
        RequestParams params = new RequestParams();
        params.put("projectShopNum", projectShopNum);
        params.put("memberMail", email);
        params.put("loginType", "facebook");
        RestClient.post(this, "resetAccount", params,
                new TextResponse() {
                    @Override
                    public void onFailure(int statusCode, Throwable error, String content) {
                        super.onFailure(statusCode, error, content);
                        // Transport failures only log and dismiss the loading dialog; no message
                        // is shown on screen here.
                        LogUtil.e(TAG, statusCode + "==========" + content);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(JSONObject headers) {
                        super.onFailure(headers);
                        LogUtil.e(TAG, headers.toString());
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // The server's "msg" is shown as is in the error view. The field
                        // background is not switched to the error drawable on this path.
                        String error = headers.optString("msg");
                        errorView.setVisibility(View.VISIBLE);
                        errorView.setText(error);
                    }

                    @Override
                    public void onSuccess(JSONObject headers) {
                        super.onSuccess(headers);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Intent intent = new Intent(FacebookMigrationActivity.this, FacebookMigrationTwoActivity.class);
                        FacebookMigrationActivity.this.startActivity(intent);
                        FacebookMigrationActivity.this.finish();
                        // This broadcast reaches MigrationActivity's receiver, which finishes that
                        // screen so it is not left behind the next step.
                        LocalBroadcastManager.getInstance(FacebookMigrationActivity.this).sendBroadcast(new Intent("finishActivity"));
                    }
                });
    }
}
