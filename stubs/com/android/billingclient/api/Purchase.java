// Stand-in for Play Billing's Purchase: the purchase JSON and its signature. a() and c() are the state and the
// SKUs under the short names the app calls; c is the parsed JSON.
package com.android.billingclient.api;

import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Any purchaseState other than 4, or none at all, counts as PURCHASED here, where Play Billing
 * gives UNSPECIFIED_STATE.
 */
public class Purchase {
    public @interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String originalJson;
    private final String signature;
    public final JSONObject c;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.c = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() { return originalJson; }

    public String getSignature() { return signature; }

    public String getPurchaseToken() { return c.optString("purchaseToken"); }

    public boolean isAcknowledged() { return c.optBoolean("acknowledged", true); }

    public int getPurchaseState() { return c.optInt("purchaseState", 1) == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED; }

    public int a() { return getPurchaseState(); }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        JSONArray ids = c.optJSONArray("productIds");
        if (ids != null) for (int i = 0; i < ids.length(); i++) skus.add(ids.optString(i));
        else if (c.has("productId")) skus.add(c.optString("productId"));
        return skus;
    }

    public ArrayList<String> c() { return getSkus(); }

    @Override
    public boolean equals(Object o) {
        return o instanceof Purchase && originalJson.equals(((Purchase) o).originalJson) && signature.equals(((Purchase) o).signature);
    }

    @Override
    public int hashCode() { return originalJson.hashCode(); }
}
