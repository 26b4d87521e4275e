package com.dalvivo.GOOSEE.framework.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.splash.SplashActivity;

import org.json.JSONException;
import org.json.JSONObject;

/****
 * 通用对话框：加载中、错误提示、会员/店铺错误、服务器维护、内容不存在
 ****/
public class DialogUtil {

    private DialogUtil() {
    }

    /**
     * A spinner (with msg under it when msg is not empty) in a dialog of style R.style.Dialog.
     * Returned unshown; it cannot be cancelled, the caller dismisses it.
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(0xCC000000);

        ProgressBar progressBar = new ProgressBar(context);
        layout.addView(progressBar);

        if (!TextUtils.isEmpty(msg)) {
            TextView textView = new TextView(context);
            textView.setText(msg);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(0, padding / 2, 0, 0);
            layout.addView(textView);
        }

        Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(layout);
        return dialog;
    }

    /**
     * Shows msg with an OK button that only closes the dialog.
     */
    public static void showErrorDialog(Context context, String msg) {
        createMessageDialog(context, msg).show();
    }

    /**
     * Shown when the server does not know the member. If a member is logged in on this device,
     * OK logs them out and starts the app again from SplashActivity; otherwise OK only closes.
     */
    public static AlertDialog showNoMemberDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.utils_no_member));
        builder.setPositiveButton(context.getString(R.string.dialog_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (MyUtils.isLogin(context)) {
                            SPUtil.removesAllDatas(context);
                            Intent intent = new Intent(context, SplashActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(intent);
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void showNoProjectIdDialog(Context context, String msg) {
        createMessageDialog(context, msg).show();
    }

    public static void showNoShopDialog(Context context, String msg) {
        createMessageDialog(context, msg).show();
    }

    /**
     * Maintenance dialog for an HTTP 503 whose body is
     * {"maintenance_cycle_start": ..., "maintenance_cycle_end": ..., "maintenance_body": ...}:
     * the period, then the body. A body that is not such JSON gets a plain maintenance text.
     */
    public static void showServerErrDialog(Context context, String json503) {
        String start = "";
        String end = "";
        String body = "";
        if (json503 != null) {
            try {
                JSONObject json = new JSONObject(json503);
                start = json.optString("maintenance_cycle_start");
                end = json.optString("maintenance_cycle_end");
                body = json.optString("maintenance_body");
            } catch (JSONException e) {
                LogUtil.e(e.getMessage());
            }
        }
        StringBuilder message = new StringBuilder();
        if (!TextUtils.isEmpty(start) || !TextUtils.isEmpty(end)) {
            message.append(context.getString(R.string.utils_maintenance_period, start, end));
        }
        if (!TextUtils.isEmpty(body)) {
            if (message.length() > 0) {
                message.append("\n\n");
            }
            message.append(body);
        }
        if (message.length() == 0) {
            message.append(context.getString(R.string.utils_maintenance_message));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.utils_maintenance_title));
        builder.setMessage(message.toString());
        builder.setPositiveButton(context.getString(R.string.dialog_yes), null);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * For a detail screen whose content is missing or not allowed: OK closes the dialog and
     * finishes the screen.
     */
    public static void showContentNotFoundDialog(final Context context, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        builder.setPositiveButton(context.getString(R.string.dialog_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (context instanceof Activity) {
                            Activity activity = (Activity) context;
                            activity.finish();
                            activity.overridePendingTransition(android.R.anim.slide_in_left,
                                    android.R.anim.slide_out_right);
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * msg with an OK button that closes the dialog; returned unshown.
     */
    public static AlertDialog showAlertDialog(Context context, String msg) {
        return createMessageDialog(context, msg);
    }

    /**
     * title with an "OK" button that closes the dialog; returned unshown.
     */
    public static AlertDialog showAlertDialogOK(Context context, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setPositiveButton(context.getString(R.string.utils_ok), null);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private static AlertDialog createMessageDialog(Context context, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        builder.setPositiveButton(context.getString(R.string.dialog_yes), null);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
