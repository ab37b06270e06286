// Stand-in for Play Billing 3.x Purchase (com.android.billingclient.api), because the billing
// library is not served here and the billing stand-in never buys anything. Holds a purchase's JSON;
// only the getters the app calls.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String originalJson;
    private final JSONObject json;

    public Purchase(String originalJson) throws JSONException {
        this.originalJson = originalJson;
        this.json = new JSONObject(originalJson);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public boolean isAutoRenewing() {
        return json.optBoolean("autoRenewing");
    }
}
