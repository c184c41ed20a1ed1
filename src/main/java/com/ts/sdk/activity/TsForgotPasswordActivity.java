/*
 * Runs the forgot-password dialog as one shared instance that sends the user to recovery by phone,
 * by email or through customer service. Callers hand it the bind flags and username through
 * setData before it is used, and each route passes them on to the next dialog's shared instance
 * through that dialog's setData. The phone and email routes only go ahead when the matching flag
 * is true; otherwise a toast says the account is not bound. dismiss clears the shared instance.
 */
package com.ts.sdk.activity;

import android.content.Context;
import android.os.Bundle;

import com.ts.proxy.framework.util.TSHttpUtil;
import com.ts.proxy.framework.util.ToastUtil;
import com.ts.sdk.listener.DoubleClickListener;
import com.ts.util.base.ResourcesUtil;

public class TsForgotPasswordActivity extends TSBaseDialogAct {
	private static TsForgotPasswordActivity instance = null;
	/**
	 * Both flags default to false and forgotUsername to empty, so a fresh instance that never got
	 * setData rejects the phone and email routes.
	 */
	private boolean isBindEmail=false,isBindPhone=false;
	private String forgotUsername="";

	public TsForgotPasswordActivity(Context context) {
		super(context);
	}

	public TsForgotPasswordActivity(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Created lazily from the static mCtx with a second null check inside the lock; the same
	 * object is returned until dismiss clears it.
	 */
	public static TsForgotPasswordActivity getInstance() {
		if (null == instance) {
            synchronized (TsForgotPasswordActivity.class) {
                if (null == instance) {
					instance = new TsForgotPasswordActivity(mCtx);
                }
            }
		}
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void setData(boolean isBindEmail,boolean isBindPhone,String username){
		this.isBindPhone=isBindPhone;
		this.isBindEmail=isBindEmail;
		this.forgotUsername=username;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(ResourcesUtil.getLayoutId(mCtx,
				"ts_activity_forgot_password_v3"));
		showBackBtn(true);
		showLogo(false);
		TSHttpUtil.getEventLog("to_forgotPasswordActivity_event", null, null);
	}

	@Override
	protected void findViewById() {
		setTitleMessage(ResourcesUtil.getStringId(mCtx, "ts_find_password"));
	}

	@Override
	public void setListener() {
		SafeSetListener("ts_forgot_go_phone", new DoubleClickListener() {
			@Override
			protected void onSingleClick() {
				// Closes dialog 8 before forwarding the flags and username and showing dialog 10;
				// the email route does the same with dialog 9.
				if(isBindPhone){
					TSHttpUtil.getEventLog("to_forgotPassword_click_phone_event", null, null);
					TSBaseDialog.dismiss(8);
					TsFindPwToPhoneActivity.getInstance().setData(isBindEmail, isBindPhone, forgotUsername);
					TSBaseDialog.show(10);
				}else{
					ToastUtil.showToast(mCtx, ResourcesUtil.getStringFromResource(mCtx, "ts_mobilenotbind"));
				}
			}

			protected void onFastClick() {
				//防止快速連點
			}
		});

		SafeSetListener("ts_forgot_go_email", new DoubleClickListener() {
			@Override
			protected void onSingleClick() {
				if(isBindEmail){
					TSHttpUtil.getEventLog("to_forgotPassword_click_email_event", null, null);
					TSBaseDialog.dismiss(8);
					TsFindPwToEmailActivity.getInstance().setData(isBindEmail, isBindPhone, forgotUsername);
					TSBaseDialog.show(9);
				}else {
					ToastUtil.showToast(mCtx, ResourcesUtil.getStringFromResource(mCtx, "ts_notbindemail"));
				}
			}

			protected void onFastClick() {
				//防止快速連點
			}
		});
		SafeSetListener("ts_forgot_go_service", new DoubleClickListener() {
			@Override
			protected void onSingleClick() {
				// Unlike the phone and email routes, customer service has no bind check; type 2 is
				// set on the shared service dialog before dialog 7 is shown.
				TSHttpUtil.getEventLog("to_forgotPassword_click_customerServcie_event", null, null);
				TSBaseDialog.dismiss(8);
				TsCustomerServiceActivity.getInstance().setType(2);
				TsCustomerServiceActivity.getInstance().setData(isBindEmail, isBindPhone, forgotUsername);
				TSBaseDialog.show(7);
			}

			protected void onFastClick() {
				//防止快速連點
			}
		});
	}

	@Override
	protected void setBaseListener() {
		super.setBaseListener();
		// The back button logs an event, closes dialog 8 and returns to dialog 3.
		SafeSetListener("ts_iv_back", new DoubleClickListener() {
			@Override
			protected void onSingleClick() {
				TSHttpUtil.getEventLog("to_forgotPassword_click_back_event", null, null);
				TSBaseDialog.dismiss(8);
				TSBaseDialog.show(3);
			}

			protected void onFastClick() {
				//防止快速連點
			}
		});
	}

	@Override
	public void processLogic() {

	}

	@Override
	public void dismiss() {
		// Clearing the instance drops the values set by setData, so setData must be called again
		// on the new instance.
		super.dismiss();
		if (null != instance) {
			instance = null;
		}
	}
}
