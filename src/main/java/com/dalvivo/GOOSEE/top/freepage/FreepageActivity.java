/*
 * Hosts the freepage list screen. onCreate sets the layout, runs the inherited action bar and
 * drawer setup, then shows the title and a back button that finishes the screen. Last, it places a
 * FreepageFragment in the freepageFragment container, and that fragment does the loading and
 * display.
 */
package com.dalvivo.GOOSEE.top.freepage;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;

public class FreepageActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.freepage_layout);
		initActionbar();
		initDrawerLayout();
		initView();
		addFragment();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, not only on creation, so the inherited list setup is redone each
		// time the screen returns.
		initSummaryChildMyListAdd();
	}

	/**
	 * 对actionbar标题和返回按钮的初始化
	 */
	private void initView() {
		titleTV.setVisibility(View.VISIBLE);
		titleTV.setText(getString(R.string.freepage_page));
		backTV.setVisibility(View.VISIBLE);
		backTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void addFragment() {
		FreepageFragment freepageFragment = new FreepageFragment();
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// replace rather than add, so a fragment already in the container, such as one the system
		// restored, is swapped out instead of stacked.
		transaction.replace(R.id.freepageFragment, freepageFragment);
		transaction.commit();
	}

}
