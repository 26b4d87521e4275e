/*
 * Hosts ShopSearchFragment under a title taken from AppApplication.shopsearchList. The back
 * control and the system back key both call onBack, which either finishes the activity or restarts
 * TopActivity, depending on how the screen was opened.
 */
package com.dalvivo.GOOSEE.top.shopsearch;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.top.TopActivity;

public class ShopSearchActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);
        initActionbar();
        initDrawerLayout();
        initView();
        addFragment();
    }

    private void initView() {
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(((AppApplication)getApplication()).shopsearchList);
        backTV.setVisibility(View.VISIBLE);
        backTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBack();
            }
        });
    }

    private void addFragment() {
        ShopSearchFragment mFragment = new ShopSearchFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace leaves a single ShopSearchFragment in searchFragment, even when onCreate runs
        // again after recreation.
        transaction.replace(R.id.searchFragment, mFragment);
        transaction.commit();
    }
    
    @Override
    public void onBackPressed() {
        // super is not called, so onBack fully replaces the default back handling.
        onBack();
    }
    //判断是直接销毁界面还是跳到TOP页面
    private void onBack(){
        // When launched with INTENT_FROM_CHILD_SHOP true, TopActivity is started as the root of a
        // cleared task and the back stack beneath it is discarded; otherwise the activity just
        // finishes and the previous screen returns.
        if(getIntent().getBooleanExtra("INTENT_FROM_CHILD_SHOP", false)){
            Intent i = new Intent(ShopSearchActivity.this, TopActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK); 
            startActivity(i);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }else{
            finish();
        }
    }
}
