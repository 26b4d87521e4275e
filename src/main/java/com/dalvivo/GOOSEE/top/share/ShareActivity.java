/*
 * Hosts the share screen. onCreate sets up the action bar, the drawer, and a title with a back
 * control that finishes the activity, then puts a new ShareFragment, which holds the share
 * buttons, into the shareFragment container.
 */
package com.dalvivo.GOOSEE.top.share;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;

public class ShareActivity extends BaseActivity {

    private static final String TAG = ShareActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_layout);
        initActionbar();
        initDrawerLayout();
        initView();
        addFragment();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, after super.onStart, not only once in onCreate.
        initSummaryChildMyListAdd();
    }

    private void initView() {
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(getString(R.string.social_page));
        backTV.setVisibility(View.VISIBLE);
        backTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void addFragment() {
        ShareFragment mFragment = new ShareFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace swaps out any fragment already in the container, so a recreated activity still
        // ends with a single ShareFragment there.
        transaction.replace(R.id.shareFragment, mFragment);
        transaction.commit();
    }

}
