// Stand-in for Play Billing's SkuDetails: the SKU details JSON the store answers with.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only a few getters; Play's also gives price micros and currency.
 */
public class SkuDetails {
    private final String json;
    private final JSONObject parsed;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        json = jsonSkuDetails;
        parsed = new JSONObject(jsonSkuDetails);
    }

    public String getSku() { return parsed.optString("productId"); }

    public String getType() { return parsed.optString("type"); }

    public String getPrice() { return parsed.optString("price"); }

    public String getTitle() { return parsed.optString("title"); }

    public String getDescription() { return parsed.optString("description"); }

    @Override
    public String toString() { return "SkuDetails: " + json; }
}
