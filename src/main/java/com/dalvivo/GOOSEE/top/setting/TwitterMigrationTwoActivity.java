/*
 * Confirmation screen shown after the migration request succeeds: it sets the title, hides the
 * back control and the action bar id list, and closes only through its logout button, because the
 * back key is swallowed.
 */
package com.dalvivo.GOOSEE.top.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.ioc.OnClick;
import com.dalvivo.GOOSEE.framework.ioc.ViewInject;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;

public class TwitterMigrationTwoActivity extends BaseActivity {
    @ViewInject(R.id.tv_text)
    private TextView tvShow;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twitter_migration_two);
        ViewUtil.inject(this);
        initActionbar();
        initView();

    }

    private void initView() {
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(getString(R.string.facebook_migration));
        backTV.setVisibility(View.GONE);
        View view = getActionBar().getCustomView();
        TextView idList = view.findViewById(R.id.action_bar_id_list);
        idList.setVisibility(View.GONE);
    }

    @OnClick(R.id.facebook_logout)
    public void toSetting(View view) {
        // Returns to whatever lies beneath, since TwitterMigrationActivity already finished itself
        // before launching this screen.
        finish();
    }

    /**
     * Empty body with no super call, so pressing back does nothing here.
     */
    @Override
    public void onBackPressed() {

    }
}
