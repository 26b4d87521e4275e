/*
 * Runs the launch screen. It either forwards a tapped push notification straight to the news
 * detail screen, or it animates the logo, gathers location and a push token, asks the server for
 * shop login or tab-bar data, and then opens the main screen. Control goes from onCreate through
 * checkPermission (or direct calls before Android 6) to requestRegid, then getMenuinfo, then
 * goGoosee or goMyappli, and each of their callbacks ends in intentOtherActivity.
 * intentOtherActivity may first show a notice dialog; otherwise toMainActivityPre holds the splash
 * until 2000 ms after startTime and uses the handler's message 1 to re-enter intentOtherActivity.
 * The notice text, isShowNotice, isSelected and regid are fields shared between these asynchronous
 * steps, and onDestroy cancels pending handler messages and location updates.
 */
package com.dalvivo.GOOSEE.splash;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.api.ShopLoginRequest;
import com.dalvivo.GOOSEE.api.TableBarRequest;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.drawer.AppShopLogo;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponse;
import com.dalvivo.GOOSEE.framework.utils.AppUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.MyUtils;
import com.dalvivo.GOOSEE.framework.utils.NoticeDialog;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.push.PushStatus;
import com.dalvivo.GOOSEE.shopbusiness.ShopListActivity;
import com.dalvivo.GOOSEE.top.TopActivity;
import com.dalvivo.GOOSEE.top.news.NewsDetailActivity;
import com.yanzhenjie.permission.AndPermission;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.Header;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
    private static final String TAG = "SplashActivity";
    /**
     * Set just before the animation starts; toMainActivityPre measures the 2000 ms minimum display
     * time from it.
     */
    private long startTime;
    /**
     * Loaded in initAppData from the stored "notice" flag, which the dialog's close button sets
     * when its checkbox is ticked; true means the notice dialog is skipped.
     */
    private boolean isShowNotice;
    /**
     * Push token, either read back from preferences by getRegistrationId or filled by the Firebase
     * callback in registrationId.
     */
    private String regid;
    private AppApplication mAppApplication;
    /**
     * Notice dialog text filled asynchronously by getNotice; it stays null if the request has not
     * answered yet, and the dialog then falls back to resource strings.
     */
    private String noticeTitle;
    private String noticeContent;
    private TableBarRequest tableBarRequest;
    private ShopLoginRequest shopLoginRequest;
    /**
     * Message 1 is posted by toMainActivityPre once the minimum splash time has passed; it
     * re-enters intentOtherActivity, which runs its checks again rather than opening the main
     * screen directly.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                intentOtherActivity();
            }
        }
    };

    /**
     * The one location listener of the splash: registering it again replaces its request, and
     * onDestroy removes it.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if(location != null) {
                // Null locations are ignored so an already known position is not overwritten.
                mAppApplication.location = location;
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {
            // Renews the request when the provider is switched back on.
            getLocation(provider);
        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * Checkbox state of the notice dialog; it is only read when the dialog's close button is
     * pressed.
     */
    boolean isSelected = false;
    /**
     * The upgrade logout and version write run before a push redirect can finish the activity, and
     * startTime is taken right before the animation so the minimum display time lines up with its
     * 2000 ms duration.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);

        // The notice is fetched for both Facebook and Twitter sign-ins, but intentOtherActivity
        // shows the dialog only for Facebook.
        if (MyUtils.isFacebookOauth() || MyUtils.isTwitterOauth()) {
            getNotice();
        }

        String currentVersionCode = AppUtil.getVersionCode(this);
        String oldVersionCode = (String) SPUtil.get(this,"versionCode","");
        Log.i(TAG, "onCreate: currentVersionCode=="+currentVersionCode);
        Log.i(TAG, "onCreate: oldVersionCode=="+oldVersionCode);
        Log.i(TAG, "onCreate: 是否login=="+MyUtils.isLogin(this));

        // Combination builds sign a logged-in user out after an upgrade from an older version. The
        // stored code has its dots removed, so "3.7.9" becomes 379, which is below 380 and logs
        // out, while "3.8.1" becomes 381 and stays signed in; a missing stored code also counts as
        // old.
        if (TextUtils.equals(getResources().getString(R.string.appType), "combination")){//如果是clombination情况下，
            if (MyUtils.isLogin(this)){//是否当前是登录状态
                if (!TextUtils.isEmpty(oldVersionCode)){
                    int oldcode = Integer.parseInt(oldVersionCode.replace(".",""));
                    if (oldcode < 380){//当前旧版本号是否小于3.8.0
                        logout();
                    }
                } else {
                    logout();
                }
            }
        }

        // Written after any logout, so the next launch compares against this version.
        SPUtil.put(mActivity,"versionCode",currentVersionCode);

        /**推送的情况下先进行跳线**/
        if(parsePushData()){
            // A push with content has already opened NewsDetailActivity, so the splash ends here
            // before the application object, animation or any request is set up.
            finish();
            return;
        }

        mAppApplication = (AppApplication)getApplication();
        setBackground();
        startTime = System.currentTimeMillis();
        setAnimation();
        setAppInfo();
        initAppData();
        updatePushStatus();
        getHashKey();
        createNotificationChannel();
        // From Android 6 location access goes through the runtime permission flow, which then
        // calls requestRegid; older versions hold the permission from install and start both
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission();
        } else {
            getLocation(LocationManager.NETWORK_PROVIDER);
            requestRegid();
        }
    }

    /**
     * 获取传递过来的推送信息
     */
    private boolean parsePushData() {
        // Returns true only when it has started NewsDetailActivity; the caller then finishes
        // without further setup.
        Intent rawIntent = getIntent();
        Bundle bn = rawIntent.getExtras();

        if(bn == null){
            return false;
        }
        String contentNum = bn.getString("contentNum", "");
        // String.valueOf turns a missing extra into the text "null", so a missing contentType is
        // not empty and the decision below rests on contentNum.
        String contentType = String.valueOf(bn.get("contentType"));
        String pushNum = String.valueOf(bn.get("pushNum"));
        String message = String.valueOf(bn.get("message"));
        String projectShopNum = bn.getString("projectShopNum", "");
        String projectId = String.valueOf(bn.get("projectId"));
        String shopName = String.valueOf(bn.get("shopName"));
        if (TextUtils.isEmpty(shopName)) shopName = getString(R.string.app_name);

        // The unread count from the payload is saved as the badge number whether or not the push
        // carries content, e.g. "notRead" of "4" stores 4, and without the key 0 is stored.
        String unRead = bn.getString("notRead", "0");
        SPUtil.put(this, "PushBadgerNum", Integer.parseInt(unRead));

        if (!TextUtils.isEmpty(contentType) && !TextUtils.isEmpty(contentNum)) {
            Intent intent = new Intent(this, NewsDetailActivity.class);
            intent.putExtra("push_status", true);
            intent.putExtra("contentType", contentType);
            intent.putExtra("contentNum", contentNum);
            intent.putExtra("pushNum", pushNum);
            intent.putExtra("message", message);
            intent.putExtra("projectShopNum", projectShopNum);
            intent.putExtra("projectId", projectId);
            intent.putExtra("INTENT_FROM_PREVIOUS","Push");

            startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only from Android 8, where notification channels exist, is the high-importance channel with
     * lights and vibration registered; earlier versions skip it entirely.
     */
    private void createNotificationChannel() {
        // 创建通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(AppConstants.NOTIFICATION_CHANNEL_ID, AppConstants.NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);

            channel.setDescription(AppConstants.NOTIFICATION_CHANNEL_DESCRIPTION);
            channel.enableLights(true);
            channel.enableVibration(true);
            //NotificationManager作为系统服务
            if (manager != null) manager.createNotificationChannel(channel);
        }
    }

    /**
     * Asks for coarse and fine location together; both the granted and denied callbacks end by
     * obtaining the push token, so the splash continues whatever the user answers.
     */
    private void checkPermission() {
        AndPermission.with(this)
                .runtime()
                .permission(
                        "android.permission.ACCESS_COARSE_LOCATION",
                        "android.permission.ACCESS_FINE_LOCATION"
                )
                .onGranted(permissions -> {
                    Log.i(TAG, "onGranted onAction:permissions== " + permissions.toString());
                    getLocation(LocationManager.NETWORK_PROVIDER);

                    // From Android 13 notifications need their own runtime permission; when it is
                    // missing the request uses code 100 and onRequestPermissionsResult then calls
                    // requestRegid, so the token is requested either here or from that callback.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (ActivityCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"},100);
                        } else {
                            // 获取平台推送 id
                            requestRegid();
                        }
                    } else {
                        // 获取平台推送 id
                        requestRegid();
                    }

                }).onDenied(permissions -> {
                    Log.i(TAG, "onDenied onAction:permissions== " + permissions.toString());

                    // If only fine location was refused, coarse access was granted, which is
                    // enough for the network provider.
                    if (permissions.size() == 1 && permissions.get(0).equals("android.permission.ACCESS_FINE_LOCATION")) {
                        getLocation(LocationManager.NETWORK_PROVIDER);
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (ActivityCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"},100);
                        } else {
                            // 获取平台推送 id
                            requestRegid();
                        }
                    } else {
                        // 获取平台推送 id
                        requestRegid();
                    }
                }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permission,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permission, grantResults);
        // Code 100 is the notification request from checkPermission; requestRegid runs whether or
        // not it was granted.
        switch (requestCode) {
            case 100:
                // 获取平台推送 id
                requestRegid();
                break;
        }
    }

    /**
     * Without Play services no token is sought and the flow moves straight to getMenuinfo, as it
     * does with a valid cached token; only an empty cached value leads to registrationId, whose
     * callback calls getMenuinfo in place of this method.
     */
    private void requestRegid() {
        if (checkPlayServices()) {
            regid = getRegistrationId(this);
            if (regid.isEmpty()) {
                registrationId();
                return;
            }
        } else {
            LogUtil.e(TAG, "No valid Google Play Services APK found.");
        }
        getMenuinfo();
    }

    /**
     * 获取设备唯一的固定Id
     */
    private void registrationId() { //为每台设备分配唯一Id
        // Asynchronous: getMenuinfo runs from the completion callback on success and failure
        // alike, so a failed token fetch does not stop the launch, and only a successful token is
        // stored.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                        } else {
                            regid = task.getResult().getToken();
                            // 通过SharedPreferences持久存储设备的 Id
                            storeRegistrationId(mContext, regid);
                        }
                        getMenuinfo();
                    }
                });
    }

    private void setAppInfo() {
        TextView appInfo = (TextView) findViewById(R.id.tv_appinfo);
        // Staging builds show "S" and development builds "D" on a line above the version code; any
        // other environment shows nothing. The char joined with a String yields text, not a
        // number.
        if (TextUtils.equals(AppConstants.URL_ENVIRONMENT, "stage")) {//ステージング版
            appInfo.setText('S' + "\n" + AppUtil.getVersionCode(this));
        } else if (TextUtils.equals(AppConstants.URL_ENVIRONMENT, "dev")) {//開発版
            appInfo.setText('D' + "\n" + AppUtil.getVersionCode(this));
        } else {//RC 版
            appInfo.setText("");
        }
    }

    private void setAnimation() {
        ImageView imageView = (ImageView) findViewById(R.id.calico);
        // The image starts half its own height below its place and slides up while fading from
        // transparent to opaque; both parts last 2000 ms, the same as the minimum splash time.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(2000);
        translateAnimation.setDuration(2000);

        // true makes both animations in the set share one interpolator.
        AnimationSet animationSet = new AnimationSet(true);
        // set平移动画
        animationSet.addAnimation(translateAnimation);
        // set透明度动画
        animationSet.addAnimation(alphaAnimation);
        // 启动动画
        imageView.setAnimation(animationSet);
    }

    private void getMenuinfo() {
        // A combination app without a projectId has no shop to log in to, so it skips the server
        // and goes straight to navigation.
        if (TextUtils.isEmpty(projectId) && TextUtils.equals(appType, "combination")) {
            intentOtherActivity();
            return;
        }
        //メニュー画面が必要であるかの確認をします。
        if(TextUtils.equals(appType, "combination")){
            goGoosee();
        }else if(getResources().getBoolean(R.bool.isSummaryApp)) {
            goGoosee();
        } else {
            goMyappli();
        }
    }

    private void goGoosee() {
        // Success, an HTML page, a login failure and a server error all continue to
        // intentOtherActivity, so the splash does not stay on screen after any of these outcomes.
        shopLoginRequest = new ShopLoginRequest(this) {
            @Override
            public void onShopLoginSuccess() {
                intentOtherActivity();
            }

            @Override
            public void onServerReturnHtml(String html) {
                // server return html page
                intentOtherActivity();
            }

            @Override
            public void onShopLoginFailed(JSONObject response) {
                intentOtherActivity();
            }

            @Override
            public void onShopLoginServerError(int errCode, String errMessage) {
                intentOtherActivity();
            }
        };
        shopLoginRequest.shopLogin(projectId, projectShopNum, appType, memberPwd, memberMail, false);
    }

    private void goMyappli() {
        // As in goGoosee, the success and both failure callbacks all lead on to
        // intentOtherActivity.
        tableBarRequest = new TableBarRequest(this, projectShopNum, projectId, memberMail, memberPwd,appType);
        tableBarRequest.requestInterface = new TableBarRequest.TableBarRequestInterface() {
            @Override
            public void onTableBarRequestSuccess() {
                intentOtherActivity();
            }

            @Override
            public void onTableBarRequestFailed() {
                intentOtherActivity();
            }

            @Override
            public void onTableBarRequestFailed(int errCode, String errMsg) {
                intentOtherActivity();
            }
        };
        // Started only after requestInterface is set, so the callbacks are in place before any
        // response can arrive.
        tableBarRequest.requestTableBar();
    }

    private void setBackground() {
        RelativeLayout rlBg = (RelativeLayout) findViewById(R.id.root_layout);
        // A resource flag chooses between a plain splash colour and the splash drawable as the
        // full-screen background.
        if(getResources().getBoolean(R.bool.use_splash_color)) {
            rlBg.setBackgroundResource(R.color.splash_background);
        } else {
            rlBg.setBackgroundResource(R.drawable.splash);
        }
    }

    private void updatePushStatus() {
        // When this activity itself was launched with push_status true, the push is reported
        // through PushStatus and the stored badge count is lowered by one, e.g. 3 becomes 2.
        Intent preIntent = getIntent();
        boolean pushIntent = preIntent.getBooleanExtra("push_status", false);
        if (pushIntent) {
            String pushNum = preIntent.getStringExtra("pushNum");
            String projectShopNum = preIntent.getStringExtra("projectShopNum");
            new PushStatus(this, pushNum, projectShopNum).updateStatus();
            int badgeNum = (int) SPUtil.get(this, "PushBadgerNum", 0);
            SPUtil.put(this, "PushBadgerNum", --badgeNum);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Reached from each request callback in goGoosee and goMyappli and from handler message 1. For
     * Facebook sign-ins that have not turned the notice off, it shows the notice dialog and waits
     * for its close button; otherwise it goes through toMainActivityPre and the minimum display
     * time.
     */
    private void intentOtherActivity(){
        LogUtil.i(TAG,"intentOtherActivity isShowNotice=="+isShowNotice);
        if (MyUtils.isFacebookOauth()){
            if (!isShowNotice){
                View noticeView = View.inflate(SplashActivity.this, R.layout.dialog_notice, null);
                NoticeDialog noticeDialog = new NoticeDialog(mActivity, R.style.NoticeDialog);
                //-----------------新的发布通知页-----------------------
                ImageView checkbox = (ImageView) noticeView.findViewById(R.id.site_checkbox);
                TextView tv = (TextView) noticeView.findViewById(R.id.tv);
                TextView tv_notice_title = (TextView) noticeView.findViewById(R.id.tv_notice_title);
                TextView tv_notice_content = (TextView) noticeView.findViewById(R.id.tv_notice_content);
                TextView tv_close = (TextView) noticeView.findViewById(R.id.tv_close);

                tv.setText("<お知らせ>");
                // Empty or not-yet-loaded notice text falls back to the built-in notice strings.
                tv_notice_title.setText(TextUtils.isEmpty(noticeTitle)?getString(R.string.notice_subTitle):noticeTitle);
                tv_notice_content.setText(TextUtils.isEmpty(noticeContent)?getString(R.string.goosee_notice_content):noticeContent);

                // Closing saves the "notice" flag only when the box is ticked, so the dialog is
                // skipped on later launches; it then opens the main screen directly, without the
                // minimum-time wait.
                tv_close.setOnClickListener(v -> {
                    if(isSelected){
                        SPUtil.put(SplashActivity.this, "notice", true);
                    }
                    noticeDialog.dismiss();
                    toMainActivity();
                });

                // Each tap flips isSelected and swaps the checkbox image to match.
                checkbox.setOnClickListener(v1 -> {
                    if(isSelected){
                        checkbox.setImageResource(R.drawable.checkbox_unselect);
                        isSelected = false;
                    }else{
                        checkbox.setImageResource(R.drawable.checkbox_select);
                        isSelected = true;
                    }
                });

                noticeDialog.setContentView(noticeView);
                noticeDialog.show();
            } else {
                toMainActivityPre();
            }
        } else {
            toMainActivityPre();
        }
    }

    //モデルホームページへ移動
    private void toMainActivityPre() {
        // Keeps the splash visible for at least 2000 ms from startTime: after 600 ms it waits the
        // remaining 1400 ms and then sends message 1, at exactly 2000 ms the post has zero delay,
        // and beyond 2000 ms it opens the main screen at once.
        long time = System.currentTimeMillis();
        if(time - startTime <= 2000) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(1);
                }
            },2000 - (time - startTime));
        }
        else{
            toMainActivity();
        }
    }

    private void toMainActivity() {
        Intent intent = null;
        // Combination apps open TopActivity when a projectId is set and ShopListActivity
        // otherwise, and custom apps open TopActivity; both set loginAppType on the application
        // object, and custom also sets loginShopType.
        if (appType.equals("combination")) {
            ((AppApplication) getApplication()).loginAppType = "1030";
            if (!projectId.equals("")) {// 用projectId 區分是真人版還是公式版，
                intent = new Intent(this, TopActivity.class);
            } else {
                intent = new Intent(this, ShopListActivity.class);
            }

        } else if (appType.equals("custom")) {
            ((AppApplication) getApplication()).loginAppType = "1030";
            ((AppApplication) getApplication()).loginShopType = "2040";
            intent = new Intent(this, TopActivity.class);
        }
        // The splash finishes right after starting the next screen, so it is not kept on the back
        // stack, and the fade pair replaces the default transition.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * The version code is saved beside the token so that getRegistrationId can discard the token
     * after an app update.
     */
    private void storeRegistrationId(Context context, String regId) {
        // 任何情况下，对于app更新，我们都需要更新regid
        int appVersion = getAppVersion(context);
        LogUtil.i(TAG, "Saving regId on app version " + appVersion);
        SPUtil.put(context, AppConstants.PROPERTY_REG_ID, regId);
        SPUtil.put(context, AppConstants.PROPERTY_APP_VERSION, appVersion);
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        // Reads versionCode of the app's own package; a failure to find the running package is not
        // expected and is rethrown as an unchecked exception.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * 需要通过SharedPreferences持久化存储GCM Id
     * 如果在本地存储找不到注册id，或应用版本已更改，它将返回一个空字符串
     * 并且应该进行注册。
     */
    private String getRegistrationId(Context context) {
        final String registrationId = (String) SPUtil.get(context, AppConstants.PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            return "";
        }
        // 检查应用程序版本是否更改
        int registeredVersion = (int) SPUtil.get(context, AppConstants.PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        // A token saved without a version reads Integer.MIN_VALUE here and counts as stale; e.g.
        // stored version 41 against current 42 returns "" so requestRegid fetches a new token.
        if (registeredVersion != currentVersion) {
            return "";
        }
        LogUtil.i(TAG, "RegistrationId : " + registrationId);
        return registrationId;
    }

    private void getHashKey() {
        PackageInfo packageInfo = null;
        try {
            // For each signing certificate, the Base64 text of its "SHA" digest (SHA-1 in the Java
            // standard names) is logged; nothing else is changed.
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        for (Signature signature : packageInfo.signatures) {
            MessageDigest md = null;
            try {
                md = MessageDigest.getInstance("SHA");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return;
            }
            md.update(signature.toByteArray());
            LogUtil.i(TAG, "hash key : " + android.util.Base64.encodeToString(md.digest(), android.util.Base64.DEFAULT));
        }
    }

    private boolean checkPlayServices() {
        // Any result other than SUCCESS, such as an update being required, counts as unavailable.
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        return resultCode == ConnectionResult.SUCCESS;
    }

    private void initAppData() {
        // Read before any navigation, since intentOtherActivity decides on the notice dialog from
        // this value.
        isShowNotice = (boolean) SPUtil.get(this, "notice", false);
        LogUtil.i(TAG, "isShowNotice==" + isShowNotice);
        LogUtil.i(TAG, "memberMail : "+memberMail+"facebookId :"+facebookId);
        // Summary apps drop the three saved shop-list search keys at launch, using the presence of
        // the TYPE key alone to decide.
        if(getResources().getBoolean(R.bool.isSummaryApp) && SPUtil.contains(this, "SHOPLIST_SEARCHRESULT_PARAME_TYPE")) {
            SPUtil.remove(this, "SHOPLIST_SEARCHRESULT_PARAME_TYPE");
            SPUtil.remove(this, "SHOPLIST_SEARCHRESULT_PARAME_SEARCH");
            SPUtil.remove(this, "SHOPLIST_SEARCHRESULT_PARAME_ISSHOPLIST");
        }
    }

    /**
     * Does nothing when the provider is off. Otherwise it registers for updates with no minimum
     * time or distance and seeds the application's location with the last known fix, which may be
     * null until the listener delivers one.
     */
    public void getLocation(String locationProvider) {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if(locationManager.isProviderEnabled(locationProvider)) {
            locationManager.requestLocationUpdates(locationProvider, 0, 0, locationListener);
            mAppApplication.location = locationManager.getLastKnownLocation(locationProvider);
        }
    }

    /**
     * Requests the "main" notice asynchronously. Failures store the built-in strings, and a
     * success without title or contents leaves empty strings from optString, which the dialog also
     * replaces with those strings.
     */
    private void getNotice() {
        RequestParams params = new RequestParams();
        params.put("type", "main");
        RestClient.post(mActivity, "api-notice", params, new TextResponse() {
            @Override
            public void onFailure(int statusCode, Throwable throwable, String errorResponse) {
                super.onFailure(statusCode, throwable, errorResponse);
                noticeTitle = getString(R.string.notice_subTitle);
                noticeContent = getString(R.string.goosee_notice_content);
            }

            @Override
            public void onFailure(JSONObject error) {
                super.onFailure(error);
                noticeTitle = getString(R.string.notice_subTitle);
                noticeContent = getString(R.string.goosee_notice_content);
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                noticeTitle = response.optString("title");
                noticeContent = response.optString("contents");
            }
        });
    }

    private void logout() {
        // Google sign-out is tried only when the stored facebookLoginSuccess flag is set and the
        // client reports it is connecting; an exception there is only logged, so the rest of the
        // logout still runs.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .build();

        GoogleApiClient mGoogleSignInClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        boolean connectGoogleSuccess = (boolean) SPUtil.get(this,"facebookLoginSuccess",false);
        if (connectGoogleSuccess){
            try {
                if (mGoogleSignInClient.isConnecting()) {
                    Auth.GoogleSignInApi.signOut(mGoogleSignInClient);
                }
            } catch (Exception e) {
                LogUtil.d(e.getLocalizedMessage());
            }
        }

        // The server logout reads the stored shop before the data is cleared.
        logoutShop();
        // The cached shop logo and stored data are cleared once the server request has taken its
        // parameters, and the shop-list search keys are removed as well.
        AppShopLogo.getInstance().recycleBitmap();
        SPUtil.removesAllDatas(mActivity);
        SPUtil.remove(mActivity, "SHOPLIST_SEARCHRESULT_PARAME_TYPE");
        SPUtil.remove(mActivity, "SHOPLIST_SEARCHRESULT_PARAME_SEARCH");
        SPUtil.remove(mActivity, "SHOPLIST_SEARCHRESULT_PARAME_ISSHOPLIST");
    }

    private void logoutShop(){
        // No request is sent without a member mail.
        if(TextUtils.isEmpty(memberMail)) return;
        RequestParams params = new RequestParams();
        String summarychildshopnum = (String) SPUtil.get(mActivity, "summarychildshopnum", "");
        // A stored summarychildshopnum takes precedence over the shop number from resources.
        String projectShopNumParam = TextUtils.isEmpty(summarychildshopnum) ?
                mActivity.getString(R.string.projectShopNum) : summarychildshopnum;
        String projectIdParam = "";
        // Only combination apps send their stored projectId; custom and other types send an empty
        // one.
        if(!"custom".equals(appType)){
            if("combination".equals(appType)){
                projectIdParam = String.valueOf(SPUtil.get(mActivity,"projectId",""));
            }
        }
        params.put("projectShopNum",projectShopNumParam);
        params.put("projectId",projectIdParam);
        params.put("memberMail", memberMail);
        params.put("memberPwd",memberPwd);
        params.put("appType",appType);
        params.put("requestType","shoplogout");
        // The response is only logged by ResponseHandler, and nothing in the splash waits on it.
        RestClient.post(mActivity, "logout", params, new ResponseHandler());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash left before its minimum time opens nothing, and stops taking locations.
        handler.removeCallbacksAndMessages(null);
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
    }

    /**
     * Being a static nested class, it holds no reference to the activity, so the logout request
     * can finish after the splash is gone; both outcomes are only logged.
     */
    static class ResponseHandler extends TextHttpResponseHandler {

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            LogUtil.i(TAG, "onFailurei" + statusCode + "s: " + responseString);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            LogUtil.i(TAG, "onSuccess");

        }
    }
}
