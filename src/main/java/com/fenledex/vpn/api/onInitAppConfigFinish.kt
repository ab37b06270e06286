package com.fenledex.vpn.api

/**
 * Result of loading the server list at start (SplashModel.initAppConfig).
 */
interface onInitAppConfigFinish {
    fun onFinish(status: STATUS)

    enum class STATUS {
        SUCCESS,
        ERROR
    }
}
