/*
 * Builds and drives a dialog that binds an email address to the signed-in user in two server
 * steps: request a code, then submit the email together with the code. Text watchers on the two
 * fields turn the send and confirm buttons on or off. The send click starts a one-second countdown
 * on timeHandler and calls TSHttpUtil, and the listeners registered in processLogic react to the
 * server replies. One instance is kept in a static field; dismiss stops the countdown and clears
 * that field so the next getInstance builds a fresh dialog. On a successful bind the dialog closes
 * and TsBindEmailAlertActivity is shown.
 */
package com.ts.sdk.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ts.proxy.framework.TsProxyConfig;
import com.ts.proxy.framework.listener.TSListener;
import com.ts.proxy.framework.util.CommonUtils;
import com.ts.proxy.framework.util.TSHttpUtil;
import com.ts.proxy.framework.util.VerifyUtil;
import com.ts.proxy.openapi.WDSdk;
import com.ts.util.base.ResourcesUtil;

import org.json.JSONObject;

/**
 * 绑定邮箱界面
 * 
 * Dialog for binding an email to the current user. The user requests a code, then confirms
 * with a 6-character code. Back press and outside taps cannot close it; only the close icon or
 * a successful bind does.
 */
public class TsBindEmailActivity extends TSBaseDialogAct {
	private LinearLayout closeView;
	// 绑定邮箱
	private RelativeLayout ts_rl_bind_email;
	// 标题栏左侧按钮
	private LinearLayout ts_title_bar_button_left;
	// 绑定邮箱
	private EditText ts_edt_email;
	// 验证码
	private EditText ts_edt_verification_code;
	// 绑定邮箱
	private TextView ts_title_bar_title;
	// 发送验证码
	private TextView ts_tv_send_verification_code;
	// 绑定邮箱确认
	private TextView ts_tv_bind_email_confirm;

	/**
	 * Created lazily by getInstance with double-checked locking; volatile so other threads see a
	 * fully built dialog. Reset to null in dismiss.
	 */
	private static volatile TsBindEmailActivity instance = null;

	/**
	 * Drives the resend countdown with message code 0, so a pending code-0 message means a
	 * countdown is running. Created in processLogic, so the send click relies on processLogic
	 * having already run.
	 */
	private Handler timeHandler = null;
	// 重发验证码倒计时(秒)
	private int resendVerCodeTime = 60;

	/**
	 * Returns the shared dialog, creating it with TSBaseDialog.mCtx on first use or after the
	 * previous one was dismissed.
	 */
	public static TsBindEmailActivity getInstance() {
		if (instance == null) {
			synchronized (TsBindEmailActivity.class) {
				if (instance == null) {
					instance = new TsBindEmailActivity(TSBaseDialog.mCtx);
				}
			}
		}
		return instance;
	}

	public TsBindEmailActivity(Context context) {
		super(context);
		this.setCancelable(false);
	}

	public TsBindEmailActivity(Context context, int themeResId) {
		super(context, themeResId);
		this.setCancelable(false);
	}

	@Override
	protected void loadViewLayout() {
		// Builds the view tree in code, top to bottom: close icon at the top right, inflated title
		// bar, a 1dp by 300dp divider, then the inflated form.
		LinearLayout rootView = new LinearLayout(mCtx);
		rootView.setOrientation(LinearLayout.VERTICAL);
		rootView.setGravity(Gravity.CENTER_HORIZONTAL);
		rootView.setBackgroundResource(ResourcesUtil.getDrawableId(mCtx, "ts_dialog_bg"));

		closeView = new LinearLayout(mCtx);
		closeView.setBackgroundResource(ResourcesUtil.getDrawableId(mCtx, "ts_icon_bind_email_close"));

		LinearLayout.LayoutParams closeViewParams = new LinearLayout.LayoutParams(CommonUtils.dip2px(mCtx, 20),
				CommonUtils.dip2px(mCtx, 20));
		closeViewParams.gravity = Gravity.RIGHT;
		closeViewParams.topMargin = CommonUtils.dip2px(mCtx, 10);
		closeViewParams.rightMargin = CommonUtils.dip2px(mCtx, 15);
		closeView.setLayoutParams(closeViewParams);

		View titleBarView = LayoutInflater.from(mCtx).inflate(
				ResourcesUtil.getLayoutId(mCtx, "ts_menu_title_bar_v2"), null, false);

		ViewGroup.LayoutParams titleBarParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		titleBarView.setLayoutParams(titleBarParams);

		View dividerView = new View(mCtx);
		dividerView.setBackgroundResource(ResourcesUtil.getColorId(mCtx, "ts_gray_B2B2B2"));
		ViewGroup.LayoutParams dividerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dividerParams.height = CommonUtils.dip2px(mCtx, 1);
		dividerParams.width = CommonUtils.dip2px(mCtx, 300);
		dividerView.setLayoutParams(dividerParams);

		View bindEmailView = LayoutInflater.from(mCtx).inflate(
				ResourcesUtil.getLayoutId(mCtx, "ts_activity_bind_email_v2"), null, false);

		rootView.addView(closeView);
		rootView.addView(titleBarView);
		rootView.addView(dividerView);
		rootView.addView(bindEmailView);

		setContentView(rootView);

		// Read after setContentView because the root only gets layout params once it is attached;
		// the width is then fixed at 380dp.
		ViewGroup.LayoutParams rootViewParams = rootView.getLayoutParams();
		rootViewParams.width = CommonUtils.dip2px(mCtx, 380);
		rootView.setOrientation(LinearLayout.VERTICAL);

		rootView.setLayoutParams(rootViewParams);

		TSHttpUtil.getEventLog("to_bindEmailActivity_event", null, null);
	}

	@Override
	protected void findViewById() {
		ts_title_bar_button_left = (LinearLayout) this.findViewById(ResourcesUtil.getViewID(TSBaseDialog.mCtx,
				"ts_title_bar_button_left"));

		ts_rl_bind_email = (RelativeLayout) this.findViewById(ResourcesUtil.getViewID(TSBaseDialog.mCtx,
				"ts_rl_bind_email"));

		ts_edt_email = (EditText) this.findViewById(ResourcesUtil
				.getViewID(TSBaseDialog.mCtx, "ts_edt_email"));
		ts_edt_verification_code = (EditText) this.findViewById(ResourcesUtil.getViewID(TSBaseDialog.mCtx,
				"ts_edt_verification_code"));
		ts_title_bar_title = (TextView) this.findViewById(ResourcesUtil.getViewID(TSBaseDialog.mCtx,
				"ts_title_bar_title"));
		ts_tv_send_verification_code = (TextView) this.findViewById(ResourcesUtil.getViewID(TSBaseDialog.mCtx,
				"ts_tv_send_verification_code"));
		ts_tv_bind_email_confirm = (TextView) this.findViewById(ResourcesUtil.getViewID(TSBaseDialog.mCtx,
				"ts_tv_bind_email_confirm"));
		// The title bar's left button is hidden, leaving closeView as the way to close.
		ts_title_bar_button_left.setVisibility(View.GONE);
		ts_title_bar_title.setText(ResourcesUtil.getStringFromResource(TSBaseDialog.mCtx,
				"ts_float_bind_email_title"));
		ts_title_bar_title.setGravity(Gravity.CENTER);
		ts_rl_bind_email.setBackgroundResource(ResourcesUtil.getDrawableId(TSBaseDialog.mCtx, "ts_bg_v2"));
		// The form is stretched to the dialog width and fixed at 250dp high.
		ViewGroup.LayoutParams params = ts_rl_bind_email.getLayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = CommonUtils.dip2px(TSBaseDialog.mCtx, 250);
		ts_rl_bind_email.setLayoutParams(params);
	}

	@Override
	protected void setListener() {

		closeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TSHttpUtil.getEventLog("to_bindEmail_click_close_event", null, null);
				TsBindEmailActivity.this.dismiss();
			}
		});
		// 绑定邮箱text监听
		ts_edt_email.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Both fields are re-read on every change, so the button state depends on the pair
				// of fields, not only on the one being edited.
				String et_email_text = ts_edt_email.getText().toString().trim();

				String et_verCode_text = ts_edt_verification_code.getText().toString().trim();

				// An empty email turns both buttons off and greys them.
				if (TextUtils.isEmpty(et_email_text)) {
					ts_tv_bind_email_confirm.setClickable(false);
					ts_tv_send_verification_code.setClickable(false);
					ts_tv_send_verification_code.setBackgroundResource(ResourcesUtil.getDrawableId(
							TSBaseDialog.mCtx, "ts_canclick_no_bg_v2"));
					ts_tv_bind_email_confirm.setBackgroundResource(ResourcesUtil.getDrawableId(
							TSBaseDialog.mCtx, "ts_canclick_no_bg_v2"));

				} else {

					// Send stays disabled while the resend countdown runs.
					if (timeHandler == null || !timeHandler.hasMessages(0)) {
						ts_tv_send_verification_code.setClickable(true);
						ts_tv_send_verification_code.setBackgroundResource(ResourcesUtil.getDrawableId(
								TSBaseDialog.mCtx, "ts_canclick_yes_bg_v2"));
					}

					// Confirm is turned on only for a code of exactly 6 characters after trimming;
					// turning it off for a bad code is left to the code field's watcher.
					if (!TextUtils.isEmpty(et_verCode_text) && et_verCode_text.length() == 6) {
						ts_tv_bind_email_confirm.setClickable(true);
						ts_tv_bind_email_confirm.setBackgroundResource(ResourcesUtil.getDrawableId(
								TSBaseDialog.mCtx, "ts_canclick_yes_bg_v2"));
					}

				}

			}
		});
		// 验证码text监听
		ts_edt_verification_code.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				String et_email_text = ts_edt_email.getText().toString().trim();

				String et_verCode_text = ts_edt_verification_code.getText().toString().trim();

				// Example: with an email entered and the code "12345", the length is 5, so confirm
				// stays off; typing a sixth character turns it on.
				if (!TextUtils.isEmpty(et_email_text) && !TextUtils.isEmpty(et_verCode_text)
						&& et_verCode_text.length() == 6) {
					ts_tv_bind_email_confirm.setClickable(true);
					ts_tv_bind_email_confirm.setBackgroundResource(ResourcesUtil.getDrawableId(
							TSBaseDialog.mCtx, "ts_canclick_yes_bg_v2"));
				} else {
					ts_tv_bind_email_confirm.setClickable(false);
					ts_tv_bind_email_confirm.setBackgroundResource(ResourcesUtil.getDrawableId(
							TSBaseDialog.mCtx, "ts_canclick_no_bg_v2"));
				}
			}
		});

		// 发送验证码监听

		ts_tv_send_verification_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断用户输入的是否是一个合法的E-mail
				if (!TextUtils.isEmpty(ts_edt_email.getText().toString())) {
					// An empty email skips the format check. A non-empty one that fails
					// VerifyUtil.isEmail shows a tip and returns before the countdown starts or
					// any request is sent.
					if (!VerifyUtil.isEmail(ts_edt_email.getText().toString())) {
						String ErrCodeMsg = ResourcesUtil.getStringFromResource(TSBaseDialog.mCtx,
								"ts_emailformaterror");
						TSHttpUtil.showTipsforString(ErrCodeMsg);
						return;
					}
				}
				// 60s才能重发验证码
				resendVerCodeTime = 60;
				ts_tv_send_verification_code.setClickable(false);
				ts_tv_send_verification_code.setBackgroundResource(ResourcesUtil.getDrawableId(
						TSBaseDialog.mCtx, "ts_canclick_no_bg_v2"));

				// Needs the handler built in processLogic. The email watcher checks this pending
				// message to keep send off during the countdown.
				timeHandler.sendEmptyMessage(0);
				TSHttpUtil.getEventLog("to_bindEmail_click_sendcode_event", null, null);
				String uid = TsProxyConfig.getInstance().getUserData().getUid();
				// The reply arrives through the listener set in processLogic, which undoes the
				// countdown on failure.
				TSHttpUtil.getBindEmailCode(WDSdk.getInstance().getActivity(), uid, ts_edt_email
						.getText().toString().trim(), "");
			}
		});

		// 绑定邮箱确定监听
		ts_tv_bind_email_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Blank fields do nothing. Otherwise confirm stays off until the verify reply
				// re-enables it or the dialog closes.
				if (TextUtils.isEmpty(ts_edt_email.getText().toString().trim())
						|| TextUtils.isEmpty(ts_edt_verification_code.getText().toString().trim())) {

				} else {
					// 避免点重复
					ts_tv_bind_email_confirm.setClickable(false);
					ts_tv_bind_email_confirm.setBackgroundResource(ResourcesUtil.getDrawableId(
							TSBaseDialog.mCtx, "ts_canclick_no_bg_v2"));
					TSHttpUtil.getEventLog("to_bindEmail_click_confirm_event", null, null);
					String uid = TsProxyConfig.getInstance().getUserData().getUid();
					TSHttpUtil.verifyBindEmailCode(WDSdk.getInstance().getActivity(), uid,
							ts_edt_email.getText().toString().trim(), ts_edt_verification_code
									.getText().toString().trim(), "");
				}

			}
		});

		// Must follow the setOnClickListener calls, because setting a click listener makes a view
		// clickable again. Both buttons start off until the watchers turn them on.
		ts_tv_send_verification_code.setClickable(false);
		ts_tv_bind_email_confirm.setClickable(false);

	}

	@Override
	protected void processLogic() {

		// Handles the result of the code request; any ErrCode other than 1 counts as a failure.
		TsProxyConfig.setGetBindEmailCodeListener(new TSListener.onGetBindEmailCodeListener() {

			@Override
			public void onFinished(int ErrCode, JSONObject jsObj) {
				if (ErrCode == 1) {
					TSHttpUtil.getEventLog("to_bindEmail_sendcode_succ_event", null,
							null);
					TSHttpUtil.showTipsforString(ResourcesUtil.getStringFromResource(
							TSBaseDialog.mCtx, "ts_send_verification_code_success"));

				} else {
					TSHttpUtil.getEventLog("to_bindEmail_sendcode_fail_event", null,
							null);
					TSHttpUtil.showTipsforString(ResourcesUtil.getStringFromResource(
							TSBaseDialog.mCtx, "ts_send_verification_code_failure"));
					ts_tv_send_verification_code.setClickable(true);
					ts_tv_send_verification_code.setBackgroundResource(ResourcesUtil.getDrawableId(
							TSBaseDialog.mCtx, "ts_canclick_yes_bg_v2"));
					ts_tv_send_verification_code.setText(ResourcesUtil.getStringFromResource(
							TSBaseDialog.mCtx, "ts_send_verification_code"));
					// Dropping the pending tick ends the countdown, so the restored label and
					// button are not overwritten by a later tick.
					timeHandler.removeMessages(0);
				}

			}
		});

		TsProxyConfig
				.setVerifyEmailCodeListener(new TSListener.onVerifyEmailCodeListener() {

					@Override
					public void onFinished(int ErrCode, JSONObject jsObj) {
						// On success this dialog is dismissed, which also clears its singleton,
						// before the alert is shown.
						if (ErrCode == 1) {
							TSHttpUtil.getEventLog("to_bindEmail_bind_succ_event",
									null, null);

							TsBindEmailActivity.this.dismiss();
							TsBindEmailAlertActivity.getInstance().show();
						} else {
							TSHttpUtil.getEventLog("to_bindEmail_bind_fail_event",
									null, null);
							// Only ErrCode 0 shows a failure tip; other failure codes just log and
							// re-enable the form.
							if (ErrCode == 0) {
								TSHttpUtil.showTipsforString(ResourcesUtil.getStringFromResource(
										TSBaseDialog.mCtx, "ts_bind_email_failure"));
							}

							// Focus and the confirm button are restored so the user can correct
							// the code and try again.
							ts_edt_verification_code.setFocusable(true);
							ts_edt_verification_code.setFocusableInTouchMode(true);
							ts_tv_bind_email_confirm.setClickable(true);

							ts_tv_bind_email_confirm.setBackgroundResource(ResourcesUtil
									.getDrawableId(TSBaseDialog.mCtx, "ts_canclick_yes_bg_v2"));
						}

					}
				});

		// 发送验证码定时处理
		timeHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Each tick decrements first. While the value is above zero, it relabels the
				// button and schedules the next tick one second later.
				resendVerCodeTime--;
				if (ts_tv_send_verification_code != null) {
					if (resendVerCodeTime > 0) {
						ts_tv_send_verification_code.setText(String.format("%s(%s)",
								ResourcesUtil.getStringFromResource(TSBaseDialog.mCtx,
										"ts_resend_verification_code"), resendVerCodeTime));
						timeHandler.sendEmptyMessageDelayed(0, 1000);
					} else {
						ts_edt_email.setEnabled(true);
						ts_tv_send_verification_code.setClickable(true);
						ts_tv_send_verification_code.setBackgroundResource(ResourcesUtil.getDrawableId(
								TSBaseDialog.mCtx, "ts_canclick_yes_bg_v2"));
						ts_tv_send_verification_code.setText(ResourcesUtil.getStringFromResource(
								TSBaseDialog.mCtx, "ts_send_verification_code"));

						// Clears any other pending tick so no later message keeps counting.
						timeHandler.removeMessages(0);
					}
				}
			}

		};
	}

	/**
	 * Clears the singleton so a closed dialog is never shown again, and stops the countdown.
	 */
	@Override
	public void dismiss() {
		// Removing pending code-0 messages stops the countdown from updating the views of a closed
		// dialog.
		super.dismiss();
		if (timeHandler != null) {
			timeHandler.removeMessages(0);
		}
		if (instance != null) {
			instance = null;
		}
	}

}
