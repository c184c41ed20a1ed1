/*
 * The game's single entry to the SDK, a lazily created singleton that holds the activity, result
 * callback, login plug-in and the last pay and role parameters. init must run first; the success
 * path of ContinueInitWithoutCheck, reached directly or after TsInit's permission check, is the
 * only place mUserPlugin is set. Each game event and lifecycle call goes to the plug-in first and
 * then to TsStatistics. Role and pay parameters are kept so that the getters and reportPaySuc can
 * read them later.
 */
package com.ts.proxy.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.ts.game.ts.TSSDK;
import com.ts.proxy.framework.TsInit;
import com.ts.proxy.framework.TsProxyConfig;
import com.ts.proxy.framework.bean.WDPayParam;
import com.ts.proxy.framework.bean.WDRoleParam;
import com.ts.proxy.framework.callback.TSResultCallback;
import com.ts.proxy.framework.plugin.IUserPlugin;
import com.ts.proxy.framework.plugin.TsStatistics;
import com.ts.proxy.framework.util.AppUtil;
import com.ts.proxy.framework.util.HostUtil;
import com.ts.proxy.framework.util.LanguageUtil;
import com.ts.proxy.framework.util.SharePreferencesHelper;
import com.ts.proxy.framework.util.TSHttpUtil;
import com.ts.proxy.framework.util.UserData;
import com.ts.util.base.ResourcesUtil;
import com.ts.util.base.TSLogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's entry to the SDK. init loads the config, activates the device on the server and then
 * loads the login plug-in (PLUGIN_LOGIN) and the analytics plug-ins (PLUGIN_DA); the game's calls
 * and the activity's lifecycle go on to them. Until init has succeeded there is no plug-in, and
 * those calls do nothing.
 */
public class WDSdk {
    /**
     * The currency of the payments reported to analytics; the pay parameters carry none.
     */
    private static final String PAY_CURRENCY = "USD";
    private static WDSdk instance;
    private Activity mActivity;
    private TSResultCallback mResultCallback;
    private IUserPlugin mUserPlugin;
    /**
     * Only stored and returned here; nothing in this class acts on the flag.
     */
    private boolean mIsCpExitGame = false;
    private WDPayParam mPayParam;
    private WDRoleParam mCreateRoleInfo;
    private WDRoleParam mEnterRoleInfo;
    private WDRoleParam mLevelUpRoleInfo;

    private WDSdk() {
    }

    /**
     * Created on the first call and kept for the life of the process.
     */
    public static WDSdk getInstance() {
        if (instance == null) {
            instance = new WDSdk();
        }
        return instance;
    }

    public void setResultCallback(TSResultCallback callback) {
        mResultCallback = callback;
    }

    public TSResultCallback getResultCallback() {
        return mResultCallback;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Keeps the activity, loads the config and continues with the permission check when
     * OPEN_CHECK_PERMISSION is set (TsInit calls ContinueInitWithoutCheck once it is granted).
     */
    public void init(Activity activity) {
        mActivity = activity;
        ResourcesUtil.setMainActivity(activity);
        AppUtil.createFirstFolder(activity);
        // The language and the permission switch below are read from TsProxyConfig, so loadConfig
        // must come before them.
        TsProxyConfig.getInstance().loadConfig(activity);
        AppUtil.checkHostblock(activity, HostUtil.LOGINHOST);
        AppUtil.checkHostblock(activity, HostUtil.PAYHOST);
        LanguageUtil.setSdkLanguage(TsProxyConfig.getLanguage());
        if (TsProxyConfig.isOpenCheckPermission()) {
            TsInit.getInstance().checkSdkPermission(activity);
        } else {
            ContinueInitWithoutCheck(activity);
        }
    }

    /**
     * Activates on the server (/active); on success loads the plug-ins and reports 1, else 2.
     */
    public void ContinueInitWithoutCheck(final Activity activity) {
        // Both outcomes call mResultCallback without a null check, so setResultCallback must come
        // before init.
        TSHttpUtil.init(new TSHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(JSONObject jsObj) {
                try {
                    // The plug-in class name comes from the config, and the class needs a public
                    // constructor that takes a Context; the activity is passed as that context.
                    Class<?> cls = Class.forName(TsProxyConfig.getPluginLogin());
                    mUserPlugin = (IUserPlugin) cls.getConstructor(Context.class).newInstance(activity);
                } catch (Exception e) {
                    TSLogUtil.e("login plug-in " + TsProxyConfig.getPluginLogin() + " not loaded: " + e);
                    // On this failure the analytics plug-ins are not initialized, the install flag
                    // is kept, and every plug-in call stays a no-op.
                    mResultCallback.onResult(2, message("login plug-in not loaded"));
                    return;
                }
                // The plug-ins are set up before code 1 goes out, so the game can call login as
                // soon as it sees success.
                mUserPlugin.initChannelSDK();
                TsStatistics.getInstance().init(activity);
                // The device is activated; later activations no longer count as an install.
                SharePreferencesHelper.getInstance().setCommonPreferences(activity, Context.MODE_PRIVATE,
                        "TSProxySdkData", "TSProxySdkInstall", "0");
                // Code 1 carries the server's reply unchanged.
                mResultCallback.onResult(1, jsObj);
            }

            @Override
            public void onFaile(String msg) {
                mResultCallback.onResult(2, message(msg));
            }
        });
    }

    /**
     * Wraps text as {"msg": text}, so message("timeout") gives {"msg":"timeout"}. That is the
     * shape of every code-2 result.
     */
    private static JSONObject message(String msg) {
        JSONObject js = new JSONObject();
        try {
            js.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js;
    }

    public void login() {
        if (mUserPlugin != null) {
            mUserPlugin.login();
        }
    }

    public void logout() {
        if (mUserPlugin != null) {
            mUserPlugin.logout();
        }
    }

    /**
     * The login plug-in has no pay, so this goes to TSSDK itself.
     */
    public void pay(WDPayParam param) {
        // Does nothing before a successful init. mPayParam is stored only when the pay goes
        // through, so reportPaySuc reports the last pay actually started.
        if (mUserPlugin == null) {
            return;
        }
        mPayParam = param;
        TSSDK.getInstance().pay(mActivity, param);
    }

    public void setIsCpExitGame(boolean isCpExitGame) {
        mIsCpExitGame = isCpExitGame;
    }

    public boolean isCpExitGame() {
        return mIsCpExitGame;
    }

    public String getChannelId() {
        return TsProxyConfig.getPartnerId();
    }

    public UserData getUserData() {
        return TsProxyConfig.getInstance().getUserData();
    }

    public String getSdkLanguage() {
        return LanguageUtil.getSdkLanguage();
    }

    /**
     * The device id sent with every request, e.g. "gaid_..." or "afid_...".
     */
    public String getUUID() {
        // Builds the common request parameters only to read their "uuid"; the result is "" when
        // that key is absent.
        return TSHttpUtil.jsonParam("", "0").optString("uuid");
    }

    public WDRoleParam getOnCreateRoleInfo() {
        return mCreateRoleInfo;
    }

    public WDRoleParam getOnEnterRoleInfo() {
        return mEnterRoleInfo;
    }

    public WDRoleParam getOnLevelUpRoleInfo() {
        return mLevelUpRoleInfo;
    }

    // Role reports go to the server (/statistics) first: it also records the role level, which the
    // analytics plug-ins read for "roleUpLevel". A report needs a logged-in user.

    public void createRole(WDRoleParam param) {
        // The parameter is stored before reporting, so getOnCreateRoleInfo already returns it
        // while the report and the plug-in run. The codes 1, 2 and 3 sent by these three methods
        // are create, enter and level-up.
        mCreateRoleInfo = param;
        reportRole(1, param, "createRole");
        if (mUserPlugin != null) {
            mUserPlugin.createRole();
        }
    }

    public void enterGame(WDRoleParam param) {
        mEnterRoleInfo = param;
        reportRole(2, param, "enterGame");
        if (mUserPlugin != null) {
            mUserPlugin.enterGame();
        }
    }

    public void roleUpLevel(WDRoleParam param) {
        mLevelUpRoleInfo = param;
        reportRole(3, param, "roleUpLevel");
        if (mUserPlugin != null) {
            mUserPlugin.roleUpLevel();
        }
    }

    public void reportFinishGuide(WDRoleParam param) {
        if (getUserData() != null) {
            // The finish-guide event goes to the server with the uid only when a user is present,
            // while the analytics event below is always sent.
            TSHttpUtil.getEventLog("newRole_finishguide", getUserData().getUid(), param);
        }
        TsStatistics.getInstance().setEvent("newRole_finishguide");
    }

    private void reportRole(int type, WDRoleParam param, String event) {
        if (getUserData() != null) {
            // Without a logged-in user the server report is skipped, but the analytics event by
            // name is still recorded.
            TSHttpUtil.SendPlayerInfo(type, param);
        }
        TsStatistics.getInstance().setEvent(event);
    }

    /**
     * Like the four log methods after it, this forwards to the plug-in when one is loaded and
     * always records the event of the same name in TsStatistics.
     */
    public void gameServicesLog() {
        if (mUserPlugin != null) {
            mUserPlugin.gameServicesLog();
        }
        TsStatistics.getInstance().setEvent("gameServicesLog");
    }

    public void splashLog() {
        if (mUserPlugin != null) {
            mUserPlugin.splashLog();
        }
        TsStatistics.getInstance().setEvent("splashLog");
    }

    public void getPermissonLog() {
        if (mUserPlugin != null) {
            mUserPlugin.getPermissonLog();
        }
        TsStatistics.getInstance().setEvent("getPermissonLog");
    }

    public void checkGameUpdateLog() {
        if (mUserPlugin != null) {
            mUserPlugin.checkGameUpdateLog();
        }
        TsStatistics.getInstance().setEvent("checkGameUpdateLog");
    }

    public void loadGameResLog() {
        if (mUserPlugin != null) {
            mUserPlugin.loadGameResLog();
        }
        TsStatistics.getInstance().setEvent("loadGameResLog");
    }

    public void logEvent(String eventName) {
        // Goes to analytics only, never to the plug-in.
        TsStatistics.getInstance().setEvent(eventName);
    }

    /**
     * The login plug-in has no customer service, so this goes to TSSDK itself.
     */
    public void goCustomerService() {
        // Gated on the plug-in like the other calls, though the call itself goes to TSSDK.
        if (mUserPlugin == null) {
            return;
        }
        TSSDK.getInstance().goCustomerService();
    }

    public void bindPhone() {
        if (mUserPlugin != null) {
            mUserPlugin.goBingPhone();
        }
    }

    public void reportLoginSuc() {
        UserData userData = getUserData();
        // Without a user, the login is reported with an empty uid.
        TsStatistics.getInstance().setLoginSuccessBusiness(userData == null ? "" : userData.getUid());
    }

    /**
     * Reports the last pay started through pay() to the analytics plug-ins.
     */
    public void reportPaySuc() {
        // Does nothing if pay() never went through; calling it twice reports the same payment
        // twice.
        if (mPayParam != null) {
            TsStatistics.getInstance().setPayment(mPayParam.getProductName(), mPayParam.getProductId(),
                    mPayParam.getOrderID(), mPayParam.getPayWay(), PAY_CURRENCY, mPayParam.getPrice());
        }
    }

    /**
     * The back key goes to the plug-in, which offers the exit dialog (or reports code 12 after
     * the game's quit()).
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Without a plug-in this returns false, so the key counts as not handled and the
        // activity's default handling applies.
        return mUserPlugin != null && mUserPlugin.onKeyDown(keyCode, event);
    }

    public void onCreate(Bundle savedInstanceState) {
        // Each lifecycle call reaches the plug-in first and then TsStatistics.
        if (mUserPlugin != null) {
            mUserPlugin.onCreate(savedInstanceState);
        }
        TsStatistics.getInstance().onCreate(savedInstanceState);
    }

    public void onStart() {
        if (mUserPlugin != null) {
            mUserPlugin.onStart();
        }
        TsStatistics.getInstance().onStart();
    }

    public void onResume() {
        if (mUserPlugin != null) {
            mUserPlugin.onResume();
        }
        TsStatistics.getInstance().onResume();
    }

    public void onPause() {
        if (mUserPlugin != null) {
            mUserPlugin.onPause();
        }
        TsStatistics.getInstance().onPause();
    }

    public void onStop() {
        if (mUserPlugin != null) {
            mUserPlugin.onStop();
        }
        TsStatistics.getInstance().onStop();
    }

    public void onRestart() {
        if (mUserPlugin != null) {
            mUserPlugin.onRestart();
        }
        TsStatistics.getInstance().onRestart();
    }

    public void onDestroy() {
        if (mUserPlugin != null) {
            mUserPlugin.onDestroy();
        }
        TsStatistics.getInstance().onDestroy();
    }

    /**
     * onNewIntent, onSaveInstanceState and onConfigurationChanged go to the plug-in only, not to
     * analytics.
     */
    public void onNewIntent(Intent intent) {
        if (mUserPlugin != null) {
            mUserPlugin.onNewIntent(intent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mUserPlugin != null) {
            mUserPlugin.onActivityResult(requestCode, resultCode, data);
        }
        TsStatistics.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onSaveInstanceState(Bundle outState) {
        if (mUserPlugin != null) {
            mUserPlugin.onSaveInstanceState(outState);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (mUserPlugin != null) {
            mUserPlugin.onConfigurationChanged(newConfig);
        }
    }
}
