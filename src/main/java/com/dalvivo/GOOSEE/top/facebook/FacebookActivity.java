/*
 * Hosts one FacebookFragment. It reads the project id and shop number from the launching intent,
 * sets up the action bar, drawer and title bar, and then passes both values to the fragment as
 * arguments. The static getIntent writes the same extra keys that getParameters reads, so callers
 * should build the intent through it.
 */
package com.dalvivo.GOOSEE.top.facebook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;

public class FacebookActivity extends BaseActivity {
	private String mProjectId;
	private String mProjectShopNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.facebook_activity_layout);

		// Must run before addFragment, which copies mProjectId and mProjectShopNum into the
		// fragment's bundle; called later, both arguments would be null.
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
	 * Static and with different parameters, so it does not clash with the instance getIntent()
	 * used in getParameters.
	 */
	public static Intent getIntent(Context context, String projectId,
			String projectShopNum) {
		Intent intent = new Intent(context, FacebookActivity.class);
		intent.putExtra("projectId", projectId);
		intent.putExtra("projectShopNum", projectShopNum);

		return intent;
	}

	private void getParameters() {
		mProjectId = getIntent().getStringExtra("projectId");
		mProjectShopNum = getIntent().getStringExtra("projectShopNum");
	}

	private void initView() {

		titleTV.setVisibility(View.VISIBLE);
		titleTV.setText(getString(R.string.facebookPage));
		backTV.setVisibility(View.VISIBLE);
		backTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void addFragment() {
		FacebookFragment facebookFragment = new FacebookFragment();
		Bundle bundle = new Bundle();
		bundle.putString("projectId", mProjectId);
		bundle.putString("projectShopNum", mProjectShopNum);
		facebookFragment.setArguments(bundle);
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// Replace removes any fragment already in the container, so running onCreate again does
		// not stack a second copy.
		transaction.replace(R.id.facebookFragment, facebookFragment);
		transaction.commit();
	}

}
