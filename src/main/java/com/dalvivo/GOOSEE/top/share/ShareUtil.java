/*
 * Builds and starts share intents for LINE and for mail from one shared instance, whose context is
 * replaced on each getInstance call. Both methods let an ActivityNotFoundException from
 * startActivity reach the caller.
 */
package com.dalvivo.GOOSEE.top.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalvivo.GOOSEE.framework.utils.LogUtil;

final class ShareUtil {

    private static ShareUtil instance;

    public Context context;

    ShareUtil(Context context) {
        this.context = context;
    }

    /**
     * Creates the instance on the first call only; later calls reuse it with the new context.
     */
    static ShareUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ShareUtil(context);
        }
        // intents start from the screen that shares now, not from the first one
        instance.context = context;
        return instance;
    }

    /**
     * @param type 0:text 1:image
     * @param text
     * @throws ActivityNotFoundException
     */
    void shareToLine(int type, String text) throws ActivityNotFoundException {
        LogUtil.i("ShareDebug", type + "  AAAAA   " + text);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (type == 0) {
            // Uri.encode escapes the text so that characters such as spaces, ? or & stay inside
            // one path segment; for example "a b" becomes "a%20b".
            intent.setData(Uri.parse("line://msg/text/" + Uri.encode(text)));
        } else if (type == 1) {
            intent.setData(Uri.parse("line://msg/image" + text));
        }
        // For a type other than 0 or 1 the intent has no data, but it is still started.
        context.startActivity(intent);
    }

    /**
     * 邮箱分享
     * 
     * @param content
     */
    void sendMail(String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, content);
        context.startActivity(intent);
    }
}
