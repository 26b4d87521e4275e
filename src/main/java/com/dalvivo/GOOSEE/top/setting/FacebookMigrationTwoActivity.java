/*
 * Final screen after a Facebook migration mail is sent. It hides the back control and the id list,
 * ignores the back key, and can only be left through its button, which finishes it.
 */
package com.dalvivo.GOOSEE.top.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.ioc.OnClick;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;

/**
 * Facebookユーザ移管からFacebookでユーザ移管
 */

public class FacebookMigrationTwoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_migration_two);
        ViewUtil.inject(this);
        initActionbar();
        initView();
    }

    private void initView() {
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(getString(R.string.facebook_migration));
        backTV.setVisibility(View.GONE);

        TextView id_list = (TextView) getActionBar().getCustomView()
                .findViewById(R.id.action_bar_id_list);
        id_list.setVisibility(View.GONE);
    }

    @OnClick(R.id.button)
    public void toSetting(View view) {
        // This is the only exit. By now FacebookMigrationActivity and MigrationActivity have both
        // finished, so this returns to the screen beneath the migration flow.
        FacebookMigrationTwoActivity.this.finish();
    }

    /**
     * 屏蔽返回键
     */
    @Override
    public void onBackPressed() {

    }
}
