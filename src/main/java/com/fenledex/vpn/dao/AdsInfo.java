/*
 * Plain bean describing one configured ad unit: its ids, position, name, price, type, request
 * count, show flag, button statuses and click and show caps, with getters and setters only.
 */
package com.fenledex.vpn.dao;

public class AdsInfo {
    private String id;
    private String appId;

    private int adsPosition;
    private String adsName;
    private String adsId;
    private double adsPrice;
    /**
     * Defaults to 1 until set.
     */
    private int adsRequestNum = 1;
    /**
     * No initializer, so 0 until set.
     */
    private int isShow;
    /**
     * adButtonStatus defaults to 2 and closeButtonStatus to 0 until set.
     */
    private int adButtonStatus = 2;
    private int closeButtonStatus = 0;
    private int adsType;
    /**
     * Caps default to 5 clicks and 1000 shows until set.
     */
    private int maxClickNum = 5;
    private int maxShowNum = 1000;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getAdsPosition() {
        return adsPosition;
    }

    public void setAdsPosition(int adsPosition) {
        this.adsPosition = adsPosition;
    }

    public String getAdsName() {
        return adsName;
    }

    public void setAdsName(String adsName) {
        this.adsName = adsName;
    }

    /**
     * OpenAdsManager passes this value to AppOpenAd.load as the unit id.
     */
    public String getAdsId() {
        return adsId;
    }

    public void setAdsId(String adsId) {
        this.adsId = adsId;
    }

    public double getAdsPrice() {
        return adsPrice;
    }

    public void setAdsPrice(double adsPrice) {
        this.adsPrice = adsPrice;
    }

    public int getAdsRequestNum() {
        return adsRequestNum;
    }

    public void setAdsRequestNum(int adsRequestNum) {
        this.adsRequestNum = adsRequestNum;
    }

    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public int getAdButtonStatus() {
        return adButtonStatus;
    }

    public void setAdButtonStatus(int adButtonStatus) {
        this.adButtonStatus = adButtonStatus;
    }

    public int getCloseButtonStatus() {
        return closeButtonStatus;
    }

    public void setCloseButtonStatus(int closeButtonStatus) {
        this.closeButtonStatus = closeButtonStatus;
    }

    public int getAdsType() {
        return adsType;
    }

    public void setAdsType(int adsType) {
        this.adsType = adsType;
    }

    public int getMaxClickNum() {
        return maxClickNum;
    }

    public void setMaxClickNum(int maxClickNum) {
        this.maxClickNum = maxClickNum;
    }

    public int getMaxShowNum() {
        return maxShowNum;
    }

    public void setMaxShowNum(int maxShowNum) {
        this.maxShowNum = maxShowNum;
    }
}
