/*
 * Shows the news list screen: the base class sets up the action bar and drawer, then the title and
 * back control are set, and a NewsFragment is put into the R.id.newsFragment container.
 * initSummaryChildMyListAdd runs again each time the screen becomes visible.
 */
package com.dalvivo.GOOSEE.top.news;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;

public class NewsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_activity_layout);
        initActionbar();
        initDrawerLayout();
        initView();
        // A recreated activity keeps the NewsFragment that the system restored.
        if (savedInstanceState == null) {
            addFragment();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        initSummaryChildMyListAdd();
    }

    private void initView() {
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(R.string.news_page);
        backTV.setVisibility(View.VISIBLE);
        // The back control only finishes this activity and does not start another screen.
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void addFragment() {
        NewsFragment newsFragment = new NewsFragment();
        FragmentManager fmg = getSupportFragmentManager();
        FragmentTransaction ft = fmg.beginTransaction();
        // replace removes any fragment already in the container before adding this one. commit is
        // asynchronous, so the fragment appears after the current main-thread work ends.
        ft.replace(R.id.newsFragment, newsFragment);
        ft.commit();
    }
}
