/*
 * Hosts the settings screen. It sets up the action bar and drawer, puts a SettingFragment into the
 * settingFragment container, and forwards activity results to that fragment. Leaving by back, or
 * opening the shop list from the id-list control, first calls SkipHelper.clearCacheNew with the
 * application and context.
 */
package com.dalvivo.GOOSEE.top.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.shopbusiness.ShopListActivity;
import com.dalvivo.GOOSEE.top.SkipHelper;

public class SettingActivity extends BaseActivity {
    private static final String TAG = SettingActivity.class.getSimpleName();
    /**
     * Kept so that onActivityResult can forward results to it; addFragment sets it during
     * onCreate.
     */
    private SettingFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        initActionbar();
        initDrawerLayout();
        initView();
        addFragment();
    }

    private void initView() {
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(getString(R.string.setting_page));
        backTV.setVisibility(View.VISIBLE);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView id_list = (TextView) getActionBar().getCustomView()
                .findViewById(R.id.action_bar_id_list);
        id_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SkipHelper.clearCacheNew((AppApplication) getApplication(), mContext);
                Intent intent = new Intent(mContext, ShopListActivity.class);
                SettingActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once AccountDeleteActivity has set the inherited isAccountDelete flag, the back control
        // is hidden each time this screen resumes.
        if (isAccountDelete) {
            backTV.setVisibility(View.GONE);
        }
    }

    private void addFragment() {
        fragment = new SettingFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace swaps out any fragment already in the container instead of adding another on
        // top.
        transaction.replace(R.id.settingFragment, fragment);
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results of activities started from this activity to the fragment.
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 返回上一级
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the cache after the default back handling and before finishing.
        SkipHelper.clearCacheNew((AppApplication) getApplication(), mContext);
        finish();
    }
}
