/*
 * Runs the system ping command as a child process, reads all of its output and takes the
 * whole-millisecond part of the average from the summary line. Until that line is seen the delay
 * stays 10000. Any exception, including a number that does not parse, goes to the catch, which
 * writes 10000 instead.
 */
package com.fenledex.vpn.ui.fragment

import com.fenledex.vpn.data.AdsCacheData
import java.io.BufferedReader
import java.io.InputStreamReader

/**
 * Pings one node and stores its average round trip in ms into AdsCacheData.peersInfoList: the group
 * itself for type 0, childrenNode[indexChild] for type 1. A node that does not answer gets 10000.
 * HomeModel's speed test runs it too.
 */
internal class SpeedTestRun(
    private val ip: String,
    private val type: Int,
    private val indexGroup: Int,
    private val indexChild: Int
) : Runnable {
    override fun run() {
        try {
            // Four echo requests, 0.2 s apart, each waiting at most 1 s for a reply.
            val cmd = "ping -c 4 -i 0.2 -W 1  $ip"
            val process = Runtime.getRuntime().exec(cmd)
            val input = process.inputStream
            val reader = InputStreamReader(input)
            val br = BufferedReader(reader)
            var line: String? = ""
            var avr = ""
            var delay = 10000
            // Reads to the end of the stream, so the thread waits until ping closes its output.
            while (br.readLine().also { line = it } != null) {
                avr = line!!
                if (line != null && line!!.contains("avg")) {
                    // For "rtt min/avg/max/mdev = 12.345/23.456/34.567/1.234 ms", searching from
                    // index 20 skips the slashes in the label and finds the one at 29, the '.'
                    // comes at 32, and the delay becomes 23.
                    val i = avr.indexOf("/", 20)
                    val j = avr.indexOf(".", i)
                    System.out.println("延迟:" + ip + "------" + avr.substring(i + 1, j))
                    delay = avr.substring(i + 1, j).toInt()
                }
            }
            if (type == 0) {
                AdsCacheData.peersInfoList[indexGroup].delay = delay
            } else {
                // A child index beyond the group's current children is skipped.
                if (AdsCacheData.peersInfoList[indexGroup].childrenNode.size > indexChild) {
                    AdsCacheData.peersInfoList[indexGroup]
                        .childrenNode[indexChild].delay = delay
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            System.out.println("延迟:" + ip + "------" + "超时" + e)
            //设置超时时间的10000延迟
            if (AdsCacheData.peersInfoList.size >= indexGroup) {
                if (type == 0) {
                    AdsCacheData.peersInfoList[indexGroup].delay = 10000
                } else {
                    if (AdsCacheData.peersInfoList[indexGroup].childrenNode.size > indexChild) {
                        AdsCacheData.peersInfoList[indexGroup]
                            .childrenNode[indexChild].delay = 10000
                    }
                }
            }
        }
    }
}
