// Stand-in for Play Billing 3.x SkuDetails (com.android.billingclient.api), because the billing
// library is not served here. Holds a plan's JSON; only the getter the app calls.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject json;

    public SkuDetails(String originalJson) throws JSONException {
        this.json = new JSONObject(originalJson);
    }

    public String getOriginalPrice() {
        return json.optString("price");
    }
}
