/*
 * Sends game analytics to AppsFlyer. initWithKeyAndChannelId must run first: it starts the library
 * with a key from PlatformConfig and a conversion listener that only logs, and it stores the
 * context that setPayment and setEvent later pass to trackEvent. It also sets a customer user ID
 * that is persisted in a local config file so later launches reuse it, and it caches the AppsFlyer
 * UID in a second file. Payment and event calls are mapped onto AppsFlyer event names and value
 * maps; the other hooks only log or do nothing.
 */
package com.ts.plugin.analysis.staAppfly;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.ts.proxy.framework.TsProxyConfig;
import com.ts.proxy.framework.plugin.IStatistics;
import com.ts.proxy.framework.util.AppUtil;
import com.ts.proxy.framework.utils.x;
import com.ts.proxy.openapi.WDSdk;
import com.ts.util.base.PlatformConfig;
import com.ts.util.base.TSLogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class staPlugin implements IStatistics {
	/**
	 * Null until initWithKeyAndChannelId stores the context; setPayment and setEvent pass this
	 * value to trackEvent.
	 */
	private Context mContext = null;
	private boolean isActive = true;
	private String LOG_TAG = "AppsFlyer";
	private String appsFlyerKey = "";

	public staPlugin(Activity act){

	}

	public staPlugin(){

	}

	@Override
	public void initWithKeyAndChannelId(Context context, String key, String channelID){
		// The AppsFlyer key comes from PlatformConfig's "AppsFlyerID" entry, or an empty string if
		// that entry is absent; the key and channelID parameters appear only in the debug log
		// below.
		appsFlyerKey = PlatformConfig.getInstance().getData("AppsFlyerID","");
		mContext = context;

		AppsFlyerLib.getInstance().setCollectIMEI(false);
		AppsFlyerLib.getInstance().setCollectAndroidID(false);
		AppsFlyerLib.getInstance().init(appsFlyerKey, conversionDataListener ,x.app());

		AppsFlyerLib.getInstance().startTracking(x.app());


		AppsFlyerLib.getInstance().registerValidatorListener(context, new AppsFlyerInAppPurchaseValidatorListener() {
			public void onValidateInApp() {
				TSLogUtil.d(LOG_TAG,"Purchase validated successfully");
			}

			public void onValidateInAppFailure(String error) {
				TSLogUtil.d(LOG_TAG,"onValidateInAppFailure called: " + error);
			}
		});
		TSLogUtil.d("appflystaPlugin:initWithKeyAndChannelId:"+key+":"+channelID);


		AppsFlyerLib.getInstance().sendDeepLinkData(WDSdk.getInstance().getActivity());

		String userId = AppsFlyerProperties.getInstance().getString("AppUserId");
		String targetAFUserIdPath =  AppUtil.root_SDK_PATH + AppUtil.CONFIG_PATH + "TSGlobalAFUserId.cfg";
		// If AppsFlyerProperties already holds an "AppUserId", nothing is changed. Otherwise the
		// GUID stored under "AppsFlyerUserID" in TSGlobalAFUserId.cfg is reused, and a new random
		// UUID is generated, saved and set only when that entry is empty too. On a first launch a
		// new GUID is written, and the next launch reads it back.
		if (TextUtils.isEmpty(userId)){
			String afUserID = AppUtil.getLocalConfigData(targetAFUserIdPath,"AppsFlyerUserID","");
			if (TextUtils.isEmpty(afUserID)){
				String GUID =  UUID.randomUUID().toString();
				AppUtil.saveLocalConfigData(targetAFUserIdPath,"AppsFlyerUserID",GUID);
				AppsFlyerLib.getInstance().setCustomerUserId(GUID);
			}else {
				AppsFlyerLib.getInstance().setCustomerUserId(afUserID);
			}
		}

		String targetPath =  AppUtil.root_SDK_PATH + AppUtil.CONFIG_PATH + "TSGlobalAFId.cfg";
		// The UID is written only while the file has no "AppsFlyerID" entry, so the first stored
		// value is kept on later launches.
		if (TextUtils.isEmpty(AppUtil.getLocalConfigData(targetPath,"AppsFlyerID",""))){
			String appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
			AppUtil.saveLocalConfigData(targetPath,"AppsFlyerID",appsFlyerId);
		}
	}


	/**
	 * Receives install and app-open attribution data and failures; each callback only writes the
	 * data or the error to the debug log under LOG_TAG.
	 */
	AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {


		@Override
		public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
			for (String attrName : conversionData.keySet()) {
				TSLogUtil.d(LOG_TAG,"attribute: " + attrName + " = " + conversionData.get(attrName));
			}
		}

		@Override
		public void onInstallConversionFailure(String errorMessage) {
			TSLogUtil.d(LOG_TAG,"error getting conversion data: " + errorMessage);
		}

		@Override
		public void onAppOpenAttribution(Map<String, String> conversionData) {
			for (String attrName : conversionData.keySet()) {
				TSLogUtil.d(LOG_TAG,"attribute: " + attrName + " = " + conversionData.get(attrName));
			}
		}

		@Override
		public void onAttributionFailure(String errorMessage) {
			TSLogUtil.d(LOG_TAG,"error onAttributionFailure : " + errorMessage);
		}
	};

	@Override
	public void setRegisterWithAccountID(String accountID){
		TSLogUtil.d("appflystaPlugin:setRegisterWithAccountID:"+accountID);
	}

	@Override
	public void setLoginSuccessBusiness(String accountID){
		TSLogUtil.d("appflystaPlugin:setLoginSuccessBusiness:"+accountID);
	}

	@Override
	public void setPaymentStart(String ProductName,String ProductId,String transactionId, String paymentType, String currencyType, String currencyAmount){
		TSLogUtil.d("appflystaPlugin:setPaymentStart:"+transactionId+":"+paymentType+":"+currencyType+":"+currencyAmount);
	}

	@Override
	public void setPayment(String ProductName,String ProductId,String transactionId, String paymentType, String currencyType, String currencyAmount){
		// Amount, payment type, transaction ID and currency go out as strings under the af_
		// purchase keys; ProductName and ProductId are not sent.
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_revenue",currencyAmount);
		eventValue.put("af_content_type", paymentType);
		eventValue.put("af_content_id",transactionId);
		eventValue.put("af_currency",currencyType);
		AppsFlyerLib.getInstance().trackEvent(mContext, "af_purchase", eventValue);

		TSLogUtil.d("appflystaPlugin:setPayment:"+transactionId+":"+paymentType+":"+currencyType+":"+currencyAmount);
	}

	@Override
	public void setEvent(String eventName){
		Map<String, Object> eventValue = new HashMap<String, Object>();
		// Only role levels 30, 50 and 100 add "af_level" and send "af_level_achieved"; at any
		// other level the map stays empty.
		if(eventName.equals("roleUpLevel") && TsProxyConfig.getInstance().getUserData() != null) {

			if (TsProxyConfig.getInstance().getUserData().getUser_roleLevel() == 30){
				eventValue.put("af_level",TsProxyConfig.getInstance().getUserData().getUser_roleLevel());
				AppsFlyerLib.getInstance().trackEvent(mContext, "af_level_achieved", eventValue);
			}else if (TsProxyConfig.getInstance().getUserData().getUser_roleLevel() == 50){
				eventValue.put("af_level",TsProxyConfig.getInstance().getUserData().getUser_roleLevel());
				AppsFlyerLib.getInstance().trackEvent(mContext, "af_level_achieved", eventValue);
			}else if (TsProxyConfig.getInstance().getUserData().getUser_roleLevel() == 100){
				eventValue.put("af_level",TsProxyConfig.getInstance().getUserData().getUser_roleLevel());
				AppsFlyerLib.getInstance().trackEvent(mContext, "af_level_achieved", eventValue);
			}
		}

		// "Registration" becomes af_complete_registration, and "newRole_finishguide" becomes
		// af_tutorial_completion with the content ID and content from TsProxyConfig.
		if(eventName.equals("Registration")) {
			eventValue.put("af_registration_method", "Registration");
			AppsFlyerLib.getInstance().trackEvent(mContext, "af_complete_registration", eventValue);
		}else if(eventName.equals("newRole_finishguide")){
			eventValue.put("af_success", "success");
			eventValue.put("af_content_id", TsProxyConfig.getContentId());
			eventValue.put("af_content", TsProxyConfig.getContent());
			AppsFlyerLib.getInstance().trackEvent(mContext, "af_tutorial_completion", eventValue);
		}else {
			// Every other name, including "roleUpLevel", is sent under its own name with the same
			// map. A roleUpLevel call at level 50 first sends af_level_achieved with af_level 50,
			// then sends "roleUpLevel" carrying that af_level as well. At level 40 only
			// "roleUpLevel" is sent, with an empty map.
			AppsFlyerLib.getInstance().trackEvent(mContext, eventName, eventValue);
		}

		TSLogUtil.d("appflystaPlugin:setEvent:"+eventName);
	}

	@Override
	public void exitSdk(){
		TSLogUtil.d("appflystaPlugin:exitSdk:");
	}


	@Override
	public void onResume() {
	}


	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(mContext == null)
			return ;

	}

	@Override
	public void onStop() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onRestart()
	{

	}
}
