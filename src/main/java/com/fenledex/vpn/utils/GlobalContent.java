package com.fenledex.vpn.utils;

/**
 * Constants shared by the app: the AES keys of the server contract, the strongSwan status codes
 * and the connection states.
 */
public class GlobalContent {

    /**
     * AES key (its UTF-8 bytes) of the connection configs the server sends; see Utils.decodeSource.
     */
    public static final String Token = "fdx-config-k0001";

    /**
     * AES key (its UTF-8 bytes) of the access-token request body; see ConfigRepository.getToken.
     */
    public static final String Token2 = "fdx-token-k00002";

    /** strongSwan status codes, as observed by the home screen. */
    public static final int SW_STATUS_CREATE_VPN_PROFILE = 0;
    public static final int SW_STATUS_CONNECTING = 1;
    public static final int SW_STATUS_CONNECTED = 2;
    public static final int SW_STATUS_DISCONNECTED = 3;

    /** The state of the tunnel, kept in App.connection_status. */
    public enum ConnectStatus {
        CONNECTED,
        CONNECTING,
        DISCONNECTED,
        DISCONNECTING
    }
}
