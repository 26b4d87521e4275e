/*
 * Lets the user pick Facebook or Twitter as the login type whose account is to be moved, then
 * opens the matching migration screen. Two flags hold the choice, and the tile listeners keep them
 * mutually exclusive while restyling both tiles and the next button. A local receiver for
 * "finishActivity" is registered in onCreate and removed in onDestroy. It finishes this screen
 * when FacebookMigrationActivity reports success.
 */
package com.dalvivo.GOOSEE.top.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.ioc.ViewInject;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;

/**
 * ユーザ移管
 */

public class MigrationActivity extends BaseActivity {
    @ViewInject(R.id.next_btn)
    private TextView nextBtn;
    @ViewInject(R.id.ll_facebook)
    private LinearLayout llFacebook;
    @ViewInject(R.id.ll_twitter)
    private LinearLayout llTwitter;
    @ViewInject(R.id.iv_facebook)
    private ImageView ivFacebook;
    @ViewInject(R.id.iv_twitter)
    private ImageView ivTwitter;
    @ViewInject(R.id.tv_facebook)
    private TextView tvFacebook;
    @ViewInject(R.id.tv_twitter)
    private TextView tvTwitter;
    /**
     * At most one of these flags is true. When both are false, nothing has been chosen and the
     * next button does nothing.
     */
    private boolean facebookSelect = false;
    private boolean twitterSelect = false;

    private BroadcastReceiver migrationBroadcasts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_migration);
        ViewUtil.inject(this);
        initActionbar();
        registerReceiver();
        initView();
        initEvent();
    }

    private void registerReceiver() {
        // The null check means the receiver is registered only once per instance, even if this is
        // called again.
        if (migrationBroadcasts == null) {
            migrationBroadcasts = new MigrationBroadcasts();
            IntentFilter filter = new IntentFilter();
            filter.addAction("finishActivity");
            LocalBroadcastManager.getInstance(this).registerReceiver(migrationBroadcasts, filter);
        }
    }

    private void initView() {
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(getString(R.string.facebook_migration));
        drawerSwitch.setVisibility(View.INVISIBLE);
        backTV.setVisibility(View.VISIBLE);
        backTV.setCompoundDrawables(null, null, null, null);
        backTV.setOnClickListener(v -> onBackPressed());
        TextView id_list = (TextView) getActionBar().getCustomView()
                .findViewById(R.id.action_bar_id_list);
        id_list.setVisibility(View.GONE);
    }

    private void initEvent() {
        // Selecting Facebook gives its tile the selected look, greys the Twitter tile and gives
        // the next button its active background. The Twitter listener mirrors this.
        llFacebook.setOnClickListener(view -> {
            facebookSelect = true;
            twitterSelect = false;
            llFacebook.setBackgroundResource(R.drawable.bg_migration_type_select_facebook);
            ivFacebook.setImageDrawable(getResources().getDrawable(R.drawable.facebook_notice_icon));
            tvFacebook.setTextColor(getResources().getColor(R.color.facebook_select_color));
            llTwitter.setBackgroundResource(R.drawable.bg_migration_type_unselect);
            ivTwitter.setImageDrawable(getResources().getDrawable(R.drawable.twitter_grey));
            tvTwitter.setTextColor(getResources().getColor(R.color.facebook_unselect_color));
            nextBtn.setBackgroundResource(R.drawable.bg_send_email);
        });

        llTwitter.setOnClickListener(view -> {
            facebookSelect = false;
            twitterSelect = true;
            llFacebook.setBackgroundResource(R.drawable.bg_migration_type_unselect);
            ivFacebook.setImageDrawable(getResources().getDrawable(R.drawable.facebook_grey));
            tvFacebook.setTextColor(getResources().getColor(R.color.facebook_unselect_color));
            llTwitter.setBackgroundResource(R.drawable.bg_migration_type_select_twitter);
            ivTwitter.setImageDrawable(getResources().getDrawable(R.drawable.twitter_notice_icon));
            tvTwitter.setTextColor(getResources().getColor(R.color.twitter_select_color));
            nextBtn.setBackgroundResource(R.drawable.bg_send_email);
        });

        // Opens the screen for the selected type without finishing this one. On the Facebook path,
        // this screen is closed later through the broadcast.
        nextBtn.setOnClickListener(view -> {
            if (facebookSelect) {
                startActivity(new Intent(mActivity, FacebookMigrationActivity.class));
            } else if (twitterSelect) {
                startActivity(new Intent(mActivity, TwitterMigrationActivity.class));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, so the local manager keeps no reference once
        // the activity is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(migrationBroadcasts);
    }


    /**
     * Finishes the activity only for the "finishActivity" action it was registered for.
     */
    class MigrationBroadcasts extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("finishActivity".equals(intent.getAction())) {
                MigrationActivity.this.finish();
            }
        }

    }
}
