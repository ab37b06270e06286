package com.fenledex.vpn.ui.fragment

import com.fenledex.vpn.data.AdsCacheData
import java.io.BufferedReader
import java.io.InputStreamReader

/**
 * Pings one node and stores its average round trip in ms into AdsCacheData.peersInfoList: the group
 * itself for type 0, childrenNode[indexChild] for type 1. A node that does not answer gets 10000.
 */
internal class SpeedTestRun(
    private val ip: String,
    private val type: Int,
    private val indexGroup: Int,
    private val indexChild: Int
) : Runnable {
    override fun run() {
        var delay = 10000
        try {
            val exec = Runtime.getRuntime().exec("ping -c 4 -i 0.2 -W 1 $ip")
            BufferedReader(InputStreamReader(exec.inputStream)).use { br ->
                var line = br.readLine()
                while (line != null) {
                    // "rtt min/avg/max/mdev = 12.345/23.456/34.567/1.234 ms" gives 23.
                    if (line.contains("avg")) {
                        val i = line.indexOf("/", 20)
                        val j = line.indexOf(".", i)
                        delay = line.substring(i + 1, j).toInt()
                    }
                    line = br.readLine()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            delay = 10000
        }
        val list = AdsCacheData.peersInfoList
        if (list == null || list.size <= indexGroup) return
        if (type == 0) {
            list[indexGroup].delay = delay
        } else if (list[indexGroup].childrenNode.size > indexChild) {
            list[indexGroup].childrenNode[indexChild].delay = delay
        }
    }
}
