/*
 * Drives the settings screen: it shows either a logged-in or a logged-out layout, opens the help,
 * policy, registration and account screens, and handles logout and Google sign-in. A Google
 * sign-in result reaches onActivityResult, passes through googleLoginResult into requestFBLogin,
 * which posts to the "facebooklogin" endpoint and stores the returned member data through SPUtil.
 * It then chains to shopLogin or shopMyappli, depending on appType and the isSummaryApp resource
 * flag, and both of those can end in TopActivity. Logout clears the preferences and, on an
 * explicit logout, posts to "logout" and restarts at SplashActivity. When BaseActivity flags an
 * account deletion, logout only swaps the layouts. appType, projectShopNum, projectId, memberMail
 * and memberPwd are inherited fields, so their values are set outside this class.
 */
package com.dalvivo.GOOSEE.top.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.BaseFragment;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.api.ShopLoginRequest;
import com.dalvivo.GOOSEE.api.TableBarRequest;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.bean.UserInfo;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.ioc.OnClick;
import com.dalvivo.GOOSEE.framework.ioc.ViewInject;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponse;
import com.dalvivo.GOOSEE.framework.utils.AppUtil;
import com.dalvivo.GOOSEE.framework.utils.DialogAutoDismissUtil;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.EncryptUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.MyUtils;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;
import com.dalvivo.GOOSEE.login.AddInformationActivity;
import com.dalvivo.GOOSEE.login.NewLoginActivity;
import com.dalvivo.GOOSEE.login.UserLoginActivity;
import com.dalvivo.GOOSEE.splash.SplashActivity;
import com.dalvivo.GOOSEE.top.TopActivity;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 設定Fragment
 */

public class SettingFragment extends BaseFragment {
    /**
     * Login type values: requestFBLogin sends them as the LoginType parameter, and its callbacks
     * switch on them to pick the application's loginAppType code.
     */
    public static final String LOGIN_TYPE_GOOGLE = "gmail";
    public static final String LOGIN_TYPE_TWITTER = "twitter";
    public static final String LOGIN_TYPE_FACEBOOK = "facebook";
    private static final String TAG = SettingFragment.class.getSimpleName();
    private static final String FIELDS = "fields";
    private static final String BIRTHDAY = "birthday";
    private static final String GENDER = "gender";
    private static final String EMAIL = "email";
    private static final String NAME = "name";
    private static final String ID = "id";
    /**
     * Joins the five field names with commas, giving "id,name,email,gender,birthday".
     */
    private static final String REQUEST_FIELDS = TextUtils.join(",", new String[]{ID,
            NAME, EMAIL, GENDER, BIRTHDAY});
    /**
     * Request code passed to startActivityForResult in googleLogin; onActivityResult compares
     * against it to recognise the sign-in reply.
     */
    private static int RC_GOOGLE_SIGN_IN = 10001;
    @ViewInject(R.id.setting_login_change_user_layout)
    private LinearLayout changeUserLayout;
    @ViewInject(R.id.setting_unlogin_register)
    private LinearLayout unLoginRegister;
    @ViewInject(R.id.setting_unlogin_email_login_layout)
    private LinearLayout email_login_layout;
    @ViewInject(R.id.setting_unlogin_google_layout)
    private LinearLayout google_login_layout;
    @ViewInject(R.id.setting_userhelp)
    private TextView settingHelp;
    @ViewInject(R.id.setting_protocol)
    private TextView settingProtocol;
    @ViewInject(R.id.setting_policy)
    private TextView settingPolicy;
    @ViewInject(R.id.setting_version)
    private TextView settingVersion;
    @ViewInject(R.id.setting_unlogin_layout)
    private LinearLayout unLoginLayout;
    @ViewInject(R.id.setting_login_layout)
    private LinearLayout loginLayout;
    @ViewInject(R.id.setting_login_out_layout)
    private LinearLayout loginOutLayout;
    @ViewInject(R.id.setting_right_icon1)
    ImageView setting_right_icon1;
    @ViewInject(R.id.setting_right_icon2)
    ImageView setting_right_icon2;
    @ViewInject(R.id.tv_notice_title)
    private TextView mNoticeTitle;  //通知标题
    @ViewInject(R.id.tv_notice_content)
    private TextView mNoticeContent; //通知内容
    @ViewInject(R.id.ll_migration)
    private LinearLayout migration;
    /**
     * dialog is shared: the no-member dialog from requestFBLogin is stored here, showDialog
     * creates a loading dialog here, and hideDialog dismisses whichever one it holds.
     */
    private boolean isFacebookLoginRunning;
    private View rootView;
    private GoogleApiClient mGoogleApiClient;
    private Dialog dialog;
    /**
     * Filled by the getNotice callbacks; only the success path also writes them into the notice
     * TextViews.
     */
    private String noticeTitle, noticeContent;  //通知文字
    /**
     * Kept in a field so the request object and its callbacks stay referenced after shopLogin
     * returns.
     */
    ShopLoginRequest loginRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated and injected only once and then cached in rootView, so the suffixes
        // appended below are never added twice when the fragment is re-attached.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_setting, null);
            // Binds the @ViewInject fields and the @OnClick methods; this has to happen before any
            // field below is used.
            ViewUtil.inject(this, rootView);

            // Appends a fixed suffix to the label text that comes from the layout.
            settingProtocol.setText(String.format("%s \u300b", settingProtocol.getText()));
            // For the "combination" app type the policy label also gets a fixed prefix; every
            // other type gets only the suffix.
            if ("combination".equals(appType)) {
                settingPolicy.setText(String.format("GOOSEE\u30a2\u30d7\u30ea \u30fb %s\u300b", settingPolicy.getText()));
            } else {
                settingPolicy.setText(String.format("%s \u300b", settingPolicy.getText()));
            }
            settingHelp.setText(String.format("%s \u300b", settingHelp.getText()));
            // The Google client is built only when logged out, since only the logged-out layout
            // offers Google sign-in; onResume builds it again after an account deletion.
            if (!MyUtils.isLogin(mActivity)) {
                initGoogleLogin();
            }
        }
        // A cached view may still belong to the container of a previous attach, and Android lets a
        // view have only one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (null != parent) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the version text and the choice of layout follow any login or
        // logout that happened on another screen.
        initView();
        // the migration notice is only shown for Facebook/Twitter OAuth users
        if (MyUtils.isFacebookOauth() || MyUtils.isTwitterOauth()) {
            getNotice();
        } else {
            migration.setVisibility(View.GONE);
        }
        // This check reads appType from the string resource, while onCreateView compares the
        // inherited appType field.
        if (TextUtils.equals(getResources().getString(R.string.appType), "combination")) {
            settingProtocol.setVisibility(View.VISIBLE);
        } else {
            settingProtocol.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume: "+BaseActivity.isAccountDelete);
        // BaseActivity.isAccountDelete is a static flag set elsewhere; resetting it before acting
        // makes the logout and the notice dialog happen only once per deletion.
        if (BaseActivity.isAccountDelete) {
            BaseActivity.isAccountDelete = false;
            // Passing true keeps this screen open and only swaps the layouts, instead of
            // restarting at SplashActivity.
            logout(true);
            View dialog_close_view = View.inflate(getContext(), R.layout.dialog_auto_dismiss, null);
            DialogAutoDismissUtil dialog = new DialogAutoDismissUtil(mActivity, R.style.Dialog);
            dialog.setContentView(dialog_close_view);
            dialog.show();
            // The user is now logged out, so the Google client is rebuilt for the sign-in button
            // that becomes visible again.
            initGoogleLogin();
        }
    }

    /**
     * Shows the version and the login or logout layout
     */
    private void initView() {
        String version = AppUtil.getVersionCode(mActivity);
        // With no version string the label is shown alone; otherwise the version is appended
        // directly after the label.
        if (TextUtils.isEmpty(version)) {
            settingVersion.setText(getString(R.string.using_versionCode));
        } else {
            settingVersion.setText(String.format("%s%s%s", getString(R.string.using_versionCode), version, ""));
        }
        // Exactly one of the two layouts is visible, chosen from the current login state.
        if (MyUtils.isLogin(mActivity)) {
            unLoginLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
        } else {
            unLoginLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
        }
        setRightIcon();
    }

    /**
     * Tints the right-hand icons of the logged-in items
     */
    private void setRightIcon() {
        // Both icons get the same tint, taken from the setting_item_flag color resource.
        int color = getResources().getColor(R.color.setting_item_flag);
        setting_right_icon1.setColorFilter(color);
        setting_right_icon2.setColorFilter(color);
    }


    @OnClick(R.id.ll_migration)
    public void migration(View v) {
        startActivity(new Intent(mActivity, MigrationActivity.class));
    }

    @OnClick(R.id.setting_unlogin_email_login_layout)
    public void userLogin(View v) {
        startActivity(new Intent(mActivity, UserLoginActivity.class));
    }

    @OnClick(R.id.setting_login_change_user_layout)
    public void userChangeInfo(View v) {
        startActivity(new Intent(mActivity, VipSettingActivity.class));
    }

    @OnClick(R.id.setting_unlogin_register)
    public void userRegister(View v) {
        startActivity(new Intent(mActivity, NewLoginActivity.class));
    }

    /**
     * Shows the privacy policy
     */
    @OnClick(R.id.setting_policy)
    public void displayPolicy(View v) {
        transactionView("privacy");
    }

    /**
     * Shows the terms of service
     */
    @OnClick(R.id.setting_protocol)
    public void displayProtocol(View v) {
        transactionView("protocol");
    }

    /**
     * Shows the usage instructions
     */
    @OnClick(R.id.setting_userhelp)
    public void displayHelp(View v) {
        transactionView("instruction");
    }

    /**
     * Opens HelpActivity
     *
     * @param type content type to show
     */
    private void transactionView(String type) {
        // HelpActivity reads the "contentType" extra; the callers here pass "privacy", "protocol"
        // or "instruction".
        Intent intent = new Intent(mActivity, HelpActivity.class);
        intent.putExtra("contentType", type);
        startActivity(intent);
    }

    @OnClick(R.id.setting_login_out_layout)
    public void loginOut(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(R.string.logout_hint);
        // The dialog_yes button runs logout(false); the dialog_no button only closes the dialog.
        builder.setNegativeButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logout(false);
            }
        });

        builder.setPositiveButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        Dialog alertDialog = builder.create();
        // Touching outside the dialog does not close it, so the user has to pick one of the two
        // buttons.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Shared by logout and account deletion
     *
     * @param isAccountDelete whether the account was deleted
     */
    private void logout(boolean isAccountDelete) {
        // Google sign-out is attempted only when the facebookLoginSuccess preference is true
        // (requestFBLogin sets it for every social login type) and the client exists and is
        // connecting. Any exception is logged, so the logout still continues.
        if ((boolean) SPUtil.get(mActivity, "facebookLoginSuccess", false)) {
            try {
                if (null != mGoogleApiClient && mGoogleApiClient.isConnecting()) {
                    Auth.GoogleSignInApi.signOut(mGoogleApiClient);
                }
            } catch (Exception e) {
                LogUtil.d(e.getLocalizedMessage());
            }
        }
        // Clears the stored preference data, then removes the three shop-list search keys by name.
        SPUtil.removesAllDatas(mActivity);
        SPUtil.remove(mActivity, "SHOPLIST_SEARCHRESULT_PARAME_TYPE");
        SPUtil.remove(mActivity, "SHOPLIST_SEARCHRESULT_PARAME_SEARCH");
        SPUtil.remove(mActivity, "SHOPLIST_SEARCHRESULT_PARAME_ISSHOPLIST");
        // On an explicit logout this sends the shop logout, finishes the host activity and starts
        // over at SplashActivity; after an account deletion the user stays on this screen with the
        // logged-out layout.
        if (!isAccountDelete) {
            logoutShop(true);
            mActivity.finish();
            startActivity(new Intent(mActivity, SplashActivity.class));
        } else {
            unLoginLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
        }
    }

    private void logoutShop(boolean isShopLogout) {
        // Without a member mail no logout request is sent at all.
        if (TextUtils.isEmpty(memberMail)) {
            return;
        }
        RequestParams paramsEx = new RequestParams();

        String summaryChildShopNum = (String) SPUtil.get(mActivity, "summarychildshopnum", "");
        // A stored summarychildshopnum wins; when it is empty, the projectShopNum string resource
        // is sent instead.
        String projectShopNumEx = TextUtils.isEmpty(summaryChildShopNum) ? mActivity.getString(R.string.projectShopNum) : summaryChildShopNum;
        // requestType is "shoplogout" when isShopLogout is true and empty otherwise; the only call
        // in this class passes true.
        String shoplogout = isShopLogout ? "shoplogout" : "";
        // Only the "combination" app type sends the stored projectId; "custom" and every other
        // type send an empty projectId.
        String  logoutProjectId = "custom".equals(appType) ? "" :
                "combination".equals(appType) ? String.valueOf(SPUtil.get(mActivity, "projectId", "")) : "";
        paramsEx.put("projectShopNum", projectShopNumEx);
        paramsEx.put("projectId", logoutProjectId);
        paramsEx.put("memberMail", memberMail);
        paramsEx.put("memberPwd", memberPwd);
        paramsEx.put("appType", appType);
        paramsEx.put("requestType", shoplogout);

        // ResponseHandler only logs the outcome, so a failed logout request changes nothing on
        // screen.
        ResponseHandler responseHandler = new ResponseHandler();
        RestClient.post(mActivity, "logout", paramsEx, responseHandler);
    }

    /**
     * Initializes Google sign-in
     */
    private void initGoogleLogin() {
        // Email and id are the only values requested, and they are the only account values
        // googleLoginResult reads.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .build();
        // The client is built here but not connected here; googleLogin uses it only to create the
        // sign-in intent.
        mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    /**
     * Google Login
     *
     * @param view
     */
    @OnClick(R.id.setting_unlogin_google_layout)
    public void googleLogin(View view) {
        // isAvailableNet is inherited; when it returns false, no sign-in screen is opened.
        if (!isAvailableNet()) {
            return;
        }
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        // The reply arrives in onActivityResult under RC_GOOGLE_SIGN_IN.
        startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN);
    }


    /**
     * Google Login Result
     *
     * @param result
     */
    private void googleLoginResult(GoogleSignInResult result) {
        // no result at all (null) when the sign-in screen answered with no intent
        if (result != null && result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            // A successful result with no account ends the flow silently, without any dialog.
            if (null != acct) {
                String email = acct.getEmail();
                // An account without an email shows an alert and sends no request to the server.
                if (TextUtils.isEmpty(email)) {
                    emailEmpty();
                } else {
                    // Sex and birthday are sent empty because the sign-in options request only
                    // email and id.
                    UserInfo userInfo = new UserInfo();
                    userInfo.id = acct.getId();
                    userInfo.email = email;
                    userInfo.memberSex = "";
                    userInfo.birthday = "";
                    userInfo.loginType = LOGIN_TYPE_GOOGLE;
                    requestFBLogin(userInfo);
                }
            }
        } else {
            DialogUtil.showErrorDialog(mActivity, getString(R.string.google_login_fail));
        }
    }

    private void emailEmpty() {
        Dialog dialog = DialogUtil.showAlertDialog(mActivity, getString(R.string.email_already_exists));
        dialog.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The resultCode is not checked here; whether sign-in succeeded is read from the
        // GoogleSignInResult built from the data intent.
        if (requestCode == RC_GOOGLE_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            googleLoginResult(result);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the social login or registration request
     *
     * @param userInfo UserInfo
     */
    private void requestFBLogin(final UserInfo userInfo) {
        // the password is the double SHA1 of the user id
        final String memberPwd = EncryptUtil.SHA1(EncryptUtil.SHA1(userInfo.id));
        // The facebookId parameter carries the account id for every login type, including the
        // Google id.
        RequestParams params = new RequestParams();
        params.put("projectShopNum", projectShopNum);
        params.put("memberMail", userInfo.email);
        params.put("appType", appType);
        params.put("memberSex", userInfo.memberSex);
        params.put("facebookId", userInfo.id);
        params.put("memberPwd", memberPwd);
        params.put("LoginType", userInfo.loginType);
        params.put("memberBirthday", userInfo.birthday);
        // TextResponse reports three outcomes: onFailure for a server error, onSuccess for JSON
        // member data, and loadHtml when the server answers with an HTML page.
        RestClient.post(mActivity, "facebooklogin", params, new TextResponse() {
            @Override
            public void onFailure(JSONObject jsonObject) {
                super.onFailure(jsonObject);
                LogUtil.e(TAG, jsonObject.toString());
                // On failure the stored facebookId is removed, so a failed attempt does not leave
                // an id behind.
                SPUtil.remove(mActivity, "facebookId");
                hideDialog();
                if (jsonObject.optString("msg").equals("noMember")) {
                    // The no-member dialog is kept in the dialog field, so hideDialog or onPause
                    // can dismiss it later.
                    dialog = DialogUtil.showNoMemberDialog(mActivity);
                } else {
                    DialogUtil.showErrorDialog(mActivity, getString(R.string.net_error_message));
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                hideDialog();
                // A non-empty use_email means the address is taken: the alert is shown and nothing
                // is stored or requested.
                if (!TextUtils.isEmpty(jsonObject.optString("use_email"))) {
                    DialogUtil.showAlertDialog(mActivity,
                            getString(R.string.email_repeat, userInfo.email)).show();
                    return;
                }

                String memberMail = jsonObject.optString("memberMail");
                String menuinfo = jsonObject.optString("menuinfo");
                String color = jsonObject.optString("color");
                String shareUrl = jsonObject.optString("shareUrl");
                int pushBadgeNum = jsonObject.optInt("notRead");

                String shopintro = jsonObject.optString("shopintro");
                String shopsearch = jsonObject.optString("shopsearch");

                // These preference values are read by other screens once the user is logged in.
                SPUtil.put(mActivity, "memberMail", memberMail);
                SPUtil.put(mActivity, "menuinfo", menuinfo);
                SPUtil.put(mActivity, "color", color);
                SPUtil.put(mActivity, "shareUrl", shareUrl);

                SPUtil.put(mActivity, "facebookId", userInfo.id);
                SPUtil.put(mActivity, "memberPwd", memberPwd);
                SPUtil.put(mActivity, "facebookLoginSuccess", true);
                SPUtil.put(mActivity, "PushBadgerNum", pushBadgeNum);
                // The switch maps each login type to the loginAppType code kept on the application
                // object; the same code is saved as the loginType preference at the end.
                switch (userInfo.loginType) {
                    case LOGIN_TYPE_FACEBOOK:
                        ((AppApplication) mActivity.getApplication()).loginAppType = "1020";
                        break;
                    case LOGIN_TYPE_GOOGLE:
                        ((AppApplication) mActivity.getApplication()).loginAppType = "1070";
                        break;
                    case LOGIN_TYPE_TWITTER:
                        ((AppApplication) mActivity.getApplication()).loginAppType = "1080";
                        break;
                }

                // a summary app only stores shopintro/shopsearch for its own shop
                boolean isSummaryApp = getResources().getBoolean(R.bool.isSummaryApp);
                if (isSummaryApp) {
                    String ownProjectShopNum = getResources().getString(R.string.projectShopNum);
                    if (ownProjectShopNum.equals(projectShopNum)) {
                        SPUtil.put(mActivity, "shopintro", shopintro);
                        SPUtil.put(mActivity, "shopsearch", shopsearch);
                    }
                } else {
                    SPUtil.put(mActivity, "shopintro", shopintro);
                    SPUtil.put(mActivity, "shopsearch", shopsearch);
                }

                // For example, appType "custom" on a non-summary build calls shopMyappli, while
                // "custom" on a summary build falls through to shopLogin; every summary build
                // takes shopLogin.
                if ("combination".equals(appType) && !getResources().getBoolean(R.bool.isSummaryApp)) {
                    shopLogin(projectId, memberPwd, memberMail);
                } else if ("custom".equals(appType) && !getResources().getBoolean(R.bool.isSummaryApp)) {
                    shopMyappli(projectShopNum, memberPwd, memberMail);
                } else {
                    shopLogin(projectId, memberPwd, memberMail);
                }

                SPUtil.put(mActivity, "loginType", ((AppApplication) mActivity.getApplication()).loginAppType);
            }

            @Override
            public void loadHtml(String html) {
                // Unlike onSuccess, this path stores no memberMail and sets the badge count to 0,
                // then hands the HTML and the account id to AddInformationActivity.
                SPUtil.put(mActivity, "memberPwd", memberPwd);
                SPUtil.put(mActivity, "facebookLoginSuccess", true);
                SPUtil.put(mActivity, "PushBadgerNum", 0);
                switch (userInfo.loginType) {
                    case LOGIN_TYPE_FACEBOOK:
                        ((AppApplication) mActivity.getApplication()).loginAppType = "1020";
                        break;
                    case LOGIN_TYPE_GOOGLE:
                        ((AppApplication) mActivity.getApplication()).loginAppType = "1070";
                        break;
                    case LOGIN_TYPE_TWITTER:
                        ((AppApplication) mActivity.getApplication()).loginAppType = "1080";
                        break;
                }
                Intent intent = new Intent(mActivity, AddInformationActivity.class);
                intent.putExtra("html", html);
                intent.putExtra("facebook_id", userInfo.id);
                startActivity(intent);
                mActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                SPUtil.put(mActivity, "loginType", ((AppApplication) mActivity.getApplication()).loginAppType);
            }
        });
    }

    /**
     * Shop login after the member login
     *
     * @param projectId
     * @param memberPwd
     * @param memberMail
     */
    private void shopLogin(final String projectId,
                           final String memberPwd, final String memberMail) {
        // An anonymous ShopLoginRequest subclass provides the callbacks, and they decide the next
        // screen.
        loginRequest = new ShopLoginRequest(mActivity) {

            @Override
            public void onShopLoginSuccess() {
                mActivity.finish();
                Intent intent = new Intent(mActivity, TopActivity.class);
                // NEW_TASK together with CLEAR_TASK empties the back stack, so pressing Back from
                // TopActivity does not come back to the login flow.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mActivity.startActivity(intent);
                mActivity.finish();
                mActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }

            @Override
            public void onServerReturnHtml(String html) {
                // When the server answers with HTML, AddInformationActivity gets the page and the
                // projectId, and the current activity stays open.
                Intent intent = new Intent(mActivity, AddInformationActivity.class);
                intent.putExtra("projectId", projectId);
                intent.putExtra("html", html);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }

            @Override
            public void onShopLoginFailed(JSONObject jsonObject) {
                String errorMessage;
                // Every failure shows the same project-id error message; the jsonObject content is
                // not read.
                errorMessage = getString(R.string.input_projectid_error);
                DialogUtil.showErrorDialog(mActivity, errorMessage);
            }

            @Override
            public void onShopLoginServerError(int statusCode, String errorMessage) {
                // A 503 status shows the server's own message in a dialog; any other status
                // replaces it with the generic network error, shown as a toast.
                if (statusCode == AppConstants.SERVER_ERROR_503) {
                    DialogUtil.showServerErrDialog(mActivity, errorMessage);
                } else {
                    errorMessage = getString(R.string.net_error_message);
                    Toast.makeText(mActivity, errorMessage, Toast.LENGTH_SHORT).show();
                }
            }

        };
        // projectShopNum and appType are taken from the inherited fields, not from this method's
        // parameters.
        loginRequest.shopLogin(projectId, projectShopNum, appType, memberPwd, memberMail);
    }

    /**
     * Requests the myappli tab bar, then opens TopActivity
     *
     * @param projectShopNum
     * @param memberPwd
     * @param memberMail
     */
    public void shopMyappli(final String projectShopNum, final String memberPwd, final String memberMail) {
        // The projectShopNum parameter shadows the inherited field, while projectId and appType
        // come from the inherited fields.
        TableBarRequest myappliRequest = new TableBarRequest(mActivity, projectShopNum, projectId, memberMail, memberPwd, appType);
        // All three outcomes open TopActivity, so a failed tab-bar request never stops the login.
        myappliRequest.requestInterface = new TableBarRequest.TableBarRequestInterface() {
            @Override
            public void onTableBarRequestSuccess() {
                goTopActivity();
            }

            @Override
            public void onTableBarRequestFailed() {
                goTopActivity();
            }

            @Override
            public void onTableBarRequestFailed(int statusCode, String errorMessage) {
                goTopActivity();
            }
        };
        myappliRequest.requestTableBar();
    }

    /**
     * Opens TopActivity
     */
    private void goTopActivity() {

        // Same back-stack clearing as in onShopLoginSuccess, but this activity is not finished
        // explicitly.
        Intent intent = new Intent(mActivity, TopActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void showDialog() {
        // The first call only creates the dialog through DialogUtil; later calls show it again if
        // it is hidden.
        if (null == dialog) {
            dialog = DialogUtil.createLoadingDialog(mActivity, "");
        } else {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    private void hideDialog() {
        // Safe to call when no dialog exists or when it is already hidden.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses any dialog while the fragment is paused, so none stays on screen over another
        // activity.
        hideDialog();
    }

    /**
     * get notice content from server
     */
    private void getNotice() {
        // The migration item is shown before the request, so it stays visible even if the request
        // fails.
        migration.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.put("type", "setting");
        RestClient.post(mActivity, "api-notice", params, new TextResponse() {

            // Both failure overloads, transport error and server error, store the default texts in
            // the fields only; the TextViews keep the text from the layout.
            @Override
            public void onFailure(int statusCode, Throwable e, String response) {
                super.onFailure(statusCode, e, response);
                noticeTitle = getString(R.string.notice_subTitle);
                noticeContent = getString(R.string.goosee_ft_notice_setting);
            }

            @Override
            public void onFailure(JSONObject jsonObject) {
                super.onFailure(jsonObject);
                noticeTitle = getString(R.string.notice_subTitle);
                noticeContent = getString(R.string.goosee_ft_notice_setting);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                noticeTitle = jsonObject.optString("title");
                noticeContent = jsonObject.optString("contents");
                // An empty title or content from the server falls back to the default string
                // resource.
                mNoticeTitle.setText(TextUtils.isEmpty(noticeTitle) ? getString(R.string.notice_subTitle) : noticeTitle);
                mNoticeContent.setText(TextUtils.isEmpty(noticeContent) ? getString(R.string.goosee_ft_notice_setting) : noticeContent);
            }

        });
    }

    /**
     * Receives the logout response; it only logs the status code and the body, and never touches
     * the UI.
     */
    class ResponseHandler extends TextHttpResponseHandler {

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              String responseString, Throwable throwable) {
            LogUtil.i(TAG, "onFailurei" + statusCode + "s: " + responseString);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            LogUtil.i(TAG, "onSuccess");
        }
    }
}
