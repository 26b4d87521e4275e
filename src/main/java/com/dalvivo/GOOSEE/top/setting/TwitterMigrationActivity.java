/*
 * Collects an email address and posts it with the shop number to the resetAccount endpoint, then
 * moves on to TwitterMigrationTwoActivity once the server accepts it. onCreate inflates the
 * layout, injects the annotated views and sets up the action bar before any click can arrive. The
 * send button checks the field locally, shows a loading dialog and issues the request, and each
 * response callback dismisses that same dialog field. On success the activity finishes itself and
 * sends a local finishActivity broadcast.
 */
package com.dalvivo.GOOSEE.top.setting;

import android.app.Dialog;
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

public class TwitterMigrationActivity extends BaseActivity {
    private static final String TAG = TwitterMigrationActivity.class.getSimpleName();
    @ViewInject(R.id.error_view)
    private TextView errorView;
    @ViewInject(R.id.user_mail)
    private EditText mailView;
    @ViewInject(R.id.setting_policy)
    private TextView settingPolicy;
    /**
     * Holds the loading dialog from the latest send; the response callbacks read this field to
     * dismiss it, so a second send replaces the reference held for the first.
     */
    private Dialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twitter_migration);
        // Must follow setContentView so the @ViewInject fields bind to the inflated layout;
        // initView below dereferences settingPolicy.
        ViewUtil.inject(this);
        initActionbar();
        initView();

    }

    private void initView() {
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(getString(R.string.facebook_migration));
        drawerSwitch.setVisibility(View.INVISIBLE);
        backTV.setVisibility(View.VISIBLE);
        // Clearing all four compound drawables leaves the back control as plain text.
        backTV.setCompoundDrawables(null, null, null, null);
        backTV.setOnClickListener(v -> onBackPressed());
        // Depends on initActionbar having installed a custom view; without one getCustomView
        // returns null and the lookup below would throw.
        View view = getActionBar().getCustomView();
        TextView idList = view.findViewById(R.id.action_bar_id_list);
        idList.setVisibility(View.GONE);
        // Appends a marker to whatever text the layout gives the link, e.g. "Privacy" becomes
        // "Privacy 》".
        settingPolicy.setText(String.format("%s 》",settingPolicy.getText()));//润色
    }

    @OnClick(R.id.setting_policy)
    public void displayPolicy(View view) {
        Intent intent = new Intent(this, HelpActivity.class);
        intent.putExtra("contentType", "privacy");
        startActivity(intent);
    }

    @OnClick(R.id.send_email_text)
    public void sendEmail(View v) {
            // Without a network the click ends here, before any validation, dialog or request.
            if (!isAvailableNet()) {
                return;
            }
        String email = mailView.getText().toString();
        // Only emptiness is checked, so any non-empty text, even a single space, goes to the
        // server as typed.
        if (TextUtils.isEmpty(email)) {
            setErrorView();
        } else {
            // Clears the error styling left by an earlier failed attempt before sending.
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


    @Override
    public void onBackPressed() {
        hideInputKeyboard(mailView);
        finish();
        super.onBackPressed();
    }

    protected void hideInputKeyboard(View view) {
        //隐藏输入法键盘
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // getSystemService may return null, in which case nothing is hidden; flag 0 adds no extra
        // hide conditions.
        if (inputMethodManager != null) inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    private void sendEmailApi(String address) {
        dialog = DialogUtil.createLoadingDialog(this, "");
        // createLoadingDialog may return null; then nothing is shown and each callback skips the
        // dismiss.
        if (null != dialog) {
            dialog.show();
        }
        RequestParams params = new RequestParams();
        params.put("projectShopNum", projectShopNum);
        params.put("memberMail", address);
        params.put("loginType", "");
        RestClient.post(this, "resetAccount", params, new TextResponse() {
            @Override
            public void onFailure(int statusCode, Throwable e, String info) {
                super.onFailure(statusCode, e, info);
                LogUtil.e(TAG, statusCode + "==========" + info);
                if (null != TwitterMigrationActivity.this.dialog) {
                    TwitterMigrationActivity.this.dialog.dismiss();
                }
            }

            @Override
            public void onFailure(JSONObject body) {
                super.onFailure(body);
                LogUtil.e(TAG, body.toString());
                if (null != TwitterMigrationActivity.this.dialog) {
                    TwitterMigrationActivity.this.dialog.dismiss();
                }
                // The server's msg text is shown as-is, with the field kept in its focused,
                // non-error background.
                String msg = body.optString("msg");
                errorView.setVisibility(View.VISIBLE);
                errorView.setText(msg);
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                if (null != TwitterMigrationActivity.this.dialog) {
                    TwitterMigrationActivity.this.dialog.dismiss();
                }
                Intent intent = new Intent(TwitterMigrationActivity.this, TwitterMigrationTwoActivity.class);
                startActivity(intent);
                // The next screen is launched before this one finishes, and the broadcast then
                // reaches any receiver registered for finishActivity.
                finish();
                LocalBroadcastManager.getInstance(TwitterMigrationActivity.this).sendBroadcast(new Intent("finishActivity"));
            }
        });
    }
}
