package com.dalvivo.GOOSEE.framework.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/****
 * 显示后经过一段时间自动关闭的对话框，内容由调用方 setContentView 设置
 ****/
public class DialogAutoDismissUtil extends Dialog {

    private static final long DISMISS_DELAY = 2000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (isShowing()) {
                dismiss();
            }
        }
    };

    public DialogAutoDismissUtil(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Shows the dialog and closes it DISMISS_DELAY ms later.
     */
    @Override
    public void show() {
        super.show();
        handler.removeCallbacks(dismissRunnable);
        handler.postDelayed(dismissRunnable, DISMISS_DELAY);
    }

    /**
     * The pending close is dropped when the window goes away first (closed by hand or the
     * activity destroyed).
     */
    @Override
    public void onDetachedFromWindow() {
        handler.removeCallbacks(dismissRunnable);
        super.onDetachedFromWindow();
    }
}
