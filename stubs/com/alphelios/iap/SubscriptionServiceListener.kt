// Stand-in for com.alphelios.iap.SubscriptionServiceListener, because the IAP wrapper library is
// not served here. The callbacks the app overrides (SubBaseActivity.kt).
package com.alphelios.iap

import com.android.billingclient.api.Purchase

interface SubscriptionServiceListener {
    fun onPricesUpdated(iapKeyPrices: MutableMap<String, String>)
    fun onSubscriptionPurchased(purchase: Purchase?)
    fun onSubscriptionRestored(purchase: Purchase?)
}
