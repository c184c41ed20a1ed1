/*
 * Drives Google Play in-app payment for the SDK. A lazily created singleton keeps one
 * BillingClient, the activity, the pay and restore listeners and the pay in progress.
 * initGooglePaySdk must run first, since the other calls use the client and activity it stores. A
 * pay runs from googlePay through queryProduct and launchBillingFlow to onPurchasesUpdated, then
 * verifyPurchase, TSHttpUtil.getGooglePay, consume and the pay listener. googleRestoreOrderId
 * sends purchases it finds unconsumed through the same verification without telling the pay
 * listener, and goodsIdGetSkuDetail reuses the product query for prices.
 */
package com.ts.proxy.framework.global;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ts.proxy.framework.TsProxyConfig;
import com.ts.proxy.framework.bean.WDPayParam;
import com.ts.proxy.framework.listener.TSListener;
import com.ts.proxy.framework.util.TSHttpUtil;
import com.ts.util.base.TSLogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * Google Play payment on the Play Billing client. A purchase is verified on the SDK server
 * (/google/pay) with the uid and order id of the pay it belongs to; only once the server confirms
 * it is it consumed and reported to the pay listener as paid. Billing may answer on a thread of its own, so each answer
 * is taken on to the UI thread before the listeners hear it.
 */
public class GoogleOpenApi implements PurchasesUpdatedListener {
    private static GoogleOpenApi instance;
    /**
     * Built once in initGooglePaySdk and set back to null by onDestroy; apart from
     * goodsIdGetSkuDetail, the methods that use it need init to have run.
     */
    private BillingClient mBillingClient;
    private Activity mActivity;
    /**
     * launchBillingFlow and onPurchasesUpdated call the current listener; verifyPurchase captures
     * the one set when its request goes out.
     */
    private GoogleInterface.OnGooglePayListener mPayListener;
    private GoogleInterface.OnGoogleRestoreOrderListener mRestoreListener;
    /**
     * Whether googleRestoreOrderId still looks for purchases left unconsumed (paid but not yet
     * verified, e.g. when the app died during a pay). TSSDK turns it off once that check has run.
     */
    private boolean mOrderCheck = true;
    /**
     * The pay that the billing flow now running belongs to.
     */
    private WDPayParam mPayParam;

    private GoogleOpenApi() {
    }

    public static GoogleOpenApi getInstance() {
        if (instance == null) {
            instance = new GoogleOpenApi();
        }
        return instance;
    }

    /**
     * Connects the billing client and answers initListener with 1 once it is ready. When billing
     * is unavailable, the pending orders can't be restored either, so restoreListener hears the
     * failure as well.
     */
    public void initGooglePaySdk(Activity activity, final GoogleInterface.OnGoogleInitListener initListener,
            GoogleInterface.OnGooglePayListener payListener,
            final GoogleInterface.OnGoogleRestoreOrderListener restoreListener) {
        mActivity = activity;
        mPayListener = payListener;
        mRestoreListener = restoreListener;
        // The client is built once and reused; a repeated init only swaps the activity and
        // listeners and, if the client is still connected, answers at once.
        if (mBillingClient == null) {
            // Enabling pending purchases for one-time products lets the store return a purchase in
            // the PENDING state instead of refusing methods that pay later.
            mBillingClient = BillingClient.newBuilder(activity.getApplicationContext())
                    .setListener(this)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .build();
        }
        // Already connected: initListener hears 1 synchronously, and restoreListener is not
        // called.
        if (mBillingClient.isReady()) {
            initListener.onGoogleInitFinished(1, "Google billing ready");
            return;
        }
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(final BillingResult result) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            initListener.onGoogleInitFinished(1, "Google billing ready");
                        } else {
                            String info = "Google billing unavailable: " + result.getDebugMessage();
                            initListener.onGoogleInitFinished(0, info);
                            restoreListener.onGoogleRestoreOrderFinished(0, info);
                        }
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logged; nothing reconnects here. A later initGooglePaySdk finds the client
                // not ready and starts a new connection.
                TSLogUtil.d("GoogleOpenApi: billing service disconnected");
            }
        });
    }

    /**
     * Verifies and consumes the purchases left unconsumed (of goodsId, or all when it is null),
     * using the uid and order id the billing flow stored in them. They belong to earlier pays, so
     * the pay listener isn't told. The restore listener is answered once the query is done.
     */
    public void googleRestoreOrderId(final String goodsId) {
        // Captured at call time, so the answer goes to this listener even if a new init replaces
        // it before the query returns.
        final GoogleInterface.OnGoogleRestoreOrderListener listener = mRestoreListener;
        // With the check turned off, the listener hears 1 at once and the store is not queried.
        if (!mOrderCheck) {
            listener.onGoogleRestoreOrderFinished(1, "order check already done");
            return;
        }
        // Only INAPP purchases are asked for; the store returns those it still holds, so consumed
        // ones are not seen again.
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP).build();
        mBillingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(final BillingResult result, final List<Purchase> purchases) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        restorePurchases(goodsId, result, purchases, listener);
                    }
                });
            }
        });
    }

    private void restorePurchases(String goodsId, BillingResult result, List<Purchase> purchases,
            GoogleInterface.OnGoogleRestoreOrderListener listener) {
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            listener.onGoogleRestoreOrderFinished(0, "query purchases failed: " + result.getDebugMessage());
            return;
        }
        int count = 0;
        for (Purchase purchase : purchases) {
            AccountIdentifiers ids = purchase.getAccountIdentifiers();
            // Pending purchases are skipped, and so are purchases without account identifiers; a
            // null goodsId matches every product.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && ids != null
                    && (goodsId == null || purchase.getProducts().contains(goodsId))) {
                // The account and profile ids carry the uid and order id that launchBillingFlow
                // stored. Server and role id are unknown here, so "" is sent, and report false
                // keeps the pay listener silent.
                verifyPurchase(purchase, ids.getObfuscatedAccountId(), ids.getObfuscatedProfileId(), "", "", false);
                // count counts purchases sent, not confirmed: two PURCHASED purchases give "2
                // unconsumed purchase(s) sent for verification" while both server calls may still
                // be running.
                count++;
            }
        }
        listener.onGoogleRestoreOrderFinished(1, count + " unconsumed purchase(s) sent for verification");
    }

    public void setOrderCheck(boolean orderCheck) {
        mOrderCheck = orderCheck;
    }

    /**
     * Starts the billing flow for goodsId. The pay's uid and order id are kept for the purchase
     * that comes back, and also stored in the purchase itself (obfuscated account and profile id)
     * so that a later restore can verify it.
     */
    public void googlePay(String goodsId, final WDPayParam param) {
        mPayParam = param;
        queryProduct(goodsId, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(final BillingResult result, final List<ProductDetails> list) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        launchBillingFlow(result, list, param);
                    }
                });
            }
        });
    }

    private void launchBillingFlow(BillingResult result, List<ProductDetails> list, WDPayParam param) {
        // Only the first product detail is used; an error result or an empty list falls through to
        // the -1 below.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && !list.isEmpty()) {
            // The uid becomes the account id and the order id the profile id; restorePurchases
            // reads them back in that same order, so both sides must change together.
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(
                            BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(list.get(0)).build()))
                    .setObfuscatedAccountId(param.getUid())
                    .setObfuscatedProfileId(param.getOrderID())
                    .build();
            // result is reassigned, so a failed launch is what gets logged and reported rather
            // than the query.
            result = mBillingClient.launchBillingFlow(mActivity, flowParams);
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // On a successful launch, the outcome arrives later in onPurchasesUpdated.
                return;
            }
        }
        TSLogUtil.e("googlePay failed: " + result.getResponseCode() + " " + result.getDebugMessage());
        mPayListener.onGooglePayFinished(-1, null);
    }

    /**
     * The store's answer to the billing flow.
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // An OK result with a null list calls no listener.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // A pending purchase isn't paid yet; it is verified when a later restore finds it paid.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && mPayParam != null) {
                    verifyPurchase(purchase, mPayParam.getUid(), mPayParam.getOrderID(), mPayParam.getServerId(),
                            mPayParam.getRoleId(), true);
                }
            }
        } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // A cancel is reported as 0 with a null purchase, which keeps it apart from the -1 of
            // a failure.
            mPayListener.onGooglePayFinished(0, null);
        } else {
            TSLogUtil.e("Google purchase failed: " + result.getResponseCode() + " " + result.getDebugMessage());
            mPayListener.onGooglePayFinished(-1, null);
        }
    }

    /**
     * Asks the SDK server whether the purchase pays the order. When it does, the purchase is
     * consumed and, if report is set, the pay listener gets it with the developer payload.
     */
    private void verifyPurchase(final Purchase purchase, final String uid, final String orderId, final String serverId,
            final String roleId, final boolean report) {
        // Captured now, so the answer goes to the listener that was current when verification
        // started.
        final GoogleInterface.OnGooglePayListener listener = mPayListener;
        JSONObject extend = new JSONObject();
        try {
            // extend bundles fixed partner and wallet values with the game id and secret key from
            // TsProxyConfig, and goes to the server as one JSON string.
            extend.put("partner", "1");
            extend.put("walletname", "google");
            extend.put("gameid", TsProxyConfig.getGameId());
            extend.put("gamekey", TsProxyConfig.getSecretKey());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A null store order id is sent as "".
        String outOrderId = purchase.getOrderId() == null ? "" : purchase.getOrderId();
        // Only the first product id of the purchase is sent.
        TSHttpUtil.getGooglePay(uid, orderId, outOrderId, serverId, purchase.getPackageName(),
                purchase.getProducts().get(0), purchase.getPurchaseToken(), extend.toString(),
                new TSListener.onGooglePayListener() {
                    @Override
                    public void onFinished(int code, JSONObject val) {
                        TSLogUtil.d("google pay verify: code " + code + " order " + orderId);
                        // Only code 1 consumes. A purchase the server doesn't confirm stays
                        // unconsumed, so a later restore can send it again.
                        if (code == 1) {
                            // consumeAsync returns before the store has consumed, so the listener
                            // can hear 1 while the consume is still under way.
                            consume(purchase);
                            if (report) {
                                listener.onGooglePayFinished(1, withPayload(purchase, uid, orderId, serverId, roleId));
                            }
                        } else if (report) {
                            // A rejection reports 0 with the purchase as it came, without a
                            // payload; a restore (report false) calls no listener either way.
                            listener.onGooglePayFinished(0, purchase);
                        }
                    }
                });
    }

    private void consume(Purchase purchase) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        mBillingClient.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String purchaseToken) {
                // A failed consume is only logged; the purchase then stays in the store's list,
                // and the next restore verifies it again.
                TSLogUtil.d("consume " + purchaseToken + ": " + result.getResponseCode());
            }
        });
    }

    /**
     * Play Billing sets no developer payload, so the purchase is rebuilt from its original JSON
     * with one added: {uid, orderid, serverid, roleid}.
     */
    private static Purchase withPayload(Purchase purchase, String uid, String orderId, String serverId, String roleId) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("uid", uid);
            payload.put("orderid", orderId);
            payload.put("serverid", serverId);
            payload.put("roleid", roleId);
            // If the JSON can't be parsed or changed, the purchase goes back unchanged, without a
            // payload.
            JSONObject json = new JSONObject(purchase.getOriginalJson());
            json.put("developerPayload", payload.toString());
            return new Purchase(json.toString(), purchase.getSignature());
        } catch (JSONException e) {
            e.printStackTrace();
            return purchase;
        }
    }

    /**
     * Answers listener with the product's name and price as JSON, or with a failure (JSON with
     * goodsId and msg) when billing can't answer.
     */
    public void goodsIdGetSkuDetail(final String goodsId, final GoogleInterface.OnGoogleGetPriceListener listener) {
        // Only this public method checks for a missing client; it answers 0 with the failure JSON
        // instead.
        if (mBillingClient == null) {
            listener.onGoogleGetPriceFinished(0, failure(goodsId, "Google billing not initialised"));
            return;
        }
        queryProduct(goodsId, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(final BillingResult result, final List<ProductDetails> list) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        answerPrice(goodsId, result, list, listener);
                    }
                });
            }
        });
    }

    private void answerPrice(String goodsId, BillingResult result, List<ProductDetails> list,
            GoogleInterface.OnGoogleGetPriceListener listener) {
        // Fails when the query isn't OK, nothing matched goodsId, or the first product has no
        // one-time offer.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || list.isEmpty()
                || list.get(0).getOneTimePurchaseOfferDetails() == null) {
            listener.onGoogleGetPriceFinished(0, failure(goodsId, result.getDebugMessage()));
            return;
        }
        ProductDetails details = list.get(0);
        ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
        JSONObject js = new JSONObject();
        try {
            js.put("goodsId", goodsId);
            js.put("title", details.getTitle());
            js.put("description", details.getDescription());
            js.put("price", offer.getFormattedPrice());
            js.put("currency", offer.getPriceCurrencyCode());
            // Micros are the price times 1,000,000, e.g. 0.99 gives 990000; price holds the
            // store's formatted text.
            js.put("price_amount_micros", offer.getPriceAmountMicros());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listener.onGoogleGetPriceFinished(1, js.toString());
    }

    /**
     * Builds {goodsId, msg}; org.json's put with a null value removes the key, so a null msg
     * leaves it out.
     */
    private static String failure(String goodsId, String msg) {
        JSONObject js = new JSONObject();
        try {
            js.put("goodsId", goodsId);
            js.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js.toString();
    }

    private void queryProduct(String goodsId, ProductDetailsResponseListener listener) {
        // One INAPP product per query, which is why both callers read only list.get(0).
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(goodsId).setProductType(BillingClient.ProductType.INAPP).build()))
                .build();
        mBillingClient.queryProductDetailsAsync(params, listener);
    }

    public void onDestroy() {
        if (mBillingClient != null) {
            // The client is closed and dropped, so the next initGooglePaySdk builds a new one; the
            // singleton keeps its listeners and pay.
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * Play Billing reports through onPurchasesUpdated, not through activity results.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
