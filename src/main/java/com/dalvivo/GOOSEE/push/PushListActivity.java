/*
 * Hosts the push notice list. onCreate sets the layout and base-activity bars, shows the title and
 * back control, and then puts a new PushListFragment into pushFragmentLayout. The back control and
 * the system back key both go through onBack.
 */
package com.dalvivo.GOOSEE.push;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;
import com.dalvivo.GOOSEE.top.TopActivity;

/*
* app推送列表
*/

public class PushListActivity extends BaseActivity {
    private static final String TAG = "PushListActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push);
        ViewUtil.inject(this);
        initActionbar();
        initDrawerLayout();
        initView();
        addPushListFragment();
    }

    private void addPushListFragment() {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        // replace, not add, so any fragment already in the container is swapped out rather than
        // stacked under the new one.
        transaction.replace(R.id.pushFragmentLayout, new PushListFragment());
        transaction.commit();
    }

    private void initView() {
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(getString(R.string.pushnoticelist));
        backTV.setVisibility(View.VISIBLE);
        backTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBack();
            }
        });

    }

    /**
     * Overrides the default back handling so the key and the title back control behave the same.
     */
    @Override
    public void onBackPressed() {
        onBack();
    }

    private void onBack() {
        // When started with INTENT_FROM_CHILD_SHOP true, back does not return to the previous
        // screen. TopActivity starts with NEW_TASK|CLEAR_TASK, so the current task, including this
        // activity, is cleared and TopActivity becomes its root.
        if (getIntent().getBooleanExtra("INTENT_FROM_CHILD_SHOP",false)) {
            Intent intent = new Intent(this, TopActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } else {
            finish();
        }
    }

}
