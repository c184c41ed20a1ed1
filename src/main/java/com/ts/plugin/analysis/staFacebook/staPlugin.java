/*
 * Sends game analytics to Facebook App Events, but only when TsProxyConfig returns a non-empty
 * Facebook ID; with an empty ID each Facebook call is skipped and at most a debug line is written.
 * initWithKeyAndChannelId initializes the SDK, activates the app and creates the shared logger
 * that setPayment, setEvent and the log helper methods use, so it has to run before them. onResume
 * and onPause activate and deactivate app tracking around the activity's time in the foreground.
 */
package com.ts.plugin.analysis.staFacebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.ts.proxy.framework.TsProxyConfig;
import com.ts.proxy.framework.plugin.IStatistics;
import com.ts.proxy.framework.utils.x;
import com.ts.proxy.openapi.WDSdk;
import com.ts.util.base.TSLogUtil;

import java.math.BigDecimal;
import java.util.Currency;

public class staPlugin implements IStatistics {
	private boolean isActive = true;
	/**
	 * Null until initWithKeyAndChannelId runs while a Facebook ID is configured; setPayment checks
	 * for null before using it.
	 */
	AppEventsLogger logger = null;

	public staPlugin(Activity act) {

	}

	public staPlugin() {

	}

	@Override
	public void initWithKeyAndChannelId(Context act, String key, String PackageName) {

		if (!TsProxyConfig.getFacebookId().equals("")) {
			FacebookSdk.sdkInitialize(x.app().getApplicationContext());
			AppEventsLogger.activateApp(x.app());
			// The logger is bound to whichever activity is current at init time.
			logger = AppEventsLogger.newLogger(WDSdk.getInstance().getActivity());
			TSLogUtil.d("FacebookstaPlugin:initWithKeyAndChannelId:" + key + ":" + PackageName);
		}
	}

	@Override
	public void setRegisterWithAccountID(String accountID) {
		TSLogUtil.d("FacebookstaPlugin:setRegisterWithAccountID:" + accountID);
	}

	@Override
	public void setLoginSuccessBusiness(String accountID) {
		TSLogUtil.d("FacebookstaPlugin:setLoginSuccessBusiness:" + accountID);
	}

	@Override
	public void setPaymentStart(String ProductName, String ProductId, String transactionId, String paymentType, String currencyType, String currencyAmount) {
		TSLogUtil.d("FacebookstaPlugin:setPaymentStart:" + transactionId + ":" + paymentType + ":" + currencyType + ":" + currencyAmount);
	}

	@Override
	public void setPayment(String ProductName, String ProductId, String transactionId, String paymentType, String currencyType, String currencyAmount) {
		// A non-numeric amount counts as 0, as in the Firebase plug-in. currencyType must be a code
		// accepted by Currency.getInstance. A double keeps "9.99" as 9.99.
		double Amount = 0;
		try {
			Amount = Double.parseDouble(currencyAmount);
		} catch (NumberFormatException e) {
			TSLogUtil.d("FacebookstaPlugin:setPayment: NumberFormatException---" + e.getMessage());
		}
		if (!TsProxyConfig.getFacebookId().equals("")) {
			if (logger != null) {
				logger.logPurchase(BigDecimal.valueOf(Amount), Currency.getInstance(currencyType));
			}
		}
        TSLogUtil.d("FacebookstaPlugin:setPayment:" + transactionId + ":" + paymentType + ":" + currencyType + ":" + currencyAmount);
	}

	@Override
	public void setEvent(String eventName) {
		if (!TsProxyConfig.getFacebookId().equals("")) {
			// An empty name returns before the debug log line, but only while a Facebook ID is
			// set; with no ID the empty name is still logged.
			if (eventName.isEmpty()) {
				return;
			}
			logger.logEvent(eventName);
			// "Registration" is sent twice: first as a plain custom event, then as
			// fb_mobile_complete_registration with "Registration" as the registration method.
			if(eventName.equals("Registration")){
				logCompletedRegistrationEvent(eventName);
			}
		}
		TSLogUtil.d("FacebookstaPlugin:setEvent:" + eventName);
	}

	public void logCompletedRegistrationEvent(String registrationMethod) {
		if (!TsProxyConfig.getFacebookId().equals("")) {
			Bundle params = new Bundle();
			params.putString("fb_registration_method", registrationMethod);
			logger.logEvent("fb_mobile_complete_registration", params);
		}
	}

	public void logInitiatedCheckoutEvent(
			String contentData, String contentId, String contentType, int numItems,
			boolean paymentInfoAvailable, String currency, double totalPrice) {
		if (!TsProxyConfig.getFacebookId().equals("")) {
			Bundle params = new Bundle();
			params.putString("fb_content", contentData);
			params.putString("fb_content_id", contentId);
			params.putString("fb_content_type", contentType);
			params.putInt("fb_num_items", numItems);
			// The boolean is sent as 1 or 0. totalPrice is passed as the event's value to sum, not
			// as a bundle parameter.
			params.putInt("fb_payment_info_available", paymentInfoAvailable ? 1 : 0);
			params.putString("fb_currency", currency);
			logger.logEvent("fb_mobile_initiated_checkout", totalPrice, params);
		}
	}

	public void logAchievedLevelEvent(String level) {
		if (!TsProxyConfig.getFacebookId().equals("")) {
			Bundle params = new Bundle();
			// The level is sent as a string parameter, for example "30" under fb_level.
			params.putString("fb_level", level);
			logger.logEvent("fb_mobile_level_achieved", params);
			TSLogUtil.d("FacebookstaPlugin:logAchievedLevelEvent:" + level);
		}
	}

	@Override
	public void exitSdk() {
		TSLogUtil.d("FacebookstaPlugin:exitSdk:");
	}


	@Override
	public void onResume() {
		if (!TsProxyConfig.getFacebookId().equals("")) {
			Activity act = WDSdk.getInstance().getActivity();
			// Activation is skipped when no activity is current, even though the call itself is
			// passed the application from x.app().
			if (act != null)
				AppEventsLogger.activateApp(x.app());
		}
		TSLogUtil.d("FacebookstaPlugin:onResume:");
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
		if (!TsProxyConfig.getFacebookId().equals("")) {
			// Deactivation is passed the current activity, whereas onResume activates with the
			// application object.
			AppEventsLogger.deactivateApp(WDSdk.getInstance().getActivity());
			TSLogUtil.d("FacebookstaPlugin:onPause:");
		}
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onRestart() {

	}
}
