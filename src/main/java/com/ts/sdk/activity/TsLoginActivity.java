/*
 * Shows a returning-user login dialog that displays the most recent account and lets the player
 * continue with it, pick another stored account, open the agreement or permission text, or switch
 * to another dialog. The displayed account comes from processLogic: a third-party nickname when
 * the cache says the last login was third-party, otherwise the first locally stored user,
 * overridden by an explicitly set account when a password is also known. Pressing continue calls
 * BasicLoginLogic.AutoLogin, whose listener turns the outcome into a TsLoginResult for the shared
 * static callback. A single instance is kept in a static field and cleared on dismiss.
 */
package com.ts.sdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ts.proxy.framework.listener.TSListener;
import com.ts.proxy.framework.util.AppUtil;
import com.ts.proxy.framework.util.TSHttpUtil;
import com.ts.proxy.framework.util.ToastUtil;
import com.ts.proxy.framework.util.UserData;
import com.ts.proxy.framework.util.UserDateCacheUtil;
import com.ts.proxy.openapi.WDSdk;
import com.ts.sdk.TSConfigManager;
import com.ts.sdk.adapter.TsLoginAdapter;
import com.ts.sdk.listener.DoubleClickListener;
import com.ts.sdk.listener.TsCallBack;
import com.ts.sdk.result.TsLoginResult;
import com.ts.sdk.view.spinner.SpinnerPopupWindow;
import com.ts.util.base.ResourcesUtil;
import com.ts.util.base.TSLogUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TsLoginActivity extends TSBaseDialogAct   {

	/**
	 * Cleared by dismiss(), so the next getInstance() after closing builds a fresh dialog instead
	 * of reusing the dismissed one.
	 */
	private static TsLoginActivity instance = null;
	/**
	 * Static, so it is shared by every instance; it is refreshed from TSConfigManager in
	 * findViewById and again lazily in the login listener when still null.
	 */
	private static TsCallBack<TsLoginResult> mCallBack;
	/**
	 * Shown in processLogic only when both this and password are non-empty; password may come from
	 * setPassword or be filled in from the stored first user.
	 */
	private String account = null;
	private String password = null;
	private LinearLayout m_ll_userName;
	private RelativeLayout rl_account_switch;
	private TextView mAccountText;
	private ImageView mAccountTypeIv;
	private ImageView iv_more;
	private PopupWindow popView;
	/**
	 * Reloaded from AppUtil in processLogic and openPopView; getFirstUserData and
	 * getFilterUserData iterate it directly, so it must be non-null before they run.
	 */
	private ArrayList<UserData> mAllUsers;
	//避免重复点击防护
	private long mTimeOut = 2000;
	/**
	 * Time of the last attempt to build the popup; starting at 0 lets the first attempt pass the
	 * 2000 ms check.
	 */
	private long mLastivmoreTime = 0L;
	//协议、隐私及同意
	private ImageView ts_iv_agree;
	private TextView ts_tv_agree;
	private TextView ts_tv_permission;
	/**
	 * Reset to true each time views are bound, so the agreement starts accepted and the continue
	 * button works until the user unticks it.
	 */
	private boolean isAgree = true;
	private TsLoginAdapter dropDownAdapter;

	public TsLoginActivity( Context context ) {
        super( context  );
	}
	
	public TsLoginActivity(Context context, int resStyle) {
		super(context, resStyle);
	}
	
	/**
	 * Double-checked creation using the base dialog's mCtx; it returns the existing object until
	 * dismiss() sets instance back to null.
	 */
	public static TsLoginActivity getInstance() {
		if(instance == null){
			synchronized( TsLoginActivity.class ){
				if(instance == null){
					instance = new TsLoginActivity(mCtx);
				}
			}
		}
		return instance;
	}
	
	/**
	 * 设置要显示的帐号
	 * @param account
	 */
	public void setAccount(String account){
		this.account = account;
	}
	
	/**
	 * 设置当前帐号的密码
	 * @param password
	 */
	public void setPassword(String password){
		this.password = password;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void loadViewLayout(){
		// Layout and view ids are looked up by resource name at runtime through ResourcesUtil
		// rather than through generated R constants.
		setContentView(ResourcesUtil.getLayoutId(mCtx, "ts_activity_account_login_v2"));
		this.setTitleMessage(ResourcesUtil.getStringId(mCtx, "ts_login_wellcome"));
		this.showBackBtn(false);
		TSHttpUtil.getEventLog("to_secondLoginActivity_event",null,null);
	}
	
	@Override
	protected void findViewById(){
		m_ll_userName = (LinearLayout)findViewById(ResourcesUtil.getViewID(mCtx, "ts_ll_account"));
		mAccountText = (TextView)findViewById(ResourcesUtil.getViewID(mCtx, "ts_tv_account"));
		mAccountTypeIv = (ImageView)findViewById(ResourcesUtil.getViewID(mCtx, "ts_login_account_type_iv"));
		rl_account_switch = (RelativeLayout)findViewById(ResourcesUtil.getViewID(mCtx, "ts_rl_account_switch"));
		iv_more = (ImageView)findViewById(ResourcesUtil.getViewID(mCtx, "ts_iv_account_switch"));
		ts_iv_agree = (ImageView)findViewById(ResourcesUtil.getViewID(mCtx, "ts_iv_agree"));
		ts_tv_agree = (TextView)findViewById(ResourcesUtil.getViewID(mCtx, "ts_tv_agree"));
		ts_tv_permission = (TextView)findViewById(ResourcesUtil.getViewID(mCtx, "ts_tv_permission"));
		// The flag and the checkbox icon are set together so the visible state always matches
		// isAgree.
		isAgree = true;
		ts_iv_agree.setImageResource(ResourcesUtil.getDrawableId(mCtx, "ts_agree_yes"));
		//初始化回调
		mCallBack = TSConfigManager.getCallBack();
	}
	
	/**
	 * Success is result == 1; every other value is reported as code -1002 with the network-error
	 * string and a null payload.
	 */
	private TSListener.onLoginListener GetLoginListener(final Context mContext){
		return new TSListener.onLoginListener() {
			@Override
			public void onFinished(int result, UserData userdata) {
				if(mCallBack == null){
					mCallBack = TSConfigManager.getCallBack();
				}
				if(result == 1){
					TSLogUtil.d("wd continue success login log");
					TSHttpUtil.getEventLog("to_secondLogin_succ_login_event", userdata!=null?userdata.getUid():null, null);
					// On success the payload carries uid, account (the passport), token (the
					// session id), review and fb_info, which the callback receives inside
					// TsLoginResult.
					JSONObject js = new JSONObject();
					try {
						js.put("uid", userdata.getUid());
						js.put("account", userdata.getPassport());
						js.put("token", userdata.getSessionid());
						js.put("review", userdata.getReview());
						js.put("fb_info", userdata.getFb_private());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					TSLogUtil.d("登录成功后：uid = "+js.optString("uid"));
					mCallBack.onCallback(new TsLoginResult( 1,
							ResourcesUtil.getStringFromResource(WDSdk.getInstance().getActivity(), "ts_loginsuccess"), js));
				}else{
					TSLogUtil.d("wd continue fail login log");
					TSHttpUtil.getEventLog("to_secondLogin_fail_login_event",null,null);
					mCallBack.onCallback(new TsLoginResult( -1002,
							ResourcesUtil.getStringFromResource(WDSdk.getInstance().getActivity(), "ts_errornet") ,null));
				}
			}
		};
	}
	
	@Override
	public void setListener(){

		// The fields bound in findViewById are dereferenced throughout setListener, so binding
		// must already have happened.
		SafeSetListener("ts_login_continuebtn", new DoubleClickListener() {
			@Override
			protected void onFastClick() {

			}

			@Override
			protected void onSingleClick() {
				// Login is blocked while the agreement is unticked; the toast is the only feedback
				// in that case.
				if (!isAgree){
					ToastUtil.showToast(mCtx, ResourcesUtil.getStringFromResource(mCtx, "ts_agree_tips"));
				}else {
					TSLogUtil.d("wd continue click log");
					TSHttpUtil.getEventLog("to_secondLogin_click_continue_event",null,null);
					BasicLoginLogic.AutoLogin(mCtx, GetLoginListener(mCtx));
				}
			}
		});

		// Tapping either the account text or the switch area toggles the same drop-down list.
		mAccountText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TSHttpUtil.getEventLog("to_secondLogin_click_accountText_event",null,null);
				openPopView();
			}
		});
		rl_account_switch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TSHttpUtil.getEventLog("to_secondLogin_click_dropImg_event",null,null);
				openPopView();
			}
		});
		ts_tv_agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TSHttpUtil.getEventLog("to_secondLogin_agreement_event",null,null);
				// The content type is stored on the shared TsServiceContentActivity instance
				// before dialog 6 is shown: 1 for the agreement, 2 for the permission text.
				TsServiceContentActivity.getInstance().setType(1);
				TSBaseDialog.show(6);
			}
		});
		ts_tv_permission.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TSHttpUtil.getEventLog("to_secondLogin_permission_event",null,null);
				TsServiceContentActivity.getInstance().setType(2);
				TSBaseDialog.show(6);
			}
		});
		// Each tap flips isAgree and swaps the icon between the yes and no drawables.
		ts_iv_agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isAgree){
					isAgree = true;
					ts_iv_agree.setImageResource(ResourcesUtil.getDrawableId(mCtx, "ts_agree_yes"));
				}else {
					isAgree = false;
					ts_iv_agree.setImageResource(ResourcesUtil.getDrawableId(mCtx, "ts_agree_no"));
				}
			}
		});
		SafeSetListener("ts_tv_account_switch", new DoubleClickListener() {
			@Override
			protected void onFastClick() {

			}

			@Override
			protected void onSingleClick() {
				TSLogUtil.d("click back log");
				TSHttpUtil.getEventLog("to_secondLogin_click_switch_event",null,null);
				// Closes dialog 1 and then opens dialog 4 through TSBaseDialog.
				TSBaseDialog.dismiss(1);
				TSBaseDialog.show(4);
			}
		});
	}
	@Override
	protected void setBaseListener(){super.setBaseListener();}
	
	@Override
	public void processLogic(){
		TSLogUtil.d("processLogic: "+UserDateCacheUtil.isThirdLogin(mCtx));
		//三方登录时显示三方昵称
		if(UserDateCacheUtil.isThirdLogin(mCtx)){
			// Login types "2" and "6" choose the Facebook and Google icons; any other third-party
			// type leaves the text and icon as they were.
			if(UserDateCacheUtil.getLoginType(mCtx).equals("2")){
				String facebookName = UserDateCacheUtil.getNickName(mCtx);
				TSLogUtil.d("second success : facebookName = " + facebookName);
				mAccountText.setText(facebookName);
				mAccountTypeIv.setImageResource(ResourcesUtil.getDrawableId(mCtx, "ts_ico_account_fb_v2"));
			}
			if(UserDateCacheUtil.getLoginType(mCtx).equals("6")){
				String googleName = UserDateCacheUtil.getNickName(mCtx);
				TSLogUtil.d("second success : googleName = " + googleName);
				mAccountText.setText(googleName);
				mAccountTypeIv.setImageResource(ResourcesUtil.getDrawableId(mCtx, "ts_ico_account_google_v2"));
			}
			//否则显示本地保存的最近一次登录用户
		}else{
			mAllUsers = AppUtil.getAllUserData(mCtx);
			// The stored first user fills the text first, and the account/password check below can
			// then override it. Example: account "a" set, setPassword never called, stored first
			// user has password "p", so password becomes "p" and "a" is shown.
			UserData userData = getFirstUserData();
			if (userData != null && userData.getPassport() != null){
				setTextByUserData(userData);
			}
			if(account != null && !account.equals("") && password != null && !password.equals("")){
				mAccountText.setText(account);
				mAccountTypeIv.setImageResource(ResourcesUtil.getDrawableId(mCtx, "ts_ico_account_v2"));
			}
			TSLogUtil.d("second success : userName = " + account);
		}
	}
	
	/**
	 * 功能描述：获得第一个用户的数据
	 * 返回值：本地存储的第一个用户的信息
	 */
	private UserData getFirstUserData(){
		UserData firstUser = null;
		// Keeps the first element and ignores the rest, so this returns element 0 of mAllUsers, or
		// null when the list is empty.
		for(UserData user : mAllUsers){
			if(firstUser == null){
				firstUser = user;
			}
		}
		return firstUser;
	}


	private ArrayList<UserData> getFilterUserData(){
	    // Copies every user without any filter, giving callers a separate list backed by the same
	    // UserData objects.
	    ArrayList<UserData> filterUser = new ArrayList<>();
		for(UserData user : mAllUsers){
			filterUser.add(user);
		}
		return filterUser;
	}
	
	/**
	 * 根据本地第一个用户设置显示的帐号信息
	 * @param userData
	 */
	private void setTextByUserData(UserData userData){

		// The userData parameter is not read; the same first stored user is taken again from index
		// 0 of the copied list.
		ArrayList<UserData> filterUser = getFilterUserData();
		if (filterUser != null && filterUser.size() >= 1)
		{
			String lastLoginType = filterUser.get(0).getAccountType();
			String lastLoginUserName = filterUser.get(0).getPassport();
			String passwordByUsername = filterUser.get(0).getPassword();
			TSLogUtil.d( "lastLoginType = " + lastLoginType +", lastLoginUserName = " + lastLoginUserName  );
			if( !TextUtils.isEmpty( lastLoginUserName ) )
			{
				mAccountText.setText( lastLoginUserName );
				mAccountTypeIv.setImageResource( ResourcesUtil.getDrawableId( mCtx, "ts_ico_account_v2" ) );
				if( !TextUtils.isEmpty( passwordByUsername ) ){
					password = passwordByUsername;
				}

				// Types "2" and "6" mark the cache as a third-party login and any other non-empty
				// type clears that mark; an empty type leaves the flag unchanged.
				if( !lastLoginType.isEmpty() ){

					if( lastLoginType.equals( "2" ) || lastLoginType.equals( "6" ) ){
						UserDateCacheUtil.setIsThirdLogin(mCtx,true);
					}else{
						UserDateCacheUtil.setIsThirdLogin(mCtx,false);
					}
				}
				UserDateCacheUtil.setLastLoginUser(mCtx, lastLoginUserName);
			}

		}else
		{
			// With no stored users the text is cleared, the default icon is shown, and password
			// becomes "", which later stops an explicitly set account from being displayed.
			mAccountText.setText( null );

			mAccountTypeIv.setImageResource( ResourcesUtil.getDrawableId( mCtx, "ts_ico_account_v2" ) );
			password = "";
		}

	}

	/**
	 * 初始化切换帐号下拉弹窗
	 */
	private void initPopView(){

		ArrayList<UserData> filterUser = getFilterUserData();
		// The popup is built from a copy of the user list and receives the text and icon views
		// along with the item and dismiss listeners defined below.
		popView = new SpinnerPopupWindow(mCtx, filterUser, mAccountText, mAccountTypeIv, itemClickListener);
		popView.setOnDismissListener(dismissListener);

	}
	
	/**
	 * 打开/关闭 下拉弹窗
	 */
	private void openPopView(){
		
		// Once built, the popup is reused and each call just toggles it; its width is matched to
		// the account row and it drops 5 pixels below that row.
		if(popView != null){
			if(!popView.isShowing()){
				popView.setWidth(m_ll_userName.getWidth());
				popView.showAsDropDown(m_ll_userName, 0, 5);
				iv_more.setImageResource(ResourcesUtil.getDrawableId(mCtx, "ts_icon_pull_up"));
				TSLogUtil.d("click other account log");
				TSHttpUtil.getEventLog("to_secondLogin_click_other_event",null,null);
			}else{
				popView.dismiss();
			}
		}else{
			// Rebuilding is throttled to once per mTimeOut. Example: an attempt at 10000 ms finds
			// no users and records the time, so a tap at 11500 ms gives 1500 < 2000 and returns
			// without reloading.
			if(System.currentTimeMillis()-mLastivmoreTime < mTimeOut){
				TSLogUtil.d(mTimeOut/1000L+"秒钟之内调用过该接口，无法继续调用");
				return;
			}else{
				mLastivmoreTime = System.currentTimeMillis();
				mAllUsers = AppUtil.getAllUserData(mCtx);
				// With no stored users nothing is built and popView stays null, so the next tap
				// retries once the throttle window has passed.
				if(mAllUsers == null || mAllUsers.size() <= 0){
					return;
				}
				initPopView();
				// A popup that was just created is not yet showing, so this branch always shows
				// it.
				if(!popView.isShowing()){
					popView.setWidth(m_ll_userName.getWidth());
					popView.showAsDropDown(m_ll_userName, 0, 5);
					iv_more.setImageResource(ResourcesUtil.getDrawableId(mCtx, "ts_icon_pull_up"));
					TSLogUtil.d("click other account log");
					TSHttpUtil.getEventLog("to_secondLogin_click_other_event",null,null);
				}else{
					popView.dismiss();
				}
			}
		}
	}
	
	/*popView关闭时相关操作*/
	private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener(){
		@Override
		public void onDismiss() {
			if(iv_more != null){
				// Restores the down arrow that openPopView replaced with the up arrow when the
				// list opened.
				iv_more.setImageResource(ResourcesUtil.getDrawableId(mCtx, "ts_icon_pull_down"));
			}
		}
    };
    
    /*popView列表的监听*/
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
			// Selecting an item only closes the list; this listener does nothing else with the
			// chosen position.
			popView.dismiss();
		}
	};

	@Override
	public void dismiss() {
		super.dismiss();
		// Clearing the singleton here is what lets getInstance create a fresh dialog next time.
		if(instance != null){
			instance = null;
		}
	}
}
