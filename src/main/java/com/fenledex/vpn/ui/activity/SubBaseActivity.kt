/*
 * Base activity that sets up subscription billing through an IapConnector for three fixed
 * subscription SKUs. It offers thin wrappers (isReady, subscribe, getSkuDetails, restore) that do
 * nothing while the connector is null. Purchase callbacks go to the overridable onSubSuccess hook.
 * Restore callbacks compare the restored SKU with the stored subscription status and may POST the
 * device id and SKU to the sub or unsub endpoint. Subclasses implement initView, which runs after
 * super.onCreate but before the connector is created, and the connector is released in onDestroy.
 */
package com.fenledex.vpn.ui.activity

import android.os.Bundle
import android.util.Log
import com.alphelios.iap.IapConnector
import com.alphelios.iap.SubscriptionServiceListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.fenledex.vpn.App
import com.fenledex.vpn.data.AdsCacheData
import com.fenledex.vpn.utils.AppAPI
import com.fenledex.vpn.utils.AppConfiguration
import com.fenledex.vpn.utils.GetSomeUniqueKeys
import com.fenledex.vpn.utils.SingleVolleyRequestQueue
import com.fenledex.vpn.utils.XJsonObjectRequest
import org.json.JSONObject

abstract class SubBaseActivity : BaseActivity() {
    private val SUBLINK: String = "app/v2/user/sub"
    private val UNSUBLINK: String = "app/v2/user/unsub"
    private val TAG = "Billing"
    /**
     * The restore logic checks membership in this list, so a restored SKU that is not listed here
     * counts as not subscribed.
     */
    private val subscriptionKeys: List<String> = listOf("fastvpn.3.99.week.0dayfree.0grace", "fastvpn.4.99.month.3dayfree.0grace", "fastvpn.29.99.year.3dayfree.0grace")
    private var iapConnector: IapConnector? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        iapConnector = IapConnector(
            this, inappKeys = emptyList(), consumableKeys = emptyList(), subscriptionKeys = subscriptionKeys, key = "YOUR_BASE64_LICENSE_KEY"
        , enableLogging = true
        )
        iapConnector?.addSubscriptionListener(object : SubscriptionServiceListener {
            override fun onSubscriptionPurchased(purchase: Purchase?) {
                Log.d(TAG, "SKU--PURCHASED" + purchase?.sku)
                onSubSuccess(purchase)

            }

            override fun onSubscriptionRestored(purchase: Purchase?) {
                Log.d(TAG, "SKU--RESTORED" + purchase?.sku)
                val sku = purchase?.sku
                // sub is false both for an unlisted SKU and for a null purchase, since the null
                // SKU is not in the list.
                val sub = subscriptionKeys.contains(purchase?.sku)
                // compare the stored subscription status with the restored purchase and report changes to the server
                when (AppConfiguration.getSubStatus(App.applicationContext)) {
                    "false" -> {
                        // Stored status "false" and a listed SKU restored: the status becomes
                        // "true" and the server is notified through SUBLINK.
                        if (sub) {
                            AdsCacheData.subUser = true
                            // sub.toString() writes the literal "true" or "false", the same
                            // strings that this when compares against.
                            AppConfiguration.putSubStatus(App.applicationContext, sub.toString() + "")
                            upDateSubStatus(SUBLINK, sku)
                            Log.d("SUBTAG", "重新订阅")
                        } else {
                            AdsCacheData.subUser = true
                            AppConfiguration.putSubStatus(App.applicationContext, sub.toString() + "")
                            Log.d("SUBTAG", "更新订阅状态_退订")
                        }
                    }
                    "true" -> {
                        if (sub) {
                            AdsCacheData.subUser = true
                            AppConfiguration.putSubStatus(App.applicationContext, sub.toString() + "")
                            Log.d("SUBTAG", "更新订阅状态_订阅")
                        } else {
                            AdsCacheData.subUser = true
                            AppConfiguration.putSubStatus(App.applicationContext, sub.toString() + "")
                            // Stored status "true" but no listed SKU restored: the server is
                            // notified through UNSUBLINK with the SKU, which may be null.
                            // cleanSubStatus then runs on the status that was just written as
                            // "false".
                            upDateSubStatus(UNSUBLINK, sku)
                            AppConfiguration.cleanSubStatus(App.applicationContext)
                            Log.d("SUBTAG", "退订")
                        }
                    }
                    "NULL" -> {
                        // With stored status "NULL", only a listed SKU changes anything. A stored
                        // value other than these three strings matches no branch, so nothing is
                        // updated or sent.
                        if (sub) {
                            AdsCacheData.subUser = true
                            AppConfiguration.putSubStatus(App.applicationContext, sub.toString() + "")
                            upDateSubStatus(SUBLINK, sku)
                            Log.d("SUBTAG", "新的订阅")
                        }
                    }
                }

            }

            override fun onPricesUpdated(iapKeyPrices: MutableMap<String, String>) {
                Log.d(TAG, "SKU--PRICEUPDATED" + iapKeyPrices)
            }
        })
    }

    abstract fun initView()
    /**
     * Empty by default; subclasses override it to react to a completed purchase, which may arrive
     * as null.
     */
    protected open fun onSubSuccess(purchase: Purchase?) {

    }

    fun isReady(): Boolean {
        // Comparing with true makes a null connector count as not ready.
        return iapConnector?.isReady() == true
    }

    fun subscribe(sku: String) {
        iapConnector?.subscribe(this, sku)
    }

    fun getSkuDetails(sku: String): SkuDetails? {
        return iapConnector?.getSkuDetails(sku)
    }

    fun restore() {
        iapConnector?.restore()
    }

    /**
     * Sends a POST whose success and error listeners are both empty, so the result is not checked
     * and there is no retry. subscribeId is left out of the body when sku is null.
     */
    private fun upDateSubStatus(Link: String, sku: String?) {
        val uniqueId = GetSomeUniqueKeys.getUniqueId(this@SubBaseActivity)
        val map: MutableMap<String, String> = HashMap()
        map["deviceId"] = uniqueId
        map["appId"] = "10003"
        if (sku != null) {
            map["subscribeId"] = sku
        }
        // For example, the body could be {"deviceId": <id>, "appId": "10003", "subscribeId":
        // "fastvpn.4.99.month.3dayfree.0grace"}.
        val Params = JSONObject(map as Map<*, *>)
        val updateUri = AppAPI.API + Link
        val request: XJsonObjectRequest =
            object : XJsonObjectRequest(
                Request.Method.POST,
                updateUri, Params,
                { },
                {}) {
                @Throws(AuthFailureError::class)
                override fun getHeaders(): Map<String, String> {
                    // Every request carries the headers from GetSomeUniqueKeys.getHead in place of
                    // Volley's default empty header map.
                    return GetSomeUniqueKeys.getHead()
                }
            }
        SingleVolleyRequestQueue.getInstance(this@SubBaseActivity)
            .addToRequestQueue(request)
    }
    override fun onDestroy() {
        iapConnector?.destroy()
        super.onDestroy()
    }
}
