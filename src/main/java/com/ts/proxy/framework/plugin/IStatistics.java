/*
 * Declares what an analytics plug-in must accept: a setup call with the game id and channel id,
 * account and payment events, named events, and one method for each activity lifecycle callback.
 * An implementation needs a public (Activity) constructor, because TsStatistics builds it by
 * reflection.
 */
package com.ts.proxy.framework.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * An analytics plug-in named in PLUGIN_DA. TsStatistics creates each one and fans the events,
 * payments and lifecycle calls out to all of them.
 */
public interface IStatistics {
    void initWithKeyAndChannelId(Context context, String key, String channelId);

    void setRegisterWithAccountID(String accountID);

    void setLoginSuccessBusiness(String accountID);

    void setPaymentStart(String productName, String productId, String transactionId, String paymentType,
            String currencyType, String currencyAmount);

    /**
     * TsStatistics passes these six values on to every plug-in unchanged, with the amount and
     * currency still as text.
     */
    void setPayment(String productName, String productId, String transactionId, String paymentType,
            String currencyType, String currencyAmount);

    void setEvent(String eventName);

    void exitSdk();

    void onResume();

    void onStop();

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onPause();

    void onDestroy();

    void onRestart();

    /**
     * Not every plug-in needs activity results, so this one has a default that does nothing.
     */
    default void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
