/*
 * Lets a user who arrives from email or phone password recovery enter a new password twice and
 * submit it, in a dialog kept in one static instance. Callers get the instance with getInstance,
 * pass the account and origin through setData, and then show it. The reset button reads both
 * fields, and resetPassword checks them before TSHttpUtil.resetPwd sends them with the account
 * name. The back button uses actType to hand the same data back to the recovery page it came from,
 * and a successful result in the listener registered by processLogic closes dialog 11 and shows
 * dialog 4. dismiss clears the static instance, so the next getInstance builds a fresh dialog.
 */
package com.ts.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ts.proxy.framework.TsProxyConfig;
import com.ts.proxy.framework.listener.TSListener;
import com.ts.proxy.framework.util.TSHttpUtil;
import com.ts.proxy.framework.util.ToastUtil;
import com.ts.sdk.listener.DoubleClickListener;
import com.ts.util.base.ResourcesUtil;
import com.ts.util.base.TSLogUtil;

import org.json.JSONObject;

/**
 * 设置新密码
 * 邮箱、手机找回密码后设置新密码页面
 */
public class TsSetPwActivity extends TSBaseDialogAct
{

    /**
     * Shared instance returned by getInstance; it is set back to null by dismiss, so values from
     * setData last only as long as one dialog object.
     */
    private static TsSetPwActivity instance = null;
    private EditText ts_et_pwd, ts_et_newpwd;
    private ImageView ts_iv_password_hide, ts_iv_newpassword_hide;

    /**
     * isBindEmail and isBindPhone are only passed on to the recovery page chosen by the back
     * button.
     */
    private boolean isBindEmail = false;
    private boolean isBindPhone = false;

    // 来源页面：1是从邮箱找回密码过来，0是从手机找回密码过来
    private int actType = 0;
    /**
     * Account whose password is reset; if it is empty, resetPassword stops at its first check and
     * sends nothing.
     */
    private String forgotUsername = "";

    public TsSetPwActivity(Context context) {
        super(context);
    }

    public TsSetPwActivity(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Double-checked locking builds the dialog on first use with the base class context mCtx, and
     * later calls return the same object until dismiss nulls it.
     */
    public static TsSetPwActivity getInstance() {
        if (instance == null) {
            synchronized (TsSetPwActivity.class) {
                if (instance == null) {
                    instance = new TsSetPwActivity(mCtx);
                }
            }
        }
        return instance;
    }
    
    /**
     * Must be called on the instance before it is shown, because the back and reset handlers read
     * these fields when clicked. An actType other than 0 or 1 makes the back button only close the
     * dialog.
     */
    public void setData(boolean isBindEmail, boolean isBindPhone, String forgotUsername, int actType){
    	this.actType = actType;
        this.isBindPhone = isBindPhone;
        this.isBindEmail = isBindEmail;
        this.forgotUsername = forgotUsername;
        
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadViewLayout() {
        this.setContentView(ResourcesUtil.getLayoutId(mCtx, "ts_activity_set_password_v3"));
        this.setTitleMessage(ResourcesUtil.getStringId(mCtx, "ts_set_pw_title"));
        this.showBackBtn(true);
        this.showLogo(false);
        TSHttpUtil.getEventLog("to_setPwActivity_event", null, null);  //进入设置密码事件
    }

    @Override
    protected void findViewById() {
        ts_et_pwd = (EditText) findViewById(ResourcesUtil.getViewID(mCtx, "ts_et_password")); // 密码编辑框
        ts_et_newpwd = (EditText) findViewById(ResourcesUtil.getViewID(mCtx, "ts_et_newpassword"));
        ts_iv_password_hide = (ImageView) findViewById(ResourcesUtil.getViewID(mCtx, "ts_iv_password_hide"));
        ts_iv_newpassword_hide = (ImageView) findViewById(ResourcesUtil.getViewID(mCtx, "ts_iv_newpassword_hide"));

        // 16 is the hints' text size in dp.
        if (getChangeTexthint()) {
            setEditTextHint(ts_et_pwd, 16);
            setEditTextHint(ts_et_newpwd, 16);
        }
    }

    @Override
    public void setListener() {
        // Both watchers follow one rule. When a field becomes empty, its eye icon is hidden and
        // reset to the hide image and the field is masked again, so text typed later starts
        // hidden; any non-empty text shows the icon.
        ts_et_pwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString()) || s.toString().length() <= 0) {
                    ts_iv_password_hide.setVisibility(View.GONE);
                    ts_iv_password_hide.setImageResource(ResourcesUtil.getDrawableId(mCtx, "ts_ico_hide_v2"));
                    ts_et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    ts_iv_password_hide.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ts_et_newpwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString()) || s.toString().length() <= 0) {
                    ts_iv_newpassword_hide.setVisibility(View.GONE);
                    ts_iv_newpassword_hide.setImageResource(ResourcesUtil.getDrawableId(mCtx, "ts_ico_hide_v2"));
                    ts_et_newpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    ts_iv_newpassword_hide.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ts_iv_password_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between plain text (HideReturnsTransformationMethod) and masked text
                // (PasswordTransformationMethod) and swaps the icon to match; a field with any
                // other transformation is left unchanged.
                if (ts_et_pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod) {
                    ts_et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ts_iv_password_hide.setImageResource(ResourcesUtil.getDrawableId(mCtx, "ts_ico_hide_v2"));
                } else if (ts_et_pwd.getTransformationMethod() instanceof PasswordTransformationMethod) {
                    ts_et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ts_iv_password_hide.setImageResource(ResourcesUtil.getDrawableId(mCtx, "ts_ico_show_v2"));
                }
                // Puts the cursor after the last character, so typing continues at the end after
                // the switch.
                ts_et_pwd.setSelection(ts_et_pwd.getText().length());
            }
        });

        ts_iv_newpassword_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as above, applied to the confirmation field and its icon.
                if (ts_et_newpwd.getTransformationMethod() instanceof HideReturnsTransformationMethod) {
                    ts_et_newpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ts_iv_newpassword_hide.setImageResource(ResourcesUtil.getDrawableId(mCtx, "ts_ico_hide_v2"));
                } else if (ts_et_newpwd.getTransformationMethod() instanceof PasswordTransformationMethod) {
                    ts_et_newpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ts_iv_newpassword_hide.setImageResource(ResourcesUtil.getDrawableId(mCtx, "ts_ico_show_v2"));
                }
                ts_et_newpwd.setSelection(ts_et_newpwd.getText().length());
            }
        });

        // The reset work is in onSingleClick; onFastClick is empty, so clicks that
        // DoubleClickListener routes there do nothing.
        SafeSetListener("ts_btn_resetpw", new DoubleClickListener() {

            @Override
            protected void onFastClick() {
            }

            @Override
            protected void onSingleClick() {
                TSHttpUtil.getEventLog("to_setPw_click_resetpw_btn_event", null, null);
                // Both values are trimmed first, so a field holding only spaces counts as empty in
                // resetPassword and surrounding spaces are never sent.
                String new_pwd = ts_et_pwd.getText().toString().trim();
                String new_pwd2 = ts_et_newpwd.getText().toString().trim();
                TSLogUtil.d("forgotUsername= " + forgotUsername);
                resetPassword(forgotUsername, new_pwd, new_pwd2);
            }
        });
    }

    @Override
    protected void setBaseListener() {

        super.setBaseListener();
        SafeSetListener("ts_iv_back", new DoubleClickListener() {

            @Override
            protected void onFastClick() {
            }

            @Override
            protected void onSingleClick() {
            	// Closes dialog 11 first, then reopens the page this dialog came from with the
            	// same account and binding flags: actType 1 goes to TsFindPwToEmailActivity shown
            	// as dialog 9, and actType 0 goes to TsFindPwToPhoneActivity shown as dialog 10.
            	TSBaseDialog.dismiss(11);
            	if(actType == 1) {
            		TSHttpUtil.getEventLog("to_setPw_click_back_email_event", null, null);
                	TsFindPwToEmailActivity.getInstance().setData(isBindEmail, isBindPhone, forgotUsername);
                	TSBaseDialog.show(9);	
                	
            	} else if(actType == 0) {
            		TSHttpUtil.getEventLog("to_setPw_click_back_phone_event", null, null);
            		TsFindPwToPhoneActivity.getInstance().setData(isBindEmail, isBindPhone, forgotUsername);
                    TSBaseDialog.show(10);
            	}
            }
        });

    }

    @Override
    public void processLogic() {
        // Only resultCode 1 counts as success: it logs, shows the success toast, closes dialog 11
        // and shows dialog 4. Any other code only logs a failure event and leaves this dialog
        // open.
        TsProxyConfig.setResetPwdListener(new TSListener.onResetPwdListener() {
            @Override
            public void onFinished(int resultCode, JSONObject jsobj) {
                if (resultCode == 1) {
                	
                	TSHttpUtil.getEventLog("to_setPw_resetpw_succ_event", null, null);
                    ToastUtil.showToast(mCtx, ResourcesUtil.getStringFromResource(mCtx, "ts_success"));
                    TSBaseDialog.dismiss(11);
                    TSBaseDialog.show(4);
                }
                else {
                	 TSHttpUtil.getEventLog("to_setPw_resetpw_fail_event", null, null);
                }
            }
        });
    }

    /**
     * 校验输入后提交重置密码请求
     *
     * @param userName 找回密码的帐号
     * @param new_pwd 新密码
     * @param new_pwd2 确认新密码
     */
    private void resetPassword(String userName, String new_pwd, String new_pwd2) {

        // Checks run in order and stop at the first failure: empty account, empty new password,
        // empty confirmation, then the length of the new password. Each failure shows its message
        // both as a tip and in the dialog.
        if (TextUtils.isEmpty(userName)) {
            String ErrCodeMsg = ResourcesUtil.getStringFromResource(mCtx, "ts_inputaccout");
            TSHttpUtil.showTipsforString(ErrCodeMsg);
            showLoginMessage(ErrCodeMsg);
        } else if (TextUtils.isEmpty(new_pwd)) {
            String ErrCodeMsg = ResourcesUtil.getStringFromResource(mCtx, "ts_inputpw");
            TSHttpUtil.showTipsforString(ErrCodeMsg);
            showLoginMessage(ErrCodeMsg);
        } else if (TextUtils.isEmpty(new_pwd2)) {
            String ErrCodeMsg = ResourcesUtil.getStringFromResource(mCtx, "ts_inputpw");
            TSHttpUtil.showTipsforString(ErrCodeMsg);
            showLoginMessage(ErrCodeMsg);
        } else if (!(new_pwd.length() >= 6 && new_pwd.length() <= 16)) {
            String ErrCodeMsg = ResourcesUtil.getStringFromResource(mCtx, "ts_pwferror");
            TSHttpUtil.showTipsforString(ErrCodeMsg);
            showLoginMessage(ErrCodeMsg);
        } else {
            // Reached only when every check passes. mCtx is cast to Activity, so the dialog must
            // have been built with an Activity context.
            TSHttpUtil.resetPwd((Activity) mCtx, userName, new_pwd, new_pwd2);
        }
    }

    @Override
    public void dismiss() {
        // Clearing the static instance after closing makes the next getInstance create a new
        // dialog, so field contents and setData values do not carry over.
        super.dismiss();
        if (instance != null) {
            instance = null;
        }
    }

}
