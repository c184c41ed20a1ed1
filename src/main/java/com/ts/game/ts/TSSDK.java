/*
 * Connects the host SDK facade (WDSdk) to the TSPlatform account system, Google Play billing
 * through GoogleOpenApi and Facebook through FBOpenApi, and reports every outcome to the host's
 * result callback as a numeric code plus JSON. initChannelSDK must run first, because it captures
 * the activity that login, logout, googlePay and the exit dialog use. Payment runs in stages: pay
 * asks the server for an order, the order listener restores unfinished Google purchases for the
 * product, and only when that restore finishes does googlePay start the purchase, whose outcome
 * arrives in googlePayListener. Login state and user identity live in TsProxyConfig; this class
 * keeps only the uid and account it reports on logout.
 */
package com.ts.game.ts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.android.billingclient.api.Purchase;
import com.ts.proxy.framework.TsProxyConfig;
import com.ts.proxy.framework.bean.WDPayParam;
import com.ts.proxy.framework.global.FBOpenApi;
import com.ts.proxy.framework.global.GoogleInterface;
import com.ts.proxy.framework.global.GoogleOpenApi;
import com.ts.proxy.framework.listener.TSListener;
import com.ts.proxy.framework.recharge.AppProgressDialog;
import com.ts.proxy.framework.recharge.wap.TsOrderId;
import com.ts.proxy.framework.util.ProgressBarUtil;
import com.ts.proxy.framework.util.SharePreferencesHelper;
import com.ts.proxy.framework.util.StringUtil;
import com.ts.proxy.framework.util.TSHttpUtil;
import com.ts.proxy.framework.util.ToastUtil;
import com.ts.proxy.framework.util.UserData;
import com.ts.proxy.framework.util.UserDateCacheUtil;
import com.ts.proxy.openapi.WDSdk;
import com.ts.sdk.TSPlatform;
import com.ts.sdk.activity.TSBaseDialog;
import com.ts.sdk.activity.TsBindEmailActivity;
import com.ts.sdk.activity.TsBindPhoneActivity;
import com.ts.sdk.activity.TsCustomerServiceActivity;
import com.ts.sdk.activity.TsFirstLoginActivity;
import com.ts.sdk.activity.TsLoginActivity;
import com.ts.sdk.activity.TsRegisterActivity;
import com.ts.sdk.helper.TsGooglePlusHelper;
import com.ts.sdk.listener.TsCallBack;
import com.ts.sdk.result.TsBaseResult;
import com.ts.sdk.result.TsLoginResult;
import com.ts.util.base.ResourcesUtil;
import com.ts.util.base.TSLogUtil;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class TSSDK {
	/**
	 * Created on the first call to getInstance and reused afterwards.
	 */
	private static TSSDK instance = null;
	/**
	 * Set only by initChannelSDK, so it stays null until that call; googlePay does nothing while
	 * it is null.
	 */
	private Activity mActivity = null;
	/**
	 * mUid and mAccount hold the values from the last successful login and are not cleared on
	 * logout, so they are reported again by a later logout.
	 */
	private String mUid = "";
	private String mAccount = "";
	private String mToken = "";
	private String TAG = TSSDK.class.getSimpleName();
	/**
	 * Payment parameters of the latest pay call; the order listener adds the server order id, game
	 * id, key and orientation to it before the Google purchase starts.
	 */
	private WDPayParam mParam = null;

	private TSSDK() {
	}

	public static TSSDK getInstance() {
		if (instance == null) {
			instance = new TSSDK();
		}
		return instance;
	}

	public void attachBaseContext(Context paramContext) {
		
	}

	public void applicationOnCreate(Context paramContext) {
	}

	public void init() {
		
	}

	public void initChannelSDK() {
		// Every later use of mActivity in this class depends on this assignment.
		mActivity = WDSdk.getInstance().getActivity();
		try {
			boolean isDebug = TsProxyConfig.isDebugMode();
            TSLogUtil.d("isDebug :" + isDebug);
			TSPlatform.getInstance().initSDK(mActivity);
			// On successful billing init (result 1) pending orders are restored with a null
			// product id, unlike googlePayRestoreOrderId, which passes one; the same pay and
			// restore listeners are registered again by googlePay.
			GoogleOpenApi.getInstance().initGooglePaySdk(mActivity, new GoogleInterface.OnGoogleInitListener() {
				@Override
				public void onGoogleInitFinished(int resultCode, String info) {
                    TSLogUtil.e("initChannelSDK initGooglePaySdk=" + info);
					if(resultCode == 1){
						GoogleOpenApi.getInstance().googleRestoreOrderId(null);
					}
				}
			}, googlePayListener, mRestoreOrderListener);
			FBOpenApi.getInstance().initSdk(mActivity);
		} catch (Exception ex) {
			ex.getMessage();
		}
	}

	public void login() {
		// The login outcome is handled in handleLoginLogic; nothing is reported from here.
		TSPlatform.getInstance().login(mActivity, new TsCallBack<TsLoginResult>() {
			@Override
			public void onCallback(TsLoginResult result) {
				handleLoginLogic(result);
			}
		});
	}
	/**
	 * Code -1 reports 4 to the host, code 1 reports 3 with the user info, and any other code
	 * reports nothing. The login type read first picks the analytics event: "2" logs the FB
	 * events, "6" the GG events, and any other value the WD events.
	 */
	private void handleLoginLogic(TsLoginResult result){
		
		String loginType = UserDateCacheUtil.getLoginType(WDSdk.getInstance().getActivity());

		// These two steps run for every result code, including the ones the switch ignores, so
		// logout mode set by logout() is always cleared here.
		ProgressBarUtil.hideProgressBar(WDSdk.getInstance().getActivity());
		TsProxyConfig.setLogoutMode(false);
		switch (result.getCode()) {
			case -1:
				WDSdk.getInstance().getResultCallback()
						.onResult(4, StringUtil.toJSON("{msg:'"+
								"登录失败"+
								"'}"));
				switch (loginType) {
				case "2":
					TSLogUtil.d("fail FBlogin log");
					TSHttpUtil.getEventLog("fail_FBlogin_event", null, null);
					break;

				case "6":
					TSLogUtil.d("fail Googlelogin log");
					TSHttpUtil.getEventLog("fail_GGlogin_event", null, null);
					break;
					
				default:
					// The generic failure event is sent only while a dialog is showing and it is
					// none of the login, register or first-login dialogs; with no current dialog
					// no event is sent.
					if (TSBaseDialog.getCurrentDialog() != null && !TSBaseDialog.getCurrentDialog().getClass().getSimpleName().equals(TsLoginActivity.class.getSimpleName()) && !TSBaseDialog.getCurrentDialog().getClass()
            				.getSimpleName().equals(TsRegisterActivity.class.getSimpleName()) && !TSBaseDialog.getCurrentDialog().getClass().getSimpleName().equals(TsFirstLoginActivity.class.getSimpleName())) {
						TSLogUtil.d("fail wdlogin log");
						TSHttpUtil.getEventLog("fail_WDlogin_event", null, null);
					}
					break;
				}
				break;
			case 1:
				
				TSBaseDialog.closeAllActivity();
				JSONObject jsObj = result.getUserInfo();
				// Login state becomes true only when the result carries user info, yet code 3 is
				// reported either way.
				if (jsObj != null) {
					TsProxyConfig.setLoginState(true);
				}
				Calendar calendar = Calendar.getInstance();
				int year = calendar.get(Calendar.YEAR);
				// Calendar months are zero-based, hence the +1; parts are joined without padding,
				// so month 3 and day 5 give the year digits followed by "35".
				int month = calendar.get(Calendar.MONTH) + 1;
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				String toDay = String.valueOf(year) + String.valueOf(month) + String.valueOf(day);
				// The key ends with the login type, so each login type keeps its own day stamp.
				SharePreferencesHelper.getInstance().setCommonPreferences(WDSdk.getInstance().getActivity(),
						Context.MODE_PRIVATE, "TSProxySdkData", "open_bind_phone_alert_type" + loginType, toDay);
				WDSdk.getInstance().reportLoginSuc();
				WDSdk.getInstance().getResultCallback().onResult(3, result.getUserInfo());

				// Without user data uid stays "", the success event is logged with an empty uid,
				// and mUid and mAccount keep their previous values.
				UserData userData = TsProxyConfig.getInstance().getUserData();
				String uid = "";
				if(userData != null) {
					uid = userData.getUid();
					// Kept for the logout callback.
					mUid = uid;
					mAccount = userData.getPassport();
				}
				switch (loginType) {
				case "2":
					TSLogUtil.d("success FBlogin log");
					TSHttpUtil.getEventLog("succ_FBlogin_event", uid, null);
					break;
				case "6":
					TSLogUtil.d("success Googlelogin log");
					TSHttpUtil.getEventLog("succ_GGlogin_event", uid, null);
					break;
					
				default:
					if (TSBaseDialog.getCurrentDialog() != null && !TSBaseDialog.getCurrentDialog().getClass().getSimpleName().equals(TsLoginActivity.class.getSimpleName()) && !TSBaseDialog.getCurrentDialog().getClass()
            				.getSimpleName().equals(TsRegisterActivity.class.getSimpleName()) && !TSBaseDialog.getCurrentDialog().getClass().getSimpleName().equals(TsFirstLoginActivity.class.getSimpleName())) {
						TSLogUtil.d("success wdlogin log");
						TSHttpUtil.getEventLog("succ_WDlogin_event", uid, null);
					}
					break;
				}

				break;

			default:
				break;
		}
	}
	public void logout() {
		// On success, login state is cleared, logout mode is set until the next login result, and
		// code 7 is reported with the uid and account from the last login; failure reports 8.
		TSPlatform.getInstance().logout(mActivity, new TsCallBack<TsBaseResult>() {
			@Override
			public void onCallback(TsBaseResult result) {
				switch (result.getCode()) {
				case -1:
					TSHttpUtil.getEventLog("sdk_logout_fail_event", null, null);
					WDSdk.getInstance().getResultCallback()
							.onResult(8, StringUtil.toJSON("{msg:'"+
									"注销失败"+
									"'}"));
					break;
				case 1:
					TsProxyConfig.setLoginState(false);
					TsProxyConfig.setLogoutMode(true);
					JSONObject js = new JSONObject();
					try {
						js.put("uid", mUid);
						js.put("account", mAccount);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					TSHttpUtil.getEventLog("sdk_logout_succ_event", null, null);
					WDSdk.getInstance().getResultCallback().onResult(7, js);
					// For the "h5" game type a new login starts at once after the logout report.
					if (TsProxyConfig.getGametype().equals("h5")) {
						login();
					}
					break;
				default:
					break;
				}
			}
		});
	}
	/**
	 * Reads the wallet result from the intent extras: walletcode 9 counts a payment and reports 9,
	 * 11 reports 11, and missing extras or any other code are ignored. walletmsg defaults to ""
	 * when absent.
	 */
	public void receiveWallet(Intent intent) {
		if (intent != null) {
			Bundle bun = intent.getExtras();
			if (intent == null || bun == null) {
				return;
			}
			int walletcode = bun.getInt("walletcode", 0);
			String walletmsg = bun.getString("walletmsg", "");
			switch (walletcode) {
			case 9:
				WDSdk.getInstance().reportPaySuc();
				WDSdk.getInstance().getResultCallback().onResult(9, StringUtil.toJSON(walletmsg));
				break;
			case 11:
				WDSdk.getInstance().getResultCallback().onResult(11, StringUtil.toJSON(walletmsg));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Without user data the payment is dropped and login starts instead, so the caller must call
	 * pay again after logging in.
	 */
	public void pay(final Activity act, WDPayParam param) {
		if (WDSdk.getInstance().getUserData() != null) {
			mParam = param;
			TSHttpUtil.getEventLog("sdk_order_start_event", null, null);
			// The listener is registered before getOrder runs so the server reply can reach it; it
			// closes the progress dialog shown after the request.
			TsProxyConfig.setOrderListener(new TSListener.onOrderListener() {
				@Override
				public void onFinished(int code, JSONObject jsObj) {
					AppProgressDialog.closeSecDialog();
					if (code == 1) {
						TSHttpUtil.getEventLog("sdk_order_succ_event", null, null);
						// orderid and product_id default to "" when the reply lacks them; an empty
						// product_id makes googlePayRestoreOrderId do nothing, so no result
						// reaches the host.
						String orderid = jsObj.optString("orderid", "");
						mParam.setOrderID(orderid);
						
						String product_id = jsObj.optString("product_id", "");

						mParam.setGameId(TsProxyConfig.getGameId());
						mParam.setGameKey(TsProxyConfig.getSecretKey());
						mParam.setOrientation(TsProxyConfig.getOrientation());
						// partner defaults to 1, and both branches call googlePayRestoreOrderId,
						// so every partner value goes through Google billing.
						int partner = jsObj.optInt("partner", 1);
						switch (partner) {
						case 1:
							//Google.
							TSSDK.getInstance().googlePayRestoreOrderId(act, product_id, param);
							break;
						default
						:
							TSSDK.getInstance().googlePayRestoreOrderId(act, product_id, param);
							break;
						}
					}
					else {
						TSHttpUtil.getEventLog("sdk_order_fail_event", null, null);
						try {
							TSLogUtil.d("获取订单失败"+"---code: " + code);
							WDSdk.getInstance().getResultCallback().onResult(11, new JSONObject("{\"msg\":\"获取订单失败\"}"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
			// Pay way "2" and channel "1" are fixed for every order request.
			mParam.setPayWay("2");
			mParam.setPayChannel("1");
			if (WDSdk.getInstance().getUserData() != null) {
				mParam.setUid(WDSdk.getInstance().getUserData().getUid());
				TSHttpUtil.getOrder(mActivity, mParam.getUid(), WDSdk.getInstance().getOnEnterRoleInfo(), mParam);
				AppProgressDialog.showSecDialog(WDSdk.getInstance().getActivity());
			}
		} else {
			login();
		}
	}
	
	public void onResume() {
		FBOpenApi.getInstance().onResume();
		// Runs each time the host activity resumes, after the Facebook resume call.
		TsOrderId.checkOrderIdStatus();
	}

	public void onStart() {
		FBOpenApi.getInstance().onStart();
	}

	public void onStop() {
		FBOpenApi.getInstance().onStop();
	}

	public void onRestart() {

	}

	public void onPause() {
		FBOpenApi.getInstance().onPause();
	}

	public void onNewIntent(Intent newIntent) {
		// Intents delivered to the running activity are treated as wallet results.
		receiveWallet(newIntent);
	}

	public void onDestroy() {
		GoogleOpenApi.getInstance().onDestroy();
		FBOpenApi.getInstance().onDestroy();
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		TSLogUtil.i("requestCode==" + requestCode + ",resultCode==" + resultCode + ",data==" + data);
		// Only the RC_SIGN_IN result goes to TsGooglePlusHelper; every result is also passed to
		// Facebook and Google, and to customer service while the host activity exists.
		if (requestCode == TsGooglePlusHelper.RC_SIGN_IN) {
			TsGooglePlusHelper.handleSignInResult(data);
		}
		FBOpenApi.getInstance().onActivityResult(requestCode, resultCode, data);
		GoogleOpenApi.getInstance().onActivityResult(requestCode, resultCode, data);
		if (WDSdk.getInstance().getActivity() != null) {
			TsCustomerServiceActivity.getInstance().onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {

	}

	 /**
	  * Success needs result 1 and a purchase; the developer payload is parsed as JSON for uid,
	  * orderid, serverid and roleid. If parsing fails those stay "" and code 9 is still reported;
	  * the "serverid" key is reported as "server_id".
	  */
	 private GoogleInterface.OnGooglePayListener googlePayListener = new GoogleInterface.OnGooglePayListener() {
	        @Override
	        public void onGooglePayFinished(int resultCode, Purchase purchase) {
	        	if(resultCode == 1 &&  purchase != null) {
	        		TSLogUtil.d(purchase.getOriginalJson());
	        		String uid = "";
	        		String server_id = "";
	        		String orderid = "";
	        		String roleid = "";
	        		try {
						JSONObject extend = new JSONObject(purchase.getDeveloperPayload());
						uid = extend.optString("uid");
						orderid = extend.optString("orderid");
						server_id = extend.optString("serverid");
						roleid = extend.optString("roleid");
	        		}catch (JSONException e) {
	        			e.printStackTrace();
	        		}
					JSONObject jsObj = new JSONObject();
					try {
						jsObj.put("uid", uid);
						jsObj.put("orderid", orderid);
						jsObj.put("server_id", server_id);
						jsObj.put("roleid", roleid);
					} catch (JSONException e) {
						e.printStackTrace();
					}
	        		WDSdk.getInstance().reportPaySuc();
	        		WDSdk.getInstance().getResultCallback().onResult(9, jsObj);
	        		
	        	}
	        	else {
	        		// Any other result, including result 1 with a null purchase, reports 11.
	        		WDSdk.getInstance().getResultCallback().onResult(11, StringUtil.toJSON("{msg:'"+
									"支付失败"+
									"'}"));
	        	}
	        	
	        }
	    };
	    /**
	     * Only logs; registered by initChannelSDK and googlePay, where no follow-up purchase is
	     * wanted.
	     */
	    private GoogleInterface.OnGoogleRestoreOrderListener mRestoreOrderListener = new GoogleInterface.OnGoogleRestoreOrderListener() {

			@Override
			public void onGoogleRestoreOrderFinished(int resultCode, String info) {
				TSLogUtil.d("GoogleRestoreOrder " + info + "");

			}
		};
			  
		/**
		 * Re-initializes billing with a restore listener that, whatever the restore result, clears
		 * the order check and then starts googlePay for the same product. A null activity or empty
		 * goodsId returns without reporting anything.
		 */
		public void googlePayRestoreOrderId (final Activity act, final String goodsId, final WDPayParam param) {
			if (act != null  && !TextUtils.isEmpty(goodsId)) {
				GoogleOpenApi.getInstance().initGooglePaySdk(act, new GoogleInterface.OnGoogleInitListener() {
					@Override
					public void onGoogleInitFinished(int resultCode, String info) {
						Log.e(TAG, info);
						if (resultCode == 1) {
							GoogleOpenApi.getInstance().googleRestoreOrderId(goodsId);
						}
					}
				}, googlePayListener, new GoogleInterface.OnGoogleRestoreOrderListener() {
					@Override
					public void onGoogleRestoreOrderFinished(int resultCode, String info) {
						TSLogUtil.d("GooglePayRestoreOrder: " + info + "");
						GoogleOpenApi.getInstance().setOrderCheck(false);
						googlePay(act, goodsId, param);
					}
				});
			}
		}
	    /**
	     * The guard tests mActivity, but billing is initialized with act. Init result 1 starts the
	     * purchase, whose outcome arrives in googlePayListener; any other init result reports 11
	     * at once.
	     */
	    public void googlePay(final Activity act, final String goodsId, final WDPayParam param) {
	    	if (mActivity != null) {
	    		GoogleOpenApi.getInstance().initGooglePaySdk(act, new GoogleInterface.OnGoogleInitListener() {

	    			@Override
	    			public void onGoogleInitFinished(int resultCode, String info) {
	    				Log.e(TAG, info);
	    				if (resultCode == 1) {
	    					GoogleOpenApi.getInstance().googlePay(goodsId, param);
	    				}
	    				else {
	    					try {
								TSLogUtil.d("Google Pay初始化失败"+"---resultCode: " + resultCode);
								WDSdk.getInstance().getResultCallback().onResult(11, new JSONObject("{\"msg\":\"Google Pay初始化失败\"}"));
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
	    				}
	    			}
	    		}, googlePayListener, mRestoreOrderListener);
	    	}
	    }
	/**
	 * 获取商品的名称以及价格
	 * @param goodsId
	 */
	public void goodsIdGetSkuDetail(String goodsId) {
		// The listener is stored in TsProxyConfig and reached through mGetPriceListener; code 1
		// reports 19, other codes 20. skuDetail must be JSON text, otherwise the exception is
		// caught and nothing is reported.
		TsProxyConfig.setGoodsIdGetSkuDetailListener(new TSListener.onGoodsIdGetSkuDetailListener() {
			
			@Override
			public void onFinished(int code, String skuDetail) {
				try {
					if (code == 1) {
						WDSdk.getInstance().getResultCallback().onResult(19, new JSONObject(skuDetail));
					}
					else {
						WDSdk.getInstance().getResultCallback().onResult(20, new JSONObject(skuDetail));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		GoogleOpenApi.getInstance().goodsIdGetSkuDetail(goodsId, mGetPriceListener);
	}
	/**
	 * Forwards the Google price lookup result to the listener that goodsIdGetSkuDetail stored, so
	 * that method must run before this fires.
	 */
	private GoogleInterface.OnGoogleGetPriceListener mGetPriceListener = new GoogleInterface.OnGoogleGetPriceListener() {
		
		@Override
		public void onGoogleGetPriceFinished(int resultCode, String info) {
			TSLogUtil.d("goodsIdGetSkuDetail Finished => resultCode: " + resultCode);
			TsProxyConfig.getGoodsIdGetSkuDetailListener().onFinished(resultCode, info);
		}
	}; 
	public void goCustomerService() {
		// Customer service needs a logged-in user; otherwise a toast is shown and no dialog opens.
		if (WDSdk.getInstance().getUserData() == null) {
			ToastUtil.showToast(WDSdk.getInstance().getActivity(), ResourcesUtil.getStringFromResource(WDSdk.getInstance().getActivity(), "ts_pleaseentergameuse"));
			return;
		}
        TSBaseDialog.show(7);
	}

	/**
	 * The back key is always consumed. When isCpExitGame is false a confirm dialog is shown, and
	 * its positive button ends the process; otherwise code 12 is reported with uid and account, or
	 * with an empty object when no one is logged in. Other keys return false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean cbExit = WDSdk.getInstance().isCpExitGame();

			if (!cbExit) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity)
						.setTitle(ResourcesUtil.getStringFromResource(WDSdk.getInstance().getActivity(), "ts_exitgame")).setMessage(
								ResourcesUtil.getStringFromResource(WDSdk.getInstance().getActivity(), "ts_exitgametip"))
						.setPositiveButton(ResourcesUtil.getStringFromResource(WDSdk.getInstance().getActivity(), "ts_sure"), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								exitGame();
							}
						}).setNegativeButton(ResourcesUtil.getStringFromResource(WDSdk.getInstance().getActivity(), "ts_cancel"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

				dialog.show();
			} else {
				JSONObject js = new JSONObject();
				try {
					if (WDSdk.getInstance().getUserData() != null) {
						js.put("uid", WDSdk.getInstance().getUserData().getUid());
						js.put("account", WDSdk.getInstance().getUserData().getPassport());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				WDSdk.getInstance().getResultCallback().onResult(12, js);
			}
			return true;
		}
		return false;
	}

	/**
	 * Finishes the activity when one is set, then kills the process; System.exit runs only if
	 * killProcess returns.
	 */
	private void exitGame() {
		if (mActivity != null) {
			mActivity.finish();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
	/**
	 * bindPhone and bindEmail only show the matching dialog; they check no login state here.
	 */
	public void bindPhone() {
		TsBindPhoneActivity.getInstance().show();
	}
	public void bindEmail() {
		TsBindEmailActivity.getInstance().show();
	}
}
