/*
 * Abstract base for the SDK's login and registration dialogs, which builds each dialog's UI and
 * routes every account result to one handler. Creating a dialog runs the subclass hooks, then
 * wires the shared back and close buttons. It then installs login, third-party login and register
 * listeners on TsProxyConfig, and all three pass their results to onFinishedLogin. That handler
 * closes the shared loading indicator. On success it sends a JSON payload to the TSConfigManager
 * callback; on failure it shows an error in the dialog's tip area. Views are found by resource
 * name through ResourcesUtil, so a missing view is skipped rather than thrown.
 */
package com.ts.sdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ts.proxy.framework.TsProxyConfig;
import com.ts.proxy.framework.listener.TSListener;
import com.ts.proxy.framework.plugin.TsStatistics;
import com.ts.proxy.framework.util.AppUtil;
import com.ts.proxy.framework.util.TSHttpApi;
import com.ts.proxy.framework.util.TSHttpUtil;
import com.ts.proxy.framework.util.ToastUtil;
import com.ts.proxy.framework.util.UserData;
import com.ts.proxy.openapi.WDSdk;
import com.ts.sdk.TSConfigManager;
import com.ts.sdk.listener.TsCallBack;
import com.ts.sdk.result.TsLoginResult;
import com.ts.sdk.view.ProgressDialog;
import com.ts.util.base.ResourcesUtil;
import com.ts.util.base.TSLogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TSBaseDialogAct extends TSBaseDialog {
    private static final String TAG = TSBaseDialogAct.class.getSimpleName();
    protected TextView tv_title;
    protected RelativeLayout rl_wrong_tips;
    protected TextView tv_message;

    /**
     * Static, so one loading-indicator slot is shared by every instance of every subclass;
     * dismissLoading on any dialog closes whichever indicator was created last.
     */
    protected static ProgressDialog mDialog = null;


    public TSBaseDialogAct(Context context) {
        // The theme id is resolved by name at runtime through ResourcesUtil rather than from a
        // generated constant.
        super(context, ResourcesUtil.getStyleId(mCtx, "ts_Translucent_dialog"));
    }

    public TSBaseDialogAct(Context context, int theme) {
        super(context, theme);
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bind mode is cleared on every creation, so a newly built dialog never starts in bind
        // mode.
        initView();
        TsProxyConfig.setBindMode(false);
    }

    public void show() {
        super.show();
        // Runs after super.show() so every display starts with the error tip area hidden and
        // empty.
        resetLoginMessage();
    }


    /**
     * Clears bind mode before closing; an exception from dismiss is only logged, so callers never
     * see it.
     */
    protected void backtoOldActivity() {
        TsProxyConfig.setBindMode(false);
        try {
            this.dismiss();
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }
    }

    /**
     * Goes through SafeSetVisible, so a layout without this view is silently ignored.
     */
    protected void showLogo(boolean isShow) {
        if (isShow) {
            SafeSetVisible("ts_logo_iv", View.VISIBLE);
        } else {
            SafeSetVisible("ts_logo_iv", View.GONE);
        }
    }

    protected void showBackBtn(boolean isShow) {
        if (isShow) {
            SafeSetVisible("ts_iv_back", View.VISIBLE);
        } else {
            SafeSetVisible("ts_iv_back", View.GONE);
        }
    }

    protected void showCloseBtn(boolean isShow) {
        if (isShow) {
            SafeSetVisible("ts_iv_close", View.VISIBLE);
        } else {
            SafeSetVisible("ts_iv_close", View.GONE);
        }
    }

    /**
     * The title view is looked up lazily and made visible on first use; if the id cannot be
     * resolved, setting the text is skipped.
     */
    protected void setTitleMessage(int resID) {
        if (tv_title == null) {
            tv_title = (TextView) SafeSetVisible("ts_title_tv", View.VISIBLE);
        }
        if (tv_title != null) {
            tv_title.setText(resID);
        }
    }

    /**
     * The lookups show the views briefly as a side effect. They are only hidden and the text
     * cleared when both the tip container and the message view were found.
     */
    protected void resetLoginMessage() {
        if (rl_wrong_tips == null) {
            rl_wrong_tips = (RelativeLayout) SafeSetVisible("ts_rl_wrong_tips", View.VISIBLE);

        }
        if (tv_message == null) {
            tv_message = (TextView) SafeSetVisible("ts_tv_message", View.VISIBLE);
        }
        if (rl_wrong_tips != null && tv_message != null) {
            rl_wrong_tips.setVisibility(View.GONE);
            tv_message.setVisibility(View.GONE);
            tv_message.setText("");
        }

    }

    //提示界面
    protected boolean showLoginMessage(String message) {
        if (rl_wrong_tips == null) {
            rl_wrong_tips = (RelativeLayout) SafeSetVisible("ts_rl_wrong_tips", View.VISIBLE);

        }
        if (tv_message == null) {
            tv_message = (TextView) SafeSetVisible("ts_tv_message", View.VISIBLE);
        }
        if (rl_wrong_tips != null && tv_message != null) {
            rl_wrong_tips.setVisibility(View.VISIBLE);
            tv_message.setVisibility(View.VISIBLE);
            tv_message.setText(message);
        }
        return false;
    }

    protected void facebookLogin(Activity activity) {
        BasicLoginLogic.facebookLogin(activity);
    }

    protected abstract void findViewById();

    protected abstract void loadViewLayout();

    protected abstract void processLogic();

    protected abstract void setListener();

    /**
     * Order matters: the layout must be loaded before the subclass's findViewById can locate
     * views. Base listeners and the tip-area hiding run after the subclass hooks, and the account
     * listeners are installed last.
     */
    protected void initView() {

        loadViewLayout();
        findViewById();
        setListener();
        processLogic();
        setBaseListener();
        setLoginListener();
    }

    protected void setBaseListener() {
        SafeSetVisible("ts_rl_wrong_tips", View.GONE);
        SafeSetListener("ts_iv_back", new View.OnClickListener() {
            public void onClick(View v) {
                backtoOldActivity();
            }
        });

        SafeSetListener("ts_iv_close", new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });


    }

    /**
     * Resolves the id by name; an id of 0 means no such resource, so the view stays null. Any
     * exception is printed and null is returned, so callers must null-check the result.
     */
    protected View SafeSetListener(String strId, View.OnClickListener listener) {
        View ui = null;

        try {
            int resourceId = ResourcesUtil.getViewID(mCtx, strId);
            if (resourceId != 0) {
                ui = findViewById(resourceId);
            }

            if (ui != null) {
                ui.setOnClickListener(listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ui;
    }

    /**
     * Same lookup as SafeSetListener but applies a visibility flag; it returns the found view so
     * callers can cache it, as the title and tip fields do.
     */
    protected View SafeSetVisible(String strId, int visible) {
        View ui = null;
        try {
            int resourceId = ResourcesUtil.getViewID(mCtx, strId);
            if (resourceId != 0) {
                ui = findViewById(resourceId);
            }

            if (ui != null) {
                ui.setVisibility(visible);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        return ui;
    }


    /**
     * Only delegates to the superclass, so key handling is unchanged.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);

    }


    /**
     * Each dialog installs these listeners on TsProxyConfig during initView, so results reach the
     * dialog that registered them through onFinishedLogin.
     */
    protected void setLoginListener() {

        //登录
        TsProxyConfig.setLoginListener(new TSListener.onLoginListener() {
            public void onFinished(int code, UserData userdata) {
                onFinishedLogin(code, userdata);
            }
        });

        //第三方登录
        TsProxyConfig.setThirdLoginListener(new TSListener.onThirdLoginListener() {
            public void onFinished(int code, UserData userdata) {
                onFinishedLogin(code, userdata);


                //如果登录成功 并且是第一次登录
                if (code == 1 &&
                        userdata != null && userdata.getPassword().length() > 0) {
                    TSLogUtil.d("第三方登录成功并是第一次");
                    AppUtil.saveDatatoFile(userdata);

                    TsCatchUserInfoActivity.getInstance().setAccountInfo(
                            userdata.getPassport(),
                            userdata.getPassword()
                    );
                    TSBaseDialog.show(5);
                    TSBaseDialog.dismiss(5);
                    ToastUtil.showMessage(mCtx, ResourcesUtil.getStringId(mCtx, "ts_quick_reg_toast"));

                }
            }
        });

        //注册
        TsProxyConfig.setRegisterListener(new TSListener.onRegisterListener() {
            public void onFinished(int code, UserData userdata) {

                // The event name is picked by comparing the current dialog's simple class name:
                // TsFirstLoginActivity logs quick-register events, and TsRegisterActivity logs
                // regular register events. Any other dialog, or none, logs nothing. Success events
                // carry the uid when user data exists; failure events pass null.
                Dialog currentDialog = getCurrentDialog();

                if (currentDialog != null) {
                    if (code == 1) {
                        if ((currentDialog.getClass().getSimpleName().equals(TsFirstLoginActivity.class.getSimpleName()))) {
                            TSLogUtil.d("success quickregister log");
                            TSHttpUtil.getEventLog("succ_quickRegister_event", (null == userdata ? null : userdata.getUid()), null);
                        } else if ((currentDialog.getClass().getSimpleName().equals(TsRegisterActivity.class.getSimpleName()))) {
                            TSLogUtil.d("success register log");
                            TSHttpUtil.getEventLog("succ_WDregister_event", (null == userdata ? null : userdata.getUid()), null);

                        }
                    } else {
                        if ((currentDialog.getClass().getSimpleName().equals(TsFirstLoginActivity.class.getSimpleName()))) {
                            TSLogUtil.d("fail quickregister log");
                            TSHttpUtil.getEventLog("fail_quickRegister_event", null, null);
                        } else if ((currentDialog.getClass().getSimpleName().equals(TsRegisterActivity.class.getSimpleName()))) {
                            TSLogUtil.d("fail register log");
                            TSHttpUtil.getEventLog("fail_WDregister_event", null, null);

                        }
                    }
                }
                // After the event log, a registration result follows the same path as a login. The
                // "Registration" statistics event is recorded whatever the code.
                onFinishedLogin(code, userdata);

                TsStatistics.getInstance().setEvent("Registration");
            }
        });

    }

    protected void showLoading() {
        // A fresh indicator is created on each call and stored in the shared static field.
        mDialog = ProgressDialog.createDialog(mCtx);
        mDialog.show();
    }

    protected void dismissLoading() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Code 1 is the only success value. Success closes all activities, builds the payload and
     * invokes the configured callback. Failure logs an event and shows the mapped message, and the
     * callback is not invoked.
     */
    private void onFinishedLogin(int code, UserData userdata) {
        dismissLoading();
        TsCallBack<TsLoginResult> callback = TSConfigManager.getCallBack();
        if (code == 1) {
            closeAllActivity();
            JSONObject js = new JSONObject();
            try {
                js.put("uid", userdata.getUid());
                js.put("account", userdata.getPassport());
                js.put("token", userdata.getSessionid());
                js.put("review", userdata.getReview());
                js.put("fb_info", userdata.getFb_private());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            TSLogUtil.d("onFinishedLogin 登录成功并回调");
            TSHttpUtil.getEventLog("to_Login_succ_event", (null == userdata ? null : userdata.getUid()), null);

            // The result message is the localized "ts_loginsuccess" string, resolved against the
            // activity held by WDSdk.
            callback.onCallback(new TsLoginResult(1,
                    ResourcesUtil.getStringFromResource(
                            WDSdk.getInstance().getActivity(),
                            "ts_loginsuccess"),
                    js));
        } else {
            TSHttpUtil.getEventLog("to_Login_fail_event", (null == userdata ? null : userdata.getUid()), null);
            // The text shown comes from mapping the failure code through TSHttpApi.ErrorCodeMsg.
            showLoginMessage(TSHttpApi.ErrorCodeMsg(code));
        }
    }

}
