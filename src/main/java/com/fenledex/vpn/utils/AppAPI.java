package com.fenledex.vpn.utils;

import com.fenledex.vpn.BuildConfig;

/**
 * Base URLs, set per build. Paths are appended without a leading slash, so each ends with "/".
 */
public class AppAPI {

    /** The app's backend (the "app/v2/..." routes). */
    public static final String API = BuildConfig.API_URL;

    /** The geo-IP service ("my location"). */
    public static final String GEO_IP = BuildConfig.GEO_IP_URL;
}
