/*
 * Shows the list of VPN server nodes in an expandable list, lets the user time and sort the nodes,
 * and saves the tapped node to the MMKV store "connection_data" before finishing the host
 * ChooseActivity. The list comes from one of three sources, tried in order. First is the in-memory
 * AdsCacheData lists, chosen by sortType. Next is the raw JSON response stored through
 * AppConfiguration, read on a background pool. Last is a Volley request to the node-list endpoint.
 * Each path ends by passing peersInfoList to myAdapter and hiding fl_loading. The timing state
 * (testIsRunning, speedTestTag, sortType) lives in the companion object, so it is shared by every
 * instance and survives a new fragment.
 */
package com.fenledex.vpn.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController

import com.alibaba.fastjson.JSON
import com.android.volley.Request
import com.android.volley.Response
import com.fenledex.vpn.App
import com.fenledex.vpn.R
import com.fenledex.vpn.adapter.PeersListAdapter
import com.fenledex.vpn.dao.ServerInfo
import com.fenledex.vpn.data.AdsCacheData
import com.fenledex.vpn.databinding.ChooseFragmentBinding
import com.fenledex.vpn.ui.activity.ChooseActivity
import com.fenledex.vpn.ui.activity.SubActivity
import com.fenledex.vpn.utils.AppAPI
import com.fenledex.vpn.utils.AppConfiguration
import com.fenledex.vpn.utils.GetSomeUniqueKeys
import com.fenledex.vpn.utils.GlobalContent
import com.fenledex.vpn.utils.LanguageUtils
import com.fenledex.vpn.utils.LocalThreadPools
import com.fenledex.vpn.utils.SingleVolleyRequestQueue
import com.fenledex.vpn.utils.XStringRequest
import com.tencent.mmkv.MMKV

import java.util.ArrayList
import java.util.Collections
import java.util.Locale
import java.util.concurrent.BlockingQueue
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.DialogLayer
import per.goweii.anylayer.Layer

class ChooseFragment : BaseFragment() {
    /**
     * Companion state is process-wide: a recreated fragment sees the sortType and testIsRunning
     * values left by the previous one.
     */
    companion object {
        /**
         * Argument key read in onCreate; when true, the list is timed as soon as it is shown.
         */
        const val RUN_SPEED_TEST = "run_speed_test"
        /**
         * Written by getPeerInfo just before it is read there, so a stale value from an earlier
         * selection never decides the outcome.
         */
        private var success = false
        var processors = Runtime.getRuntime().availableProcessors()
        /**
         * Chooses which cached timed list initAdsCache2FB shows and which way the sort button
         * toggles.
         */
        internal var sortType = State.DEFAULT

        @Volatile
        internal var speedTestTag = false

        /**
         * Set to true by testSpeed(); while it is true, the sort button, sortList and
         * testSpeed(Boolean) all return without acting.
         */
        @Volatile
        internal var testIsRunning = false
        /**
         * Message codes posted to mHandler: RUNSPEEDTEST after 1000 ms or 1500 ms, and
         * SPEEDLOADING 10 000 ms after a test starts.
         */
        internal const val RUNSPEEDTEST = 275
        internal const val SPEEDLOADING = 274

    }

    private var navController: NavController? = null
    /**
     * Starts as an empty list and is later replaced as a whole; it may point at the AdsCacheData
     * lists themselves, so in-place sorting of those lists changes what this field holds.
     */
    internal var peersInfoList: MutableList<ServerInfo>? = CopyOnWriteArrayList()
    /**
     * setThread also assigns this field itself, so the field and the returned value are the same
     * pool.
     */
    private var threadPool: ExecutorService? = setThread()
    /**
     * One entry per speedTest call; the entry is null when threadPool is null, because submit is
     * then skipped by the safe call.
     */
    internal val futureList = CopyOnWriteArrayList<Future<*>?>()
    private var submit: Future<*>? = null
    private var mPopupWindow: PopupWindow? = null
    /**
     * Set only on API 24+; the stop button cancels it and clears it.
     */
    private var future: CompletableFuture<Void?>? = null
    internal var myAdapter: PeersListAdapter? = null
    /**
     * Marks that sortList had to start a speed test because no timed list existed yet.
     */
    internal var sortTag = false

    private var runSpeedTest = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.firstRun = false
        // Missing arguments or a missing key both give false.
        runSpeedTest = arguments?.getBoolean(RUN_SPEED_TEST) ?: false

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // attachToRoot is false because the fragment framework adds the returned root to the
        // container itself.
        val bindView =
            DataBindingUtil.inflate<ChooseFragmentBinding>(
                inflater,
                R.layout.choose_fragment,
                container,
                false
            )
        // findNavController throws IllegalStateException unless the fragment is hosted in a
        // navigation graph.
        navController = findNavController()
        Log.d("ADS_F_CHOOSE", "onCreateView")
        return bindView.root
    }

    /**
     * initView wires all click handlers before any list data is loaded; initAdsCache2FB then
     * builds the adapter and fills it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initAdsCache2FB()
    }

    /**
     * Set to true whenever the sort button swaps between the two cached timed lists.
     */
    internal var sortbuttonisClick: Boolean = false

    /**
     * The adapter is bound first, using the still-empty list, so the list view has an adapter
     * before any data path runs. A cache hit shows data at once. For example, with 5 cached
     * groups, sortType SORTED and an empty speed list, the copy of the 5 groups is shown while a
     * test starts without the panel. A cache miss goes to the stored JSON instead.
     */
    private fun initAdsCache2FB() {
        myAdapter = this.context?.let { PeersListAdapter(it, peersInfoList) }
        requireView().findViewById<ExpandableListView?>(R.id.el_peers)?.setAdapter(myAdapter)
        if (AdsCacheData.peersInfoList != null && !AdsCacheData.peersInfoList.isNullOrEmpty()) {
            // A new list holding the same ServerInfo objects; it is replaced below if a timed list
            // matches the current sortType.
            peersInfoList = ArrayList(AdsCacheData.peersInfoList!!)
            if (AdsCacheData.peersInfoListWithDelayDefault?.isNotEmpty() == true && sortType == State.DEFAULT) {
                peersInfoList = AdsCacheData.peersInfoListWithDelayDefault
            } else if (AdsCacheData.peersInfoListWithDelaySpeed?.isNotEmpty() == true && sortType == State.SORTED) {
                peersInfoList = AdsCacheData.peersInfoListWithDelaySpeed
            } else {
                // No timed list exists for the current order, so the nodes are timed with isSpeed
                // false. That keeps the panel hidden and, when connected, skips the error dialog.
                testSpeed(false)
            }
            myAdapter?.apply {
                setNewData(peersInfoList)
            }

            myAdapter?.notifyDataSetChanged()
            requireView().findViewById<FrameLayout>(R.id.fl_loading)?.visibility = View.GONE
            if (runSpeedTest)
                // The requested test is posted to mHandler after 1 s instead of being started
                // directly.
                mHandler.sendEmptyMessageDelayed(RUNSPEEDTEST, 1000)
        } else {
            // Cache miss: fall back to the stored response or to the server.
            handerHttpGetPeerList()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // shutdown lets queued timing tasks finish but rejects new ones; a later speedTest call
        // would get a RejectedExecutionException from submit.
        threadPool?.shutdown()
    }

    override fun onResume() {
        super.onResume()
    }


    /**
     * Fetches the node list. On status 200 it saves the raw body, so handerHttpGetPeerList can
     * read it next time, and replaces both peersInfoList and the AdsCacheData copy. The views are
     * refreshed in the whenFinished block only when isUpdateUI is true.
     */
    private fun handerHttpSynchroPeerInfoList(isUpdateUI: Boolean) {

        // The query carries a fixed appId and the device id returned by GetSomeUniqueKeys.
        val url = AppAPI.API + "app/v2/vpsNode/list?appId=10003&deviceId=" +
                GetSomeUniqueKeys.getUniqueId(App.applicationContext)
        val stringRequestSync = object : XStringRequest(
            Request.Method.GET,
            url,
            Response.Listener { response ->
                try {
                    val jsonObj = JSON.parseObject(response)
                    val status = jsonObj.getInteger("status")
                    // A missing status or any status other than 200 leaves the list and the stored
                    // body unchanged.
                    if (status != null && status == 200) {
                        try {
                            if (context != null) {
                                // The body is saved only while the fragment is attached, because
                                // context is null after detach.
                                AppConfiguration.putPeersInfoJson(context, response)
                            }
                            peersInfoList = JSON.parseArray(
                                jsonObj.getString("data"),
                                ServerInfo::class.java
                            )
                            // The cache gets its own list, so a later reassignment of
                            // peersInfoList does not replace the cached one.
                            AdsCacheData.peersInfoList = ArrayList(peersInfoList!!)

                        } catch (e: Exception) {
                            e.printStackTrace()

                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener {
            }) {
            override fun getParamsEncoding(): String {
                return "utf-8"
            }
        }

        val singleVolleyRequestQueueInstance =
            SingleVolleyRequestQueue.getInstance(App.applicationContext)
        singleVolleyRequestQueueInstance.addToRequestQueue(stringRequestSync)
        singleVolleyRequestQueueInstance.whenFinished(stringRequestSync) {
            // view?. tolerates the callback arriving after the fragment's view is gone.
            if (isUpdateUI) {
                myAdapter?.setNewData(peersInfoList)
                myAdapter?.notifyDataSetChanged()
                view?.findViewById<FrameLayout>(R.id.fl_loading)?.visibility = View.GONE
            }
        }
    }

    /**
     * Anything other than the stored value "NULL" is parsed as a saved server response with status
     * and data fields.
     */
    private fun handerHttpGetPeerList() {
        //加入子线程防止阻塞主线程 (the views are touched back on the main thread)
        LocalThreadPools.getInstance(App.applicationContext).execute {
            val peersInfoJson: String? =
                context?.let { AppConfiguration.getPeersInfoJson(it) }
            // "NULL" in any letter case means no response was saved, so the spinner is shown and
            // the list is fetched from the server.
            if (!peersInfoJson.equals("NULL", ignoreCase = true)) {
                val jsonCache = JSON.parseObject(peersInfoJson)
                val cacheStatus = jsonCache.getInteger("status")
                // A stored body whose status is not 200 leaves peersInfoList unchanged, but the
                // adapter is still refreshed below.
                if (cacheStatus != null && cacheStatus == 200) {
                    try {
                        peersInfoList =
                            JSON.parseArray(
                                jsonCache.getString("data"),
                                ServerInfo::class.java
                            )
                        AdsCacheData.peersInfoList = ArrayList(peersInfoList!!)
                        // With runSpeedTest set, the cached list is timed right away with the
                        // panel shown.
                        if (runSpeedTest) activity?.runOnUiThread {
                            requireView().findViewById<ConstraintLayout>(R.id.cl_speed_test)?.visibility =
                                View.VISIBLE
                            testSpeed(true)
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Posted from the same worker thread after the speed-test block, so the main
                // thread runs the speed-test block first.
                activity?.runOnUiThread {
                myAdapter?.setNewData(peersInfoList)


                myAdapter?.notifyDataSetChanged()
                requireView().findViewById<FrameLayout>(R.id.fl_loading)?.visibility = View.GONE
                }
            } else activity?.runOnUiThread {
                requireView().findViewById<FrameLayout>(R.id.fl_loading)?.visibility = View.VISIBLE
                // isUpdateUI is true so that the fetch fills the adapter and hides the spinner
                // when it finishes.
                handerHttpSynchroPeerInfoList(true)
            }
        }


    }


    /**
     * Times one node on the 40-thread pool. The constructor takes the arguments in the order ip,
     * type, group, child, which differs from this method's parameter order.
     */
    internal fun speedTest(ip: String, indexGroup: Int, indexChild: Int, type: Int) {
        val runnable: Runnable =
            SpeedTestRun(ip, type, indexGroup, indexChild)
        val submitted = threadPool?.submit(runnable)
        futureList.add(submitted)
    }

    /**
     * Turns a tapped row into a node, sends VIP nodes to SubActivity when the user is not
     * subscribed, and writes the node's fields to "connection_data". On success it returns result
     * 274 to ChooseActivity and finishes it.
     */
    private fun getPeerInfo(groupIndex: Int, childIndex: Int) {
        var address: String? = null
        var address_wg: String? = null
        // Nothing is loaded, so only the spinner is cleared.
        if (peersInfoList == null || peersInfoList!!.isEmpty()) {
            requireView().findViewById<FrameLayout>(R.id.fl_loading)?.visibility =
                View.GONE
            return
        }
        // A group with no children is itself the server. Otherwise childIndex selects the child, and
        // the child's own isVip decides access.
        if (peersInfoList!![groupIndex].childrenNode.size == 0) {
            address = peersInfoList!![groupIndex].link
            address_wg = peersInfoList!![groupIndex].wgLink
            // The VIP check comes before any write, so a redirected tap leaves the previously
            // stored node untouched.
            if (peersInfoList!![groupIndex].isVip == 1 && !AdsCacheData.subUser) {
                context?.let { startActivity(Intent(it, SubActivity::class.java)) }
                return
            }
        } else {
            address = peersInfoList!![groupIndex].childrenNode[childIndex].link
            address_wg = peersInfoList!![groupIndex].childrenNode[childIndex].wgLink
            if (peersInfoList!![groupIndex].childrenNode[childIndex].isVip == 1 && !AdsCacheData.subUser) {
                context?.let { startActivity(Intent(it, SubActivity::class.java)) }
                return
            }
        }

        // Group-level writes store no index_group or index_child, so the indices saved by an
        // earlier child selection stay in the store.
        if (peersInfoList!![groupIndex].childrenNode.size == 0) {
            try {
                //节点父
                val preferences =
                    MMKV.mmkvWithID("connection_data")
                preferences.encode("id", peersInfoList!![groupIndex].id)
                preferences.encode("server_id", peersInfoList!![groupIndex].serverId)
                preferences.encode("link_wg", address_wg)
                preferences.encode("link_op", address)
                // city and country both receive the same localized node name.
                preferences.encode("city", putString2LocalFather(peersInfoList!!, groupIndex))
                preferences.encode("country", putString2LocalFather(peersInfoList!!, groupIndex))
                preferences.encode("image", peersInfoList!![groupIndex].enSimpleName)
                preferences.encode("service_id", peersInfoList!![groupIndex].serverId)
                preferences.encode("ip", peersInfoList!![groupIndex].nodeIp)
                // Stored as the string "true", not as a boolean.
                preferences.encode("active", "true")
                Log.d("POSITON", peersInfoList!![groupIndex].nodeIp)

                success = true
            } catch (e: Exception) {
                success = false
            }
        } else {
            val childrenNode = peersInfoList!![groupIndex].childrenNode
            try {
                //节点子
                val preferences =
                    MMKV.mmkvWithID("connection_data")
                preferences.encode("id", childrenNode[childIndex].id)
                preferences.encode("server_id", childrenNode[childIndex].serverId)
                // Only child selections record their position in the list.
                preferences.encode("index_group", groupIndex)
                preferences.encode("index_child", childIndex)
                preferences.encode("link_op", address)
                preferences.encode("link_wg", address_wg)
                preferences.encode("city", putString2LocalSon(childrenNode, childIndex))
                preferences.encode("country", putString2LocalSon(childrenNode, childIndex))
                // The flag image always comes from the parent group, even when a child is chosen.
                preferences.encode("image", peersInfoList!![groupIndex].enSimpleName)
                preferences.encode("service_id", childrenNode[childIndex].serverId)
                preferences.encode("ip", childrenNode[childIndex].nodeIp)
                preferences.encode("active", "true")
                success = true
            } catch (e: Exception) {
                success = false
            }
        }


        // If the host is not a ChooseActivity, a successful selection only refreshes the list.
        if (success) {
            myAdapter?.setNewData(peersInfoList)
            myAdapter?.notifyDataSetChanged()
            (activity as? ChooseActivity)?.run { setResult(274); finish() }
        } else {
            Toast.makeText(
                App.applicationContext,
                getString(R.string.string_choose_error),
                Toast.LENGTH_LONG
            ).show()
        }
    }


    /**
     * Picks the group's name in the app's language and falls back to en when that field is null.
     * For example, language "fr" with fr null and en "Paris" gives "Paris"; if both are null, the
     * result is "". A null context leaves language null, so no branch matches and the English
     * branch at the end is used.
     */
    private fun putString2LocalFather(fatherData: MutableList<ServerInfo>, i: Int): String {
        var nameFather = ""
        val context : Context? = context
        var language: String? = null
        if (context != null) {
            val setLocale = LanguageUtils.getSetLocale(context)
            language = setLocale.getLanguage()
        }
        // i is not range-checked; an out-of-range index throws, and the try block in getPeerInfo
        // turns that into success = false. A null childrenNode also gives "", although only
        // nodeNames is read.
        if (fatherData.isEmpty() || fatherData[i] == null || fatherData[i].childrenNode == null) {
            return nameFather
        }
        // The English branch has no fallback, because en is the fallback field itself.
        if (Locale.ENGLISH.language == language) {
            if (fatherData[i].nodeNames.en != null)
                nameFather = fatherData[i].nodeNames.en

        } else if (Locale.CHINESE.language == language) {
            if (fatherData[i].nodeNames.cn != null) {
                nameFather = fatherData[i].nodeNames.cn
            } else {
                if (fatherData[i].nodeNames.en != null)
                    nameFather = fatherData[i].nodeNames.en
            }
        } else if (Locale.FRENCH.language == language) {
            if (fatherData[i].nodeNames.fr != null) {
                nameFather = fatherData[i].nodeNames.fr
            } else {
                if (fatherData[i].nodeNames.en != null)
                    nameFather = fatherData[i].nodeNames.en
            }
        } else if (LanguageUtils.SPANISH.language == language) {
            if (fatherData[i].nodeNames.es != null) {
                nameFather = fatherData[i].nodeNames.es
            } else {
                if (fatherData[i].nodeNames.en != null)
                    nameFather = fatherData[i].nodeNames.en
            }
        } else if (LanguageUtils.PT.language == language) {
            if (fatherData[i].nodeNames.pt != null) {
                nameFather = fatherData[i].nodeNames.pt
            } else {
                if (fatherData[i].nodeNames.en != null)
                    nameFather = fatherData[i].nodeNames.en
            }
        } else if (LanguageUtils.AR.language == language) {
            if (fatherData[i].nodeNames.sa != null) {
                nameFather = fatherData[i].nodeNames.sa
            } else {
                if (fatherData[i].nodeNames.en != null)
                    nameFather = fatherData[i].nodeNames.en
            }
        } else if (LanguageUtils.FA.language == language) {
            if (fatherData[i].nodeNames.ir != null) {
                nameFather = fatherData[i].nodeNames.ir
            } else {
                if (fatherData[i].nodeNames.en != null)
                    nameFather = fatherData[i].nodeNames.en
            }
        } else if (LanguageUtils.IN.language == language) {
            if (fatherData[i].nodeNames.id != null) {
                nameFather = fatherData[i].nodeNames.id
            } else {
                if (fatherData[i].nodeNames.en != null)
                    nameFather = fatherData[i].nodeNames.en
            }
        } else if (LanguageUtils.HI.language == language) {
            if (fatherData[i].nodeNames.`in` != null) {
                nameFather = fatherData[i].nodeNames.`in`
            } else {
                if (fatherData[i].nodeNames.en != null)
                    nameFather = fatherData[i].nodeNames.en
            }
        } else {
            //英文地址

            if (fatherData[i].nodeNames.en != null)
                nameFather = fatherData[i].nodeNames.en
        }
        return nameFather
    }

    /**
     * Same language rules as putString2LocalFather, applied to one child node; there is no
     * childrenNode check because a child has none to read.
     */
    private fun putString2LocalSon(sonData: MutableList<ServerInfo.ChildrenNodeBean>, i: Int): String {
        var nameSon = ""
        val context : Context? = context
        var language: String? = null
        if (context != null) {
            val setLocale = LanguageUtils.getSetLocale(context)
            language = setLocale.getLanguage()
        }
        // As with the group version, an out-of-range i throws and is caught by the try block in
        // getPeerInfo.
        if (sonData.isEmpty() || sonData[i] == null) {
            return nameSon
        }
        if (Locale.ENGLISH.language == language) {
            if (sonData[i].nodeNames.en != null)
                nameSon = sonData[i].nodeNames.en

        } else if (Locale.CHINESE.language == language) {
            if (sonData[i].nodeNames.cn != null) {
                nameSon = sonData[i].nodeNames.cn
            } else {
                if (sonData[i].nodeNames.en != null)
                    nameSon = sonData[i].nodeNames.en
            }
        } else if (Locale.FRENCH.language == language) {
            if (sonData[i].nodeNames.fr != null) {
                nameSon = sonData[i].nodeNames.fr
            } else {
                if (sonData[i].nodeNames.en != null)
                    nameSon = sonData[i].nodeNames.en
            }
        } else if (LanguageUtils.SPANISH.language == language) {
            if (sonData[i].nodeNames.es != null) {
                nameSon = sonData[i].nodeNames.es
            } else {
                if (sonData[i].nodeNames.en != null)
                    nameSon = sonData[i].nodeNames.en
            }
        } else if (LanguageUtils.PT.language == language) {
            if (sonData[i].nodeNames.pt != null) {
                nameSon = sonData[i].nodeNames.pt
            } else {
                if (sonData[i].nodeNames.en != null)
                    nameSon = sonData[i].nodeNames.en
            }
        } else if (LanguageUtils.AR.language == language) {
            if (sonData[i].nodeNames.sa != null) {
                nameSon = sonData[i].nodeNames.sa
            } else {
                if (sonData[i].nodeNames.en != null)
                    nameSon = sonData[i].nodeNames.en
            }
        } else if (LanguageUtils.FA.language == language) {
            if (sonData[i].nodeNames.ir != null) {
                nameSon = sonData[i].nodeNames.ir
            } else {
                if (sonData[i].nodeNames.en != null)
                    nameSon = sonData[i].nodeNames.en
            }
        } else if (LanguageUtils.IN.language == language) {
            if (sonData[i].nodeNames.id != null) {
                nameSon = sonData[i].nodeNames.id
            } else {
                if (sonData[i].nodeNames.en != null)
                    nameSon = sonData[i].nodeNames.en
            }
        } else if (LanguageUtils.HI.language == language) {
            if (sonData[i].nodeNames.`in` != null) {
                nameSon = sonData[i].nodeNames.`in`
            } else {
                if (sonData[i].nodeNames.en != null)
                    nameSon = sonData[i].nodeNames.en
            }
        } else {
            //英文地址

            if (sonData[i].nodeNames.en != null)
                nameSon = sonData[i].nodeNames.en
        }
        return nameSon
    }

    /**
     * choose page init view
     */
    private fun initView() {
        mPopupWindow = context?.let { PopupWindow(it) }
        // The back and loading-overlay handlers are the shared objects InitViewBackClick and
        // InitViewLoadingClick.
        requireView().findViewById<ImageView>(R.id.iv_back)?.setOnClickListener(InitViewBackClick)
        requireView().findViewById<FrameLayout>(R.id.fl_loading)
            ?.setOnClickListener(InitViewLoadingClick)

        requireView().findViewById<ImageView>(R.id.iv_choose_sort)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // Re-sorting is blocked while a test is filling the timed lists.
                if (testIsRunning) return

                // Toggles between the speed-ordered and default timed lists. If the list needed
                // for the next state is empty, sortList runs instead. For example, with sortType
                // DEFAULT and an empty speed list, sortList shows the panel, starts a test and
                // sets sortTag.
                if (AdsCacheData.peersInfoListWithDelaySpeed?.isNotEmpty() == true && sortType == State.DEFAULT) {
                    // sortType changes only when the adapter exists, so the shown list and the
                    // state cannot drift apart.
                    if (myAdapter != null) {
                        peersInfoList = AdsCacheData.peersInfoListWithDelaySpeed
                        sortType = State.SORTED
                        myAdapter!!.setNewData(peersInfoList)
                        myAdapter!!.notifyDataSetChanged()
                    }
                    sortbuttonisClick = true

                } else if (AdsCacheData.peersInfoListWithDelayDefault?.isNotEmpty() == true && sortType == State.SORTED) {
                    if (myAdapter != null) {
                        sortType = State.DEFAULT
                        peersInfoList = AdsCacheData.peersInfoListWithDelayDefault
                        myAdapter!!.setNewData(peersInfoList)
                        myAdapter!!.notifyDataSetChanged()
                    }
                    sortbuttonisClick = true
                } else {
                    sortList()
                }
            }


        })


        requireView().findViewById<ExpandableListView>(R.id.el_peers)
            ?.setOnChildClickListener(object : ExpandableListView.OnChildClickListener {
                override fun onChildClick(
                    parent: ExpandableListView?,
                    v: View?,
                    groupPosition: Int,
                    childPosition: Int,
                    id: Long
                ): Boolean {
                    /**
                     * 子节点点击事件
                     */
                    getPeerInfo(groupPosition, childPosition)
                    // Returning true marks the child click as handled.
                    return true
                }

            }
            )
        requireView().findViewById<ExpandableListView>(R.id.el_peers)
            ?.setOnGroupClickListener(object : ExpandableListView.OnGroupClickListener {
                override fun onGroupClick(
                    parent: ExpandableListView?,
                    v: View?,
                    groupPosition: Int,
                    id: Long
                ): Boolean {
                    // Returning false lets the list apply its default expand-or-collapse behavior.
                    if (peersInfoList == null || peersInfoList!!.isEmpty() || peersInfoList!![groupPosition] == null || peersInfoList!![groupPosition].childrenNode == null) {
                        return false
                    }

                    // A group with one child selects that child through index 0, and a group with
                    // none selects the group itself; both return true so the group does not
                    // expand. Groups with 2 or more children expand.
                    if (peersInfoList!![groupPosition].childrenNode.size <= 1) {
                        getPeerInfo(groupPosition, 0)
                        return true
                    } else {
                        return false
                    }
                }

            }
            )
        requireView().findViewById<ImageView>(R.id.iv_choose_speed)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // When connected this shows the error dialog instead of starting a test.
                testSpeed(true)

            }
        })
        requireView().findViewById<ImageView>(R.id.iv_test_stop)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                requireView().findViewById<ConstraintLayout>(R.id.cl_speed_test)?.visibility =
                    View.GONE
                // The flag is set on every API level. Cancelling a CompletableFuture completes it
                // with a CancellationException but does not halt a runAsync task that is already
                // running, and below API 24 no future exists to cancel.
                speedTestTag = true
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (future != null) {
                        future!!.cancel(false)
                        future = null
                    }
                }
            }
        })
    }


    /**
     * Sorts the cached speed list in place. Each group's children are ordered by
     * SortListChildComparator, the group takes the delay of whichever child comes first, and then
     * the groups are ordered by SortListGroupComparator. sortType and the adapter are not touched
     * here, so the screen changes only if peersInfoList refers to that same list.
     */
    internal fun sortList() {
        if (testIsRunning) {
            return
        }
        if (AdsCacheData.peersInfoListWithDelaySpeed?.isNotEmpty() == true) {

            //排序子节点
            for (i in 0 until AdsCacheData.peersInfoListWithDelaySpeed!!.size) {
                val childrenNode: MutableList<ServerInfo.ChildrenNodeBean> = AdsCacheData.peersInfoListWithDelaySpeed!![i].childrenNode
                Collections.sort(childrenNode, SortListChildComparator)
                if (!AdsCacheData.peersInfoListWithDelaySpeed!![i].childrenNode.isEmpty())
                    AdsCacheData.peersInfoListWithDelaySpeed!![i].delay = childrenNode[0].delay
                else
                    AdsCacheData.peersInfoListWithDelaySpeed!![i].delay = AdsCacheData.peersInfoListWithDelaySpeed!![i].delay
                AdsCacheData.peersInfoListWithDelaySpeed!![i].childrenNode =childrenNode
            }
            //排序父节点
            Collections.sort(AdsCacheData.peersInfoListWithDelaySpeed!!, SortListGroupComparator)
        } else {
            //开始测速
            requireView().findViewById<ConstraintLayout>(R.id.cl_speed_test)?.visibility = View.VISIBLE
            testSpeed(true)
            sortTag = true
        }

        // The spinner is hidden on both branches.
        requireView().findViewById<FrameLayout>(R.id.fl_loading)?.visibility = View.GONE

    }

    /**
     * speedTestTag is cleared before the running check, so a call made during a test clears a
     * pending stop. When connected, no test runs; isSpeed decides whether the user sees the error
     * dialog or nothing.
     */
    internal fun testSpeed(isSpeed: Boolean) {
        speedTestTag = false
        if (testIsRunning) {
            return
        }
        if (App.connection_status == GlobalContent.ConnectStatus.CONNECTED) {
            if (isSpeed) {
                showErrorDialog()
            }
            return
        }
        if (isSpeed) {
            requireView().findViewById<ConstraintLayout>(R.id.cl_speed_test)?.visibility =
                View.VISIBLE
        }
        testSpeed()
    }
    enum class State {
        DEFAULT,
        SORTED
    }

    /**
     * Marks a test as running and posts SPEEDLOADING 10 × 1000 = 10 000 ms later. On API 24+ the
     * work runs through CompletableFuture.runAsync on the common ForkJoinPool, with
     * TestSpeedWhenComplete attached. Older devices run TestSpeedRun on LocalThreadPools and keep
     * no future.
     */
    private fun testSpeed() {
        testIsRunning = true
        mHandler.sendEmptyMessageDelayed(SPEEDLOADING, (10 * 1000).toLong())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            future = CompletableFuture.runAsync { TestSpeedRun(this).queue() }
            future!!.whenComplete(TestSpeedWhenComplete(this))
            return
        }
        val runnable: Runnable = TestSpeedRun(this)
        LocalThreadPools.getInstance(App.applicationContext).execute(runnable)
    }

    private fun setThread(): ExecutorService {
        // Pool threads come from SetThreadFactory.
        val factory: ThreadFactory = SetThreadFactory()
        val workQueue: BlockingQueue<Runnable> =
            LinkedBlockingQueue()
        // Fixed pool of 40 threads with no keep-alive and an unbounded queue, so every node of a
        // long list is queued and timed. onDestroy shuts the pool down.
        threadPool = ThreadPoolExecutor(
            40,
            40,
            0L,
            TimeUnit.SECONDS,
            workQueue,
            factory
        )
        return threadPool!!
    }

    /**
     * Asks before timing while connected. OK broadcasts "home_fragment_broadcast_stop", shows the
     * panel and posts RUNSPEEDTEST after 1.5 s; Cancel only hides the panel. Back key and outside
     * taps dismiss it. Without a context, layer is null and nothing is shown.
     */
    private fun showErrorDialog() {
        val layer: DialogLayer? = context?.let {
            AnyLayer.dialog(it)
                .contentView(R.layout.layout_dialog_refresh_vpn)
        }
        layer?.cancelableOnClickKeyBack(true)
            ?.cancelableOnTouchOutside(true)
            ?.backgroundColorRes(R.color.dialog_background)
            ?.onBackClick(ShowErrorDialogBackClick(layer))
            ?.onClick(object : Layer.OnClickListener {
                override fun onClick(
                    layer: Layer?,
                    v: View?
                ) {
                    layer?.dismiss()
                    // An implicit broadcast carrying only an action name and no extras.
                    val intent = Intent("home_fragment_broadcast_stop")
                    context?.sendBroadcast(intent)
                    view?.findViewById<ConstraintLayout>(R.id.cl_speed_test)?.visibility =
                        View.VISIBLE
                    mHandler.sendEmptyMessageDelayed(RUNSPEEDTEST, 1500)
                }
            }, R.id.tv_ok)
            ?.onClick(object : Layer.OnClickListener {
                override fun onClick(
                    layer: Layer?,
                    v: View?
                ) {
                    layer?.dismiss()
                    view?.findViewById<ConstraintLayout>(R.id.cl_speed_test)?.visibility =
                        View.GONE
                }
            }, R.id.tv_cancel)?.show()
    }

    /**
     * Built during construction with a reference to this fragment; it is the target of the
     * RUNSPEEDTEST and SPEEDLOADING messages posted above.
     */
    var mHandler: Handler = MHandler(this)

}
