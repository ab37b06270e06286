package com.fenledex.vpn.api

/**
 * Result of loading the server list at start (SplashModel.initAppConfig).
 */
interface onInitAppConfigFinish {
    fun onFinish(statue: STATUS)

    enum class STATUS {
        SUCCESS,
        ERROR
    }
}
