/*
 * Shows a dialog confirming that a phone number was bound. Loading the layout logs a display
 * event, and the message is replaced with the bound-phone string when TsProxyConfig.IsbindPhone is
 * set. The close icon logs a click event, reports result code 21 through the SDK result callback,
 * then dismisses. getInstance hands out one shared instance, which dismiss clears so that the next
 * call builds a fresh dialog.
 */
package com.ts.sdk.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ts.proxy.framework.TsProxyConfig;
import com.ts.proxy.framework.util.TSHttpUtil;
import com.ts.proxy.openapi.WDSdk;
import com.ts.util.base.ResourcesUtil;

/**
 * 
 * 绑定手机成功窗口
 * 
 */
public class TsBindPhoneSuccAlertActivity extends TSBaseDialogAct {
	
	/**
	 * Volatile so that the double-checked creation in getInstance publishes a fully built dialog
	 * to other threads.
	 */
	private static volatile TsBindPhoneSuccAlertActivity instance = null;

	private TextView ts_tv_bind_phone_succ_alert_msg;
	private ImageView ts_iv_alert_close;

	/**
	 * Creates the dialog lazily with the base class's mCtx. The class lock plus the second null
	 * check make concurrent first calls produce a single instance.
	 */
	public static TsBindPhoneSuccAlertActivity getInstance() {
		if (instance == null) {
			synchronized (TsBindPhoneSuccAlertActivity.class) {
				if (instance == null)
					instance = new TsBindPhoneSuccAlertActivity(mCtx);
			}
		}
		return instance;
	}

	public TsBindPhoneSuccAlertActivity(Context context) {
		super(context);
	}

	public TsBindPhoneSuccAlertActivity(Context context, int themeResId) {
		super(context, themeResId);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(ResourcesUtil.getLayoutId(mCtx,
				"ts_activity_bind_phone_succ_alert_v2"));
		
		TSHttpUtil.getEventLog("to_bindPhoneSuccAlertActivity_event", null, null);
	}

	@Override
	protected void findViewById() {

		ts_iv_alert_close = (ImageView) findViewById(ResourcesUtil
				.getViewID(mCtx,"ts_iv_alert_close"));

		ts_tv_bind_phone_succ_alert_msg = (TextView) findViewById(ResourcesUtil
				.getViewID(mCtx, "ts_tv_bind_phone_succ_alert_msg"));
		// When the flag is unset, the layout's own text stays. The full-width space prefix indents
		// the first line of the message.
		if(TsProxyConfig.IsbindPhone){
			//绑定手机号码
			ts_tv_bind_phone_succ_alert_msg.setText("　　"+ResourcesUtil
					.getStringFromResource(mCtx,
							"ts_bind_success_phone_alert"));
		}
		
	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {

		// 关闭
		ts_iv_alert_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//绑定手机成功窗口关闭日志
				TSHttpUtil.getEventLog(
						"to_bindPhoneSuccAlert_click_close_event", null,
						null);
				// The callback runs before dismiss, so the receiver gets code 21 while the dialog
				// is still showing.
				WDSdk.getInstance().getResultCallback().onResult(21, null);
				dismiss();
			}
		});
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// A dismissed dialog is not reused, and clearing the field makes getInstance construct a
		// new one.
		if(instance!=null){
			instance = null;
		}
	}

}
