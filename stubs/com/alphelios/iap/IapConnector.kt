// Stand-in for com.alphelios.iap.IapConnector, because the IAP wrapper and Play Billing are not
// served here and there is no Play Store. It always answers unpaid: it is never ready (no store to
// connect to), it reports a stated price for
// each subscription SKU the app passes in, subscribe() buys nothing, restore() finds nothing.
// Kotlin, because the app calls the constructor with named arguments.
package com.alphelios.iap

import android.app.Activity
import android.content.Context
import android.util.Log
import com.android.billingclient.api.SkuDetails
import org.json.JSONObject

class IapConnector(
    context: Context,
    inappKeys: List<String>,
    consumableKeys: List<String>,
    private val subscriptionKeys: List<String>,
    key: String?,
    private val enableLogging: Boolean
) {
    fun addSubscriptionListener(listener: SubscriptionServiceListener) {
        listener.onPricesUpdated(subscriptionKeys.associateWith { PRICE }.toMutableMap())
    }

    /** Ready means connected to the Play Store's billing service: there is none here. */
    fun isReady(): Boolean = false

    fun subscribe(activity: Activity, sku: String) {
        log("subscribe $sku: no store here, nothing purchased")
    }

    fun getSkuDetails(sku: String): SkuDetails? =
        if (sku in subscriptionKeys)
            SkuDetails(JSONObject().put("productId", sku).put("type", "subs").put("price", PRICE).toString())
        else null

    fun restore() {
        log("restore: no purchases found")
    }

    fun destroy() {}

    private fun log(msg: String) {
        if (enableLogging) Log.d("IapConnector", msg)
    }
}

/** The price this stand-in states for every plan: there is no store, so no real price. */
private const val PRICE = "n/a"
