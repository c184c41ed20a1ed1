/*
 * Drives a password-recovery dialog: the user types an email, requests a six-digit code, and
 * submits it; a successful check closes this dialog and opens the set-password dialog. One shared
 * instance is created lazily by getInstance and cleared in dismiss. setData must be called before
 * showing, since the bind flags and username are passed on to the next dialog and back to the
 * forgot-password dialog. processLogic creates the countdown Handler that the send button and the
 * email watcher read. Server replies arrive through listeners registered on TsProxyConfig, which
 * re-enable the buttons when a request fails.
 */
package com.ts.sdk.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ts.proxy.framework.TsProxyConfig;
import com.ts.proxy.framework.listener.TSListener;
import com.ts.proxy.framework.util.CommonUtils;
import com.ts.proxy.framework.util.TSHttpUtil;
import com.ts.proxy.framework.util.VerifyUtil;
import com.ts.proxy.openapi.WDSdk;
import com.ts.sdk.listener.DoubleClickListener;
import com.ts.util.base.ResourcesUtil;

import org.json.JSONObject;

public class TsFindPwToEmailActivity extends TSBaseDialogAct {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built dialog to
     * other threads.
     */
    private static volatile TsFindPwToEmailActivity instance = null;
	private RelativeLayout ts_rl_bind_email;
	private EditText ts_edt_email,ts_edt_verification_code;
    private TextView ts_tv_send_verification_code,ts_tv_bind_email_confirm;

    /**
     * Created in processLogic; a queued message with what 0 means a resend countdown is running.
     */
    private Handler timeHandler = null;
    /**
     * Seconds left before a new code may be requested; reset to 60 on each send and lowered by one
     * per Handler tick.
     */
    private int resendVerCodeTime = 60;

	/**
	 * These two flags and forgotUsername are not used by this dialog itself; they are only passed
	 * to the previous or next dialog.
	 */
	private boolean isBindEmail = false;
	private boolean isBindPhone = false;
	private String forgotUsername = "";

    public TsFindPwToEmailActivity(Context context) {
		super(context);
		setCancelable(false);
	}

	public TsFindPwToEmailActivity(Context context, int theme) {
		super(context, theme);
		setCancelable(false);
	}

    /**
     * Builds the dialog with the inherited mCtx on first use; after dismiss clears instance, the
     * next call builds a fresh one with default field values.
     */
    public static TsFindPwToEmailActivity getInstance() {
        if (null == instance) {
            synchronized (TsFindPwToEmailActivity.class) {
                if (null == instance) {
                    instance = new TsFindPwToEmailActivity(mCtx);
                }
            }
        }
        return instance;
    }

	/**
	 * The parameter ForgotUsername becomes the account name sent with both code requests.
	 */
	public void setData(boolean isBindEmail, boolean isBindPhone, String ForgotUsername) {
		this.isBindPhone = isBindPhone;
		this.isBindEmail = isBindEmail;
		this.forgotUsername = ForgotUsername;
	}

    @Override
    protected void loadViewLayout() {
		setContentView(ResourcesUtil.getLayoutId(mCtx, "ts_activity_email_verify_v2"));
		setTitleMessage(ResourcesUtil.getStringId(mCtx, "ts_email_verify_title"));
		showBackBtn(true);
		showLogo(false);
		TSHttpUtil.getEventLog("to_findPwToEmailActivity_event", null,null);
    }

    @Override
    protected void findViewById() {
		ts_rl_bind_email = (RelativeLayout)findViewById(ResourcesUtil.getViewID(mCtx, "ts_rl_bind_email"));
		ts_edt_email = (EditText)findViewById(ResourcesUtil.getViewID(mCtx, "ts_edt_email"));
		ts_edt_verification_code = (EditText)findViewById(ResourcesUtil.getViewID(mCtx, "ts_edt_verification_code"));
		ts_tv_send_verification_code = (TextView)findViewById(ResourcesUtil.getViewID(mCtx, "ts_tv_send_verification_code"));
		ts_tv_bind_email_confirm = (TextView)findViewById(ResourcesUtil.getViewID(mCtx, "ts_tv_bind_email_confirm"));

		// 修改布局高度
		ts_rl_bind_email.setBackgroundResource(ResourcesUtil.getDrawableId(mCtx, "ts_dialog_bg"));
		// The panel keeps its own layout params object; setLayoutParams is needed so the new size
		// is applied.
		ViewGroup.LayoutParams lp = ts_rl_bind_email.getLayoutParams();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		// Fixes the panel height at 250 passed through CommonUtils.dip2px and stretches it to the
		// full parent width.
		lp.height = CommonUtils.dip2px(mCtx, 250.0f);
		ts_rl_bind_email.setLayoutParams(lp);
    }

    @Override
    protected void setBaseListener() {
    	super.setBaseListener();
    	SafeSetListener("ts_iv_back", new DoubleClickListener() {
			@Override
			protected void onSingleClick() {
				TSHttpUtil.getEventLog("to_findPwToEmail_click_back_event", null,null);
				// Before reopening the forgot-password dialog, gives it the same flags and
				// username so it shows the same account.
				TSBaseDialog.dismiss(9);
				TsForgotPasswordActivity.getInstance().setData(isBindEmail, isBindPhone, forgotUsername);
				TSBaseDialog.show(8);
			}

			// Ignored, so a rapid second tap on back does nothing.
			@Override
			protected void onFastClick() {
			}
		});
    }

    @Override
    protected void setListener() {
    	ts_edt_email.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Empty email disables both buttons. Otherwise send is enabled unless a countdown
				// is running, and confirm is only switched on here when the code is six
				// characters; turning confirm off for a bad code is left to the code watcher.
				String et_email_text = ts_edt_email.getText().toString().trim();
				String et_verCode_text = ts_edt_verification_code.getText().toString().trim();
				if(TextUtils.isEmpty(et_email_text)){
					ts_tv_bind_email_confirm.setClickable(false);
					ts_tv_send_verification_code.setClickable(false);
					ts_tv_send_verification_code.setBackgroundResource(ResourcesUtil.getDrawableId(mCtx, "ts_canclick_no_bg_v2"));
					ts_tv_bind_email_confirm.setBackgroundResource(ResourcesUtil.getDrawableId(mCtx, "ts_canclick_no_bg_v2"));
				}else{
					// Send stays disabled while the resend countdown runs.
					if(timeHandler == null || !timeHandler.hasMessages(0)){
						ts_tv_send_verification_code.setClickable(true);
						ts_tv_send_verification_code.setBackgroundResource(ResourcesUtil.getDrawableId(mCtx, "ts_canclick_yes_bg_v2"));
					}
					// Example: code "12345" has length 5, so confirm keeps whatever state it had.
					if(!TextUtils.isEmpty(et_verCode_text)&&et_verCode_text.length()==6){
						ts_tv_bind_email_confirm.setClickable(true);
						ts_tv_bind_email_confirm.setBackgroundResource(ResourcesUtil.getDrawableId(mCtx, "ts_canclick_yes_bg_v2"));
					}
				}
			}
		});
    	
    	ts_edt_verification_code.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String et_email_text = ts_edt_email.getText().toString().trim();
				String et_verCode_text = ts_edt_verification_code.getText().toString().trim();
				// Confirm is enabled only with a non-empty email and a trimmed code of exactly six
				// characters; "123456" enables it, "1234567" disables it.
				if(TextUtils.isEmpty(et_email_text) || TextUtils.isEmpty(et_verCode_text) || et_verCode_text.length()!=6){
					ts_tv_bind_email_confirm.setClickable(false);
					ts_tv_bind_email_confirm.setBackgroundResource(ResourcesUtil.getDrawableId(mCtx, "ts_canclick_no_bg_v2"));
				}else{
					ts_tv_bind_email_confirm.setClickable(true);
					ts_tv_bind_email_confirm.setBackgroundResource(ResourcesUtil.getDrawableId(mCtx, "ts_canclick_yes_bg_v2"));
				}
			}
		});
    	
    	ts_tv_send_verification_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The format error is shown only for non-empty text that VerifyUtil.isEmail
				// rejects; the button is not clickable until the email watcher has seen non-empty
				// text.
				if (!TextUtils.isEmpty(ts_edt_email.getText().toString()) && !VerifyUtil.isEmail(ts_edt_email.getText().toString())) {
					String ErrCodeMsg = ResourcesUtil.getStringFromResource(mCtx, "ts_emailformaterror");
					TSHttpUtil.showTipsforString(ErrCodeMsg);
				} else {
					// Resetting before the first message matters: the first tick runs at once and
					// shows 59, then one per second after that.
					resendVerCodeTime = 60;
					ts_tv_send_verification_code.setClickable(false);
					ts_tv_send_verification_code.setBackgroundResource(ResourcesUtil
							.getDrawableId(mCtx, "ts_canclick_no_bg_v2"));
					timeHandler.sendEmptyMessage(0);
					TSHttpUtil.getEventLog("to_findPwToEmail_click_sendcode_event", null,null);
					// The reply comes back through the listener set in processLogic, which
					// restores the button on failure.
					TSHttpUtil.getBindEmailCode(WDSdk.getInstance().getActivity(),forgotUsername, ts_edt_email.getText().toString().trim(), "2");
				}
			}
		});
    	
    	ts_tv_bind_email_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirm stays disabled while the check is pending; only the failure branch of
				// the verify listener turns it back on.
				if(!TextUtils.isEmpty(ts_edt_email.getText().toString().trim()) && !TextUtils.isEmpty(ts_edt_verification_code.getText().toString().trim())){
					ts_tv_bind_email_confirm.setClickable(false);
					ts_tv_bind_email_confirm.setBackgroundResource(ResourcesUtil
							.getDrawableId(mCtx, "ts_canclick_no_bg_v2"));
					TSHttpUtil.getEventLog("to_findPwToEmail_click_confirm_event", null,null);
					TSHttpUtil.verifyBindEmailCode(WDSdk.getInstance().getActivity(),forgotUsername, ts_edt_email.getText().toString().trim(), ts_edt_verification_code.getText().toString().trim(),"2");
				}
			}
		});
    	
    	// Both buttons start disabled until the watchers see valid input.
    	ts_tv_send_verification_code.setClickable(false);
    	ts_tv_bind_email_confirm.setClickable(false);
    }

    @Override
    protected void processLogic() {
		TsProxyConfig.setGetBindEmailCodeListener(new TSListener.onGetBindEmailCodeListener() {
			
			@Override
			public void onFinished(int returnCode, JSONObject content) {
				// Return code 1 counts as success; any other code stops the countdown and
				// re-enables send so the user can retry at once.
				if (returnCode == 1) {
					TSHttpUtil.getEventLog("to_findPwToEmail_sendcode_succ_event", null,null);
					TSHttpUtil.showTipsforString(ResourcesUtil.getStringFromResource(mCtx, "ts_send_verification_code_success"));
				} else {
					TSHttpUtil.getEventLog("to_findPwToEmail_sendcode_fail_event", null,null);
					ts_tv_send_verification_code.setClickable(true);
					ts_tv_send_verification_code.setBackgroundResource(ResourcesUtil.getDrawableId(mCtx, "ts_canclick_yes_bg_v2"));
					ts_tv_send_verification_code.setText(ResourcesUtil.getStringFromResource(mCtx, "ts_send_verification_code"));
					timeHandler.removeMessages(0);
				}
			}
		});
		// verifyEmailCode回调
		TsProxyConfig.setVerifyEmailCodeListener(new TSListener.onVerifyEmailCodeListener() {

			@Override
			public void onFinished(int returnCode, JSONObject content) {
				// On success the username and flags go to the set-password dialog, together with
				// 1, before it is shown.
				if (returnCode == 1) {
					TSHttpUtil.getEventLog("to_findPwToEmail_find_succ_event", null,null);
					TSBaseDialog.dismiss(9);
					TsSetPwActivity.getInstance().setData(isBindEmail,isBindPhone,forgotUsername,1);
					TSBaseDialog.show(11);
				} else {
					TSHttpUtil.getEventLog("to_findPwToEmail_find_fail_event", null,null);
					// Makes the code field focusable again so the user can fix the code.
					ts_edt_verification_code.setFocusable(true);
					ts_edt_verification_code.setFocusableInTouchMode(true);

					ts_tv_bind_email_confirm.setClickable(true);
					ts_tv_bind_email_confirm.setBackgroundResource(ResourcesUtil
							.getDrawableId(mCtx, "ts_canclick_yes_bg_v2"));
				}
			}
		});
    	
    	// Uses the no-argument Handler constructor, which binds to the Looper of the thread
    	// running processLogic. Each tick lowers the counter; while it is above zero the label
    	// shows the seconds left and the next tick is queued 1000 ms later. Counting from 60, the
    	// label goes 59, 58 … 1, and the tick that reaches 0 restores the send button about 59
    	// seconds after it was pressed.
    	timeHandler = new Handler(){
    		@Override
    		public void handleMessage(Message msg) {
    			resendVerCodeTime = resendVerCodeTime - 1;
    			if(ts_tv_send_verification_code != null){
					if (resendVerCodeTime > 0) {
						ts_tv_send_verification_code.setText(String.format("%s(%s)", ResourcesUtil.getStringFromResource(mCtx,"ts_resend_verification_code"), resendVerCodeTime));
						timeHandler.sendEmptyMessageDelayed(0, 1000);
					} else {
						ts_tv_send_verification_code.setClickable(true);
						ts_tv_send_verification_code.setBackgroundResource(ResourcesUtil
								.getDrawableId(mCtx, "ts_canclick_yes_bg_v2"));
						ts_tv_send_verification_code.setText(ResourcesUtil.getStringFromResource(mCtx,"ts_send_verification_code"));
						// Clears any tick still queued, so the restored label is not overwritten.
						timeHandler.removeMessages(0);
					}
    			}
    		}
    	};
    }
    
    @Override
    public void dismiss() {
    	// Removing queued ticks stops the countdown from updating views after the dialog closes.
    	// Clearing instance makes the next getInstance start with a reset counter and empty
    	// fields.
    	super.dismiss();
    	// The countdown stops with the dialog.
    	if (null != timeHandler) {
    		timeHandler.removeMessages(0);
    	}
    	if (null != instance) {
    		instance = null;
    	}
    }
}
