/*
 * Compares two child nodes by their measured delay alone.
 */
package com.fenledex.vpn.ui.fragment

import com.fenledex.vpn.dao.ServerInfo

/**
 * Orders nodes by ascending delay.
 */
internal object SortListChildComparator : Comparator<ServerInfo.ChildrenNodeBean> {
    /**
     * Int.compareTo returns -1, 0 or 1; 40 against 10000 gives -1.
     */
    override fun compare(o1: ServerInfo.ChildrenNodeBean, o2: ServerInfo.ChildrenNodeBean): Int =
        o1.delay.compareTo(o2.delay)
}
