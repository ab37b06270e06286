package com.fenledex.vpn.api

/**
 * Result of fetching a server's connection config (ConnectRepository.getConnectFile).
 */
interface onDecodeFileFinish {
    /**
     * oldfile is the decoded config text, or null when there is none: BUSYERROR when the server
     * gave no usable config, ERROR when it could not be reached.
     */
    fun onFinish(proxyType: Int?, oldfile: String?, status: STATUS)

    enum class STATUS {
        SUCCESS,
        ERROR,
        BUSYERROR
    }
}
