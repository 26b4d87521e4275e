/*
 * Hosts HomeFragment in the homeFragment container below an action bar whose title depends on
 * appType. Both the action-bar back view and the hardware back key go through onBack. onBack
 * finishes the activity, or, when the activity was opened with INTENT_FROM_CHILD_SHOP set to true,
 * restarts TopActivity as the only activity of a fresh task. initSummaryChildMyListAdd runs again
 * on every onStart.
 */
package com.dalvivo.GOOSEE.top.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.top.TopActivity;

public class HomeActivity extends BaseActivity {

    private static final String TAG = "HomeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity_layout);
        initActionbar();
        initDrawerLayout();
        initView();
        addFragment();
    }

    @Override
    protected void onStart() {
        super.onStart();
        initSummaryChildMyListAdd();
    }

    /**
     * 初始化titleBar
     */
    private void initView() {
        // 依据appType显示titleBar
        if (appType.equals("combination")) {
            imageTitle.setVisibility(View.VISIBLE);
        } else if (appType.equals("custom")) {
            titleTV.setVisibility(View.VISIBLE);
            titleTV.setText(getString(R.string.app_name));
        }
        // With an appType other than combination or custom, neither title view is made visible,
        // while the back view always is.
        backTV.setVisibility(View.VISIBLE);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
    }

    /**
     * 添加fragment
     */
    private void addFragment() {
        HomeFragment homeFragment = new HomeFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace rather than add, so the container holds only this HomeFragment and none left
        // from an earlier one.
        transaction.replace(R.id.homeFragment, homeFragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        onBack();
    }


    /**
     * 主要解决主页跳转到新的页面按返回键回到TopActivity
     * 跳转到HomeActivity在添加intent.putExtra("INTENT_FROM_CHILD_SHOP", true)
     */
    private void onBack() {
        if (getIntent().getBooleanExtra("INTENT_FROM_CHILD_SHOP", false)) {
            Intent intent = new Intent(this, TopActivity.class);
            // NEW_TASK together with CLEAR_TASK drops every activity in the current task, so
            // TopActivity becomes the root and back from there does not return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);
        } else {
            finish();
        }
    }

}
