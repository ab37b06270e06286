/*
 * Compares two server groups by delay only.
 */
package com.fenledex.vpn.ui.fragment

import com.fenledex.vpn.dao.ServerInfo

/**
 * Orders groups by ascending delay.
 */
internal object SortListGroupComparator : Comparator<ServerInfo> {
    /**
     * Equal delays return 0, keeping their relative order.
     */
    override fun compare(o1: ServerInfo, o2: ServerInfo): Int = o1.delay.compareTo(o2.delay)
}
