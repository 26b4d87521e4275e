/*
 * Lets the user delete their account in two steps. Ticking a consent box enables the delete
 * button, and pressing that button opens a confirmation dialog showing the account mail.
 * Confirming posts the stored shop number, project id, mail, password and app type to the
 * "destroy" endpoint through RestClient, with a loading dialog shown while the request runs. On
 * success, or when the server answers with HTML, the activity sets the inherited isAccountDelete
 * flag, finishes, posts an AccountDeleteEvent on the default EventBus and resets the stored
 * "PushBadgerNum" to 0. Failures show an error dialog instead.
 */
package com.dalvivo.GOOSEE.top.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.bean.AccountDeleteEvent;
import com.dalvivo.GOOSEE.framework.ioc.OnClick;
import com.dalvivo.GOOSEE.framework.ioc.ViewInject;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponse;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 *将要删除账号
 */

public class AccountDeleteActivity extends BaseActivity {
    /* 调试用Tag */
    private static final String TAG = AccountDeleteActivity.class.getSimpleName();
    /**
     * Image that shows the consent state; setCheckBox swaps its drawable on every tap.
     */
    @ViewInject(R.id.iv_checkbox)
    private ImageView checkBox;
    @ViewInject(R.id.tv_delete_account)
    private TextView mAccountDeleteTv;
    /**
     * Holds either the loading dialog from showDialog or the no-member dialog from the failure
     * handler. hideDialog dismisses whichever one is stored, but only if it is showing.
     */
    private Dialog dialog;
    /**
     * Consent state. While this is false, accountDelete ignores taps on the delete button.
     */
    private boolean isSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_delete);
        ViewUtil.inject(this);
        initActionbar();
        initView();
    }

    private void initView() {
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(getString(R.string.account_delete));
        drawerSwitch.setVisibility(View.INVISIBLE);
        backTV.setVisibility(View.VISIBLE);
        backTV.setOnClickListener(v -> onBackPressed());
    }

    /**
     * Toggles consent. Each tap flips isSelected and swaps both the checkbox image and the delete
     * button background between their selected and unselected drawables.
     */
    @OnClick(R.id.cb_has_been_selected)
    public void setCheckBox(View view) {
        if (!isSelected) {
            isSelected = true;
            checkBox.setImageResource(R.drawable.checkbox_select);
            mAccountDeleteTv.setBackground(getResources().getDrawable(R.drawable.bg_logout_site_selected));
        } else {
            isSelected = false;
            checkBox.setImageResource(R.drawable.checkbox_unselect);
            mAccountDeleteTv.setBackground(getResources().getDrawable(R.drawable.bg_logout_site_unselected));
        }

    }

    @OnClick(R.id.tv_delete_account)
    public void accountDelete(View view) {
        // Without consent the tap does nothing, so the button only looks disabled through its
        // background.
        if (isSelected) {
            accountDeleteConfirm();
        }
    }

    /**
     * Builds a non-cancelable dialog from a custom layout, so only its two buttons can close it.
     */
    private void accountDeleteConfirm() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_account_delete_confirm, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(AccountDeleteActivity.this)
                .setView(view)
                .setCancelable(false)
                .create();
        TextView email = view.findViewById(R.id.edt_user_email);
        LinearLayout ll_cancel = view.findViewById(R.id.ll_cancel);
        LinearLayout ll_ok = view.findViewById(R.id.ll_ok);

        email.setText(memberMail);
        // Cancel closes the dialog and also finishes this activity, leaving the delete screen
        // entirely.
        ll_cancel.setOnClickListener(v -> {
            alertDialog.dismiss();
            finish();
        });
        // The request is started before the dialog is dismissed. Its result arrives later in the
        // TextResponse callbacks.
        ll_ok.setOnClickListener(v -> {
            userDelete();
            alertDialog.dismiss();
        });
        alertDialog.show();
    }


    private void userDelete() {
        // With no network, nothing is sent and no loading dialog appears.
        if (!isAvailableNet()) {
            return;
        }

        showDialog();
        RequestParams params = new RequestParams();
        params.put("projectShopNum", projectShopNum);
        params.put("projectId", projectId);
        params.put("memberMail", memberMail);
        params.put("memberPwd", memberPwd);
        params.put("appType", appType);
        RestClient.post(mActivity, "destroy", params,
                new TextResponse() {
                    @Override
                    public void onFailure(int statusCode, Throwable error, String content) {
                        super.onFailure(statusCode, error, content);
                        LogUtil.e(TAG, statusCode + "==========" + content);
                        hideDialog();
                        DialogUtil.showErrorDialog(mActivity, getString(R.string.account_delete_failure));
                    }

                    @Override
                    public void onFailure(JSONObject headers) {
                        super.onFailure(headers);
                        LogUtil.e(TAG, headers.toString());
                        hideDialog();
                        // A "msg" of "noMember" gets a dedicated dialog, which is stored in the
                        // dialog field. Any other message shows the generic deletion-failure
                        // dialog.
                        if (headers.optString("msg").equals("noMember")) {
                            dialog = DialogUtil.showNoMemberDialog(mActivity);
                        } else {
                            DialogUtil.showErrorDialog(mActivity, getString(R.string.account_delete_failure));
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject headers) {
                        super.onSuccess(headers);
                        hideDialog();
                        // Marks the deletion so that SettingActivity's onResume hides its back
                        // button. The rest of this callback still runs after finish is called.
                        isAccountDelete = true;
                        finish();
                        EventBus.getDefault().post(new AccountDeleteEvent());
                        SPUtil.put(mActivity, "PushBadgerNum", 0);
                    }

                    // An HTML reply is handled exactly like onSuccess.
                    @Override
                    public void loadHtml(String html) {
                        hideDialog();
                        isAccountDelete = true;
                        finish();
                        EventBus.getDefault().post(new AccountDeleteEvent());
                        SPUtil.put(mActivity, "PushBadgerNum", 0);
                    }
                });
    }


    /**
     * Creates the loading dialog on first use. Later calls re-show the stored dialog only if it is
     * hidden.
     */
    private void showDialog() {
        if (dialog == null) {
            dialog = DialogUtil.createLoadingDialog(mActivity, "");
        } else {
            if (!dialog.isShowing())
                dialog.show();
        }
    }

    private void hideDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
