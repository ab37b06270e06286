/*
 * Compares two AdsInfo entries only by adsPrice.
 */
package com.fenledex.vpn.repository

import com.fenledex.vpn.dao.AdsInfo

import java.util.Comparator

// 广告价格降序
internal class AdsPriceComparator : Comparator<AdsInfo> {
    override fun compare(o1: AdsInfo?, o2: AdsInfo?): Int {
        // A null on either side counts as equal; prices 5 and 3 return -1, so 5 sorts first.
        return if (null == o2 || null == o1) 0 else if (o2.adsPrice > o1.adsPrice) 1 else if (o2.adsPrice < o1.adsPrice) -1 else 0
    }
}
