package com.dalvivo.GOOSEE.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;

/****
 * SharedPreferences 工具，全部数据保存在一个文件中
 ****/
public class SPUtil {

    private static final String FILE_NAME = "share_data";

    /**
     * Keys of the logged-in member's session, cleared by removesAllDatas. The shop session
     * (projectId, summarychildshopnum, menuinfo, color, ...) and the device keys (uuid,
     * registration_id, appVersion, versionCode, notice) stay: the logout callers still read
     * projectId and summarychildshopnum afterwards for the logout request, and open the shop's
     * top screen again as a guest.
     */
    private static final String[] LOGIN_KEYS = {
            "memberMail",
            "memberPwd",
            "facebookId",
            "facebookLoginSuccess",
            "loginType",
            "PushBadgerNum",
            "inmylist"
    };

    private SPUtil() {
    }

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * String, Integer, Boolean, Float and Long are stored as such; any other object (e.g. a
     * JSONArray) as its toString(). A null value removes the key.
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = getSp(context).edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object == null) {
            editor.remove(key);
        } else {
            editor.putString(key, object.toString());
        }
        editor.apply();
    }

    /**
     * Returns the stored value read with the type of defaultObject (String, Integer, Boolean,
     * Float or Long), or defaultObject when the key is absent.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = getSp(context);
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        return sp.getString(key, null);
    }

    public static void remove(Context context, String key) {
        getSp(context).edit().remove(key).apply();
    }

    public static void removes(Context context, String[] keys) {
        SharedPreferences.Editor editor = getSp(context).edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    /**
     * Ends the member's login: after it memberMail reads as "" (logged out).
     */
    public static void removesAllDatas(Context context) {
        removes(context, LOGIN_KEYS);
    }

    public static boolean contains(Context context, String key) {
        return getSp(context).contains(key);
    }
}
