/*
 * Hosts the shop detail screen. Callers build its intent with the static getIntent, which stores
 * the id and number as "projectId" and "projectShopNum" extras. onCreate reads them back, sets the
 * title from the application's shopintroList with a back control, then gives both values to a new
 * DetailFragment as arguments and puts it into the detailFragment container.
 */
package com.dalvivo.GOOSEE.top.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.application.AppApplication;

/**
 *  show shop details or shopping guide detail fragment
 */
public class DetailActivity extends BaseActivity{

    private String mProjectShopId;
    private String mProjectShopNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.detail_activity_layout);
        // Must run before addFragment, which copies these two fields into the fragment's
        // arguments.
        getParameters();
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
     * Takes parameters, so it does not replace Activity's no-argument getIntent, which
     * getParameters still uses to read the launching intent.
     */
    public static Intent getIntent(Context context, String projectShopId, String projectShopNum){

        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("projectId", projectShopId);
        intent.putExtra("projectShopNum", projectShopNum);
        return intent;
    }

    private void getParameters(){

        mProjectShopId = getIntent().getStringExtra("projectId");
        mProjectShopNum = getIntent().getStringExtra("projectShopNum");
    }
    private void initView() {
        titleTV.setVisibility(View.VISIBLE);
        AppApplication app=(AppApplication)getApplication();
        titleTV.setText(app.shopintroList);
        backTV.setVisibility(View.VISIBLE);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DetailActivity.this.finish();
            }
        });
    }


    private void addFragment(){
        DetailFragment detailFragment = new DetailFragment();

        Bundle bundle = new Bundle();
        bundle.putString("projectId", mProjectShopId);
        bundle.putString("projectShopNum", mProjectShopNum);
        detailFragment.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.detailFragment, detailFragment);
        transaction.commit();
    }
}
