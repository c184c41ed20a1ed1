/*
 * Starts the SDK's login flows from static entry points. CheckAndLogin stores the result callback
 * in TSConfigManager, then opens either the first-login dialog or the returning-user dialog,
 * depending on whether any saved accounts exist. The Facebook paths take one of two routes. If a
 * Facebook identity is saved in shared preferences, they send it straight to the server; otherwise
 * they run the Facebook SDK login and pass the returned user ID and token on to a third-party
 * login request. AutoLogin finds the last logged-in passport among the saved accounts and replays
 * a Facebook, Google or password login to match. Every entry point that casts its Context needs an
 * Activity.
 */
package com.ts.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ts.proxy.framework.TsProxyConfig;
import com.ts.proxy.framework.global.FBOpenApi;
import com.ts.proxy.framework.global.FacebookInterface;
import com.ts.proxy.framework.listener.TSListener;
import com.ts.proxy.framework.util.AppUtil;
import com.ts.proxy.framework.util.ProgressBarUtil;
import com.ts.proxy.framework.util.SharePreferencesHelper;
import com.ts.proxy.framework.util.TSHttpUtil;
import com.ts.proxy.framework.util.ToastUtil;
import com.ts.proxy.framework.util.UserData;
import com.ts.proxy.framework.util.UserDateCacheUtil;
import com.ts.proxy.openapi.WDSdk;
import com.ts.sdk.TSConfigManager;
import com.ts.sdk.helper.TsGooglePlusHelper;
import com.ts.sdk.listener.TsCallBack;
import com.ts.sdk.result.TsLoginResult;
import com.ts.util.base.ResourcesUtil;
import com.ts.util.base.TSLogUtil;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicLoginLogic {
    private static String TAG = BasicLoginLogic.class.getSimpleName();
    /**
     * Holds the full saved-account list and is reloaded each time getFilterUserData runs;
     * AutoLogin reads into its own local list instead.
     */
    private static ArrayList<UserData> mAllUsers;

    /**
     * 启动登录：有已保存的账号时显示登录窗口，否则显示首次登录窗口
     */
    public static void CheckAndLogin(final Context context, TsCallBack<TsLoginResult> callBack) {
        TSLogUtil.d("CheckAndLogin 启动登录");
        // The callback is stored before any dialog opens, so login results reported later through
        // TSConfigManager reach this caller.
        TSConfigManager.setCallBack(callBack);
        ArrayList<UserData> mFilterUsers = getFilterUserData(context);
        // A non-empty list opens dialog 1 for a returning user; an empty list, as on a fresh
        // install with no saved accounts, opens dialog 0 for a first login.
        if (mFilterUsers != null && !mFilterUsers.isEmpty()) {
            TSLogUtil.d("gotoLogin");
            TSHttpUtil.getEventLog("to_startLogin_secondlogin_event", null, null);
            TSBaseDialog.show(1);

        } else {
            TSLogUtil.d("gotoFirstLogin");
            TSHttpUtil.getEventLog("to_startLogin_firstlogin_event", null, null);
            TSBaseDialog.show(0);
        }

    }

    /*********
     * 过滤得到过滤后的用户账号
     */
    private static ArrayList<UserData> getFilterUserData(Context context) {
        mAllUsers = AppUtil.getAllUserData(context);
        ArrayList<UserData> mFilterUsers = new ArrayList<UserData>();

        // Every saved account is copied over unchanged, so the returned list has the same entries
        // as the saved list.
        for (UserData mUserData : mAllUsers) {
            mFilterUsers.add(mUserData);
        }
        return mFilterUsers;
    }

    //fb登录
    public static void FBGameLogin(final Context context, TsCallBack<TsLoginResult> callBack) {
        TSConfigManager.setCallBack(callBack);
        // The cast means the caller must pass an Activity; any other Context throws
        // ClassCastException.
        facebookLogin((Activity) context);
    }

    //fb登录
    public static void FBGameBind(final Context context, TsCallBack<TsLoginResult> callBack) {
        TSConfigManager.setCallBack(callBack);
        facebookLogin((Activity) context);
    }

    /**
     * Keeps one Facebook attempt running at a time. It is set at the start of facebookLogin and
     * cleared either when the Facebook SDK reports a result or just before the stored-identity
     * server request, so repeat calls in between are ignored.
     */
    public static boolean facebookLogging = false;

    public static void facebookLogin(final Activity mContext) {
        if (!facebookLogging) {
            facebookLogging = true;
            ProgressBarUtil.showProgressBar(mContext);
            //合作方的uid
            final String fb_partner_uid = SharePreferencesHelper.getInstance().getCommonPreferences(mContext, Context.MODE_PRIVATE,
                    "data", "fb_partner_uid", "");
            //fb的唯一号
            final String fb_uid = SharePreferencesHelper.getInstance().getCommonPreferences(mContext, Context.MODE_PRIVATE,
                    "data", "fb_uid", "");

            //，会向服务器发送第一次请求日志
            if ((TsProxyConfig.isBindMode() || TextUtils.isEmpty(fb_partner_uid) || TextUtils.isEmpty(fb_uid))) {
                // The SDK login runs in bind mode or when either saved value is empty. For
                // example, with fb_uid saved but fb_partner_uid empty, the user still goes through
                // Facebook.
                TSHttpUtil.getEventLog("fbLogin_request_noUid_event", null, null);
                TSHttpUtil.SendFBLoginInfo("1", "1");
                FBOpenApi.getInstance().initSdk(mContext);
                FBOpenApi.getInstance().FBlogin("public_profile,user_friends,email", new FacebookInterface.OnFacebookLoginListener() {
                    @Override
                    public void onFacebookLoginFinished(int resultCode, String message) {
						// The flag is cleared and the progress bar hidden before the result is
						// checked, so success, cancel and failure all let a new attempt start.
						facebookLogging = false;
                        ProgressBarUtil.hideProgressBar(mContext);
                        // Code 1 is handled as success. Codes 0 and -1 log their own cancel and
                        // fail events, and any code other than 1 shows the failure toast.
                        if (resultCode == 1) {// 成功返回
                            TSLogUtil.d("FB login success log");
                            TSHttpUtil.getEventLog("fbLogin_login_succ_event", null, null);
                            FBOpenApi.getInstance().initSdk(WDSdk.getInstance().getActivity());
                            try {
                                // The message is parsed as JSON. Missing keys leave userID,
                                // tokenString and fb_private as empty strings. A malformed message
                                // is only printed, so neither a login request nor a toast follows.
                                JSONObject js = new JSONObject(message);
                                String userID = "";
                                String tokenString = "";
                                String fb_private = "";
                                if (js.has("appID"))
                                    js.getString("appID");
                                if (js.has("userID"))
                                    userID = js.getString("userID");
                                if (js.has("tokenString"))
                                    tokenString = js.getString("tokenString");
                                if (js.has("ErrorCode"))
                                    js.getString("ErrorCode");
                                if (js.has("fb_private"))
                                    fb_private = js.getString("fb_private");
                                TreeMap<String, Object> pMap = new TreeMap<String, Object>();
                                // In bind mode a successful Facebook login sends nothing more from
                                // here; otherwise the Facebook user ID and token go to ThirdLogin
                                // as login type 2.
                                if (!TsProxyConfig.isBindMode()) {
                                    TSLogUtil.d("request FB login log");
                                    TSHttpUtil.getEventLog("fbLogin_login_to_thirdLogin_event", null, null);
                                    pMap.put("login_type", "2");
                                    pMap.put("partner_uid", userID);
                                    pMap.put("partner_name", "");
                                    pMap.put("business_uid", "");
                                    pMap.put("partner_token", tokenString);
                                    pMap.put("fb_private", fb_private);
                                    TSHttpUtil.ThirdLogin(mContext, pMap);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {// 登录取消或失败
                            if (resultCode == 0) {
                                TSLogUtil.d("FB login cancel log");
                                TSHttpUtil.getEventLog("fbLogin_login_cancel_event", null, null);

                            }
                            if (resultCode == -1) {
                                TSLogUtil.d("FB login fail log");
                                TSHttpUtil.getEventLog("fbLogin_login_fail_event", null, null);
                            }
                            String msg_fail = ResourcesUtil.getStringFromResource(mContext, "ts_fbloginfail");
                            ToastUtil.showToast(mContext, msg_fail);
                        }
                    }
                });
                //直接使用已保存的fb信息直接进行登录
            }else {
                TSLogUtil.d("request FB login2 log");
                TSHttpUtil.getEventLog("fbLogin_request_existUid_event", null, null);
                // This is the stored-identity path, which makes no Facebook SDK call: the saved
                // partner uid and uid go to FBLoginByServer along with an empty fb_private.
                TreeMap<String, Object> pMap = new TreeMap<String, Object>();
                pMap.put("login_type", "2");
                pMap.put("partner_uid", fb_partner_uid);
                pMap.put("partner_name", "");
                pMap.put("business_uid", "");
                pMap.put("uid", fb_uid);
                pMap.put("fb_private", "");
				// No Facebook callback runs on this path to reset the flag, so it is cleared here
				// before the server request.
				facebookLogging = false;
                TSHttpUtil.FBLoginByServer(mContext, pMap);
            }
        }
    }

    public static void AutoLogin(final Context mContext, TSListener.onLoginListener listener) {
        // Both branches store the given listener, so it replaces any listener set earlier.
        if (TsProxyConfig.getLoginListener() == null) {
            TsProxyConfig.setLoginListener(listener);
        } else {
            TsProxyConfig.setLoginListener(listener);
        }
        String mLastUser = UserDateCacheUtil.getLastLoginUser(mContext);
        String mLastUserPassword = "";
        String loginType = "";
        ArrayList<UserData> mAllUsers = AppUtil.getAllUserData(mContext);
        // The last user's passport is compared with each saved account, and the first match
        // supplies the password and account type. If nothing matches, or no last user is cached,
        // both stay empty.
        for (UserData userData : mAllUsers) {
            if (!TextUtils.isEmpty(mLastUser) && mLastUser.equals(userData.getPassport())) {
                mLastUserPassword = userData.getPassword();
                loginType = userData.getAccountType();
                break;
            }
        }


        TSLogUtil.d("用户登录类型：" + loginType + " 是否是第三方登录" + UserDateCacheUtil.isThirdLogin(mContext));
        //直接进行第三方登录
        if (UserDateCacheUtil.isThirdLogin(mContext)) {
            if (loginType.equals("2")) {
                TSHttpUtil.getEventLog("auto_fbLogin_event", null, null);
                facebookLogin((Activity) mContext);
            }
            if (loginType.equals("6")) {
                TSHttpUtil.getEventLog("auto_googleLogin_event", null, null);
                TsGooglePlusHelper.initGooglePlus(WDSdk.getInstance().getActivity());
            }
        } else {
            TSHttpUtil.getEventLog("auto_accountLogin_event", null, null);
            // Password login needs both a last user and a stored password; without either, dialog
            // 1 is dismissed and the first-login dialog 0 is shown.
            if (!TextUtils.isEmpty(mLastUser) && !TextUtils.isEmpty(mLastUserPassword)) {
                TSHttpUtil.login((Activity) mContext, mLastUser, mLastUserPassword, false);
            } else {
                TSBaseDialog.dismiss(1);
                TSBaseDialog.show(0);
            }
        }
    }

    /************
     * 账号注册
     */
    private static void userNameRegister(final Context mContext, final String userName, final String pwd, final String email) {
        String ErrCodeMsg;
        // Checks run in this order: empty name, empty password, name length 6 to 18, then password
        // length 6 to 16. Each failure shows one tip and stops. For example, the name "player" (6
        // characters) with the password "abc" (3) shows ts_pwferror.
        if (TextUtils.isEmpty(userName)) {
            ErrCodeMsg = ResourcesUtil.getStringFromResource(mContext, "ts_inputaccout");
            TSHttpUtil.showTipsforString(ErrCodeMsg);
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ErrCodeMsg = ResourcesUtil.getStringFromResource(mContext, "ts_inputpw");
            TSHttpUtil.showTipsforString(ErrCodeMsg);
            return;
        }
        if (!(userName.length() >= 6 && userName.length() <= 18)) {
            ErrCodeMsg = ResourcesUtil.getStringFromResource(mContext, "ts_accferror");
            TSHttpUtil.showTipsforString(ErrCodeMsg);

        } else if (!(pwd.length() >= 6 && pwd.length() <= 16)) {
            ErrCodeMsg = ResourcesUtil.getStringFromResource(mContext, "ts_pwferror");
            TSHttpUtil.showTipsforString(ErrCodeMsg);

        } else {
            // Reached only after both length checks pass; the email is passed on without any
            // check.
            TSHttpUtil.Register((Activity) mContext, userName, pwd, email);
        }
    }

}
