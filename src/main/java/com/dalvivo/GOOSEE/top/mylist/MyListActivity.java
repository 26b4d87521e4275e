/*
 * Hosts the member's shop list screen. It sets the title and a back button in the action bar
 * inherited from BaseActivity and places a MylistFragment in R.id.mylistFragmentLayout. Both the
 * hardware back key and the title back button go through onBack.
 */
package com.dalvivo.GOOSEE.top.mylist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;
import com.dalvivo.GOOSEE.top.TopActivity;

public class MyListActivity extends BaseActivity{
    private static final String TAG = "MyListActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so the layout's views exist for the injection and init calls that follow.
        setContentView(R.layout.activity_mylist);
        ViewUtil.inject(this);
        initActionbar();
        initDrawerLayout();
        initView();
        addShopFragment();
    }

    private void addShopFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace rather than add, so running onCreate again swaps out any fragment already in the
        // container instead of stacking a second one.
        fragmentTransaction.replace(R.id.mylistFragmentLayout, new MylistFragment());
        fragmentTransaction.commit();
    }

    private void initView() {
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(getString(R.string.mylist_page));
        backTV.setVisibility(View.VISIBLE);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
    }

    @Override
    public void onBackPressed() {
        onBack();
    }
    
    private void onBack(){
        // When opened from a child shop, back rebuilds TopActivity as the only activity in a new
        // task instead of returning to the screen below. Otherwise the activity just finishes.
        if(getIntent().getBooleanExtra("INTENT_FROM_CHILD_SHOP", false)){
            Intent intent = new Intent(this, TopActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }else{
            finish();
        }
    }
}
