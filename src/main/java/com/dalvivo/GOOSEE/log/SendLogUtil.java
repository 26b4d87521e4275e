/*
 * Starts SendLogService with a log type and an optional extra map, which the service reads back
 * under the same two extra keys.
 */
package com.dalvivo.GOOSEE.log;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public class SendLogUtil {

    public static void sendLog(Context context, String logType, HashMap elseInfo) {
        Intent intent = new Intent(context, SendLogService.class);
        intent.putExtra("INTENT_LOGTYPE", logType);
        intent.putExtra("INTENT_SENDLOG_ELSEINFO", elseInfo);
        context.startService(intent);
    }

}
