/*
 * Wraps the "TsUserCache" preferences with one private get and put pair that stores every value as
 * a string. The two save methods set the login type, display name, last account and third-party
 * flag together, so that the four values describe the same login. The getters return "" for
 * anything never saved.
 */
package com.ts.proxy.framework.util;

import android.content.Context;

/**
 * Remembers the last login: its type ("3" SDK account, "2" Facebook, "6" Google), the account
 * name, whether it was a third-party login and the name to show for it. Kept in the
 * SharedPreferences file "TsUserCache".
 */
public class UserDateCacheUtil {
    private static final String PREFS_NAME = "TsUserCache";
    private static final String KEY_LOGIN_TYPE = "loginType";
    private static final String KEY_LAST_LOGIN_USER = "lastLoginUser";
    private static final String KEY_THIRD_LOGIN = "isThirdLogin";
    private static final String KEY_NICK_NAME = "nickName";

    public static void saveLoginUser(Context context, String uid, String account, String password, String bind_array,
            boolean isThirdLogin) {
        // The type is always "3" here, whatever isThirdLogin says; the third-party path stores its
        // own type through saveThirdLoginUser.
        put(context, KEY_LOGIN_TYPE, "3");
        put(context, KEY_NICK_NAME, account);
        setLastLoginUser(context, account);
        setIsThirdLogin(context, isThirdLogin);
    }

    public static void saveThirdLoginUser(Context context, String uid, String type, String token, String account,
            String bind_array, String status) {
        // The type string is stored as given, and the third-party flag is always set to true.
        put(context, KEY_LOGIN_TYPE, type);
        put(context, KEY_NICK_NAME, account);
        setLastLoginUser(context, account);
        setIsThirdLogin(context, true);
    }

    public static String getLoginType(Context context) {
        return get(context, KEY_LOGIN_TYPE);
    }

    public static String getLastLoginUser(Context context) {
        return get(context, KEY_LAST_LOGIN_USER);
    }

    public static void setLastLoginUser(Context context, String account) {
        put(context, KEY_LAST_LOGIN_USER, account);
    }

    public static boolean isThirdLogin(Context context) {
        // The flag is stored as "1" or "0"; a missing key reads as "" and therefore counts as
        // false.
        return "1".equals(get(context, KEY_THIRD_LOGIN));
    }

    public static void setIsThirdLogin(Context context, boolean isThirdLogin) {
        put(context, KEY_THIRD_LOGIN, isThirdLogin ? "1" : "0");
    }

    public static String getNickName(Context context) {
        return get(context, KEY_NICK_NAME);
    }

    private static String get(Context context, String key) {
        // "" is the default for any key never written.
        return SharePreferencesHelper.getInstance().getCommonPreferences(context, Context.MODE_PRIVATE, PREFS_NAME, key, "");
    }

    private static void put(Context context, String key, String value) {
        SharePreferencesHelper.getInstance().setCommonPreferences(context, Context.MODE_PRIVATE, PREFS_NAME, key, value);
    }
}
