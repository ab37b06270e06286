/*
 * Drives the VPN client's home screen: the connect button, the side drawer, the banner and native
 * ad slots, and the choice between an OpenVPN and a strongSwan tunnel. A tap goes through
 * connectInit, which checks the network and the country block list, then connectStart, which acts
 * on App.connection_status. From there startVPNByType asks HomeModel for a config and passes it to
 * startVPNByOP or startVPNBySW. When the system VPN consent screen is needed, the flow pauses and
 * resumes in onActivityResult using the companion `file`. App.connection_status, App.agreement,
 * the MMKV stores and the companion timeOutTimer are shared state, and initTimeOutTimer must run
 * in onCreateView before any start or stop path touches the timer.
 */
package com.fenledex.vpn.ui.fragment.main

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.net.VpnService
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.RemoteException
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatDelegate
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer

import com.alibaba.fastjson.JSON
import com.fenledex.vpn.App
import com.fenledex.vpn.Data
import com.fenledex.vpn.data.AdsCacheData
import com.fenledex.vpn.R
import com.fenledex.vpn.adapter.AdsStatus
import com.fenledex.vpn.api.AdLoadListenerInterface
import com.fenledex.vpn.api.BackHandledInterface
import com.fenledex.vpn.api.onDecodeFileFinish
import com.fenledex.vpn.api.onUpDateConnectStatus
import com.fenledex.vpn.databinding.HomeFragmentBinding
import com.fenledex.vpn.repository.AdsRepository
import com.fenledex.vpn.ui.activity.AboutActivity
import com.fenledex.vpn.ui.activity.ChooseActivity
import com.fenledex.vpn.ui.activity.FeedBackActivity
import com.fenledex.vpn.ui.activity.LanguageActivity
import com.fenledex.vpn.ui.activity.LocalsActivity
import com.fenledex.vpn.ui.activity.MainActivity
import com.fenledex.vpn.ui.activity.SettingsActivity
import com.fenledex.vpn.ui.activity.SubActivity
import com.fenledex.vpn.ui.activity.WebActivity
import com.fenledex.vpn.ui.adview.NativeTemplateStyle
import com.fenledex.vpn.ui.adview.TemplateView
import com.fenledex.vpn.ui.view.RippleBackground
import com.fenledex.vpn.utils.GetAndroidUniqueMark
import com.fenledex.vpn.utils.GlobalContent
import com.fenledex.vpn.utils.LanguageUtils
import com.fenledex.vpn.utils.LogUtils
import com.fenledex.vpn.utils.Utils
import com.fenledex.vpn.viewmodel.CustomViewModelProvider
import com.fenledex.vpn.viewmodel.HomeModel
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.material.navigation.NavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.tencent.mmkv.MMKV

import de.blinkt.openvpn.OpenVpnApi
import de.blinkt.openvpn.VpnProfile
import de.blinkt.openvpn.core.ConfigParser
import de.blinkt.openvpn.core.ConnectionStatus
import de.blinkt.openvpn.core.IOpenVPNServiceInternal
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.ProfileManager

import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.UUID

import org.strongswan.android.data.VpnProfileDataSource
import org.strongswan.android.data.VpnType
import org.strongswan.android.logic.VpnStateService
import org.strongswan.android.ui.VpnProfileControlActivity

import per.goweii.anylayer.AnyLayer

class HomeFragment : Fragment() {
    companion object {
        /**
         * Broadcast action handled by MsgReceiver; it stops every tunnel only when the int extra
         * "broadcast_type" is 1.
         */
        const val MAIN_BROADCAST = "home_fragment_broadcast"
        /**
         * Broadcast action that stops the tunnel for the current App.agreement and then forces the
         * DISCONNECTED status.
         */
        const val STOP_VPN = "home_fragment_broadcast_stop"
        /**
         * Message codes read by mHandler.handleMessage; each code picks one branch there, and
         * sendEmptyMessageDelayed posts them from clicks, onResume and onActivityResult.
         */
        var CloseDrawer = 0x101
        var AUTOCONNECT = 0x103
        var CLOSE = 0x104
        var LOADING = 0x105
        var RELOADAD = 0x106
        /**
         * Config text from the last fetch, kept in the companion so that onActivityResult can
         * resume with it after the consent activity returns. connectStart writes the string "NULL"
         * before each fetch, and both start methods treat null or "NULL" (in any case) as having
         * no config.
         */
        var file: String? = "NULL"
        /**
         * Shared by every instance through the companion, and replaced each time initTimeOutTimer
         * runs in onCreateView. The nested observers call it without an instance, so any start or
         * cancel before that first assignment throws UninitializedPropertyAccessException.
         */
        lateinit var timeOutTimer: CountDownTimer
        /**
         * Toast length in milliseconds for the busy and failure toasts.
         */
        const val DURATION_TOAST = 6000
        fun newInstance() = HomeFragment()
    }

    /**
     * Created by CustomViewModelProvider with the host activity; the layout binding, the LiveData
     * observers and both service listeners all use this same instance.
     */
    internal val homeModel: HomeModel by viewModels { CustomViewModelProvider.providerHomeModel(requireActivity()) }
    /**
     * Set in onAttach by casting the host; onStart uses it to clear the host's selected fragment.
     */
    private var mBackHandledInterface: BackHandledInterface? = null
    private var mFirebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Set only while the VpnStateService binding is connected; when it is null, stopVPNBySW skips
     * the disconnect call and onDestroy skips the unbind.
     */
    private var mServiceSW: VpnStateService? = null
    /**
     * Both are assigned inside startVPNByOP and stopVPNByOP before use; reading either before one
     * of those runs throws.
     */
    lateinit var pm: ProfileManager
    lateinit var vp: VpnProfile
    private lateinit var msgReceiver: MsgReceiver
    /**
     * Set to true by the timeout's onFinish; StrongSwanStatusObserver reads it, and the IKEv2
     * null-field report callback clears it.
     */
    var connectFailed = false
    /**
     * Selected-server fields with "NULL" as the missing value; onResume and the ChooseActivity
     * result reload them from the MMKV store "connection_data", and onSaveInstanceState keeps
     * them.
     */
    var nodeId = "NULL"
    var serverId = "NULL"
    var city = "NULL"
    var image = "NULL"
    /**
     * Binder proxy to OpenVPNService, set and cleared by mConnection; stopVPNByOP stops through it
     * when it is not null.
     */
    var mService: IOpenVPNServiceInternal? = null
    /**
     * Added to AdsStatus in onCreateView and removed in onDestroy. It ignores every state except
     * LOADED and every position except MAINBANNERAD, so only a finished main-banner load redraws
     * the banner slot.
     */
    private val adLoadListener = object : AdLoadListenerInterface {
        override fun onStateChange(
            state: AdLoadListenerInterface.State,
            position: AdsRepository.Position,
            type: AdsRepository.AdType
        ) {
            if (state == AdLoadListenerInterface.State.LOADED) {
                if (position == AdsRepository.Position.MAINBANNERAD) {
                    showBannerAd()
                }
            }
        }
    }

    inner class MsgReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // One receiver serves all registered actions; an action with no branch here is
            // received and dropped.
            when (intent.action) {
                MAIN_BROADCAST -> {
                    val status =
                        intent.getIntExtra("broadcast_type", 0)
                    // A missing extra reads as 0, so only an explicit 1 stops anything.
                    if (status == 1) {
                        stopAll()
                    }
                }
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS -> {
                    // On a home-key press, an attempt still in CONNECTING is torn down before the
                    // host exits, so no half-built tunnel is left running.
                    if (intent.getStringExtra("reason") == "homekey") {
                        if (App.connection_status == GlobalContent.ConnectStatus.CONNECTING) {
                            stopAll()
                        }
                        // The cast requires the host to be MainActivity; any other host throws
                        // ClassCastException here.
                        if (activity != null) {
                            (activity as MainActivity?)!!.exit()
                        }
                    }
                }
                "fast_connect_time_broadcast" -> {
                    // Sent while connected to refresh the elapsed time and traffic figures held by
                    // the model.
                    homeModel.setConnectTime()
                    homeModel.setConnectData()
                }
                STOP_VPN -> {
                    stopVPN(true)
                    // The status is written after stopVPN, so the onConnectStatus call that
                    // follows publishes DISCONNECTED even when the stop path did not set it.
                    App.connection_status = GlobalContent.ConnectStatus.DISCONNECTED
                    homeModel.onConnectStatus()
                }
            }
        }
    }

    /**
     * Uses the looper of the thread that builds the fragment, so messages run on that thread;
     * posted messages can outlive the fragment's view.
     */
    var mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                CloseDrawer -> {
                    // Dropping queued copies stops a run of quick drawer clicks from closing the
                    // drawer again later.
                    removeMessages(CloseDrawer)
                    // The argument is evaluated only when view is not null, so requireView is
                    // never reached after the view is gone.
                    view?.findViewById<DrawerLayout>(R.id.drawer_layout)?.closeDrawer(
                        requireView().findViewById<NavigationView>(
                            R.id.navigation_view
                        )
                    )
                }
                // Posted by onResume 2000 ms after an auto_connect launch, and follows the same
                // path as a button tap.
                AUTOCONNECT -> {
                    removeMessages(AUTOCONNECT)
                    autoConnect()
                }
                // Moves the whole task to the background rather than finishing the activity.
                CLOSE -> {
                    removeMessages(CLOSE)
                    activity?.moveTaskToBack(true)
                }
                // Posted 1500 ms after LocalsActivity returns with request code 275.
                RELOADAD -> {
                    homeModel.loadAd()
                }
                // The observers post this with a 12000 ms delay; handling it only clears copies,
                // so hasMessages(LOADING) stays true for that window and acts as a once-per-window
                // guard.
                LOADING -> {
                    removeMessages(LOADING)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The receiver is registered before the view exists, so broadcasts can arrive while
        // onCreateView is still running.
        msgReceiver = MsgReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction(MAIN_BROADCAST)
        intentFilter.addAction("fast_connect_time_broadcast")
        intentFilter.addAction("fast_ad_activity_close")
        intentFilter.addAction(STOP_VPN)
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        context?.let {
            // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out, while system broadcasts such
            // as ACTION_CLOSE_SYSTEM_DIALOGS still come in.
            ContextCompat.registerReceiver(
                it,
                msgReceiver,
                intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }
        val binding: HomeFragmentBinding = DataBindingUtil.inflate(
            inflater, R.layout.home_fragment, container, false
        )
        // Paired with removeStateListener in onDestroy.
        AdsStatus.addStateListener(adLoadListener)
        // This has to come before onSubscribeUi and before any click, since those paths start or
        // cancel timeOutTimer.
        initTimeOutTimer()
        onSubscribeUi(binding)
        // Called after the observers are attached, so the first status they draw is the current
        // App.connection_status.
        homeModel.onConnectStatus()
        return binding.root
    }

    /**
     * Connection for OpenVPNService, bound in initCore and again in startVPNByOP; it converts the
     * raw binder to IOpenVPNServiceInternal for stopVPNByOP.
     */
    private val mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            mService = IOpenVPNServiceInternal.Stub.asInterface(service)
        }

        override fun onServiceDisconnected(name: ComponentName) {
            mService = null
        }
    }

    /**
     * Runs after onCreateView, so requireView is valid. initProxyButton sets App.agreement from
     * storage before the user can tap connect.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Restores the server fields and the ripple state saved by onSaveInstanceState; the ripple
        // follows the saved "show_loading" flag, which defaults to false.
        if (savedInstanceState != null) {
            nodeId = savedInstanceState.getString("nodeId", "NULL")
            serverId = savedInstanceState.getString("serverId", "NULL")
            city = savedInstanceState.getString("city", "NULL")
            image = savedInstanceState.getString("image", "NULL")
            if (savedInstanceState.getBoolean("show_loading", false)) {
                requireView().findViewById<RippleBackground>(R.id.rb_ami)
                    .startRippleAnimation()
            } else {
                requireView().findViewById<RippleBackground>(R.id.rb_ami)
                    .stopRippleAnimation()
            }
        }
        // Left null when no context is attached; the error-report blocks below log through this
        // instance.
        mFirebaseAnalytics = context?.let { FirebaseAnalytics.getInstance(it) }
        homeModel.loadAd()
        // Binds both VPN services so that mService and mServiceSW exist before any stop path needs
        // them.
        initCore()
        initClick()
        initProxyButton()
        homeModel.syncPeerInfo()
    }

    /**
     * Reloads the selected server, because ChooseActivity or another screen may have changed it,
     * then redraws the ad slots and the subscription state, and finally handles a pending
     * auto-connect.
     */
    override fun onResume() {
        super.onResume()
        // Keys "id", "server_id", "city" and "image"; every missing key reads as "NULL".
        val mmkv = MMKV.mmkvWithID("connection_data")
        nodeId = mmkv.decodeString("id", "NULL")
        serverId = mmkv.decodeString("server_id", "NULL")
        city = mmkv.decodeString("city", "NULL")
        image = mmkv.decodeString("image", "NULL")
        requireView().findViewById<TextView>(R.id.tv_city).text = city
        homeModel.loadIcon(requireView().findViewById(R.id.iv_city_icon), image)
        homeModel.updateNotification(city, "")
        // Runs before the ad_can_show and subUser checks, so those checks can still hide what it
        // shows.
        showBannerAd()
        val adCanShow =
            MMKV.mmkvWithID("vpn_settings").decodeBool("ad_can_show", true)
        // When ad_can_show is false, all three ad containers are hidden; when it is true, they
        // keep the visibility that showBannerAd gave them.
        if (!adCanShow) {
            val llAdView = requireView().findViewById<LinearLayout>(
                R.id.ll_adview
            )
            if (llAdView != null) {
                llAdView.visibility = View.GONE
            }
            val llAdViewGroup = requireView().findViewById<LinearLayout>(
                R.id.ll_adview_group
            )
            if (llAdViewGroup != null) {
                llAdViewGroup.visibility = View.GONE
            }
            val llAdViewNative = requireView().findViewById<LinearLayout>(
                R.id.ll_adview_native
            )
            if (llAdViewNative != null) {
                llAdViewNative.visibility = View.GONE
            }
        }
        // Subscribers get the VIP label, and the subscribe entry points and all ad containers are
        // hidden.
        if (AdsCacheData.subUser) {
            val tvStatus = requireView().findViewById<TextView>(R.id.tv_status)
            if (tvStatus != null) {
                tvStatus.setText(R.string.string_account_vip)
            }
            val fl_sub = requireView().findViewById<FrameLayout>(R.id.fl_sub)
            if (fl_sub != null) {
                fl_sub.visibility = View.GONE
            }
            val iv_main_vip = requireView().findViewById<ImageView>(R.id.iv_main_vip)
            if (iv_main_vip != null) {
                iv_main_vip.visibility = View.GONE
            }
            val llAdView = requireView().findViewById<LinearLayout>(
                R.id.ll_adview
            )
            if (llAdView != null) {
                llAdView.visibility = View.GONE
            }
            val llAdViewGroup = requireView().findViewById<LinearLayout>(
                R.id.ll_adview_group
            )
            if (llAdViewGroup != null) {
                llAdViewGroup.visibility = View.GONE
            }
            val llAdViewNative = requireView().findViewById<LinearLayout>(
                R.id.ll_adview_native
            )
            if (llAdViewNative != null) {
                llAdViewNative.visibility = View.GONE
            }
        } else {
            // The free branch shows the subscribe entry points and leaves the ad containers as
            // earlier steps left them.
            val tvStatus = requireView().findViewById<TextView>(R.id.tv_status)
            if (tvStatus != null) {
                tvStatus.setText(R.string.string_account_free)
            }
            val fl_sub = requireView().findViewById<FrameLayout>(R.id.fl_sub)
            if (fl_sub != null) {
                fl_sub.visibility = View.VISIBLE
            }
            val iv_main_vip = requireView().findViewById<ImageView>(R.id.iv_main_vip)
            if (iv_main_vip != null) {
                iv_main_vip.visibility = View.VISIBLE
            }
        }
        val hostActivity = activity
        var auto_status: Boolean? = null
        val launchIntent = hostActivity?.intent
        // The result is a nullable Boolean because the host or its intent may be missing; only an
        // exact true starts the auto-connect.
        auto_status = launchIntent?.getBooleanExtra("auto_connect", false)
        if (auto_status == true) {
            // Taken once, so a later resume does not connect again.
            launchIntent?.removeExtra("auto_connect")
            // Skipped after a night-mode restart, because setNightMode leaves App.switchNightMode
            // true, and skipped when already connected; connectInit later resets the flag.
            if (!App.switchNightMode && App.connection_status != GlobalContent.ConnectStatus.CONNECTED) {
                mHandler.sendEmptyMessageDelayed(AUTOCONNECT, 2000)
            }
        }
    }
    override fun onStart() {
        super.onStart()
        // Passing null tells the host that this fragment does not take back presses.
        if (mBackHandledInterface != null) {
            mBackHandledInterface!!.setSelectedFragment(null)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement BackHandledInterface, or this cast throws.
        mBackHandledInterface = activity as BackHandledInterface
    }

    /**
     * Releases the service bindings, the ad listener, the receiver and the cached banner list,
     * then destroys the banner and OpenVPN state in the model.
     */
    override fun onDestroy() {
        super.onDestroy()
        // These steps share one try, so an exception in one skips the remaining steps of this
        // block.
        try {
            if (mServiceSW != null) {
                context?.unbindService(mServiceConnection)
            }
            AdsStatus.removeStateListener(adLoadListener)
            context?.unregisterReceiver(msgReceiver)
            Data.adListBanner.clear()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The OpenVPN unbind has its own try, so it runs even when the block above failed.
        try {
            if (mService != null) {
                context?.unbindService(mConnection)
            }
        } catch (e: Exception) {
        }
        // Drops the native banner ads cached under the "ad_config_banner" store.
        homeModel.destroyAds("ad_config_banner", Data.adMapMainBanner)
        homeModel.destroyOP()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // ChooseActivity result from server selection or the speed test. The new server is read,
        // and the current session is ended by status: CONNECTED or CONNECTING stops the tunnel,
        // DISCONNECTED only resets the UI, and anything else goes through stopAll. No reconnect
        // starts here.
        if (requestCode == 273 && resultCode == 274) {
            LogUtils.d("OP_STATUS", "----onActivity回调")
            val mmkv = MMKV.mmkvWithID("connection_data")
            nodeId = mmkv.decodeString("id", "NULL")
            serverId = mmkv.decodeString("server_id", "NULL")
            city = mmkv.decodeString("city", "NULL")
            image = mmkv.decodeString("image", "NULL")
            homeModel.updateNotification(city, "")
            // Cancelled first so that the old attempt's countdown cannot fire onFinish for the new
            // server.
            timeOutTimer.cancel()
            when (App.connection_status) {
                GlobalContent.ConnectStatus.CONNECTED -> {
                    stopVPN(true)
                }
                GlobalContent.ConnectStatus.CONNECTING -> {
                    stopVPN(true)
                }
                GlobalContent.ConnectStatus.DISCONNECTED -> {
                    stopVPN(false)
                }
                else -> {
                    stopAll()
                }
            }
        } else if (requestCode == 257) {
            // Result of the VPN consent activity launched by startVPNByOP or startVPNBySW. On
            // RESULT_OK the same companion config is passed again, and prepare then returns null,
            // so the start goes ahead.
            if (resultCode == Activity.RESULT_OK) {
                // A null config only resets the UI; a "NULL" string reaches startVPNByOP, which
                // stops instead.
                if (file == null) {
                    stopVPN(false)
                } else {
                    // Agreement 4 goes to strongSwan and every other value goes to OpenVPN. For
                    // example, agreement 3 with consent given calls startVPNByOP(file).
                    when (App.agreement) {
                        0 -> {
                            if (file != null) {
                                startVPNByOP(file)
                            }
                        }
                        1 -> {
                            if (file != null) {
                                startVPNByOP(file)
                            }
                        }
                        3 -> {
                            if (file != null) {
                                startVPNByOP(file)
                            }
                        }
                        4 -> {
                            if (file != null) {
                                startVPNBySW(file)
                            }
                        }
                        else -> if (file != null) {
                            startVPNByOP(file)
                        }
                    }
                }
            } else {
                // Consent refused: the status becomes DISCONNECTED and only the UI is reset,
                // because no tunnel was started.
                App.connection_status = GlobalContent.ConnectStatus.DISCONNECTED
                stopVPN(false)
            }
        } else if (requestCode == 275) {
            // LocalsActivity returned with request code 275; the ad reload is delayed by 1500 ms.
            mHandler.sendEmptyMessageDelayed(RELOADAD, 1500)
        }
    }


    /**
     * Prepares the OpenVPN core in the model and binds both VPN services with BIND_AUTO_CREATE.
     */
    private fun initCore() {
        try {
            context?.let {
                homeModel.initCoreOP()
                // The START_SERVICE action is set on the intent used to bind OpenVPNService; this
                // same intent form is used again in startVPNByOP.
                val intent: Intent = Intent(it, OpenVPNService::class.java)
                intent.action = "de.blinkt.openvpn.START_SERVICE"
                it.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)
            }
        } catch (e: Exception) {
            // A failure is reported as an analytics event tagged "MA2" with the device id; the
            // strongSwan binding below still runs, because it is outside this try.
            val bundle: Bundle = Bundle()
            bundle.putString("device_id", App.device_id)
            bundle.putString("exception", "MA2$e")
            mFirebaseAnalytics?.logEvent("app_param_error", bundle)
        }

        context?.let {
            val intentSW: Intent =
                Intent(it, VpnStateService::class.java)
            // This binding is made whenever a context is attached, whatever happened to the
            // OpenVPN binding.
            it.bindService(intentSW, mServiceConnection, Context.BIND_AUTO_CREATE)
        }

    }

    private val mServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The cast to LocalBinder requires the service to run in this process.
            mServiceSW = (service as VpnStateService.LocalBinder).service
            // HomeModel becomes the service's listener, and it also gets the instance, so
            // strongSwan state changes reach the model directly.
            mServiceSW?.registerListener(homeModel)
            mServiceSW?.let {
                homeModel.setSWServiceInstance(it)
            }
        }

        // Clearing the field makes later stops skip the disconnect call.
        override fun onServiceDisconnected(name: ComponentName) {
            mServiceSW = null
        }
    }

    private fun autoConnect() {
        connectInit()
    }

    /**
     * Gate before any connect or disconnect. Offline, a tap is refused with a toast unless the app
     * is already CONNECTED, so disconnecting still works without a network.
     */
    private fun connectInit() {
        if (!Utils.hasInternetConnection(App.applicationContext) && App.connection_status != GlobalContent.ConnectStatus.CONNECTED) {
            context?.let {
                val toast = AnyLayer.toast(it).duration(4000L)
                toast.marginBottom(300)
                toast.message(R.string.string_main_connect_failed)
                toast.show()
            }
            return
        }
        // The flags are reset here, so an onResume that follows a night-mode restart no longer
        // suppresses auto-connect.
        App.switchNightMode = false
        App.firstRun = false
        App.autoStatusIsOp = true
        // The country of the default locale, for example "US"; the block check below also uses it.
        val locale = Locale.getDefault()
        val country = locale.country
        LogUtils.d("TAG_COUNTRY", "----$country")
        context?.let {
            // 国家代码是大写字母
            var networkCountry = Utils.getCountry(it)
            networkCountry = networkCountry.lowercase(Locale.getDefault())
            val mmkv: MMKV = MMKV.mmkvWithID("vpn_settings")
            // whitelisted devices connect even from blocked countries
            val countries = mmkv.decodeString("block_country", "NULL").lowercase(Locale.getDefault())
            // The whitelist defaults to "NA"; the match is a substring test of the device id
            // against the whole stored string.
            val whites = mmkv.decodeString("block_white", "NA")
            val id: String = GetAndroidUniqueMark.getUniqueId(it)
            // A whitelisted device skips the country check completely.
            if (whites.contains(id)) {
                connectStart()
            } else {
                // Both the default locale's country and the country from Utils.getCountry are
                // checked, and either one matching blocks the attempt.
                // An empty country names no country, so it blocks nothing.
                if (country.isNotEmpty() && countries.contains(country.lowercase(Locale.getDefault())) ||
                    networkCountry.isNotEmpty() && countries.contains(networkCountry)
                ) {
                    // Example: with block_country "aa,bb" and a locale country of "BB", "bb" is
                    // found, so only the error dialog appears and no connect starts.
                    homeModel.showErrorDialog()
                } else {
                    connectStart()
                }
            }

        }

    }

    /**
     * Clears the count-down strings, so the connected-time view stays unchanged until new values
     * arrive. It then asks the model for the config of `type` and starts the matching tunnel in
     * the callback.
     */
    private fun startVPNByType(type: Int, needShow: Boolean) {
        AdsCacheData.LongCountDown = 0
        AdsCacheData.StringCountDown = ""
        AdsCacheData.StringCountDownForReport = ""
        homeModel.getDecodeFileFromServer(type, object : onDecodeFileFinish {
            override fun onFinish(proxyType: Int?, oldfile: String?, status: onDecodeFileFinish.STATUS) {
                // Stored before dispatch, so that a consent round trip through onActivityResult
                // resumes with this exact config.
                file = oldfile
                if (oldfile != null) {
                    // Set to false for a start and back to true by the two-argument stopVPN.
                    App.stopWg = false
                    // Types 0, 1 and 3 start OpenVPN and type 4 starts strongSwan; any other type
                    // starts nothing.
                    if (type == 1) {
                        LogUtils.d("FILE__OP", "length=${oldfile.length}")
                        startVPNByOP(oldfile)
                    } else if (type == 3) {
                        LogUtils.d("FILE__OP_TCP", "length=${oldfile.length}")
                        startVPNByOP(oldfile)
                    } else if (type == 4) {
                        LogUtils.d("FILE__OP_IKE", "length=${oldfile.length}")
                        startVPNBySW(oldfile)
                    } else if (type == 0) {
                        LogUtils.d("FILE__AUTO", "length=${oldfile.length}")
                        startVPNByOP(oldfile)
                    }
                }
                // A missing config resets the UI to DISCONNECTED only when needShow is true;
                // otherwise the UI is left as it is.
                if (oldfile == null && needShow) {
                    homeModel.vpnProcessIsStart(false)
                    homeModel.setButtonStatus(true)
                    homeModel.setLoadingViewStatus(false)
                    App.connection_status = GlobalContent.ConnectStatus.DISCONNECTED
                    homeModel.onConnectStatus()
                }
                // Checked on its own, so a busy result can show the toast together with the reset
                // above.
                if (status == onDecodeFileFinish.STATUS.BUSYERROR && needShow) {
                    context?.let {
                        val toast = AnyLayer.toast(it).duration(DURATION_TOAST.toLong())
                        toast.marginBottom(300)
                        toast.message(R.string.string_main_server_busy_toast)
                        toast.show()
                    }
                }

            }
        })
    }

    /**
     * Switches between forced night and forced day and restarts MainActivity. It is refused while
     * CONNECTING or DISCONNECTING.
     */
    private fun setNightMode() {
        if (App.connection_status != GlobalContent.ConnectStatus.CONNECTING && App.connection_status != GlobalContent.ConnectStatus.DISCONNECTING) {
            val mode = AppCompatDelegate.getDefaultNightMode()
            // Opened in multi-process mode, so other processes that read "vpn_settings" see the
            // new dark_mode value.
            val mmkv =
                MMKV.mmkvWithID("vpn_settings", MMKV.MULTI_PROCESS_MODE)
            //根据当前的模式来修改是否夜间模式,在当前的基础上
            if (mode == AppCompatDelegate.MODE_NIGHT_YES) {
                // When the current mode is neither YES nor NO, for example follow-system, neither
                // branch changes it, yet the activity still restarts.
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                mmkv.encode("dark_mode", AppCompatDelegate.MODE_NIGHT_NO)

            } else if (mode == AppCompatDelegate.MODE_NIGHT_NO) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                mmkv.encode("dark_mode", AppCompatDelegate.MODE_NIGHT_YES)
            }
            // 退出当前Activity
            activity?.finish()
            activity?.overridePendingTransition(R.anim.anim_fade_out_activity, R.anim.anim_fade_out_activity)
            // The replacement is started after finish, with its own fade transition.
            val intent = Intent(context, MainActivity::class.java)
            startActivity(intent)
            // onResume reads this flag to skip auto-connect on the restarted screen.
            App.switchNightMode = true
            activity?.overridePendingTransition(R.anim.anim_fade_in_activity, R.anim.anim_fade_in_activity)
        }
    }

    /**
     * Starts OpenVPN from config text. Without VPN consent, it launches the consent activity and
     * returns, and onActivityResult calls it again. Otherwise it parses the text into a profile
     * named "OPEVPN", stores it with ProfileManager, checks it, and starts the tunnel.
     */
    private fun startVPNByOP(file: String?) {
        // null and the sentinel "NULL" in any case mean that no config was fetched, so the stop
        // path runs.
        if (file == null || "NULL".equals(file, ignoreCase = true)) {
            stopVPNByOP()
            return
        }
        context?.let {
            // VpnService.prepare returns null when this app already holds VPN consent, and an
            // intent to ask for it when it does not.
            val intent = VpnService.prepare(App.applicationContext)
            if (intent != null) {
                startActivityForResult(intent, 257)
            } else {
                try {
                    // The service is bound again, so that mService exists for stopVPNByOP even
                    // when the earlier binding failed.
                    val intent: Intent = Intent(it, OpenVPNService::class.java)
                    intent.action = "de.blinkt.openvpn.START_SERVICE"
                    it.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)

                } catch (e: Exception) {
                    val bundle: Bundle = Bundle()
                    bundle.putString("device_id", App.device_id)
                    bundle.putString("exception", "MA2$e")
                    mFirebaseAnalytics!!.logEvent("app_param_error", bundle)
                }
                // Each start attempt reports the selected city with the device id.
                val bundle: Bundle = Bundle()
                bundle.putString("device_id", App.device_id)
                bundle.putString("city", city)
                mFirebaseAnalytics!!.logEvent("app_param_country", bundle)
                // Each parse step has its own catch with its own tag from "MA11" to "MA16", so the
                // analytics event shows which step failed; the outer catch ("MA17") ends the
                // start.
                try {
                    var fis: InputStream? = null
                    var br: BufferedReader? = null
                    try {
                        // The config text is read back as UTF-8 bytes so that ConfigParser can
                        // read it line by line.
                        fis = ByteArrayInputStream(file.toByteArray(StandardCharsets.UTF_8))
                    } catch (e: Exception) {
                        val bundle1: Bundle = Bundle()
                        bundle1.putString("device_id", App.device_id)
                        bundle1.putString("exception", "MA11$e")
                        mFirebaseAnalytics!!.logEvent("app_param_error", bundle1)
                    }


                    try {
                        assert(fis != null)
                        br = BufferedReader(InputStreamReader(fis, StandardCharsets.UTF_8))
                    } catch (e: Exception) {
                        val bundle1: Bundle = Bundle()
                        bundle1.putString("device_id", App.device_id)
                        bundle1.putString("exception", "MA12$e")
                        mFirebaseAnalytics!!.logEvent("app_param_error", bundle1)
                    }
                    val cp = ConfigParser()
                    try {
                        // A parse failure is only logged, and convertProfile still runs on
                        // whatever the parser holds.
                        cp.parseConfig(br)
                    } catch (e: Exception) {
                        val bundle1: Bundle = Bundle()
                        bundle1.putString("device_id", App.device_id)
                        bundle1.putString("exception", "MA13$e")
                        mFirebaseAnalytics!!.logEvent("app_param_error", bundle1)
                    }
                    // If conversion throws, the outer catch logs "MA17" and the method returns
                    // without starting.
                    vp = cp.convertProfile() // Analysis ovpn
                    vp.mAllowedAppsVpnAreDisallowed = true
                    try {
                        // The fixed name is how the profile is found again below and in
                        // stopVPNByOP.
                        vp.mName = "OPEVPN"
                    } catch (e: Exception) {
                        val bundle1: Bundle = Bundle()
                        bundle1.putString("device_id", App.device_id)
                        bundle1.putString("exception", "MA15$e")
                        mFirebaseAnalytics!!.logEvent("app_param_error", bundle1)
                    }
                    val allow_lan = MMKV.mmkvWithID("vpn_settings").decodeBool("allow_lan", false)
                    // Credentials come from AdsCacheData, not from the config text.
                    vp.mUsername = AdsCacheData.FileUsername
                    vp.mPassword = AdsCacheData.FilePassword
                    // Only the first connection entry is used; an empty list throws and ends the
                    // start through the outer catch.
                    val ipaddress = vp.mConnections[0].mServerName
                    LogUtils.d("IP_Address_1", "------" + vp.mConnections[0].mServerName)
                    val mmkv: MMKV = MMKV.mmkvWithID("connection_data")
                    mmkv.encode("server_name", ipaddress)
                    // allow_lan defaults to false, so the profile blocks the local network unless
                    // the setting is on.
                    vp.mAllowLocalLAN = allow_lan
                    try {
                        pm = ProfileManager.getInstance(App.applicationContext)
                    } catch (e: Exception) {
                        val bundle1: Bundle = Bundle()
                        bundle1.putString("device_id", App.device_id)
                        bundle1.putString("exception", "MA16$e")
                        mFirebaseAnalytics!!.logEvent("app_param_error", bundle1)
                        // Without a profile manager, nothing is saved or started.
                        return
                    }
                } catch (e: Exception) {
                    val bundle1: Bundle = Bundle()
                    bundle1.putString("device_id", App.device_id)
                    bundle1.putString("exception", "MA17$e")
                    mFirebaseAnalytics!!.logEvent("app_param_error", bundle1)
                    return
                }
                try {
                    // Runs in order: clean, add, save the list, save the profile, then fetch it
                    // back by name, so the check below runs on the object the manager returns.
                    pm.cleanProfile()
                    pm.addProfile(vp)
                    pm.saveProfileList(App.applicationContext) // Save Profile
                    pm.saveProfile(App.applicationContext, vp)
                    vp = pm.getProfileByName("OPEVPN") // load Profile
                    // checkProfile returns a string resource id; any id other than no_error_found
                    // stops the service and marks the status DISCONNECTED without starting.
                    if (vp.checkProfile(App.applicationContext) != R.string.no_error_found) {
                        OpenVPNService.stopVPN()
                        App.connection_status =
                            GlobalContent.ConnectStatus.DISCONNECTED
                        return
                    }
                    LogUtils.d("IP_Address_2", "------" + vp.mConnections[0].mServerName)
                    // The start is given the original config text, not the vp object.
                    OpenVpnApi.startVpn(App.applicationContext, file)
                } catch (e: Exception) {
                    val bundle1: Bundle = Bundle()
                    bundle1.putString("device_id", App.device_id)
                    bundle1.putString("exception", "MA16$e")
                    mFirebaseAnalytics!!.logEvent("app_param_error", bundle1)
                }

            }
        }
    }

    private fun startVPNBySW(file: String?) {
        // Same sentinel rule as startVPNByOP, using the strongSwan stop path.
        if (file == null || "NULL".equals(file, ignoreCase = true)) {
            stopVPNBySW()
            return
        }
        //start vpn
        val intent = VpnService.prepare(App.applicationContext)
        // Same consent step as the OpenVPN path; both return through request code 257.
        if (intent != null) {
            startActivityForResult(intent, 257)
        } else {
            context?.let {
                try {
                    // The config must be JSON with the string fields "ip", "userName" and
                    // "password".
                    val config = JSON.parseObject(file)
                    val ip = config.getString("ip")
                    val username = config.getString("userName")
                    val password = config.getString("password")
                    // Any missing field ends the attempt: a busy toast, a status report with code
                    // 3, and a full UI reset to DISCONNECTED.
                    if (ip == null || username == null || password == null) {
                        activity?.let {
                            homeModel.showToast(
                                it,
                                DURATION_TOAST.toLong(), R.string.string_main_server_busy_toast
                            )
                        }
                        // The report's callback clears connectFailed, so a strongSwan CONNECTED
                        // report that arrives later is not held back by an earlier timeout.
                        homeModel.upDateConnectStatus(3, "IKEV2_CONFIG_HAS_NULL_VALUE", object: onUpDateConnectStatus{
                            override fun upDateFinish() {
                                connectFailed = false
                            }

                        })
                        // Cancelled so that the 30 s countdown cannot end in the timeout toast for
                        // an attempt that already failed.
                        timeOutTimer.cancel()
                        homeModel.vpnProcessIsStart(false)
                        homeModel.setLoadingViewStatus(false)
                        App.connection_status = GlobalContent.ConnectStatus.DISCONNECTED
                        homeModel.onConnectStatus()
                        homeModel.setButtonStatus(true)
                        homeModel.updateNotification(city, "")
                        homeModel.stopConnectTimer()
                    } else {
                        // Opens the strongSwan profile store, inserts a new IKEv2 EAP profile,
                        // asks VpnProfileControlActivity to start it by UUID, then closes the
                        // store.
                        val dataSource = VpnProfileDataSource(it)
                        dataSource.open()
                        val profile: org.strongswan.android.data.VpnProfile = org.strongswan.android.data.VpnProfile()
                        // A random UUID is assigned when the new profile has none; that UUID is
                        // the extra that selects the profile to start.
                        if (profile.uuid == null)
                            profile.uuid = UUID.randomUUID()
                        val mmkv: MMKV = MMKV.mmkvWithID("connection_data")
                        mmkv.encode("server_name", ip)
                        // The gateway is saved to "server_name" in "connection_data" as well,
                        // matching what the OpenVPN path saves.
                        profile.gateway = ip
                        profile.id = 0L
                        profile.name = "VPN"
                        profile.username = username
                        profile.password = password
                        profile.vpnType = VpnType.IKEV2_EAP
                        dataSource.insertProfile(profile)
                        val startProfileIntent = Intent(
                            context,
                            VpnProfileControlActivity::class.java
                        )
                        startProfileIntent.action = "org.strongswan.android.action.START_PROFILE"
                        // The UUID is passed as a string in the extra.
                        startProfileIntent.putExtra("org.strongswan.android.VPN_PROFILE_ID", profile.uuid.toString())
                        startActivity(startProfileIntent)
                        dataSource.close()
                    }
                } catch (e: Exception) {
                    // Any exception, such as malformed JSON, reports code 3, shows the failure
                    // toast and runs stopVPNBySW.
                    homeModel.upDateConnectStatus(3, object : onUpDateConnectStatus {
                        override fun upDateFinish() {
                        }
                    })
                    context?.let {
                        val toast = AnyLayer.toast(it).duration(DURATION_TOAST.toLong())
                        toast.marginBottom(300)
                        toast.message(R.string.string_main_connect_failed_toast)
                        toast.show()
                    }
                    stopVPNBySW()
                }
            }

        }


    }

    private fun onSubscribeUi(binding: HomeFragmentBinding) {

        // 挂载Model到xml
        binding.model = homeModel
        // Binds the model and host to the layout and ties each LiveData to the view's lifecycle,
        // so these observers stop when the view is destroyed.
        binding.activity = activity
        binding.lifecycleOwner = this
        // Only an exact true starts the ripple; false or null stops it.
        homeModel.loadingViewShow.observe(viewLifecycleOwner, Observer { show ->
            if (show == true) {
                requireView().findViewById<RippleBackground>(R.id.rb_ami).startRippleAnimation()
            } else {
                requireView().findViewById<RippleBackground>(R.id.rb_ami).stopRippleAnimation()
            }
        })
        // Both connect controls are always enabled or disabled together.
        homeModel.enableButton.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<Button>(R.id.btn_main_connect).isEnabled = it
            requireView().findViewById<ImageButton>(R.id.iv_main_connect).isEnabled = it
        })
        // Only a true value is acted on; a false value leaves the text alone until the status
        // observer next sets it.
        homeModel.showCancelButton.observe(viewLifecycleOwner, Observer {
            if (it) {
                requireView().findViewById<Button>(R.id.btn_main_connect).isEnabled = it
                requireView().findViewById<ImageButton>(R.id.iv_main_connect).isEnabled = it
                requireView().findViewById<Button>(R.id.btn_main_connect)
                    .text = context?.getString(
                    R.string.string_main_connect_cancel
                )
            }
        })
        // Shows AdsCacheData.StringCountDown when it is neither empty nor "null". Example: ""
        // leaves the previous text; "00:05:12" is shown as it is.
        homeModel.connectTime.observe(viewLifecycleOwner, Observer {
            var connect_time = ""
            if ("" != AdsCacheData.StringCountDown) {
                connect_time =
                    String.format(Locale.US, "%s", AdsCacheData.StringCountDown)
                if (!TextUtils.isEmpty(connect_time) && !connect_time.equals(
                        "null",
                        ignoreCase = true
                    )
                ) {
                    requireView().findViewById<TextView>(R.id.tv_connect_time).text =
                        connect_time
                }
            }
        })
        // Each status sets the button text, the message, the icons and the time view. Only
        // CONNECTED makes the elapsed-time view visible; every other state hides it.
        homeModel.onConnectStatus()
            .observe(viewLifecycleOwner, Observer { status ->
                when (status) {
                    GlobalContent.ConnectStatus.CONNECTING -> {
                        requireView().findViewById<Button>(R.id.btn_main_connect)
                            .text =
                            context?.getString(
                                R.string.string_main_connecting
                            )
                        requireView().findViewById<ImageView>(R.id.iv_main_connect_icon)
                            .setImageResource(R.drawable.ic_main_disconnect)
                        requireView().findViewById<ImageButton>(R.id.iv_main_connect)
                            .setBackgroundResource(R.drawable.ic_disconnect)
                        requireView().findViewById<TextView>(R.id.tv_message).text =
                            context?.getString(R.string.string_main_connecting)
                        requireView().findViewById<TextView>(R.id.tv_connect_time)
                            .visibility = View.GONE
                    }
                    GlobalContent.ConnectStatus.CONNECTED -> {
                        requireView().findViewById<Button>(R.id.btn_main_connect)
                            .text = context?.getString(
                            R.string.string_main_your_disconnect
                        )
                        requireView().findViewById<ImageButton>(R.id.iv_main_connect)
                            .setBackgroundResource(R.drawable.ic_connect)
                        requireView().findViewById<ImageView>(R.id.iv_main_connect_icon)
                            .setImageResource(R.drawable.ic_main_connected)
                        requireView().findViewById<TextView>(R.id.tv_message).text =
                            context?.getString(R.string.string_main_connected)
                        requireView().findViewById<TextView>(R.id.tv_connect_time)
                            .visibility = View.VISIBLE
                    }
                    GlobalContent.ConnectStatus.DISCONNECTING -> {
                        requireView().findViewById<Button>(R.id.btn_main_connect)
                            .text = context?.getString(
                            R.string.string_main_disconnecting
                        )
                        requireView().findViewById<ImageButton>(R.id.iv_main_connect)
                            .setBackgroundResource(R.drawable.ic_disconnect)
                        requireView().findViewById<ImageView>(R.id.iv_main_connect_icon)
                            .setImageResource(R.drawable.ic_main_connected)
                        requireView().findViewById<TextView>(R.id.tv_message).text =
                            context?.getString(R.string.string_main_disconnecting)
                        requireView().findViewById<TextView>(R.id.tv_connect_time)
                            .visibility = View.GONE
                    }
                    GlobalContent.ConnectStatus.DISCONNECTED -> {
                        requireView().findViewById<Button>(R.id.btn_main_connect)
                            .text = context?.getString(
                            R.string.string_main_connect
                        )
                        requireView().findViewById<ImageButton>(R.id.iv_main_connect)
                            .setBackgroundResource(R.drawable.ic_disconnect)
                        requireView().findViewById<ImageView>(R.id.iv_main_connect_icon)
                            .setImageResource(R.drawable.ic_main_disconnect)
                        requireView().findViewById<TextView>(R.id.tv_message).text =
                            context?.getString(R.string.string_main_connect_start)
                        requireView().findViewById<TextView>(R.id.tv_connect_time)
                            .visibility = View.GONE
                    }
                }
            })
        // The tunnel-level events from OpenVPN and strongSwan are observed by their own observer
        // classes.
        homeModel.onOPStatusChange().observe(viewLifecycleOwner, ConnectStatusObserver(this))
        homeModel.onSWStatusChange().observe(viewLifecycleOwner, VpnStateObserver(this))

    }

    /**
     * Observer for OpenVPN connection levels. A connect removes the disconnect ad, a pause or a
     * lost network stops the tunnel, and a server reply restarts the timeout; other levels do
     * nothing.
     */
    class OpenVpnLevelObserver(private val homeFragment: HomeFragment) :
        Observer<ConnectionStatus> {

        override fun onChanged(status: ConnectionStatus) {
            when (status) {
                // Destroys the native ad kept for the disconnect position, using this observer's
                // own adMap.
                ConnectionStatus.LEVEL_CONNECTED -> {
                    homeFragment.homeModel.destroyAd(
                        AdsRepository.Position.DISCONNECTAD,
                        adMap
                    )
                }
                ConnectionStatus.LEVEL_VPNPAUSED -> {
                    homeFragment.stopVPN(true)
                }
                ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED -> {
                    // start() begins the 30 s window again, so the timeout counts from the
                    // server's reply.
                    timeOutTimer.start()
                    // The guard lets only one LOADING message wait at a time.
                    if (!homeFragment.mHandler.hasMessages(LOADING)) {
                        homeFragment.mHandler.sendEmptyMessageDelayed(LOADING, 12000)
                    }
                }
                // No server reply yet: the timeout started at connect keeps running.
                ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET -> {
                }
                ConnectionStatus.LEVEL_NONETWORK -> {
                    homeFragment.stopVPN(true)
                }
                else -> {
                }
            }
        }

        /**
         * One empty map per observer instance, passed to destroyAd.
         */
        val adMap = HashMap<String, ArrayList<UnifiedNativeAd>>()

    }

    /**
     * Observer for strongSwan status codes from GlobalContent; it starts the timeout when a
     * profile is created, stops the tunnel on disconnect, and removes the disconnect ad when
     * connecting or connected.
     */
    class StrongSwanStatusObserver(private val homeFragment: HomeFragment) : Observer<Int> {

        override fun onChanged(status: Int) {
            when (status) {
                GlobalContent.SW_STATUS_CREATE_VPN_PROFILE -> {
                    timeOutTimer.start()
                    if (!homeFragment.mHandler.hasMessages(LOADING)) {
                        homeFragment.mHandler.sendEmptyMessageDelayed(LOADING, 12000)
                    }
                }
                // With connectFailed true, the report is not acted on; the flag is only cleared.
                GlobalContent.SW_STATUS_CONNECTED -> {
                    if (!homeFragment.connectFailed)
                        homeFragment.homeModel.destroyAd(
                            AdsRepository.Position.DISCONNECTAD,
                            adMap
                        )
                    else
                        homeFragment.connectFailed = false
                }
                // Any disconnect report from strongSwan resets the UI and stops the tunnel for the
                // current agreement.
                GlobalContent.SW_STATUS_DISCONNECTED -> homeFragment.stopVPN(true)
                // The countdown is cancelled here, so it stops when strongSwan reports the
                // connecting state.
                GlobalContent.SW_STATUS_CONNECTING -> {
                    timeOutTimer.cancel()
                    homeFragment.homeModel.destroyAd(
                        AdsRepository.Position.DISCONNECTAD,
                        adMap
                    )
                }
            }
        }

        val adMap = HashMap<String, ArrayList<UnifiedNativeAd>>()

    }

    /**
     * Full teardown whatever App.agreement is: it resets the UI, marks DISCONNECTED, cancels the
     * timeout, then stops both OpenVPN and strongSwan.
     */
    private fun stopAll() {
        homeModel.setLoadingViewStatus(false)
        homeModel.vpnProcessIsStart(false)
        homeModel.showCancelButton(false)
        homeModel.setButtonStatus(true)
        App.connection_status = GlobalContent.ConnectStatus.DISCONNECTED
        homeModel.stopConnectTimer()
        homeModel.onConnectStatus()
        timeOutTimer.cancel()
        stopVPNByOP()
        stopVPNBySW()
    }

    /**
     * Marks App.stopWg, resets the UI and cancels the timeout. When needStopProcess is true, it
     * stops OpenVPN for agreement 0 or 1 and strongSwan for 4; agreement 3 and other values stop
     * no tunnel.
     */
    private fun stopVPN(type: Int, needStopProcess: Boolean) {
        App.stopWg = true
        homeModel.setLoadingViewStatus(false)
        homeModel.vpnProcessIsStart(false)
        homeModel.showCancelButton(false)
        homeModel.setButtonStatus(true)
        homeModel.onConnectStatus()
        timeOutTimer.cancel()
        if (needStopProcess) {
            when (App.agreement) {
                0 -> {
                    stopVPNByOP()
                }
                1 -> {
                    stopVPNByOP()
                }
                4 -> {
                    stopVPNBySW()
                }
            }
        }
    }

    /**
     * Stops the tunnel for the current agreement, then resets the UI. It does not write
     * App.connection_status itself; stopVPNBySW and the unbound branch of stopVPNByOP do.
     */
    private fun stopVPN(needStopProcess: Boolean) {
        if (needStopProcess) {
            // Agreement 0 stops both tunnels; 1 and 3 stop OpenVPN; 4 stops strongSwan. Any other
            // value stops none but still resets the UI.
            when (App.agreement) {
                0 -> {
                    stopVPNByOP()
                    stopVPNBySW()
                }
                1 -> {
                    stopVPNByOP()
                }
                3 -> {
                    stopVPNByOP()
                }
                4 -> {
                    stopVPNBySW()
                }
            }
            homeModel.setLoadingViewStatus(false)
            homeModel.vpnProcessIsStart(false)
            homeModel.showCancelButton(false)
            homeModel.setButtonStatus(true)
            homeModel.onConnectStatus()
            timeOutTimer.cancel()
        } else {
            // needStopProcess false resets only the UI and the timeout; no tunnel is touched.
            homeModel.setLoadingViewStatus(false)
            homeModel.vpnProcessIsStart(false)
            homeModel.showCancelButton(false)
            homeModel.setButtonStatus(true)
            homeModel.onConnectStatus()
            timeOutTimer.cancel()
        }
    }

    /**
     * With the OpenVPN service bound, the stop goes through its binder and the profile stored
     * as "OPEVPN" is removed. Unbound, the static stop is used and the UI is reset here
     * directly.
     */
    private fun stopVPNByOP() {
        // The model's connection timer is stopped in both branches below.
        homeModel.stopConnectTimer()
        context?.let {
            // Marks the connected profile as disconnected before the service is asked to stop.
            ProfileManager.setConntectedVpnProfileDisconnected(it)
            if (mService != null) {
                try {
                    // A RemoteException from the binder is reported with the tag "MA18"; the
                    // profile removal still runs after it.
                    mService!!.stopVPN(true)
                } catch (e: RemoteException) {
                    val bundle: Bundle = Bundle()
                    bundle.putString("device_id", App.device_id)
                    bundle.putString("exception", "MA18$e")
                    mFirebaseAnalytics!!.logEvent("app_param_error", bundle)
                }
                try {
                    // Finds the profile by the name "OPEVPN" that startVPNByOP gave it; a failure
                    // is reported with the tag "MA17".
                    pm = ProfileManager.getInstance(App.applicationContext)
                    vp = pm.getProfileByName("OPEVPN")
                    pm.removeProfile(App.applicationContext, vp)
                } catch (e: Exception) {
                    val bundle: Bundle = Bundle()
                    bundle.putString("device_id", App.device_id)
                    bundle.putString("exception", "MA17$e")
                    mFirebaseAnalytics!!.logEvent("app_param_error", bundle)
                }

            } else {
                // Unbound case: it uses the static stop and resets the UI and notification here,
                // because no binder is available.
                OpenVPNService.stopVPN()
                homeModel.setLoadingViewStatus(false)
                homeModel.vpnProcessIsStart(false)
                homeModel.showCancelButton(false)
                homeModel.setButtonStatus(true)
                App.connection_status = GlobalContent.ConnectStatus.DISCONNECTED
                homeModel.onConnectStatus()
                homeModel.stopConnectTimer()
                homeModel.updateNotification(city, "")
                timeOutTimer.cancel()
            }
        }

    }

    /**
     * Disconnects strongSwan if bound, marks DISCONNECTED and re-enables the button. The loading
     * view and timeOutTimer are left for the caller.
     */
    private fun stopVPNBySW() {
        mServiceSW?.disconnect()
        // Set back to true whenever strongSwan is stopped.
        App.autoStatusIsOp = true
        homeModel.vpnProcessIsStart(false)
        App.connection_status = GlobalContent.ConnectStatus.DISCONNECTED
        homeModel.setButtonStatus(true)
        homeModel.onConnectStatus()
        homeModel.stopConnectTimer()
    }

    /**
     * Acts on a tap by current status. CONNECTED stops and shows the disconnect native ad;
     * DISCONNECTED starts a new attempt; CONNECTING cancels it. DISCONNECTING and any other status
     * ignore the tap.
     */
    private fun connectStart() {
        when (App.connection_status) {
            // 在线状态可以直接断开
            GlobalContent.ConnectStatus.CONNECTED -> {
                stopVPN(true)
                homeModel.showAd(
                    this,
                    AdsRepository.Position.DISCONNECTAD,
                    AdsRepository.AdType.NATIVEAD
                )
            }
            GlobalContent.ConnectStatus.DISCONNECTED -> {
                // The 30 s timeout starts before the config is fetched, so a slow fetch also
                // counts toward it.
                timeOutTimer.start()
                homeModel.vpnProcessIsStart(true)
                homeModel.setButtonStatus(false)
                homeModel.setLoadingViewStatus(true)
                App.connection_status =
                    GlobalContent.ConnectStatus.CONNECTING
                homeModel.onConnectStatus()
                // Until the fetch callback stores a new config, a consent result finds "NULL" here
                // and stops instead of reusing the previous config.
                file = "NULL"
                // needShow is true, so a missing config or a busy server is shown to the user.
                startVPNByType(App.agreement, true)
            }
            GlobalContent.ConnectStatus.CONNECTING -> {
                stopVPN(true)
            }
            else -> {}
        }
    }

    /**
     * Wires every view on the screen and in the drawer. Each drawer item posts CloseDrawer after
     * 500 ms, so the drawer closes behind the screen it opened.
     */
    private fun initClick() {
        // Both connect controls go through connectInit, so they get the same network and country
        // checks.
        requireView().findViewById<Button>(R.id.btn_main_connect).setOnClickListener {
            connectInit()

        }
        requireView().findViewById<ImageButton>(R.id.iv_main_connect)
            .setOnClickListener { connectInit() }
        // Request code 273 routes the returned server choice to onActivityResult.
        requireView().findViewById<RelativeLayout>(R.id.rl_main_choice).setOnClickListener {
            context?.let {
                val intent = Intent(it, ChooseActivity::class.java)
                startActivityForResult(intent, 273)
            }
        }
        // The subscribe screen is opened with request code 10 from both this item and the VIP
        // icon.
        requireView().findViewById<FrameLayout>(R.id.fl_sub).setOnClickListener {
            context?.let {
                val intent: Intent = Intent(
                    it,
                    SubActivity::class.java
                )
                startActivityForResult(intent, 10)
            }

        }
        // Whether the switch happens depends on setNightMode, which refuses it during CONNECTING
        // and DISCONNECTING.
        requireView().findViewById<ImageView>(R.id.iv_main_dark).setOnClickListener { setNightMode() }
        // Opens the drawer from the start edge, which follows the layout direction.
        requireView().findViewById<ImageView>(R.id.iv_main_menu).setOnClickListener { requireView().findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(
                Gravity.START
            ) }
        requireView().findViewById<ImageView>(R.id.iv_main_vip).setOnClickListener {
            context?.let {
                val intent: Intent = Intent(
                    it,
                    SubActivity::class.java
                )
                startActivityForResult(intent, 10)
            }
        }
        // Request code 275 makes onActivityResult reload the ads 1500 ms later.
        requireView().findViewById<ImageView>(R.id.iv_main_local).setOnClickListener {
            context?.let {
                val intent: Intent = Intent(it, LocalsActivity::class.java)
                startActivityForResult(intent, 275)
            }
        }
        requireView().findViewById<ConstraintLayout>(R.id.cl_head_view).setOnClickListener {
            // Subscribers get no response from the header.
            if (!AdsCacheData.subUser) {
                context?.let {
                    val intent: Intent = Intent(
                        it,
                        SubActivity::class.java
                    )
                    startActivity(intent)
                    mHandler.sendEmptyMessageDelayed(
                        CloseDrawer,
                        500
                    )
                }
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.ll_language).setOnClickListener {
            context?.let {
                val intent = Intent(it, LanguageActivity::class.java)
                startActivity(intent)
                mHandler.sendEmptyMessageDelayed(CloseDrawer, 500)
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.ll_speed_test).setOnClickListener {
            context?.let {
                // Without internet, the speed test is not opened, but the drawer still closes.
                if (Utils.hasInternetConnection(it)) {
                    val intent = Intent(it, ChooseActivity::class.java)
                    // The extra asks ChooseActivity to run its speed test; request code 273 reuses
                    // the server-selection result path.
                    intent.putExtra("run_speed_test", true)
                    startActivityForResult(intent, 273)
                }
                mHandler.sendEmptyMessageDelayed(CloseDrawer, 500)
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.ll_feedback).setOnClickListener {
            context?.let {
                val intent = Intent(it, FeedBackActivity::class.java)
                startActivity(intent)
                mHandler.sendEmptyMessageDelayed(CloseDrawer, 500)
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.ll_rate).setOnClickListener {
            context?.let {
                Utils.rateNow(it)
                mHandler.sendEmptyMessageDelayed(CloseDrawer, 500)
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.ll_share).setOnClickListener(View.OnClickListener {
            // Checked first because getString needs an attached fragment.
            if (context == null) {
                return@OnClickListener
            }
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.type = "text/plain"
            shareIntent.putExtra(
                Intent.EXTRA_TEXT, getString(
                    R.string.string_main_share_text
                )
            )
            val chooser = Intent.createChooser(
                shareIntent,
                getString(R.string.string_main_share_subject)
            )
            startActivity(chooser)
            mHandler.sendEmptyMessageDelayed(CloseDrawer, 500)
        })

        requireView().findViewById<RelativeLayout>(R.id.ll_privacy).setOnClickListener {
            context?.let {
                // The page address includes the lowercased language of the app's chosen locale, so
                // each language gets its own page.
                val languageCode = LanguageUtils.getSetLocale(it).language.lowercase(Locale.getDefault())
                val url =
                    "https://docs.example/doc/android/app/" + languageCode + "/PrivacyPolicy.html"
                val intent = Intent(it, WebActivity::class.java)
                intent.putExtra("intent_url", url)
                startActivity(intent)
                mHandler.sendEmptyMessageDelayed(CloseDrawer, 500)
            }
        }
      requireView().findViewById<RelativeLayout>(R.id.ll_help).setOnClickListener {
            context?.let {
                val languageCode = LanguageUtils.getSetLocale(it).language.lowercase(Locale.getDefault())
                val url = "https://docs.example/doc/android/app/$languageCode/Help.html"
                val intent = Intent(it, WebActivity::class.java)
                intent.putExtra("intent_url", url)
                startActivity(intent)
                mHandler.sendEmptyMessageDelayed(CloseDrawer, 500)
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.ll_about).setOnClickListener {
            context?.let {
                val intent = Intent(it, AboutActivity::class.java)
                startActivity(intent)
                mHandler.sendEmptyMessageDelayed(CloseDrawer, 500)
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.ll_setting).setOnClickListener {
            context?.let {
                startActivity(Intent(it, SettingsActivity::class.java))
                mHandler.sendEmptyMessageDelayed(CloseDrawer, 500)
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.ll_restore).setOnClickListener {
            context?.let {
                val toast = AnyLayer.toast(it).duration(2500L)
                toast.marginBottom(300)
                toast.message(R.string.string_main_restore_text)
                toast.show()
                mHandler.sendEmptyMessageDelayed(CloseDrawer, 500)
                // The restore runs only when the host is MainActivity; any exception, including a
                // failed cast, is ignored after the toast has shown.
                try {
                    val mainActivity = activity as MainActivity
                    mainActivity.restore()
                } catch (ignored: Exception) {
                }

            }
        }
    }

    // The protocol row as the current HomeFragment shows it: the stored proxy_type picks App.agreement.
    private fun initProxyButton() {
        // proxy_type defaults to 0 when it was never stored.
        val proxyType = MMKV.mmkvWithID("vpn_settings").decodeInt("proxy_type", 0)
        // Only 0, 1, 3 and 4 map to a row; any other stored value returns here and leaves
        // App.agreement and the colors unchanged.
        val selected = mapOf(0 to R.id.tv_auto, 1 to R.id.tv_udp1, 3 to R.id.tv_tcp, 4 to R.id.tv_ike)[proxyType] ?: return
        // Example: a stored 3 sets App.agreement to 3 and turns tv_tcp green.
        App.agreement = proxyType
        // All six rows are recoloured, including tv_udp2 and tv_udp2_tip, which no stored value
        // selects, so only the selected row is green.
        for (id in listOf(R.id.tv_auto, R.id.tv_udp1, R.id.tv_udp2, R.id.tv_udp2_tip, R.id.tv_tcp, R.id.tv_ike)) {
            // The nullable lookup skips ids that the current layout does not contain.
            requireView().findViewById<TextView?>(id)?.setTextColor(
                resources.getColor(if (id == selected) R.color.colorGreenButton else R.color.colorTextGray))
        }
    }

    /**
     * Builds the 30 s connect timeout with 1 s ticks. If it succeeds in connecting, the timer
     * cancels itself; in its last 10 s it offers cancel; when it runs out, it stops the tunnel and
     * shows the failure toast.
     */
    private fun initTimeOutTimer() {
        try {
            // If building the timer throws, the failure is reported with the tag "MA4" and
            // timeOutTimer stays unassigned.
            timeOutTimer = object : CountDownTimer(30000L, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // A tick after a successful connect ends the countdown early, so onFinish
                    // never runs for it.
                    if (App.connection_status == GlobalContent.ConnectStatus.CONNECTED) {
                        timeOutTimer.cancel()
                        return
                    }
                    // Integer division: 10999 ms left gives 10, so the cancel button appears about
                    // 19 s after start and stays for the remaining ticks.
                    if (millisUntilFinished / 1000 <= 10) {
                        homeModel.setButtonStatus(true)
                        homeModel.showCancelButton(true)
                    }
                }

                override fun onFinish() {
                    // Cancelling inside onFinish leaves no pending ticks from an earlier start.
                    timeOutTimer.cancel()
                    homeModel.showCancelButton(false)
                    try {
                        // The stop follows the current App.agreement, as in the two-argument-free
                        // stopVPN path.
                        stopVPN(true)
                        // A strongSwan CONNECTED report arriving after this point is treated as
                        // stale, and StrongSwanStatusObserver clears the flag instead of acting on
                        // it.
                        connectFailed = true
                        // The failure toast shows only while a context is attached; errors in this
                        // block are reported with the tag "MA3".
                        context?.let {
                            val toast = AnyLayer.toast(it).duration(
                                DURATION_TOAST.toLong())
                            toast.marginBottom(300)
                            toast.message(R.string.string_main_connect_failed_toast)
                            toast.show()
                        }
                    } catch (e: Exception) {
                        val bundle: Bundle = Bundle()
                        bundle.putString("device_id", App.device_id)
                        bundle.putString("exception", "MA3$e")
                        mFirebaseAnalytics!!.logEvent("app_param_error", bundle)
                    }

                }
            }
        } catch (e: Exception) {
            val bundle: Bundle = Bundle()
            bundle.putString("device_id", App.device_id)
            bundle.putString("exception", "MA4$e")
            mFirebaseAnalytics!!.logEvent("app_param_error", bundle)
        }
    }


    /**
     * Saves the server fields and the loading flag that onActivityCreated restores.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("nodeId", nodeId)
        outState.putString("serverId", serverId)
        outState.putString("city", city)
        outState.putString("image", image)
        // The current loading flag decides whether the ripple is restarted after recreation.
        val isLoading: Boolean = homeModel.loadingViewShow.value!!
        outState.putBoolean("show_loading", isLoading)
        super.onSaveInstanceState(outState)
    }

    /**
     * Fills the banner slot from one of two sources, and asks the model for a banner load when the
     * native banner map is empty. That load's LOADED callback, via adLoadListener, calls this
     * method again.
     */
    fun showBannerAd() {
        // The banner list takes priority; the native map is used only when the list is null or
        // empty.
        if (Data.adListBanner != null && !Data.adListBanner.isEmpty()) {
            try {
                val adView: View? =
                    homeModel.showAdForBanner()
                if (adView != null) {
                    // A view is added only when the container is empty, so repeated calls from
                    // onResume and from the listener never stack banners.
                    if (requireView().findViewById<LinearLayout>(R.id.ll_adview)
                            .getChildCount() == 0
                    ) {
                        requireView().findViewById<LinearLayout>(R.id.ll_adview)
                            .addView(adView)
                        requireView().findViewById<LinearLayout>(R.id.ll_adview_group)
                            .setVisibility(View.VISIBLE)
                        requireView().findViewById<LinearLayout>(R.id.ll_adview_native)
                            .setVisibility(View.GONE)
                    }
                }
            } catch (ex: Exception) {
            }
        } else if (Data.adMapMainBanner != null && !Data.adMapMainBanner.isEmpty()) {
            // Every exception in this branch is ignored, so a missing view or ad only leaves the
            // slot as it was.
            try {
                if (Data.adMapMainBanner != null && Data.adMapMainBanner.size != 0) {
                    // The map key is the "ad_id" stored in "ad_config_banner"; an id that is
                    // absent or has no ads shows nothing.
                    val adId: String? =
                        MMKV.mmkvWithID("ad_config_banner").decodeString("ad_id")
                    val unifiedNativeAds: ArrayList<UnifiedNativeAd>? =
                        Data.adMapMainBanner.get(adId)
                    if (unifiedNativeAds != null && unifiedNativeAds.size != 0) {
                        val constraintSet: ConstraintSet = ConstraintSet()
                        val styles: NativeTemplateStyle =
                            NativeTemplateStyle.Builder().build()
                        // The template gets style type 3, then the first ad in the list; only the
                        // native container is shown, and the banner group is hidden.
                        styles.setAdType(
                            3
                        )
                        requireView().findViewById<TemplateView>(R.id.ad_template)
                            .setStyles(styles)
                        requireView().findViewById<TemplateView>(R.id.ad_template)
                            .setNativeAd(unifiedNativeAds[0])
                        requireView().findViewById<TemplateView>(R.id.ad_template)
                            .visibility =
                            View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.ll_adview_native)
                            .visibility =
                            View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.ll_adview_group)
                            .visibility =
                            View.GONE
                        // Applies the ConstraintSet built above to the root layout.
                        constraintSet.applyTo(requireView().findViewById<ConstraintLayout>(R.id.cl_root))
                    }
                }
            } catch (ignored: Exception) {
            }
        }
        // Checked after both branches, so a banner shown from the list still triggers a load when
        // the native map is empty.
        if (Data.adMapMainBanner.isEmpty()) {
            homeModel.loadBannerAd()
        }
    }
}
