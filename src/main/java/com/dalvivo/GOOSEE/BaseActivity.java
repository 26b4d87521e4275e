/*
 * Serves as the base screen for the app's activities. On creation it loads saved member, shop and
 * project settings from preferences into protected fields and makes sure a persistent random
 * device id exists. It also registers itself in the application's activity list until it is
 * destroyed. Subclasses call initActionbar and initDrawerLayout after setting their content view,
 * to wire up the custom title bar and a locked drawer. The appType resource string steers
 * behaviour: "combination" adds a shop-list button and a project-id suffix to the share text. In
 * "custom" summary builds, an add-to-my-list button can post the current child shop to the server;
 * on success it records the shop in preferences and sends a usage log.
 */
package com.dalvivo.GOOSEE;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.drawer.DrawerAdapter;
import com.dalvivo.GOOSEE.framework.net.JsonResponseHandler;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.NetUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.log.SendLogUtil;
import com.dalvivo.GOOSEE.shopbusiness.ShopListActivity;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONObject;

public class BaseActivity extends FragmentActivity {
    public ActionBar actionBar;
    public Activity mActivity;
    public DrawerLayout drawerLayout;
    public ListView menuDrawer;
    public ImageView drawerSwitch, imageTitle;
    public TextView titleTV,backTV;
    /**
     * Holds the saved child shop number when one exists, otherwise the built-in projectShopNum
     * resource; it is set in initData.
     */
    protected String projectShopNum;
    public AppApplication appApplication;
    public Context mContext;
    public DrawerAdapter menuDrawerAdapter;
    /**
     * Read from preferences, or generated once and stored, so the same value survives later
     * launches while preferences are kept.
     */
    protected String uuid;
    protected String facebookId,appType,memberMail,memberPwd,projectId,shareUrl;
    protected AlertDialog dialog;
    private static final String TAG = "BaseActivity";
    /**
     * Static, so one value is shared by every screen; onResume reads it to hide the back control
     * in custom summary builds.
     */
    public static boolean isAccountDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mContext = this;
        // initData uses only preferences and resources, so it can run before appApplication is
        // assigned.
        initData();
        appApplication = (AppApplication) getApplication();
        // Paired with the removal in onDestroy, so the application's list tracks this screen while
        // it exists.
        appApplication.activities.add(this);
    }

    /**
     * The current layout must contain drawer_layout and left_drawer. Locking it closed stops the
     * user from swiping the drawer open.
     */
    public void initDrawerLayout() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        menuDrawer = (ListView) findViewById(R.id.left_drawer);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.closeDrawers();
    }

    /**
     * Needs an activity whose theme provides an action bar, since every view lookup here goes
     * through its custom view.
     */
    public void initActionbar() {
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View mTitleView = getLayoutInflater().inflate(
                R.layout.action_bar_title, null);
        actionBar = getActionBar();
        actionBar.setCustomView(mTitleView, layout);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        imageTitle = (ImageView) getActionBar().getCustomView().findViewById(
                R.id.cat_imageView);
        titleTV = (TextView) getActionBar().getCustomView().findViewById(
                R.id.action_bar_title_textView1);
        drawerSwitch=(ImageView) getActionBar().getCustomView().findViewById(
                R.id.action_bar_title_menu);
        // The drawer switch starts hidden, matching the locked drawer.
        drawerSwitch.setVisibility(View.GONE);
        backTV = (TextView) getActionBar().getCustomView().findViewById(R.id.back_imageView);
        // Only "combination" builds show the id-list entry, which opens ShopListActivity.
        if("combination".equals(appType) ){
            TextView titleIdListTV = (TextView) getActionBar().getCustomView().findViewById(
                    R.id.action_bar_id_list);
            titleIdListTV.setVisibility(View.VISIBLE);
            titleIdListTV.setOnClickListener((v) -> {
                    startActivity(new Intent(mContext,ShopListActivity.class));
            });
        }else{
            // Otherwise the delete icon is pinned to the right edge; the cast assumes its parent
            // is a RelativeLayout.
            ImageView deleteImageView = (ImageView) getActionBar().getCustomView().findViewById(
                    R.id.delete_imageView);
            RelativeLayout.LayoutParams deleteParams = (RelativeLayout.LayoutParams) deleteImageView.getLayoutParams();
            deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            deleteImageView.setLayoutParams(deleteParams);
        }
    }
    private void initData() {
        facebookId = (String)SPUtil.get(this, "facebookId", "");
        appType = getString(R.string.appType);
        String summaryChildShopNum = (String)SPUtil.get(this, "summarychildshopnum", "");
        // For example, an empty saved "summarychildshopnum" falls back to the resource value,
        // while a saved "205" makes projectShopNum "205".
        if (TextUtils.isEmpty(summaryChildShopNum)){
            projectShopNum = getString(R.string.projectShopNum);
        }else {
            projectShopNum = summaryChildShopNum;
        }
        memberMail = String.valueOf(SPUtil.get(this, "memberMail", ""));
        memberPwd = String.valueOf(SPUtil.get(this, "memberPwd", ""));
        // Concatenating with an empty string turns the stored preference value into a String.
        shareUrl = ""+ SPUtil.get(this, "shareUrl", "");
        // "custom" clears projectId. "combination" loads it and rebuilds shareUrl as the saved URL
        // followed by fixed text around the project id. Any other type leaves projectId null.
        if ("custom".equals(appType)){
            projectId = "";
        }else if ("combination".equals(appType)){
            projectId = String.valueOf(SPUtil.get(this, "projectId", ""));
            shareUrl = SPUtil.get(this, "shareUrl", "") + " \u5e97\u8217ID " +  projectId + " \u3067\u767b\u9332";
        }

        uuid = (String)SPUtil.get(this, "uuid", "");
        // A new id is generated only when none is stored, then saved so later launches reuse it.
        if(TextUtils.isEmpty(uuid)){
            uuid = UUID.randomUUID().toString();
            SPUtil.put(this, "uuid", uuid);
        }
    }

    /**
     * Shows the offline error dialog itself and returns false, so callers only need to skip their
     * request.
     */
    protected boolean isAvailableNet(){
        if(!NetUtil.isConnected(BaseActivity.this)){
            DialogUtil.showErrorDialog(BaseActivity.this,getString(R.string.net_offline_message));
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume: " +isAccountDelete);
        // This dereferences backTV, so initActionbar must already have run in custom summary
        // builds.
        if("custom".equals(appType) && getResources().getBoolean(R.bool.isSummaryApp)){
            if(isAccountDelete){
                backTV.setVisibility(View.GONE);
            }
        }
        // Subclasses set the adapter; when it is null nothing is refreshed. The badge refreshes on
        // every resume, and the list is rebuilt only when a child shop number is saved.
        if(null != menuDrawerAdapter){
            menuDrawerAdapter.setBadgeView();
            if (!TextUtils.isEmpty((String) SPUtil.get(this, "summarychildshopnum", ""))){
                menuDrawerAdapter.setDrawerLayoutDatas();
                menuDrawerAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (drawerLayout != null)
            drawerLayout.closeDrawer(Gravity.RIGHT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appApplication.activities.remove(this);
        // Dismissing here keeps a dialog from outliving its window after the activity is gone.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * The button appears only when all five conditions hold. For example, with a resource number
     * of "100" and a saved child "205", projectShopNum is also "205" and the button shows; with a
     * saved "100" it stays hidden.
     */
    public void initSummaryChildMyListAdd() {

        final String summaryChildShopNum = (String) SPUtil.get(this, "summarychildshopnum", "");
        if("custom".equals(appType) &&
                getResources().getBoolean(R.bool.isSummaryApp) &&
                !TextUtils.isEmpty(summaryChildShopNum) &&
                !getString(R.string.projectShopNum).equals(summaryChildShopNum) &&
                !getString(R.string.projectShopNum).equals(projectShopNum))
        {
            final TextView mylistAdd = (TextView) getActionBar().getCustomView().findViewById(
                    R.id.action_bar_mylist_add);
            mylistAdd.setVisibility(View.VISIBLE);
            // A stored "inmylist" of "1" shows the faved icon and attaches no click handler.
            if(((String) SPUtil.get(this, "inmylist","")).equals("1")){
                mylistAdd.setBackgroundResource(R.drawable.faved);
            }else{
                mylistAdd.setBackgroundResource(R.drawable.add_fav);
                mylistAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mylistAdd.setBackgroundResource(R.drawable.faved);
                        // The handler is removed before the request, so repeated taps send one
                        // request; the icon turns faved before the server answers.
                        mylistAdd.setOnClickListener(null);
                        addChildShop(summaryChildShopNum);
                    }
                });
            }

        }
    }

    /**
     * Adds one condition: the caller's shopNum must equal projectShopNum. The request still posts
     * the saved child number, not shopNum.
     */
    public void initSummaryChildMyListAdd(final String shopNum) {

        final String summaryChildShopNum = (String) SPUtil.get(this, "summarychildshopnum", "");
        if("custom".equals(appType) &&
                getResources().getBoolean(R.bool.isSummaryApp) &&
                !TextUtils.isEmpty(summaryChildShopNum) &&
                !getString(R.string.projectShopNum).equals(summaryChildShopNum) &&
                !getString(R.string.projectShopNum).equals(projectShopNum) &&
                shopNum.equals(projectShopNum) )
        {

            final TextView mylistAdd = (TextView) getActionBar().getCustomView().findViewById(
                    R.id.action_bar_mylist_add);
            mylistAdd.setVisibility(View.VISIBLE);
            if(((String) SPUtil.get(this, "inmylist","")).equals("1")){
                mylistAdd.setBackgroundResource(R.drawable.faved);
            }else{
                mylistAdd.setBackgroundResource(R.drawable.add_fav);
                mylistAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mylistAdd.setBackgroundResource(R.drawable.faved);
                        mylistAdd.setOnClickListener(null);
                        addChildShop(summaryChildShopNum);
                    }
                });
            }

        }
    }


    /**
     * The parameter hides the field of the same name, and its value is sent as both projectShopNum
     * and branchProjectShopNum.
     */
    private void addChildShop(final String projectShopNum) {
        RequestParams params = new RequestParams();
        params.put("projectShopNum", projectShopNum);
        params.put("appType", appType);
        params.put("memberMail", memberMail);
        params.put("memberPwd", memberPwd);
        params.put("branchProjectShopNum", projectShopNum);
        RestClient.post(this, "summary/mylist/add", params,
                new JsonResponseHandler() {
                    @Override
                    public void onFailure(JSONObject response) {
                        LogUtil.i(TAG, response.toString());
                        String errorMsg = response.optString("msg");
                        if (errorMsg.equals("fallen")) {
                            Toast.makeText(mContext, getString(R.string.permission_denied), Toast.LENGTH_LONG).show();
                        }else if(errorMsg.equals("added")){
                            SPUtil.put(mContext, "inmylist","1");
                            Toast.makeText(mContext, getString(R.string.shop_add_success), Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(mContext, getString(R.string.shop_add_faild), Toast.LENGTH_LONG).show();
                        }
                    }
                    @Override
                    public void onSuccess(JSONObject response) {
                        LogUtil.i(TAG, "onSuccess");
                        // Storing the flag makes later calls to initSummaryChildMyListAdd show the
                        // faved icon without a click handler.
                        SPUtil.put(mContext, "inmylist", "1");
                        Toast.makeText(mContext, getString(R.string.shop_add_success), Toast.LENGTH_LONG).show();
                        sendAddListShopLog(projectShopNum);
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject response) {
                        // Transport-level failures defer to the parent handler first and then show
                        // the failure toast; the icon stays faved because its listener was already
                        // removed.
                        super.onFailure(statusCode, headers, throwable, response);
                        Toast.makeText(mContext, getString(R.string.shop_add_faild), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        // Same handling as above, for failures that come back as a plain string
                        // rather than JSON.
                        super.onFailure(statusCode, headers, responseString, throwable);
                        Toast.makeText(mContext, getString(R.string.shop_add_faild), Toast.LENGTH_LONG).show();
                    }

        });
    }

    private void sendAddListShopLog(String shopNum){
        HashMap<String, String> logMap = new HashMap<String, String>();
        // Records an entry such as "205=on" under the key "mylist", sent with event code "6030".
        logMap.put("mylist", shopNum + "=on");
        SendLogUtil.sendLog(this, "6030", logMap);

    }
}
