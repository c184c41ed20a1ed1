/*
 * Runs the first-login dialog as one shared instance, offering quick registration, Facebook,
 * Google and account login behind an agreement checkbox. The base class drives the setup hooks:
 * loadViewLayout sets the layout and title, findViewById binds the agreement views, and
 * setListener and setBaseListener wire the buttons. Each login button checks isAgree first and
 * shows a tip instead when it is false. Quick registration asks the server for an account, then
 * validates and registers the returned credentials through a listener. dismiss clears the shared
 * instance.
 */
package com.ts.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ts.proxy.framework.TsProxyConfig;
import com.ts.proxy.framework.listener.TSListener;
import com.ts.proxy.framework.util.TSHttpUtil;
import com.ts.proxy.framework.util.ToastUtil;
import com.ts.proxy.openapi.WDSdk;
import com.ts.sdk.helper.TsGooglePlusHelper;
import com.ts.sdk.listener.DoubleClickListener;
import com.ts.util.base.ResourcesUtil;
import com.ts.util.base.TSLogUtil;

import org.json.JSONObject;

/**
 * 第一次進入遊戲時,強制玩家註冊、登入
 */
public class TsFirstLoginActivity extends TSBaseDialogAct {
	private static TsFirstLoginActivity instance = null;
	private LinearLayout ts_ll_agree;
	private ImageView ts_iv_agree;
	private TextView ts_tv_agree;
	private TextView ts_tv_permission;
	/**
	 * Agreement checkbox state; it is flipped by the checkbox image and checked by every login
	 * button before it acts.
	 */
	private boolean isAgree = true;

	public TsFirstLoginActivity(Context context) {
		super(context);
	}

	public TsFirstLoginActivity(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Creates the instance lazily from the static context mCtx and checks null again inside the
	 * lock, so two threads entering together build only one.
	 */
	public static TsFirstLoginActivity getInstance() {
		if (null == instance) {
            synchronized (TsFirstLoginActivity.class) {
                if (null == instance) {
					instance = new TsFirstLoginActivity(mCtx);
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
		setContentView(ResourcesUtil.getLayoutId(mCtx,
				"ts_activity_first_login_v2"));
		setTitleMessage(ResourcesUtil.getStringId(mCtx, "ts_login_title"));
		showBackBtn(false);
		TSHttpUtil.getEventLog("to_firstLoginActivity_event", null, null);
	}

	@Override
	protected void findViewById() {
		ts_ll_agree = (LinearLayout) findViewById(ResourcesUtil.getViewID(mCtx, "ts_ll_agree"));
		ts_iv_agree = (ImageView) findViewById(ResourcesUtil.getViewID(mCtx, "ts_iv_agree"));
		ts_tv_agree = (TextView) findViewById(ResourcesUtil.getViewID(mCtx, "ts_tv_agree"));
		ts_tv_permission = (TextView) findViewById(ResourcesUtil.getViewID(mCtx, "ts_tv_permission"));
		// Reset here so each time the views are bound the dialog starts in the agreed state.
		isAgree = true;
	}

	@Override
	public void setListener() {
		ts_tv_agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TSHttpUtil.getEventLog("to_firstLogin_agreement_event", null, null);
				// Type 1 is set on the shared content dialog before dialog 6 is shown; the
				// permission link below sets type 2 on the same instance instead.
				TsServiceContentActivity.getInstance().setType(1);
				TSBaseDialog.show(6);
			}
		});

		ts_tv_permission.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TSHttpUtil.getEventLog("to_firstLogin_permission_event", null, null);
				TsServiceContentActivity.getInstance().setType(2);
				TSBaseDialog.show(6);
			}
		});

		ts_iv_agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles isAgree and swaps the image to match, so the picture reflects the flag
				// the login buttons check.
				if(!isAgree){
					isAgree=true;
					ts_iv_agree.setImageResource(ResourcesUtil.getDrawableId(mCtx, "ts_agree_yes"));
				}else{
					isAgree=false;
					ts_iv_agree.setImageResource(ResourcesUtil.getDrawableId(mCtx, "ts_agree_no"));
				}
			}
		});

		SafeSetListener("ts_login_quick_reg", new DoubleClickListener() {
			@Override
			protected void onSingleClick() {
				if(!isAgree){
					ToastUtil.showToast(mCtx,ResourcesUtil.getStringFromResource(mCtx, "ts_agree_tips"));
					return;
				}
				TSLogUtil.d("wd quick register log");
				TSHttpUtil.getEventLog("to_firstLogin_click_quickRegister_event", null, null);
				// Requests an account from the server; the listener set next receives the result
				// in onFinished.
				TSHttpUtil.getOfficialAccount((Activity) mCtx);
				TsProxyConfig.setTsAccountListener(new TSListener.onTsAccountListener() {
					@Override
					public void onFinished(int error_code, JSONObject jsObj) {
						try {
							// A missing user, pass or email key leaves that value as an empty
							// string, which userNameRegister then rejects for user or password. If
							// the response has no data object, tsInfo is null, the exception is
							// caught and printed, and nothing is registered.
							JSONObject tsInfo=jsObj.optJSONObject("data");
							String username="";
							if(tsInfo.has("user")){
								username=tsInfo.optString("user");
							}
							String pwd="";
							if(tsInfo.has("pass")){
								pwd=tsInfo.optString("pass");
							}
							String mail="";
							if(tsInfo.has("email")){
								mail=tsInfo.optString("email");
							}
							/**一鍵註冊，直接注入帳號密碼**/
							TsCatchUserInfoActivity.getInstance().setAccountInfo(username, pwd);
							// Dialog 5 is shown and closed at once after the credentials are
							// injected into it.
							TSBaseDialog.show(5);
							TSBaseDialog.dismiss(5);/**這個頁面不需要，直接關閉**/
							/**註冊*/
							userNameRegister(username,pwd,mail);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}

			protected void onFastClick() {
				//防止快速連點
			}
		});

		SafeSetListener("ts_ll_bottom_facebook", new DoubleClickListener() {
			@Override
			protected void onSingleClick() {
				if(!isAgree){
					ToastUtil.showToast(mCtx,ResourcesUtil.getStringFromResource(mCtx, "ts_agree_tips"));
					return;
				}
				TSLogUtil.d("FB login click log");
				TSHttpUtil.getEventLog("to_firstLogin_click_FBlogin_event", null, null);
				facebookLogin((Activity) mCtx);
			}

			protected void onFastClick() {
				//防止快速連點
			}
		});

		SafeSetListener("ts_go_to_login_tv", new DoubleClickListener() {
			@Override
			protected void onSingleClick() {
				if(!isAgree){
					ToastUtil.showToast(mCtx,ResourcesUtil.getStringFromResource(mCtx, "ts_agree_tips"));
					return;
				}
				TSLogUtil.d("wd click first login log");
				TSHttpUtil.getEventLog("to_firstLogin_click_accountLogin_event", null, null);
				TSBaseDialog.dismiss(0);
				TSBaseDialog.show(4);
			}

			protected void onFastClick() {
				//防止快速連點
			}
		});
	}

	@Override
	protected void setBaseListener() {
		// The base listeners are set first; the Google button, guarded by isAgree like the others,
		// then starts Google sign-in on the SDK's activity rather than on mCtx.
		super.setBaseListener();
		SafeSetListener("ts_ll_bottom_google", new DoubleClickListener() {
			@Override
			protected void onSingleClick() {
				if(!isAgree){
					ToastUtil.showToast(mCtx,ResourcesUtil.getStringFromResource(mCtx, "ts_agree_tips"));
					return;
				}
				TSLogUtil.d("Google login click log");
				TSHttpUtil.getEventLog("to_firstLogin_click_googleLogin_event", null, null);
				TsGooglePlusHelper.initGooglePlus(WDSdk.getInstance().getActivity());
			}

			protected void onFastClick() {
				//防止快速連點
			}
		});
	}

	/**
	 * Validates in a fixed order and stops at the first failure: empty user, empty password, user
	 * length 6 to 18, then password length 6 to 16. Each failure shows its message both as a tip
	 * and as the login message. For example, user "abc12" (5 characters) fails with ts_accferror,
	 * while an 8-character user with a 17-character password fails with ts_pwferror. Only input
	 * that passes all four checks reaches Register.
	 */
	private void userNameRegister(String username, String pwd,String mail) {
		if (TextUtils.isEmpty(username)) {
			String ErrCodeMsg = ResourcesUtil.getStringFromResource(mCtx, "ts_inputaccout");
			TSHttpUtil.showTipsforString(ErrCodeMsg);
			showLoginMessage(ErrCodeMsg);
		} else {
			if (TextUtils.isEmpty(pwd)) {
				String ErrCodeMsg = ResourcesUtil.getStringFromResource(mCtx, "ts_inputpw");
				TSHttpUtil.showTipsforString(ErrCodeMsg);
				showLoginMessage(ErrCodeMsg);
			} else {
				if (username.length() < 6 || username.length() > 18) {
					String ErrCodeMsg = ResourcesUtil.getStringFromResource(mCtx, "ts_accferror");
					TSHttpUtil.showTipsforString(ErrCodeMsg);
					showLoginMessage(ErrCodeMsg);
				} else if (pwd.length() < 6 || pwd.length() > 16) {
					String ErrCodeMsg = ResourcesUtil.getStringFromResource(mCtx, "ts_pwferror");
					TSHttpUtil.showTipsforString(ErrCodeMsg);
					showLoginMessage(ErrCodeMsg);
				} else {
					TSHttpUtil.Register((Activity) mCtx, username, pwd,mail);
				}
			}
		}
	}

	@Override
	public void processLogic() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is reported as unhandled without calling super, so the base key handling
		// never sees it; other keys go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void dismiss() {
		// Clearing the instance means the next getInstance builds a new dialog from the current
		// mCtx.
		super.dismiss();
		if (null != instance) {
			instance = null;
		}
	}
}
