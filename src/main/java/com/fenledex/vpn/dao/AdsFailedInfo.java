/*
 * Mutable holder for tracking interstitial load failures: a failure count, a limit for it, a time
 * flag and a direct-borrow flag. Each field is exposed through a plain getter and setter. No
 * comparison or reset logic lives here; callers read and update the values.
 */
package com.fenledex.vpn.dao;

public class AdsFailedInfo {
    private int interstitialAdFailedTimes = 0;
    /**
     * The limit defaults to 2 and the count to 0 until a caller sets them.
     */
    private int interstitialAdFailedTimeLimit = 2;
    private long timeFlag = 0;


    /**
     * Starts false until set.
     */
    private boolean interstitialAdDirectBorrow = false;

    public int getInterstitialAdFailedTimes() {
        return interstitialAdFailedTimes;
    }

    public void setInterstitialAdFailedTimes(int interstitialAdFailedTimes) {
        this.interstitialAdFailedTimes = interstitialAdFailedTimes;
    }

    public int getInterstitialAdFailedTimeLimit() {
        return interstitialAdFailedTimeLimit;
    }

    public void setInterstitialAdFailedTimeLimit(int interstitialAdFailedTimeLimit) {
        this.interstitialAdFailedTimeLimit = interstitialAdFailedTimeLimit;
    }

    public boolean isInterstitialAdDirectBorrow() {
        return interstitialAdDirectBorrow;
    }

    public void setInterstitialAdDirectBorrow(boolean interstitialAdDirectBorrow) {
        this.interstitialAdDirectBorrow = interstitialAdDirectBorrow;
    }

    public long getTimeFlag() {
        return timeFlag;
    }

    public void setTimeFlag(long timeFlag) {
        this.timeFlag = timeFlag;
    }
}
