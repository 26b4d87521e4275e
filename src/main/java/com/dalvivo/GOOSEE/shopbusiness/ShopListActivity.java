/*
 * Shows the shop list screen: a title bar, a drawer that can't be opened, and a notice panel that
 * folds open and shut, with a ShopListFragment placed in the container. onCreate calls
 * initActionbar, initDrawerLayout, initView, the notice step and addShopFragment in that order,
 * and initView relies on the views initActionbar finds. The notice is fetched only when the user
 * signed in with Facebook or Twitter; otherwise its panel is hidden. Activity results and every
 * key press are handed to the fragment, so they rely on shopFragment having been set in onCreate.
 */
package com.dalvivo.GOOSEE.shopbusiness;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.drawer.DrawerAdapter;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponse;
import com.dalvivo.GOOSEE.framework.utils.MyUtils;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;

import org.json.JSONObject;

/**
 *
 * Shop List Page
 *
 */
public class ShopListActivity extends FragmentActivity {
    private static final String TAG = "ShopListActivity";
    /**
     * Read from resources in initView; "custom" and "combination" decide how projectId is set and
     * whether the back button shows.
     */
    public String appType;
    public DrawerLayout drawerLayout;
    public TextView backTV;
    public ImageView drawerSwitch;
    public ImageView imageTitle;
    public ImageView ivIcon;
    public ListView menuDrawer;
    /**
     * Not assigned in this class, so the onResume refresh only runs if it is set from outside.
     */
    public DrawerAdapter menuDrawerAdapter;
    public String projectId;
    public TextView titleTV;
    private LinearLayout llNoticeLayout;
    private TextView mNoticeTitle;
    private TextView mNoticeContent;
    private String noticeTitle;
    private String noticeContent;
    /**
     * True while the notice text is expanded; both notice listeners keep it in step with the arrow
     * icon.
     */
    private boolean isShow = false;
    private ShopListFragment shopFragment;
    private RelativeLayout rlNotice;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopchange_activity);
        ViewUtil.inject(this);
        initActionbar();
        initDrawerLayout();
        initView();
        if (MyUtils.isFacebookOauth() || MyUtils.isTwitterOauth()) {
            getNotice();
        } else {
            llNoticeLayout.setVisibility(View.GONE);
        }
        addShopFragment();
    }

    private void initActionbar() {
        imageTitle = findViewById(R.id.cat_imageView);
        titleTV = findViewById(R.id.action_bar_title_textView1);
        drawerSwitch = findViewById(R.id.action_bar_title_menu);
        ivIcon = findViewById(R.id.iv_icon);
        // The drawer switch is hidden to match the drawer being locked in initDrawerLayout.
        drawerSwitch.setVisibility(View.GONE);
        backTV = findViewById(R.id.back_imageView);
        rlNotice = findViewById(R.id.rlNotice);
        llNoticeLayout = findViewById(R.id.ll_notice_layout);
        mNoticeTitle = findViewById(R.id.tv_notice_title);
        mNoticeContent = findViewById(R.id.tv_notice_content);
    }

    private void initDrawerLayout() {
        drawerLayout = findViewById(R.id.drawer_layout);
        menuDrawer = findViewById(R.id.left_drawer);
        // Locked closed, the drawer can't be swiped open.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.closeDrawers();
    }

    /**
     * add ListFragment to page
     */
    private void addShopFragment() {
        // 开启Fragment事务
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        shopFragment = new ShopListFragment();
        // replace removes whatever fragment already sits in the container, so a re-run of onCreate
        // leaves only the new fragment there.
        transaction.replace(R.id.shopFragmentLayout, shopFragment);
        transaction.commit();
    }

    private void initView() {
        appType = getString(R.string.appType);
        // Any other appType leaves projectId null, and TextUtils.isEmpty treats null like "", so
        // the back button is hidden for "custom" and for unknown types.
        if ("custom".equals(appType)) {
            projectId = "";
        } else if ("combination".equals(appType)) {
            projectId = String.valueOf(SPUtil.get(this, "projectId", ""));
        }
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(getString(R.string.shopChange));
        // The back button only shows when a stored projectId exists, and tapping it finishes this
        // screen.
        if (TextUtils.isEmpty(projectId)) {
            backTV.setVisibility(View.INVISIBLE);
        } else {
            backTV.setVisibility(View.VISIBLE);
            backTV.setOnClickListener(v -> finish());
        }

        // Tapping the header toggles the notice text and switches the arrow between up (open) and
        // down (closed).
        rlNotice.setOnClickListener(v -> {

            if (!isShow) {
                isShow = true;
                mNoticeContent.setVisibility(View.VISIBLE);
                ivIcon.setImageResource(R.drawable.id_list_up);
            } else {
                isShow = false;
                mNoticeContent.setVisibility(View.GONE);
                ivIcon.setImageResource(R.drawable.id_list_down);
            }
        });

        // Tapping the text itself always collapses it.
        mNoticeContent.setOnClickListener(v -> {
            isShow = false;
            mNoticeContent.setVisibility(View.GONE);
            ivIcon.setImageResource(R.drawable.id_list_down);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume: " + BaseActivity.isAccountDelete);
        // For a custom summary app whose account was deleted, the back button is removed entirely
        // on each resume, overriding initView.
        if ("custom".equals(appType) && getResources().getBoolean(R.bool.isSummaryApp) && BaseActivity.isAccountDelete) {
            backTV.setVisibility(View.GONE);
        }
        if (menuDrawerAdapter != null) {
            menuDrawerAdapter.setBadgeView();
            // The stored value is cast straight to String, so it has to be saved as a string.
            String summarychildshopnum = (String) SPUtil.get(this, "summarychildshopnum", "");
            if (!TextUtils.isEmpty(summarychildshopnum)) {
                menuDrawerAdapter.setDrawerLayoutDatas();
                menuDrawerAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (drawerLayout != null) {
            // Closes the drawer on the END side whenever the screen stops.
            drawerLayout.closeDrawer(Gravity.END);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        shopFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment's answer is returned as is and super.onKeyDown is not called, so Back and
        // every other key depend entirely on the fragment.
        return shopFragment.onKeyDown(keyCode, event);
    }

    private void getNotice() {
        llNoticeLayout.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        // Requests the notice of type "main" from the "api-notice" endpoint.
        params.put("type", "main");
        RestClient.post(this, "api-notice", params,
                new TextResponse() {
                    @Override
                    public void onFailure(int statusCode, Throwable error, String content) {
                        super.onFailure(statusCode, error, content);
                        noticeTitle = getString(R.string.notice_subTitle);
                        noticeContent = getString(R.string.goosee_notice_content);
                        mNoticeTitle.setText(noticeTitle);
                        mNoticeContent.setText(noticeContent);
                    }

                    @Override
                    public void onFailure(JSONObject response) {
                        super.onFailure(response);
                        noticeTitle = getString(R.string.notice_subTitle);
                        noticeContent = getString(R.string.goosee_notice_content);
                        mNoticeTitle.setText(noticeTitle);
                        mNoticeContent.setText(noticeContent);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        // optString returns "" for a missing key, so an absent title or body falls
                        // back to the resource defaults below.
                        noticeTitle = response.optString("title");
                        noticeContent = response.optString("contents");
                        mNoticeTitle.setText(TextUtils.isEmpty(noticeTitle) ? getString(R.string.notice_subTitle) : noticeTitle);
                        mNoticeContent.setText(TextUtils.isEmpty(noticeContent) ? getString(R.string.goosee_notice_content) : noticeContent);

                    }
                });
    }


}
