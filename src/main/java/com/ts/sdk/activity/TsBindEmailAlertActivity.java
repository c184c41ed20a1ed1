/*
 * Shows a one-screen notice about the user's email binding, and its content is chosen from
 * TsProxyConfig.IsbindEmail when the views are looked up. When that flag is set, it shows a
 * success title and message, and a tap on the main area closes it. Otherwise it shows a warning
 * icon, a prompt message and a button that opens TsBindEmailActivity. Like the bind dialog, it is
 * kept as a static singleton that dismiss clears.
 */
package com.ts.sdk.activity;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ts.proxy.framework.TsProxyConfig;
import com.ts.proxy.framework.util.TSHttpUtil;
import com.ts.util.base.ResourcesUtil;

/**
 * 绑定邮箱提示界面
 * 
 * Dialog shown after a successful bind, or as a prompt to bind. TsProxyConfig.IsbindEmail
 * chooses which state it shows.
 */
public class TsBindEmailAlertActivity extends TSBaseDialogAct {
	private ImageView ts_iv_alert, ts_iv_alert_close;

	private Button ts_btn_goto_bind_email;

	private TextView ts_tv_bind_email_alert_msg;

	private LinearLayout ts_ll_bind_email_alert;

	private TextView ts_tv_bind_email_success_title;

	private static volatile TsBindEmailAlertActivity instance = null;

	/**
	 * Returns the shared alert, creating it with TSBaseDialog.mCtx when none exists or after the
	 * last one was dismissed.
	 */
	public static TsBindEmailAlertActivity getInstance() {
		if (instance == null) {
			synchronized (TsBindEmailAlertActivity.class) {
				if (instance == null) {
					instance = new TsBindEmailAlertActivity(TSBaseDialog.mCtx);
				}
			}
		}
		return instance;
	}

	public TsBindEmailAlertActivity(Context context) {
		super(context);
	}

	public TsBindEmailAlertActivity(Context context, int themeResId) {
		super(context, themeResId);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(ResourcesUtil.getLayoutId(TSBaseDialog.mCtx, "ts_activity_bind_email_alert_v2"));

		TSHttpUtil.getEventLog("to_bindEmailAlertActivity_event", null, null);
	}

	@Override
	protected void findViewById() {
		ts_iv_alert = (ImageView) this.findViewById(ResourcesUtil.getViewID(TSBaseDialog.mCtx,
				"ts_iv_alert"));
		ts_iv_alert_close = (ImageView) this.findViewById(ResourcesUtil.getViewID(TSBaseDialog.mCtx,
				"ts_iv_alert_close"));
		ts_btn_goto_bind_email = (Button) this.findViewById(ResourcesUtil.getViewID(TSBaseDialog.mCtx,
				"ts_btn_goto_bind_email"));

		ts_tv_bind_email_success_title = (TextView) this.findViewById(ResourcesUtil
				.getViewID(TSBaseDialog.mCtx, "ts_tv_bind_email_success_title"));
		ts_tv_bind_email_alert_msg = (TextView) this.findViewById(ResourcesUtil
				.getViewID(TSBaseDialog.mCtx, "ts_tv_bind_email_alert_msg"));
		ts_ll_bind_email_alert = (LinearLayout) this.findViewById(ResourcesUtil.getViewID(
				TSBaseDialog.mCtx, "ts_ll_bind_email_alert"));

		// The flag is read once here, so changing it later does not change an alert that is
		// already built.
		if (TsProxyConfig.IsbindEmail) {
			ts_iv_alert.setVisibility(View.GONE);
			ts_btn_goto_bind_email.setVisibility(View.GONE);
			ts_tv_bind_email_success_title.setVisibility(View.VISIBLE);
			ts_tv_bind_email_alert_msg.setVisibility(View.VISIBLE);
			// The message is prefixed with two full-width spaces to indent its first line.
			ts_tv_bind_email_alert_msg.setText("　　"
					+ ResourcesUtil.getStringFromResource(TSBaseDialog.mCtx,
							"ts_bind_success_email_alert"));
		} else {
			ts_iv_alert.setVisibility(View.VISIBLE);
			ts_btn_goto_bind_email.setVisibility(View.VISIBLE);
			ts_tv_bind_email_success_title.setVisibility(View.GONE);
			ts_tv_bind_email_alert_msg.setVisibility(View.VISIBLE);
			ts_tv_bind_email_alert_msg.setText("　　"
					+ ResourcesUtil.getStringFromResource(TSBaseDialog.mCtx, "ts_no_bind_email_alert"));
		}

	}

	@Override
	protected void setListener() {
		ts_iv_alert_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TSHttpUtil.getEventLog("to_bindEmailAlert_click_close_event", null, null);
				TsBindEmailAlertActivity.this.dismiss();
			}
		});
		ts_btn_goto_bind_email.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TSHttpUtil.getEventLog("to_bindEmailAlert_click_gobind_event", null, null);
				// Opens the bind dialog first, then closes this alert. Its dismiss nulls this
				// singleton, so the next getInstance builds a new alert.
				TsBindEmailActivity.getInstance().show();
				TsBindEmailAlertActivity.this.dismiss();
			}
		});
		// The flag is checked again here. When the user is not bound, the area gets no click
		// listener.
		if (TsProxyConfig.IsbindEmail) {
			ts_ll_bind_email_alert.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TsBindEmailAlertActivity.this.dismiss();
				}
			});
		}

	}

	@Override
	protected void processLogic() {

	}

	@Override
	public void dismiss() {
		// Clearing the instance means the next getInstance call builds a fresh alert that reads
		// IsbindEmail again.
		super.dismiss();
		if (instance != null) {
			instance = null;
		}
	}
}
