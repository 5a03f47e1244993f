// Stand-in for Play Billing's BillingClient (no Play Store here). It answers unpaid: the store owns nothing, and
// the SKU details come from the asset billing_catalogue.json (an array of Play's SKU details JSON). The buy flow
// completes nothing by itself: only a test's call to completeTestPurchase(sku, pending) makes a purchase, which
// goes to the PurchasesUpdatedListener of the client built last. Answers come on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike Play Billing, startConnection marks the client ready at once and always answers OK,
 * launchBillingFlow shows no UI and ignores its activity and params, and queryPurchasesAsync
 * ignores the type and returns every purchase held by this client instance, so purchases made
 * through an earlier client are gone. build() does not throw for a missing listener or unenabled
 * pending purchases, as Play's does. Test purchases count up across clients: the first gets order
 * GPA.0000-0000-0000-1 and token token-1.
 */
public class BillingClient {
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int ERROR = 6;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    private static BillingClient last;
    private static int orders;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final List<Purchase> owned = Collections.synchronizedList(new ArrayList<>());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return last = new BillingClient(context.getApplicationContext(), listener);
        }
    }

    /** Test hook: the user completes a purchase of sku (or it stays pending, e.g. paid in cash later). */
    public static Purchase completeTestPurchase(String sku, boolean pending) {
        try {
            int order = ++orders;
            JSONObject json = new JSONObject().put("orderId", "GPA.0000-0000-0000-" + order)
                    .put("packageName", last.context.getPackageName()).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", pending ? 4 : 0)
                    .put("purchaseToken", "token-" + order).put("acknowledged", false);
            Purchase purchase = new Purchase(json.toString(), "signature-" + order);
            last.owned.add(purchase);
            last.listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        BillingResult result = new BillingResult(BillingResponseCode.OK, "");
        try (InputStream in = context.getAssets().open("billing_catalogue.json")) {
            JSONArray catalogue = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < catalogue.length(); i++) {
                SkuDetails details = new SkuDetails(catalogue.getJSONObject(i).toString());
                if (params.getSkusList().contains(details.getSku()) && details.getType().equals(params.getSkuType())) found.add(details);
            }
        } catch (Exception e) {
            result = new BillingResult(BillingResponseCode.ERROR, String.valueOf(e));
        }
        BillingResult answer = result;
        main.post(() -> responseListener.onSkuDetailsResponse(answer, found));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = new ArrayList<>(owned);
        main.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), purchases));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (ready) return new BillingResult(BillingResponseCode.OK, "");
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        synchronized (owned) {
            for (int i = 0; i < owned.size(); i++) {
                Purchase purchase = owned.get(i);
                if (!purchase.getPurchaseToken().equals(params.getPurchaseToken())) continue;
                try {
                    owned.set(i, new Purchase(new JSONObject(purchase.getOriginalJson()).put("acknowledged", true).toString(), purchase.getSignature()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, "")));
    }
}
