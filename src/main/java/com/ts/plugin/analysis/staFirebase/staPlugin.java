/*
 * Forwards game statistics calls to Firebase Analytics through the IStatistics plugin interface.
 * initWithKeyAndChannelId must run first to obtain the FirebaseAnalytics instance; until then
 * setPayment and setEvent only write an error log and send nothing. Completed payments become
 * add-payment-info events, and a few named game events are mapped to Firebase standard events.
 * Lifecycle callbacks, registration, login, payment start and exit only write a debug log or do
 * nothing.
 */
package com.ts.plugin.analysis.staFirebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ts.proxy.framework.TsProxyConfig;
import com.ts.proxy.framework.plugin.IStatistics;
import com.ts.util.base.TSLogUtil;

public class staPlugin implements IStatistics {

    private Context mContext = null;
    /**
     * Null until initWithKeyAndChannelId runs; setPayment and setEvent check it before sending any
     * event.
     */
    private FirebaseAnalytics mFirebaseAnalytics;


    public staPlugin(Activity activity) {
    }

    public staPlugin() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onCreate(Bundle bundle) {
    }

    @Override
    public void initWithKeyAndChannelId(final Context context, String appKey, String channelId) {
        mContext = context;
        // Obtains the FirebaseAnalytics instance for this context; from here on, payment and event
        // reporting are active.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public void setRegisterWithAccountID(String userID) {
        TSLogUtil.d("firebasestaPlugin:setRegisterWithAccountID:" + userID);
    }

    @Override
    public void setLoginSuccessBusiness(String userID) {
        TSLogUtil.d("firebasestaPlugin:setLoginSuccessBusiness:" + userID);
    }

    @Override
    public void setPaymentStart(String ProductName, String ProductId, String transactionId, String paymentType, String currencyType, String currencyAmount) {
        TSLogUtil.d("firebasestaPlugin:setPaymentStart:" + transactionId + ":" + paymentType +
                ":" + currencyType + ":" + currencyAmount);
    }

    @Override
    public void setPayment(String ProductName, String ProductId, String transactionId, String paymentType, String currencyType, String currencyAmount) {
        if (mFirebaseAnalytics != null) {
            TSLogUtil.d("firebasestaPlugin:setPayment:" + transactionId + ":" + paymentType +
                    ":" + currencyType + ":" + currencyAmount);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, ProductId);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, ProductName);
            try {
                // An amount such as "9.99" is sent as 9.99, while a non-numeric one such as "abc"
                // throws here, so the catch sends a price of 0 instead of dropping the whole
                // event.
                bundle.putDouble(FirebaseAnalytics.Param.PRICE, Double.parseDouble(currencyAmount));
            } catch (NumberFormatException e) {
                TSLogUtil.d("firebasestaPlugin:setPayment: NumberFormatException---" + e.getMessage());
                bundle.putDouble(FirebaseAnalytics.Param.PRICE, 0);
            }

            bundle.putString(FirebaseAnalytics.Param.CURRENCY, currencyType);
            // Reports the payment as the standard add-payment-info event, with item id, item name,
            // price and currency.
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_PAYMENT_INFO, bundle);
        } else {
            TSLogUtil.e("firebasestaPlugin:setPayment: fail---FirebaseAnalytics is null");
        }
    }

    @Override
    public void setEvent(String eventName) {
        if (mFirebaseAnalytics != null) {
            TSLogUtil.d("firebasestaPlugin:setEvent:" + eventName);
            Bundle bundle = new Bundle();
            // Three game event names map to Firebase standard events (level up, sign up, tutorial
            // complete); any other name is sent as a custom event with an empty bundle.
            if(eventName.equals("roleUpLevel")){
                // The level comes from the current role's user data, so without user data no
                // level-up event is sent at all.
                if(TsProxyConfig.getInstance().getUserData() != null){
                    bundle.putLong(FirebaseAnalytics.Param.LEVEL, TsProxyConfig.getInstance().getUserData().getUser_roleLevel()   );
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP,bundle);
                }

            }else if(eventName.equals("Registration")){
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP,bundle);
            }else if(eventName.equals("newRole_finishguide")){
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE,bundle);
            }else{
                // Unmapped names are passed through unchanged as the Firebase event name.
                mFirebaseAnalytics.logEvent(eventName, bundle);
            }

        } else {
            TSLogUtil.e("firebasestaPlugin:setEvent: " + eventName + " ---fail---FirebaseAnalytics is null");
        }
    }

    @Override
    public void exitSdk() {
        TSLogUtil.d("firebasestaPlugin:exitSdk:");
    }

}
