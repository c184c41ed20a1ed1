/*
 * Builds a registration dialog that collects an account name and a password, tracks whether the
 * user accepts the agreement, and passes valid input to TSHttpUtil.Register. The overrides split
 * the setup: loadViewLayout sets the layout and title, findViewById binds the views and resets the
 * agreement to accepted, setListener wires the taps and the password watcher, and processLogic
 * links the clear icon to the account field. findViewById must run before setListener and
 * processLogic, because both dereference the views it binds. A tap on register passes the
 * agreement check first, then userNameRegister's checks, before any request is made. One static
 * instance is created lazily and cleared on dismiss.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ts.proxy.framework.util.TSHttpUtil;
import com.ts.proxy.framework.util.ToastUtil;
import com.ts.sdk.listener.DoubleClickListener;
import com.ts.util.base.ResourcesUtil;
import com.ts.util.base.TSLogUtil;

public class TsRegisterActivity extends TSBaseDialogAct {

    /**
     * Holds the dialog handed out by getInstance; dismiss sets it back to null so the next
     * getInstance builds a new dialog.
     */
    private static TsRegisterActivity instance = null;
    private EditText ts_et_account;
    private EditText ts_et_pwd;

    private ImageView ts_iv_account_delete;     //删除账号
    private ImageView ts_iv_password_hide;      //是否显示密码
    private LinearLayout ts_ll_agree;   //用户协议
    private ImageView ts_iv_agree;      //是否同意用户协议
    private TextView ts_tv_agree;
    private TextView ts_tv_permission;

    /**
     * Toggled by the agree icon; the register button refuses to continue while it is false.
     */
    private boolean isAgree = true;

    public TsRegisterActivity(Context context) {
        super(context);
    }

    public TsRegisterActivity(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Creates the dialog under the class lock from the static mCtx, so mCtx must be set before the
     * first call.
     */
    public static TsRegisterActivity getInstance() {
        if (instance == null) {
            synchronized (TsRegisterActivity.class) {
                if (instance == null) {
                    instance = new TsRegisterActivity(mCtx);
                }
            }
        }
        return instance;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadViewLayout() {
        setContentView(ResourcesUtil.getLayoutId(mCtx, "ts_activity_account_register_v2"));
        setTitleMessage(ResourcesUtil.getStringId(mCtx, "ts_register_titile"));
        showBackBtn(true);
        TSHttpUtil.getEventLog("to_registerActivity_event", null, null);
    }

    @Override
    protected void findViewById() {
        ts_et_account = (EditText) findViewById(ResourcesUtil.getViewID(mCtx, "ts_et_account"));
        // The cursor stays hidden until the field is tapped; the click listener in setListener
        // turns it on.
        ts_et_account.setCursorVisible(false);
        ts_et_pwd = (EditText) findViewById(ResourcesUtil.getViewID(mCtx, "ts_et_password"));
        ts_iv_account_delete = (ImageView) findViewById(ResourcesUtil.getViewID(mCtx, "ts_iv_account_delete"));
        ts_iv_password_hide = (ImageView) findViewById(ResourcesUtil.getViewID(mCtx, "ts_iv_password_hide"));
        ts_ll_agree = (LinearLayout) findViewById(ResourcesUtil.getViewID(mCtx, "ts_ll_agree"));
        ts_iv_agree = (ImageView) findViewById(ResourcesUtil.getViewID(mCtx, "ts_iv_agree"));
        ts_tv_agree = (TextView) findViewById(ResourcesUtil.getViewID(mCtx, "ts_tv_agree"));
        ts_tv_permission = (TextView) findViewById(ResourcesUtil.getViewID(mCtx, "ts_tv_permission"));

        // Each time the views are bound, the agreement starts accepted and the icon is set to
        // match.
        isAgree = true;
        ts_iv_agree.setImageResource(ResourcesUtil.getDrawableId(mCtx, "ts_agree_yes"));
        // When getChangeTexthint returns true, both fields get their hint through setEditTextHint
        // with the argument 11.
        if (getChangeTexthint()) {
            setEditTextHint(ts_et_account,11);
            setEditTextHint(ts_et_pwd,11);
        }
    }

    @Override
    public void setListener() {

        ts_et_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ts_et_account.setCursorVisible(true);
            }
        });

        ts_tv_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TSHttpUtil.getEventLog("to_register_agreement_event", null, null);
                // The type must be set before the dialog is shown, because setType picks the url
                // and title that the content dialog reads; type 1 selects the service terms.
                TsServiceContentActivity.getInstance().setType(1);
                TSBaseDialog.show(6);
            }
        });

        ts_tv_permission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TSHttpUtil.getEventLog("to_register_permission_event", null, null);
                // Type 2 takes setType's else branch, so the privacy policy is loaded.
                TsServiceContentActivity.getInstance().setType(2);
                TSBaseDialog.show(6);
            }
        });


        ts_iv_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and swaps the icon so the icon always matches isAgree.
                if (!isAgree) {
                    isAgree = true;
                    ts_iv_agree.setImageResource(ResourcesUtil.getDrawableId(mCtx, "ts_agree_yes"));
                } else {
                    isAgree = false;
                    ts_iv_agree.setImageResource(ResourcesUtil.getDrawableId(mCtx, "ts_agree_no"));
                }

            }
        });

        ts_et_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Once the password is empty, the toggle icon is hidden and the field is forced
                // back to masked mode, so the next password typed starts hidden whatever the last
                // toggle was.
                if (!TextUtils.isEmpty(charSequence.toString()) && charSequence.toString().length() > 0) {
                    ts_iv_password_hide.setVisibility(View.VISIBLE);
                } else {
                    ts_iv_password_hide.setVisibility(View.GONE);
                    ts_iv_password_hide.setImageResource(ResourcesUtil.getDrawableId(mCtx, "ts_ico_hide_v2"));
                    ts_et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());//变为密文
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Clears the account and hides its own icon until the field has text again.
        ts_iv_account_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ts_et_account.setText("");
                ts_iv_account_delete.setVisibility(View.GONE);
            }
        });
        ts_iv_password_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between masked and plain text and updates the icon to match; if the
                // transformation is neither type, nothing changes.
                if (ts_et_pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod) {
                    ts_et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());//变为密文
                    ts_iv_password_hide.setImageResource(ResourcesUtil.getDrawableId(mCtx, "ts_ico_hide_v2"));
                } else if (ts_et_pwd.getTransformationMethod() instanceof PasswordTransformationMethod) {
                    ts_et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//变为明文
                    ts_iv_password_hide.setImageResource(ResourcesUtil.getDrawableId(mCtx, "ts_ico_show_v2"));
                }
                // Puts the caret back at the end of the password after the switch.
                ts_et_pwd.setSelection(ts_et_pwd.getText().length());
            }
        });

        // The button is looked up by its resource name; only onSingleClick does work, and
        // onFastClick is left empty.
        SafeSetListener("ts_btn_register", new DoubleClickListener() {
            @Override
            protected void onSingleClick() {
                if (!isAgree) {
                    ToastUtil.showToast(mCtx, ResourcesUtil.getStringFromResource(mCtx, "ts_agree_tips"));
                } else {
                    TSLogUtil.d("wd register2 log");
                    TSHttpUtil.getEventLog("to_register_click_goRegister_event", null, null);
                    // Both values are trimmed before validation, so outer spaces don't count
                    // toward the length limits; for example "  abcde " becomes "abcde" (5
                    // characters) and fails the 6-character minimum.
                    String userName = ts_et_account.getText().toString().trim();
                    String pwd = ts_et_pwd.getText().toString().trim();
                    // No email is collected here, so an empty string is passed on.
                    userNameRegister(userName, pwd, "");
                }
            }

            @Override
            protected void onFastClick() {

            }
        });
    }

    @Override
    protected void setBaseListener() {
        super.setBaseListener();
        // Back logs the event, then dismisses and shows dialogs through TSBaseDialog with the
        // arguments 2 and 4, in that order.
        SafeSetListener("ts_iv_back", new DoubleClickListener() {
            @Override
            protected void onSingleClick() {
                TSHttpUtil.getEventLog("to_register_click_back_event", null, null);
                TSBaseDialog.dismiss(2);
                TSBaseDialog.show(4);
            }

            @Override
            protected void onFastClick() {

            }
        });

    }

    @Override
    public void processLogic() {
        // Links the delete icon to the account field through the base helper
        // setEditTextWithDelete.
        setEditTextWithDelete(ts_et_account, ts_iv_account_delete);
    }

    /**
     * Runs the checks in a fixed order, and the first one that fails shows its message both as a
     * tip and through showLoginMessage, then stops. Register is called only when every check
     * passes, and the call casts mCtx to Activity, so mCtx must be an Activity. For example,
     * account "player1" (7 characters) with password "abc" (3 characters) passes the first three
     * checks and fails the password range with ts_pwferror.
     */
    private void userNameRegister(String userName, String pwd, String email) {
        if (TextUtils.isEmpty(userName)) {
            String ErrCodeMsg = ResourcesUtil.getStringFromResource(mCtx, "ts_inputaccout");
            TSHttpUtil.showTipsforString(ErrCodeMsg);
            showLoginMessage(ErrCodeMsg);
        } else if (TextUtils.isEmpty(pwd)) {
            String ErrCodeMsg = ResourcesUtil.getStringFromResource(mCtx, "ts_inputpw");
            TSHttpUtil.showTipsforString(ErrCodeMsg);
            showLoginMessage(ErrCodeMsg);
        } else if (userName.length() < 6 || userName.length() > 18) {
            String ErrCodeMsg = ResourcesUtil.getStringFromResource(mCtx, "ts_accferror");
            TSHttpUtil.showTipsforString(ErrCodeMsg);
            showLoginMessage(ErrCodeMsg);
        } else if (pwd.length() < 6 || pwd.length() > 16) {
            String ErrCodeMsg = ResourcesUtil.getStringFromResource(mCtx, "ts_pwferror");
            TSHttpUtil.showTipsforString(ErrCodeMsg);
            showLoginMessage(ErrCodeMsg);
        } else {
            TSHttpUtil.Register((Activity) mCtx, userName, pwd, email);
        }
    }


    @Override
    public void dismiss() {
        // Clearing the static reference lets getInstance build a new dialog next time.
        super.dismiss();
        if (null != instance) {
            instance = null;
        }
    }
}
