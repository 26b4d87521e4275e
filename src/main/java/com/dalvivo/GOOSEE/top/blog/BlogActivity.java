/*
 * Hosts the blog list screen: onCreate sets the layout, runs the inherited action bar and drawer
 * setup, shows a title and a back control that finishes the activity, then puts a new BlogFragment
 * into the blogFragment container. onStart calls the inherited initSummaryChildMyListAdd every
 * time the activity becomes visible.
 */
package com.dalvivo.GOOSEE.top.blog;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;

/**
 * Used for blog page
 */
public class BlogActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_layout);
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
     * initial view and listener
     */
    private void initView() {
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(R.string.blog_page);
        backTV.setVisibility(View.VISIBLE);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * add fragment
     */
    private void addFragment() {
        BlogFragment blogFragment=new BlogFragment();
        FragmentManager fm=getSupportFragmentManager();
        FragmentTransaction ft=fm.beginTransaction();
        // replace swaps out whatever fragment the container already holds, so the container ends
        // up with this new BlogFragment even when onCreate runs again.
        ft.replace(R.id.blogFragment,blogFragment);
        ft.commit();
    }
}
