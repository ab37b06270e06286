package com.fenledex.vpn.dao;

/**
 * The "data" of the access-token answer (POST app/v2/accessToken/get), read by fastjson.
 */
public class ConfigInfo {

    private long expireTime;

    public long getExpireTime() { return expireTime; }
    public void setExpireTime(long expireTime) { this.expireTime = expireTime; }
}
