package com.dalvivo.GOOSEE.push;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.bean.PushListResponse;
import com.dalvivo.GOOSEE.bean.PushNumEvent;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.top.news.NewsDetailActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Opened with the push list row in the INTENT_PUSHLISTDATA extra. Marks the push read, lowers the
 * badge count, opens its content in NewsDetailActivity and closes; it has no screen of its own.
 */
public class PushDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushListResponse.Data pushListData = getIntent().getParcelableExtra("INTENT_PUSHLISTDATA");
        if (pushListData != null) {
            updatePushStatus(pushListData);
            openContent(pushListData);
        }
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Only an unread push is counted off the badge, so opening a read one again changes nothing.
     */
    private void updatePushStatus(PushListResponse.Data pushListData) {
        if ("1".equals(pushListData.read_flag)) {
            return;
        }
        PushStatus pushStatus = new PushStatus(this, pushListData.num, pushListData.project_shop_num);
        pushStatus.updateStatus();
        SPUtil.put(this, "PushBadgerNum", (Integer) SPUtil.get(this, "PushBadgerNum", 0) - 1);
        EventBus.getDefault().post(new PushNumEvent());
    }

    /**
     * INTENT_FROM_PUSHDETAIL tells NewsDetailActivity that the push is already counted here, so it
     * does not lower the badge a second time.
     */
    private void openContent(PushListResponse.Data pushListData) {
        // A push without content (only a message) has nothing to open.
        if (TextUtils.isEmpty(pushListData.content_type) || TextUtils.isEmpty(pushListData.content_num)) {
            return;
        }
        Intent intent = NewsDetailActivity.getIntent(this, pushListData.content_type,
                pushListData.content_num, "Push", pushListData.project_id,
                pushListData.project_shop_num, projectShopNum);
        intent.putExtra("push_status", true);
        intent.putExtra("pushNum", pushListData.num);
        intent.putExtra("INTENT_FROM_PUSHDETAIL", true);
        startActivity(intent);
    }
}
