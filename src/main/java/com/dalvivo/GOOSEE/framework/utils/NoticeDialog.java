package com.dalvivo.GOOSEE.framework.utils;

import android.app.Dialog;
import android.content.Context;

/****
 * 通知对话框，内容由调用方 setContentView 设置（R.layout.dialog_notice）
 ****/
public class NoticeDialog extends Dialog {

    /**
     * Not cancellable: it is closed only by its own close button, whose handler also moves on to
     * the next screen.
     */
    public NoticeDialog(Context context, int themeResId) {
        super(context, themeResId);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
