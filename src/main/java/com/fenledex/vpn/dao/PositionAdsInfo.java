/*
 * Mutable record of one ad position's unit and its display state. It holds limits on shows and
 * clicks, running show and click counters, a canShow flag, a show time flag and the button status
 * values. It stores the numbers through getters and setters only; comparing counters with limits
 * is left to callers.
 */
package com.fenledex.vpn.dao;

public class PositionAdsInfo {
    private int adsPosition;
    private String adsId;
    private int adsType;
    /**
     * Both limits default to 1 and both counters to 0 until set.
     */
    private int adsShowTimesLimit = 1;
    private int adsClickTimesLimit = 1;
    private int adsShowTimes = 0;
    private int adsClickTimes = 0;
    /**
     * Starts true until a caller sets it false.
     */
    private boolean canShow = true;
    /**
     * Starts at 0 until a caller sets it.
     */
    private long adsShowTimeFlag = 0;
    /**
     * Same defaults as AdsInfo: adButtonStatus 2 and closeButtonStatus 0.
     */
    private int adButtonStatus = 2;
    private int closeButtonStatus = 0;

    public int getAdsPosition() {
        return adsPosition;
    }

    public void setAdsPosition(int adsPosition) {
        this.adsPosition = adsPosition;
    }

    public String getAdsId() {
        return adsId;
    }

    public void setAdsId(String adsId) {
        this.adsId = adsId;
    }

    public int getAdsType() {
        return adsType;
    }

    public void setAdsType(int adsType) {
        this.adsType = adsType;
    }

    public int getAdsShowTimesLimit() {
        return adsShowTimesLimit;
    }

    public void setAdsShowTimesLimit(int adsShowTimesLimit) {
        this.adsShowTimesLimit = adsShowTimesLimit;
    }

    public int getAdsClickTimesLimit() {
        return adsClickTimesLimit;
    }

    public void setAdsClickTimesLimit(int adsClickTimesLimit) {
        this.adsClickTimesLimit = adsClickTimesLimit;
    }

    public boolean isCanShow() {
        return canShow;
    }

    public void setCanShow(boolean canShow) {
        this.canShow = canShow;
    }

    public long getAdsShowTimeFlag() {
        return adsShowTimeFlag;
    }

    public void setAdsShowTimeFlag(long adsShowTimeFlag) {
        this.adsShowTimeFlag = adsShowTimeFlag;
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

    public int getAdsShowTimes() {
        return adsShowTimes;
    }

    public void setAdsShowTimes(int adsShowTimes) {
        this.adsShowTimes = adsShowTimes;
    }

    public int getAdsClickTimes() {
        return adsClickTimes;
    }

    public void setAdsClickTimes(int adsClickTimes) {
        this.adsClickTimes = adsClickTimes;
    }
}
