/*
 * Asks for an account name, looks up its recovery options, and moves to the forgot-password dialog
 * with the result. The find button checks the trimmed input and calls GetAccountInfo. The reply
 * arrives through the listener registered in processLogic, which turns the bind flags into
 * booleans and opens dialog 8 with them. The other links switch to customer service with type 1,
 * or go back to dialog 4.
 */
package com.ts.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;

import com.ts.proxy.framework.TsProxyConfig;
import com.ts.proxy.framework.listener.TSListener;
import com.ts.proxy.framework.util.TSHttpUtil;
import com.ts.sdk.listener.DoubleClickListener;
import com.ts.util.base.ResourcesUtil;

import org.json.JSONObject;

public class TsFindPasswordActivity extends TSBaseDialogAct {
    /**
     * The shared dialog from getInstance; dismiss clears it.
     */
    private static TsFindPasswordActivity instance = null;
    private EditText ts_et_account;
    private ImageView ts_iv_account_delete;

    /**
     * Built with the base class's mCtx, which must be set before the first call.
     */
    public static TsFindPasswordActivity getInstance()
    {
        if (instance == null)
        {
            synchronized (TsFindPasswordActivity.class)
            {
                if (instance == null)
                {

                    instance = new TsFindPasswordActivity(mCtx);
                }
            }
        }
        return instance;
    }

    public TsFindPasswordActivity(Context context)
    {
        super(context);
    }

    public TsFindPasswordActivity(Context context, int themeResId)
    {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void loadViewLayout() {
        setContentView(ResourcesUtil.getLayoutId(mCtx, "ts_activity_find_password_v2"));
        showBackBtn(true);
        showLogo(false);
        TSHttpUtil.getEventLog("to_findPasswordActivity_event", null, null);
    }

    @Override
    protected void findViewById() {
        setTitleMessage(ResourcesUtil.getStringId(mCtx, "ts_find_password"));
        ts_et_account = (EditText) findViewById(ResourcesUtil.getViewID(mCtx,
                "ts_et_account"));
        ts_iv_account_delete = (ImageView) findViewById(ResourcesUtil
                .getViewID(mCtx, "ts_iv_account_delete"));
        if(getChangeTexthint()){
            setEditTextHint(ts_et_account,11);
        }
    }

    @Override
    public void setListener() {

        setEditTextWithDelete(ts_et_account, ts_iv_account_delete);

        SafeSetListener("ts_btn_find", new DoubleClickListener() {
            @Override
            protected void onFastClick() {


            }

            @Override
            protected void onSingleClick() {
                // Only input that is empty after trimming is rejected, and the error appears both
                // as a tip and in the dialog's message area.
                String username = ts_et_account.getText().toString().trim();
                if (TextUtils.isEmpty(username)) {
                    String ErrCodeMsg = ResourcesUtil.getStringFromResource(
                            TSBaseDialog.mCtx, "ts_inputaccout");
                    TSHttpUtil.showTipsforString(ErrCodeMsg);
                    showLoginMessage(ErrCodeMsg);
                } else {
                    TSHttpUtil.getEventLog("to_findPassword_click_find_btn_event", null, null);
                    // The result is not handled here; the reply goes to the listener set in
                    // processLogic, and the cast requires mCtx to be an Activity.
                    TSHttpUtil.GetAccountInfo((Activity) mCtx, username);
                }


            }
        });


        SafeSetListener("ts_go_to_contact_tv", new DoubleClickListener() {
                    @Override
                    protected void onFastClick() {

                    }

                    @Override
                    protected void onSingleClick() {
                        //点击联系客服回调
                        TSHttpUtil.getEventLog("to_findPassword_click_customerService_event", null, null);
                        TSBaseDialog.dismiss(3);
                        // Type 1 makes the customer-service dialog's back action return to dialog
                        // 3.
                        TsCustomerServiceActivity.getInstance().setType(1);
                        TSBaseDialog.show(7);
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
                TSHttpUtil.getEventLog("to_findPassword_click_back_event", null, null);
                TSBaseDialog.dismiss(3);
                TSBaseDialog.show(4);
            }

        });

    }

	@Override
	public void processLogic() {

        // Registered globally on TsProxyConfig, so each processLogic run replaces the previous
        // listener; codes other than 1 are ignored.
        TsProxyConfig.setGetAccountInfoListener(new TSListener.onGetAccountInfoListener() {
            @Override
            public void onFinished(int code, JSONObject jsobj) {
                if(code==1){
                    // optInt gives 0 for a missing key, so an absent field counts as not bound and
                    // any nonzero value counts as bound.
                    int is_bind_email=jsobj.optInt("is_bind_email");
                    int is_bind_phone=jsobj.optInt("is_bind_phone");
                    boolean isBindEmail;
                    boolean isBindPhone;
                    if(is_bind_email==0){
                        isBindEmail=false;
                    }else{
                        isBindEmail=true;
                    }
                    if(is_bind_phone==0){
                        isBindPhone=false;
                    }else{
                        isBindPhone=true;
                    }
                    TSHttpUtil.getEventLog("to_findPassword_succ_next_event", null, null);
                    // Read again from the field when the reply arrives, so any edit made while the
                    // request was pending is what gets passed on.
                    String username = ts_et_account.getText().toString().trim();
                    TSBaseDialog.dismiss(3);
                    TsForgotPasswordActivity.getInstance().setData(isBindEmail,isBindPhone,username);
                    TSBaseDialog.show(8);
                }
            }
        });
	}

    @Override
    public void dismiss()
    {
        super.dismiss();

        // Makes the next getInstance build a new dialog with an empty field.
        if (instance != null)
        {
            // 释放资源
            instance = null;
        }

    }

}
