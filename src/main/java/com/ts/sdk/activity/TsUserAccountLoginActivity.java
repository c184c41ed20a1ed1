/*
 * Shows an account-and-password login dialog, kept in one static instance, and prefills it from
 * locally stored user records. processLogic loads all stored users through AppUtil and fills the
 * fields from the first record, unless that record's account type marks a third-party login;
 * either way the choice is recorded in UserDateCacheUtil. The login button trims and checks both
 * fields before calling TSHttpUtil.login. The register, forgot-password and other-login controls
 * close dialog 4 and open dialog 2, 3 or 0. dismiss clears the static instance, so the next
 * getInstance builds a fresh dialog.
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

import com.ts.proxy.framework.util.AppUtil;
import com.ts.proxy.framework.util.TSHttpUtil;
import com.ts.proxy.framework.util.UserData;
import com.ts.proxy.framework.util.UserDateCacheUtil;
import com.ts.sdk.listener.DoubleClickListener;
import com.ts.util.base.ResourcesUtil;
import com.ts.util.base.TSLogUtil;

import java.util.ArrayList;

/**
 * 帐号密码登录页面，自动填充最近一次登录的帐号。
 */
public class TsUserAccountLoginActivity extends TSBaseDialogAct {

	/**
	 * Shared instance from getInstance; dismiss sets it back to null.
	 */
	private static TsUserAccountLoginActivity instance = null;
	private EditText ts_et_account;
	private EditText ts_et_password;
	private ImageView ts_iv_account_delete;
	private ImageView ts_iv_password_hide;
	/**
	 * Stored user records loaded in setLogin; getFirstUserData and getFilterUserData iterate it,
	 * so it must be set before either is called.
	 */
	private ArrayList<UserData> mAllUsers;

	/**
	 * Double-checked locking creates the dialog with the base class context mCtx on first use and
	 * returns that same object afterwards.
	 */
	public static TsUserAccountLoginActivity getInstance() {
		if (instance == null) {
			synchronized (TsUserAccountLoginActivity.class) {
				if (instance == null) {
					instance = new TsUserAccountLoginActivity(mCtx);
				}
			}
		}
		return instance;
	}

	public TsUserAccountLoginActivity(Context context) {
		super(context);
	}

	public TsUserAccountLoginActivity(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void loadViewLayout() {

		this.setContentView(ResourcesUtil.getLayoutId(mCtx, "ts_activity_useraccount_login"));
		this.setTitleMessage(ResourcesUtil.getStringId(mCtx, "ts_login"));
		this.showBackBtn(false);
		TSHttpUtil.getEventLog("to_accountLoginActivity_event", null, null);  //进入账号登录页事件
	}

	@Override
	protected void findViewById() {
		// 初始化页面控件
		ts_et_account = (EditText) findViewById(ResourcesUtil.getViewID(mCtx, "ts_et_account"));
		ts_et_password = (EditText) findViewById(ResourcesUtil.getViewID(mCtx, "ts_et_password"));
		ts_iv_account_delete = (ImageView) findViewById(ResourcesUtil.getViewID(mCtx, "ts_iv_account_delete"));
		ts_iv_password_hide = (ImageView) findViewById(ResourcesUtil.getViewID(mCtx, "ts_iv_password_hide"));
	}

	/**
	 * Fields are prefilled only when a first record exists and its passport is not null; an empty
	 * store leaves both fields blank.
	 */
	private void setLogin() {
		mAllUsers = AppUtil.getAllUserData(mCtx);
		
		UserData userData = getFirstUserData();
		if(userData != null && userData.getPassport() != null) {
			setTextByUserData(userData);
		}
	}

	@Override
	public void setListener() {

		SafeSetListener("ts_account_regbtn", new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TSHttpUtil.getEventLog("to_accountLogin_click_toRegister_event", null, null);
				TSBaseDialog.dismiss(4);
				TSBaseDialog.show(2);
			}
		});

		SafeSetListener("ts_account_loginbtn", new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Inputs are trimmed, so " player1 " logs in as "player1" and a field of only
				// spaces is rejected with the empty-field message. The account is checked before
				// the password, so each click shows at most one message.
				String userName = ts_et_account.getText().toString().trim();
				if (TextUtils.isEmpty(userName)) {
					String ErrCodeMsg = ResourcesUtil.getStringFromResource(mCtx, "ts_inputaccout");
					TSHttpUtil.showTipsforString(ErrCodeMsg);
					showLoginMessage(ErrCodeMsg);
				} else {
					String pwd = ts_et_password.getText().toString().trim();
					if (TextUtils.isEmpty(pwd)) {
						String ErrCodeMsg = ResourcesUtil.getStringFromResource(mCtx, "ts_inputpw");
						TSHttpUtil.showTipsforString(ErrCodeMsg);
						showLoginMessage(ErrCodeMsg);
					} else {
						TSLogUtil.d("login2 click log");

						TSHttpUtil.getEventLog("to_accountLogin_click_login_btn_event", null, null);
						// mCtx is cast to Activity, so the dialog must have been built with an
						// Activity context.
						TSHttpUtil.login((Activity) mCtx, userName, pwd, false);
					}
				}
			}
		});

		SafeSetListener("ts_tv_password_lock", new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TSHttpUtil.getEventLog("to_accountLogin_click_forgotPassword_event", null, null);
				TSBaseDialog.dismiss(4);
				TSBaseDialog.show(3);
			}
		});

		setEditTextWithDelete(ts_et_account, ts_iv_account_delete);

		// 编辑框监听显示隐藏眼睛按钮
		ts_et_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Emptying the field hides the eye icon, resets its image and masks the field
				// again, so text typed later starts hidden.
				if (TextUtils.isEmpty(s.toString()) || s.toString().length() <= 0) {
					ts_iv_password_hide.setVisibility(View.GONE);
					ts_iv_password_hide.setImageResource(ResourcesUtil.getDrawableId(mCtx, "ts_ico_hide_v2"));
					ts_et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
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
		
		// 点击清除按钮清空输入的帐号并隐藏按钮
		ts_iv_account_delete.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ts_et_account.setText("");
				ts_iv_account_delete.setVisibility(View.GONE);
			}
		});
		// 点击眼睛按钮显示或隐藏密码
		ts_iv_password_hide.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches between plain and masked text and swaps the icon to match; any other
				// transformation is left unchanged, and the cursor is then moved to the end.
				if (ts_et_password.getTransformationMethod() instanceof HideReturnsTransformationMethod) {
					ts_et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
					ts_iv_password_hide.setImageResource(ResourcesUtil.getDrawableId(mCtx, "ts_ico_hide_v2"));
				} else if (ts_et_password.getTransformationMethod() instanceof PasswordTransformationMethod) {
					ts_et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					ts_iv_password_hide.setImageResource(ResourcesUtil.getDrawableId(mCtx, "ts_ico_show_v2"));
				}
				ts_et_password.setSelection(ts_et_password.getText().length());
			}
		});

		// 其他方式登录
		SafeSetListener("ts_account_other_login", new DoubleClickListener() {

			@Override
			protected void onFastClick() {
			}

			@Override
			protected void onSingleClick() {
            	// onFastClick is empty, so only clicks that DoubleClickListener passes to
            	// onSingleClick log the event and switch from dialog 4 to dialog 0.
            	TSHttpUtil.getEventLog("to_accountLogin_click_otherLogin_event", null, null);
            	TSBaseDialog.dismiss(4);
            	TSBaseDialog.show(0);
			}
		});
	}

	@Override
	protected void setBaseListener() {
		super.setBaseListener();
	}

	@Override
	public void processLogic() {
		setLogin();
	}

	/**
	 * Returns the first element of mAllUsers, or null for an empty list. The loop assigns only
	 * while firstUser is null, so with users [a, b, c] it returns a.
	 */
	private UserData getFirstUserData() {
		UserData firstUser = null;
		for (UserData user : mAllUsers) {
			if (firstUser == null) {
				firstUser = user;
			}
		}
		return firstUser;
	}

	/**
	 * Copies every record into a new list in the same order, so element 0 is the same record that
	 * getFirstUserData returns.
	 */
	private ArrayList<UserData> getFilterUserData() {
		ArrayList<UserData> filterUser = new ArrayList<UserData>();
		for (UserData user : mAllUsers) {
			filterUser.add(user);
		}
		return filterUser;
	}

	/**
	 * Fills the fields from element 0 of the copied list, not from userData. setLogin has already
	 * made sure that record exists and has a non-null passport.
	 */
	private void setTextByUserData(UserData userData) {

		ArrayList<UserData> filterUser = getFilterUserData();
		if (filterUser != null && filterUser.size() >= 1) {

			String lastLoginType = filterUser.get(0).getAccountType();
			String lastLoginUserName = filterUser.get(0).getPassport();
			String passwordByUsername = filterUser.get(0).getPassword();

			TSLogUtil.d("account lastLoginType = " + lastLoginType + ", lastLoginUserName = " + lastLoginUserName);

			// An empty account type skips everything below, leaving the fields blank and the
			// third-party flag unchanged.
			if (!lastLoginType.isEmpty()) {
				
				// 类型2、6为第三方登录
				if(lastLoginType.equals("2") || lastLoginType.equals("6")) {
					// For these types no field is filled and the last login user is not updated.
					UserDateCacheUtil.setIsThirdLogin(mCtx, true);
				} else {
					//非第三方登录，则填充记录下的帐号
					UserDateCacheUtil.setIsThirdLogin(mCtx, false);
					// The password is filled only when an account name is present. The name is
					// recorded as the last login user even when it is empty.
					if (!TextUtils.isEmpty(lastLoginUserName)) {
						ts_et_account.setText(lastLoginUserName);
						if (!TextUtils.isEmpty(passwordByUsername)) {
							ts_et_password.setText(passwordByUsername);
						}
					}					
					
					UserDateCacheUtil.setLastLoginUser(mCtx, lastLoginUserName);
				}
			}
		}
	}
	
	@Override
	public void dismiss() {
		// Nulling the static instance after closing makes the next getInstance build a new dialog
		// instead of reusing this one.
		super.dismiss();
		if (instance != null) {
			instance = null;
		}
	}
}
