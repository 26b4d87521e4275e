/*
 * Answers login questions from two sources. The constant AppConstants.OAUTH_TYPE picks the OAuth
 * provider, and the stored "memberMail" preference decides whether someone is logged in.
 */
package com.dalvivo.GOOSEE.framework.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dalvivo.GOOSEE.constants.AppConstants;

/****
 * 登录方式与登录状态的判断
 ****/
public class MyUtils {

    private MyUtils() {
    }

    public static boolean isFacebookOauth() {
        return "facebook".equals(AppConstants.OAUTH_TYPE);
    }

    public static boolean isTwitterOauth() {
        return "twitter".equals(AppConstants.OAUTH_TYPE);
    }

    /**
     * Logged in means a member mail is stored.
     */
    public static boolean isLogin(Context context) {
        return !TextUtils.isEmpty(String.valueOf(SPUtil.get(context, "memberMail", "")));
    }
}
