/*
 * Runs the home screen of a VPN client: the connect button, the chosen location, the protocol
 * picker, the side drawer and the banner ads. A tap goes through connectInit or autoConnect to
 * connectStart. That marks the shared App.connection_status CONNECTING, starts a 30-second timeout
 * and asks HomeModel for a config in startVPNByType. The config then goes to startVPNByOP for
 * OpenVPN or to startVPNBySW for strongSwan. Back-end callbacks and the stop methods set the
 * status and call homeModel.onConnectStatus(), whose observer redraws the view. Settings live in
 * the MMKV stores "vpn_settings" and "connection_data", and both timers must exist before any
 * connect or stop runs.
 */
package com.fenledex.vpn.ui.fragment

import android.annotation.SuppressLint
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
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController

import com.airbnb.lottie.LottieAnimationView
import com.alibaba.fastjson.JSON
import com.fenledex.vpn.App
import com.fenledex.vpn.R
import com.fenledex.vpn.ads.NativeAdLoadManager
import com.fenledex.vpn.api.BackHandledInterface
import com.fenledex.vpn.api.onDecodeFileFinish
import com.fenledex.vpn.api.onUpDateConnectStatus
import com.fenledex.vpn.dao.MessageEvent
import com.fenledex.vpn.data.AdsCacheData
import com.fenledex.vpn.data.AdsCacheData.AdCachePosition
import com.fenledex.vpn.data.AdsCacheData.AdSource
import com.fenledex.vpn.data.AdsCacheData.AdType
import com.fenledex.vpn.data.AdsCacheData.Position
import com.fenledex.vpn.databinding.HomeFragmentBinding
import com.fenledex.vpn.ui.activity.AboutActivity
import com.fenledex.vpn.ui.activity.ChooseActivity
import com.fenledex.vpn.ui.activity.ErrorActivity
import com.fenledex.vpn.ui.activity.FeedBackActivity
import com.fenledex.vpn.ui.activity.LanguageActivity
import com.fenledex.vpn.ui.activity.LocalsActivity
import com.fenledex.vpn.ui.activity.MainActivity
import com.fenledex.vpn.ui.activity.SettingsActivity
import com.fenledex.vpn.ui.activity.SubActivity
import com.fenledex.vpn.ui.activity.WebActivity
import com.fenledex.vpn.ui.adview.MyLLAddViewOnLayoutView
import com.fenledex.vpn.ui.view.RippleBackground
import com.fenledex.vpn.utils.GetSomeUniqueKeys
import com.fenledex.vpn.utils.GlobalContent
import com.fenledex.vpn.utils.GlobalContent.ConnectStatus
import com.fenledex.vpn.utils.LanguageUtils
import com.fenledex.vpn.utils.LogUtils
import com.fenledex.vpn.utils.NoDoubleClickListener
import com.fenledex.vpn.utils.Utils
import com.fenledex.vpn.viewmodel.CustomViewModelProvider
import com.fenledex.vpn.viewmodel.HomeModel
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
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
import de.blinkt.openvpn.core.VpnStatus

import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.util.Locale
import java.util.UUID

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.strongswan.android.data.VpnProfileDataSource
import org.strongswan.android.data.VpnType
import org.strongswan.android.logic.VpnStateService
import org.strongswan.android.ui.VpnProfileControlActivity

import per.goweii.anylayer.AnyLayer

/**
 * Fills three listener roles at once. VpnStatus.StateListener and ByteCountListener serve the
 * OpenVPN back-end and are registered in initCore. VpnStateService.VpnStateListener serves
 * strongSwan and is registered when that service binds. All three callbacks end in the same shared
 * App.connection_status and the same HomeModel calls, so a status change from either back-end
 * redraws the screen through one observer.
 */
class HomeFragment : BaseFragment(), VpnStatus.StateListener, VpnStateService.VpnStateListener,
    VpnStatus.ByteCountListener {

    /**
     * Companion members are static and outlive any single fragment instance. A recreated fragment
     * sees the previous instance's file, bannerAdShowed and timeOutTimer values until its own code
     * overwrites them.
     */
    companion object {
        /**
         * Passed, converted to Long, as the duration argument of homeModel.showToast when a
         * strongSwan config lacks a field.
         */
        const val DURATION_TOAST = 6000

        /**
         * Because it is lateinit in the companion, initTimeOutTimer replaces it on each
         * onCreateView, and any use before the first view exists throws
         * UninitializedPropertyAccessException. connectStart starts it, and nearly every stop path
         * cancels it.
         */
        lateinit var timeOutTimer: CountDownTimer // 点击连接后，30s连不上后自动打开异常页
        /**
         * Holds the last config text received in startVPNByType. The string "NULL" marks that
         * there is no config: connectStart resets file to it before each fetch, and startVPNByOP
         * and startVPNBySW treat null or "NULL" in any letter case as a request to stop. The
         * VPN-consent branch of onActivityResult reuses this value to resume the start that the
         * consent screen interrupted.
         */
        var file: String? = "NULL"
        /**
         * Action strings matched in MsgReceiver. The receiver is registered as not exported, so
         * only senders inside the app can reach them.
         */
        const val MAIN_BROADCAST = "home_fragment_broadcast"
        const val STOP_VPN = "home_fragment_broadcast_stop"
        fun newInstance() = HomeFragment()
        /**
         * Set once showBannerAd places a banner or native banner. onAdLoad and the native branch
         * of showBannerAd both skip while it is true, and onDestroy clears it so the next fragment
         * can show one.
         */
        var bannerAdShowed = false

        /**
         * Handler message codes, each built from the previous one: closeDrawer is 257, AUTOCONNECT
         * is 257 + 2 = 259, CLOSE is 260, LOADING is 261 and RELOADAD is 262. closeDrawer matches
         * request code 257 in onActivityResult only by value. The two never meet, since one goes
         * through mHandler and the other through the activity result.
         */
        val closeDrawer = 257
        val AUTOCONNECT: Int = closeDrawer + 2
        val CLOSE: Int = AUTOCONNECT + 1
        val LOADING: Int = CLOSE + 1
        val RELOADAD: Int = LOADING + 1
    }

    /**
     * Filled in onAttach by casting the host activity. The host must therefore implement
     * BackHandledInterface, or the cast throws ClassCastException; onStart then registers this
     * fragment with it.
     */
    private var mBackHandledInterface: BackHandledInterface? = null
    private lateinit var navController: NavController

    /**
     * The viewModels delegate creates the model lazily on first access, using a factory built from
     * the host activity. The instance lasts for the fragment's lifetime, so the strongSwan service
     * handed to it in mServiceConnection survives view rebuilds.
     */
    internal val homeModel: HomeModel by viewModels {
        CustomViewModelProvider.providerHomeModel(requireActivity())
    }

    /**
     * lateinit. On every onCreateView the previous instance is unregistered and a new one replaces
     * it; onDestroy unregisters the current one.
     */
    private lateinit var msgReceiver: MsgReceiver // 广播接收者

    private var nativeBannerAd: UnifiedNativeAd? = null
    /**
     * Set to true when showBannerTimer finishes, just before showBannerAd runs again.
     */
    private var nativeBannerRefresh = false
    /**
     * Set true only by the 30-second timeout. When the OpenVPN back-end later reports NOPROCESS,
     * updateState reads it and sends report code 3 with "OPEN_TIME_OUT" instead of code 2; the
     * report callback then sets it back to false. The strongSwan missing-field path also clears it
     * in its report callback.
     */
    var connectFailed = false

    // 通知栏显示城市相关
    var serverId = "NULL"
    /**
     * These four start as the "NULL" marker. refreshData, the location result in onActivityResult
     * and the location event reload them from the MMKV store "connection_data". city feeds the
     * notification text and the Firebase country event, and onSaveInstanceState keeps all four
     * across recreation.
     */
    var nodeId = "NULL"
    var city = "NULL"
    var image = "NULL"

    // Firebase
    private var mFirebaseAnalytics: FirebaseAnalytics? = null

    /** openvpn start start */
    lateinit var pm: ProfileManager
    /**
     * pm and vp are lateinit and first assigned in startVPNByOP or stopVPNByOP. vp is the
     * ProfileManager profile named "OPEVPN", written on each start and removed when a stop goes
     * through the bound service.
     */
    lateinit var vp: VpnProfile

    /**
     * Null until OpenVPNService binds, and null again after it disconnects. Binding is
     * asynchronous, so the field stays null for a while after initCore or startVPNByOP call
     * bindService. stopVPNByOP chooses how to stop by whether this is null.
     */
    var mService: IOpenVPNServiceInternal? = null

    private val mConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // asInterface wraps the binder in the AIDL proxy, so calls such as stopVPN(true) can
            // throw RemoteException, which stopVPNByOP catches.
            mService = IOpenVPNServiceInternal.Stub.asInterface(service)
        }

        override fun onServiceDisconnected(name: ComponentName) {
            mService = null
        }
    }
    /** openvpn start end */

    /** strongswan start start */
    var mServiceSW: VpnStateService? = null

    private val mServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName) {
            mServiceSW = null
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The binder is cast to strongSwan's LocalBinder, which works because the service runs
            // in the same process. The fragment then registers itself for state changes and hands
            // the service to the model.
            mServiceSW = (service as VpnStateService.LocalBinder).service
            mServiceSW?.registerListener(this@HomeFragment)
            mServiceSW?.let { homeModel.setSWServiceInstance(it) }
        }
    }

    /**strongswan end end    */

    @SuppressLint("HandlerLeak")
    var mHandler: Handler = object : Handler() {
        // The no-argument Handler constructor binds to the Looper of the thread that builds the
        // fragment. Each branch first removes pending copies of its own code, so a burst of
        // delayed messages from repeated taps runs its action once. A LOADING message only clears
        // other pending LOADING messages.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when {
                msg.what == closeDrawer -> {
                    removeMessages(closeDrawer)
                    // The view may be gone when the delayed message fires. The safe call then
                    // yields null, and because requireView sits behind this?., nothing further
                    // runs.
                    view?.findViewById<DrawerLayout?>(R.id.drawer_layout).apply {
                        this?.closeDrawer(requireView().findViewById<NavigationView>(R.id.navigation_view))
                    }
                }
                msg.what == AUTOCONNECT -> {
                    removeMessages(AUTOCONNECT)
                    // Posted one second after onActivityCreated when auto-connect is allowed. It
                    // goes through connectInit, the same path as a button tap.
                    autoConnect4Settings()
                }
                msg.what == CLOSE -> {
                    removeMessages(CLOSE)
                    // moveTaskToBack(true) moves the whole task behind other apps without
                    // finishing the activity.
                    activity?.moveTaskToBack(true)
                }
                msg.what == LOADING -> {
                    removeMessages(LOADING)
                }
            }
        }
    }

    /** -------------- Fragment生命周期 Start --------------- */
    override fun onAdLoad(
        adCachePosition: AdCachePosition,
        type: AdType,
        adSource: AdSource
    ) {
        super.onAdLoad(adCachePosition, type, adSource)
        // A fragment left behind another screen keeps hearing ad events without its view.
        if (adCachePosition == AdCachePosition.NATIVE4DC && !bannerAdShowed && view != null) {
            // Acts only on NATIVE4DC loads, and only while no banner is shown. When
            // Utils.checkAdShowConfig switches the MAINBANNERAD position off, all three ad
            // containers are hidden. Otherwise showBannerAd picks from the cached ads, so a load
            // that showBannerAd itself requested ends up shown here.
            if (!Utils.checkAdShowConfig(Position.MAINBANNERAD)) {
                requireView().findViewById<LinearLayout?>(R.id.ll_adview)?.apply { visibility = View.GONE }
                requireView().findViewById<CardView?>(R.id.ll_adview_group)?.apply { visibility = View.GONE }
                requireView().findViewById<MyLLAddViewOnLayoutView?>(R.id.ll_adview_native)?.apply { visibility = View.GONE }

            } else {
                showBannerAd()
            }
        }
    }

    override fun onAdNone(adCachePosition: AdCachePosition, type: AdType, adSource: AdSource) {
        super.onAdNone(adCachePosition, type, adSource)
    }

    override fun onAdShow(adCachePosition: AdCachePosition, type: AdType, adSource: AdSource) {
        super.onAdShow(adCachePosition, type, adSource)
        LogUtils.d("ADS_HOME_", "${adCachePosition.name}--广告展示--$type")
        // After any ad is shown, the same cache position is reloaded 1500 ms later so a fresh ad
        // is ready for the next showing. tv_city only carries the delayed post onto the main
        // thread; with no view, no reload is scheduled.
        view?.findViewById<TextView?>(R.id.tv_city)?.postDelayed({
            homeModel.loadAd(adCachePosition)
        }, 1500)
    }

    override fun onAdFailed(adCachePosition: AdCachePosition, type: AdType, adSource: AdSource) {
        super.onAdFailed(adCachePosition, type, adSource)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mBackHandledInterface = activity as BackHandledInterface
        // Clears the splash screen's timeout and navigation flags on attach and again in onStart,
        // so the home screen never inherits them from an earlier splash run.
        SplashFragment.timeOut = false
        SplashFragment.toMainTag = false
    }

    override fun onStart() {
        super.onStart()
        // Tells the host which fragment should receive back presses. It runs on every start, so
        // the home fragment takes back handling again whenever it becomes visible.
        mBackHandledInterface?.setSelectedFragment(this)
        SplashFragment.timeOut = false
        SplashFragment.toMainTag = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("ADS_F_HOME", "onCreate")
        // Binds both VPN services once per fragment, not per view.
        initCore()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Re-registered per view creation and unregistered in onDestroy. RECEIVER_NOT_EXPORTED limits
        // delivery to this app's own broadcasts plus system ones such as
        // ACTION_CLOSE_SYSTEM_DIALOGS.
        if (this::msgReceiver.isInitialized) context?.unregisterReceiver(msgReceiver)
        msgReceiver = MsgReceiver()
        val intentFilter = IntentFilter().apply {
            addAction(MAIN_BROADCAST)
            // These two actions are plain strings rather than companion constants, so senders must
            // match them exactly.
            addAction("fast_connect_time_broadcast")
            addAction("fast_ad_activity_close")
            addAction(STOP_VPN)
            addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        }
        context?.let {
            ContextCompat.registerReceiver(
                it,
                msgReceiver,
                intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }

        // attachToRoot is false because the fragment manager adds the returned root itself.
        val binding: HomeFragmentBinding = DataBindingUtil.inflate(
            inflater,
            R.layout.home_fragment,
            container,
            false
        )

        // findNavController needs the fragment to sit inside a navigation host and throws
        // IllegalStateException otherwise.
        navController = findNavController()
        // Builds both timers before onSubscribeUi and before any click handler can reach
        // connectStart or a stop path, which all use timeOutTimer without a check.
        initTimeOutTimer()
        onSubscribeUi(binding)
        Log.d("ADS_F_HOME", "onCreateView")
        // Called after the observers are attached. It is the same call that follows every change
        // to App.connection_status, so the new view shows the current status.
        homeModel.onConnectStatus()

        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Restores the four strings and the ripple state after recreation. refreshData overwrites
        // the strings from MMKV a few steps later, so in effect only the ripple state comes from
        // the bundle. For example, show_loading true restarts the ripple on the rebuilt view.
        if (savedInstanceState != null) {
            nodeId = savedInstanceState.getString("nodeId", "NULL")
            serverId = savedInstanceState.getString("serverId", "NULL")
            city = savedInstanceState.getString("city", "NULL")
            image = savedInstanceState.getString("image", "NULL")
            val showLoading = savedInstanceState.getBoolean("show_loading", false)
            if (showLoading) {
                requireView().findViewById<RippleBackground>(R.id.rb_ami)?.startRippleAnimation()
            } else {
                requireView().findViewById<RippleBackground>(R.id.rb_ami)?.stopRippleAnimation()
            }
        }

        // Set here, after onCreate and onCreateView have run. Error events from the first initCore
        // and initTimeOutTimer runs therefore find it null, and the safe call skips that logging.
        mFirebaseAnalytics = context?.let {
            FirebaseAnalytics.getInstance(it)
        }

        // initProxyButton must run before any connect attempt, because it sets App.agreement from
        // the stored proxy_type.
        initClick()
        initProxyButton()
        homeModel.syncPeerInfo()

        // EventBus throws when a subscriber is registered twice. This method runs again for each
        // new view, while the fragment stays registered until onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        val mmKv = MMKV.mmkvWithID("vpn_settings")

        refreshData()

        // 实现自动连接, only while firstRun says the user has not connected or picked since the
        // start, so a view rebuilt on the way back from another screen does not connect again.
        if (App.firstRun && mmKv.decodeBool(
                "allow_auto_connect",
                false
            ) && App.connection_status != ConnectStatus.CONNECTED
        ) {
            mHandler.sendEmptyMessageDelayed(AUTOCONNECT, 1000L)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("nodeId", nodeId)
        outState.putString("serverId", serverId)
        outState.putString("city", city)
        outState.putString("image", image)
        // The !! requires the model's loadingViewShow to hold a value when state is saved; saving
        // before it is first set throws NullPointerException.
        outState.putBoolean("show_loading", homeModel.loadingViewShow.value!!)
        super.onSaveInstanceState(outState)
    }

    /**
     * Handles two request codes: 273 with result 274 after a new location is chosen, and 257 after
     * the system VPN-consent screen opened by startVPNByOP or startVPNBySW. Request 10 from
     * SubActivity has no branch here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // city chosen in ChooseActivity / LocalsActivity
            273 -> if (resultCode == 274) {
                LogUtils.d("OP_STATUS", "----onActivity回调")
                // Reloads the chosen location from MMKV, where the choosing screen is expected to
                // have written it, before any running tunnel is torn down.
                val mmKv = MMKV.mmkvWithID("connection_data")
                nodeId = mmKv.decodeString("id", "NULL")
                serverId = mmKv.decodeString("server_id", "NULL")
                city = mmKv.decodeString("city", "NULL")
                image = mmKv.decodeString("image", "NULL")

                if (App.connection_status == ConnectStatus.CONNECTED) {
                    homeModel.updateNotification(city, "", true)
                } else {
                    homeModel.updateNotification(city, "", false)
                }
                timeOutTimer.cancel()
                // The stop depends on the status. CONNECTED and CONNECTING stop the running
                // back-end, and DISCONNECTED only resets the UI. Any other status, such as
                // DISCONNECTING, gets stopAll, which resets everything and calls both back-end
                // stops. No reconnect starts here.
                when (App.connection_status) {
                    ConnectStatus.CONNECTED -> {
                        stopVPN(true)
                    }
                    ConnectStatus.CONNECTING -> {
                        stopVPN(true)
                    }
                    ConnectStatus.DISCONNECTED -> {
                        stopVPN(false)
                    }
                    else -> {
                        stopAll()
                    }
                }
            }

            // VPN permission request result
            257 -> {
                when (resultCode) {
                    // After consent, the interrupted start resumes with the saved file. Agreements
                    // 0, 1 and 3 go to startVPNByOP and 4 goes to startVPNBySW; any other value
                    // also ends in startVPNByOP. For example, agreement 4 with a JSON config
                    // resumes the strongSwan path, where VpnService.prepare now returns null and
                    // the profile gets built.
                    Activity.RESULT_OK -> when {
                        file == null -> stopVPN(false)
                        App.agreement == 0 -> startVPNByOP(file)
                        App.agreement == 1 || App.agreement == 3 -> startVPNByOP(
                            file
                        )
                        App.agreement == 4 -> startVPNBySW(file)
                        else -> file?.let { startVPNByOP(it) }
                    }
                    else -> {
                        // A denied or cancelled consent screen leaves no tunnel. The status is
                        // therefore forced to DISCONNECTED before the UI reset, because
                        // stopVPN(false) does not change the status itself.
                        App.connection_status = ConnectStatus.DISCONNECTED
                        stopVPN(false)
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to this screen, so it shows the location, icon and subscription
        // state set in other screens. The banner is then either hidden by config or offered again
        // through showBannerAd, which fills an empty container.
        refreshData()
        if (!Utils.checkAdShowConfig(Position.MAINBANNERAD)) {
            requireView().findViewById<LinearLayout?>(R.id.ll_adview)?.apply { visibility = View.GONE }
            requireView().findViewById<CardView?>(R.id.ll_adview_group)?.apply { visibility = View.GONE }
            requireView().findViewById<MyLLAddViewOnLayoutView?>(R.id.ll_adview_native)?.apply { visibility = View.GONE }

        } else {
            showBannerAd()
        }
    }

    @SuppressLint("SetTextI18n")
    internal fun refreshData() {
        // Can be reached after the view is gone, from EventBus or from runOnUiThread posts in
        // updateState; the early return keeps requireView below from throwing.
        view ?: return
        val mmKv = MMKV.mmkvWithID("connection_data")
        nodeId = mmKv.decodeString("id", "NULL")
        serverId = mmKv.decodeString("server_id", "NULL")
        city = mmKv.decodeString("city", "NULL")
        image = mmKv.decodeString("image", "NULL")

        requireView().findViewById<TextView?>(R.id.tv_city)?.apply { text = city }
        // The model loads the icon from the stored image value, which may be the "NULL" marker
        // when nothing has been chosen yet.
        requireView().findViewById<ImageView?>(R.id.iv_city_icon)
            ?.let { homeModel.loadIcon(it, image) }

        if (App.connection_status == ConnectStatus.CONNECTED) {
            homeModel.updateNotification(city, "", true)
        } else {
            homeModel.updateNotification(city, "", false)
        }

        val kv = MMKV.mmkvWithID("vpn_settings")
        // ad_can_show defaults to true. A false value hides all ad containers.
        if (!kv.decodeBool("ad_can_show", true)) {
            requireView().findViewById<LinearLayout?>(R.id.ll_adview)?.apply { visibility = View.GONE }
            requireView().findViewById<CardView?>(R.id.ll_adview_group)?.apply { visibility = View.GONE }
            requireView().findViewById<MyLLAddViewOnLayoutView?>(R.id.ll_adview_native)?.apply { visibility = View.GONE }
        }

        // A subscriber sees the subscriber account label and loses both upgrade entry points and
        // all ad containers, whatever ad_can_show holds. The free branch shows the upgrade entry
        // points but does not re-show the ad containers; showBannerAd and onAdLoad handle those.
        if (AdsCacheData.subUser) {
            requireView().findViewById<TextView?>(R.id.tv_status)?.apply {
                text = resources.getString(R.string.string_account_vip)
            }
            requireView().findViewById<FrameLayout?>(R.id.fl_sub)?.apply { visibility = View.GONE }
            requireView().findViewById<ImageView?>(R.id.iv_main_vip)?.apply { visibility = View.GONE }

            requireView().findViewById<LinearLayout?>(R.id.ll_adview)?.apply { visibility = View.GONE }
            requireView().findViewById<CardView?>(R.id.ll_adview_group)?.apply { visibility = View.GONE }
            requireView().findViewById<MyLLAddViewOnLayoutView?>(R.id.ll_adview_native)?.apply { visibility = View.GONE }

        } else {
            requireView().findViewById<TextView?>(R.id.tv_status)?.apply {
                text = resources.getString(R.string.string_account_free)
            }
            requireView().findViewById<FrameLayout?>(R.id.fl_sub)?.apply { visibility = View.VISIBLE }
            requireView().findViewById<ImageView?>(R.id.iv_main_vip)?.apply { visibility = View.VISIBLE }
        }

    }

    /**
     * EventBus delivers a posted MessageEvent to every subscriber method that takes that type, so
     * both handlers here see each event. Each reads only its own flag; this one uses a flag keyed
     * by SplashFragment's class.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshData(messageEvent: MessageEvent) {
        val result = messageEvent.getBooleanMessage(SplashFragment::class.java)
        if (result) {
            refreshData()
        }
    }

    // 接收消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(messageEvent: MessageEvent) {
        // Reads two flags from the same event, keyed by Position.BACKAD and by ChooseActivity's
        // class, so one event can carry both.
        val result = messageEvent.getBooleanMessage(Position.BACKAD)
        val refreshCity = messageEvent.getBooleanMessage(ChooseActivity::class.java)
        // The back ad is held back while a connection attempt is in progress.
        if (result && App.connection_status != ConnectStatus.CONNECTING) {
            homeModel.showAd(this, Position.BACKAD, false)
        }
        if (refreshCity) {
            LogUtils.d("OP_STATUS", "----onActivity回调")
            when (App.connection_status) {
                // While connected, switching location needs the user's agreement. OK in the dialog
                // tears the tunnel down, resets the model state and calls autoConnect to connect
                // to the newly stored location; cancel or back leaves the current tunnel running.
                ConnectStatus.CONNECTED -> {
                    homeModel.showAd(this, Position.BACKAD, false)
                    AnyLayer.dialog(context)
                        .contentView(R.layout.layout_dialog_stop_vpn)
                        .cancelableOnClickKeyBack(true)
                        .cancelableOnTouchOutside(true)
                        .backgroundColorRes(R.color.dialog_background)
                        .onBackClick { layer ->
                            layer.dismiss()
                        }
                        .onClick({ layer, _ ->
                            layer.dismiss()
                            stopVPN(true)
                            homeModel.setLoadingViewStatus(false)
                            homeModel.vpnProcessIsStart(false)
                            homeModel.showCancelButton(false)
                            homeModel.setButtonStatus(true)
                            homeModel.onConnectStatus()
                            // autoConnect forces the status to DISCONNECTED first, so connectStart
                            // takes its start branch even if the stop has not finished yet.
                            autoConnect()
                        }, R.id.tv_ok)
                        .onClick({ layer, _ ->
                            layer.dismiss()
                        }, R.id.tv_cancel)
                        .show()
                }
                else -> {
                    // When not connected, reloads the stored location, refreshes the notification,
                    // drops a pending timeout and connects straight away. autoConnect stops an
                    // attempt still in CONNECTING before the new one starts.
                    val mmKv = MMKV.mmkvWithID("connection_data")
                    nodeId = mmKv.decodeString("id", "NULL")
                    serverId = mmKv.decodeString("server_id", "NULL")
                    city = mmKv.decodeString("city", "NULL")
                    image = mmKv.decodeString("image", "NULL")
                    homeModel.updateNotification(city, "", false)
                    timeOutTimer.cancel()

                    autoConnect()
                }
            }
        }
    }

    /** 初始化执行区 start start */
    private fun initTimeOutTimer() {
        // Rebuilds both timers on each onCreateView. Any exception during construction is reported
        // to Firebase with the prefix "MA4" and leaves the earlier timers in place.
        try {
            val mmKv = MMKV.mmkvWithID("vpn_settings")
            // The stored value defaults to 20. It is passed as is and also multiplied by 1000,
            // with a 1000 ms tick, so with the default the AutoRefreshTimer receives 20, 20000 and
            // 1000.
            val autoRefreshAdsTime = mmKv.decodeInt("auto_refresh_ads_time", 20).toLong()
            showBannerTimer = object : AutoRefreshTimer(
                autoRefreshAdsTime,
                autoRefreshAdsTime * 1000,
                1000
            ) {
                override fun onTick(millisUntilFinished: Long) {}

                // When the refresh delay ends and a view exists, showBannerAd runs again. Its
                // native branch cancels and restarts this timer, which keeps a native banner
                // cycling.
                override fun onFinish() {
                    super.onFinish()
                    if (view != null) {
                        nativeBannerRefresh = true
                        showBannerAd()
                    }
                }
            }
            // Runs for 30000 ms in total and ticks every 1000 ms.
            timeOutTimer = object : CountDownTimer(
                30000,
                1000
            ) {
                override fun onTick(millisUntilFinished: Long) {
                    // Checked once a second. A connection that succeeds inside the window cancels
                    // the timer, so onFinish never fires for it.
                    if (App.connection_status == ConnectStatus.CONNECTED) {
                        cancel()
                    }
                }

                // Reaching the end means 30 seconds passed without CONNECTED. The attempt is
                // stopped, and connectFailed is set so the next NOPROCESS report carries the
                // timeout reason. Then the error screen opens and the disconnect ad is requested;
                // failures are reported with the prefix "MA3".
                override fun onFinish() {
                    cancel()
                    homeModel.showCancelButton(false)
                    try {
                        stopVPN(true)
                        connectFailed = true
                        context?.let {
                            startActivity(
                                Intent(
                                    context,
                                    ErrorActivity::class.java
                                )
                            )
                            homeModel.showAd(this@HomeFragment, Position.DISCONNECTAD, false)
                        }
                    } catch (e: Exception) {
                        val bundle = Bundle()
                        bundle.putString("device_id", App.device_id)
                        bundle.putString("exception", "MA3$e")
                        mFirebaseAnalytics?.logEvent("app_param_error", bundle)
                    }
                }
            }
        } catch (e: Exception) {
            val bundle = Bundle()
            bundle.putString("device_id", App.device_id)
            bundle.putString("exception", "MA4$e")
            mFirebaseAnalytics?.logEvent("app_param_error", bundle)
        }
    }

    /**
     * Wires the layout to the model and observes five LiveData values with viewLifecycleOwner.
     * Every observer is therefore removed when the view is destroyed, and requireView inside them
     * always finds a view.
     */
    private fun onSubscribeUi(binding: HomeFragmentBinding) {

        // -- Set some stuff
        binding.setModel(homeModel)
        binding.setActivity(this.activity)
        // Binding expressions in the layout that read LiveData need this lifecycle owner to update
        // themselves.
        binding.lifecycleOwner = this

        // -- Observe change
        homeModel.loadingViewShow.observe(viewLifecycleOwner, Observer { show ->
            if (show == true) {
                // The ripple around the connect button follows the model's loading flag; a null
                // value counts as false and stops it.
                requireView().findViewById<RippleBackground>(R.id.rb_ami)
                    .startRippleAnimation()

            } else {
                requireView().findViewById<RippleBackground>(R.id.rb_ami)
                    .stopRippleAnimation()

            }
        })
        homeModel.enableButton.observe(
            viewLifecycleOwner,
            Observer { }
        )

        // Acts only on a true value: it enables both connect controls and relabels the button as
        // cancel. A false value changes nothing here; the status observer rewrites the label on
        // the next status change.
        homeModel.showCancelButton.observe(viewLifecycleOwner, Observer { show ->
            if (show) {
                requireView().findViewById<Button>(R.id.btn_main_connect).apply { isEnabled = show }
                requireView().findViewById<ImageButton>(R.id.iv_main_connect).apply { isEnabled = show }
                requireView().findViewById<Button>(R.id.btn_main_connect)
                    .apply { text = activity?.getString(R.string.string_main_connect_cancel) }
            }
        })

        // The emitted value is not used; the text comes from AdsCacheData.StringCountDown. Empty
        // text is skipped, and a null field formats to the text "null", which the second check
        // also skips. For example, "00:00:00" is shown as is.
        homeModel.connectTime.observe(viewLifecycleOwner, Observer { value ->
            if (!"".equals(AdsCacheData.StringCountDown, ignoreCase = true)) {
                val connectTimeString = String.format(
                    Locale.US,
                    "%s",
                    AdsCacheData.StringCountDown
                )
                if (!TextUtils.isEmpty(connectTimeString) && !"null".equals(connectTimeString, ignoreCase = true)) {
                    requireView().findViewById<TextView>(R.id.tv_connect_time)
                        .apply { text = connectTimeString }
                }
            }
        })

        // The model's onConnectStatus() is called right after each change to App.connection_status
        // in this class. Every status redraws the button text, icons and visibility. Any status
        // outside the four listed only stops the ripple.
        homeModel.onConnectStatus().observe(viewLifecycleOwner, Observer { connectStatus ->
            if (connectStatus != null)
                when (connectStatus) {
                    // DISCONNECTING shows the disconnecting text on the button and in the message,
                    // uses the disconnect background and hides the elapsed time.
                    GlobalContent.ConnectStatus.DISCONNECTING -> {
                        requireView().findViewById<Button?>(R.id.btn_main_connect)
                            ?.apply { text = activity?.getString(R.string.string_main_disconnecting) }
                        requireView().findViewById<ImageButton?>(R.id.iv_main_connect)
                            ?.apply {
                                setBackgroundResource(R.drawable.ic_disconnect)
                            }
                        requireView().findViewById<ImageView?>(R.id.iv_main_connect_icon)
                            ?.apply {
                                setImageResource(R.drawable.ic_main_connected)
                            }
                        requireView().findViewById<TextView?>(R.id.tv_message)
                            ?.apply { text = activity?.getString(R.string.string_main_disconnecting) }

                        requireView().findViewById<TextView?>(R.id.tv_connect_time)
                            ?.apply { visibility = View.GONE }
                    }
                    // CONNECTING sets the icon image and then hides it, shows the tips at the
                    // large size, hides the elapsed time and the Lottie animation, and starts the
                    // ripple.
                    GlobalContent.ConnectStatus.CONNECTING -> {
                        requireView().findViewById<Button?>(R.id.btn_main_connect)
                            ?.apply { text = activity?.getString(R.string.string_main_connecting) }
                        requireView().findViewById<ImageView?>(R.id.iv_main_connect_icon)
                            ?.apply {
                                setImageResource(R.drawable.ic_main_disconnect)
                            }
                        requireView().findViewById<ImageButton?>(R.id.iv_main_connect)
                            ?.apply {
                                setBackgroundResource(R.drawable.ic_connect)
                            }
                        requireView().findViewById<ImageView?>(R.id.iv_main_connect_icon)
                            ?.apply { visibility = View.GONE }
                        requireView().findViewById<TextView?>(R.id.tv_message)
                            ?.apply { text = activity?.getString(R.string.string_main_connecting) }
                        requireView().findViewById<TextView?>(R.id.tv_connect_tips)
                            ?.apply {
                                text = activity?.getString(R.string.string_main_connecting)
                                setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    resources.getDimension(R.dimen.connect_tips_size_big)
                                )
                            }
                        requireView().findViewById<TextView?>(R.id.tv_connect_tips)
                            ?.apply { visibility = View.VISIBLE }
                        requireView().findViewById<TextView?>(R.id.tv_connect_time)
                            ?.apply { visibility = View.GONE }
                        requireView().findViewById<LottieAnimationView?>(R.id.animation_view)
                            ?.apply { visibility = View.GONE }

                        requireView().findViewById<RippleBackground?>(R.id.rb_ami)
                            ?.startRippleAnimation()
                    }
                    // CONNECTED shows the icon and the elapsed time and hides the tips and the
                    // Lottie animation. The ripple stops through loadingViewShow, which
                    // updateState sets to false.
                    GlobalContent.ConnectStatus.CONNECTED -> {
                        requireView().findViewById<Button?>(R.id.btn_main_connect)
                            ?.apply { text = activity?.getString(R.string.string_main_your_disconnect) }
                        requireView().findViewById<ImageButton?>(R.id.iv_main_connect)
                            ?.apply {
                                setBackgroundResource(R.drawable.ic_connect)
                            }
                        requireView().findViewById<ImageView?>(R.id.iv_main_connect_icon)
                            ?.apply {
                                setImageResource(R.drawable.ic_main_connected)
                            }
                        requireView().findViewById<TextView?>(R.id.tv_message)
                            ?.apply { text = activity?.getString(R.string.string_main_connected) }
                        requireView().findViewById<ImageView?>(R.id.iv_main_connect_icon)
                            ?.apply { visibility = View.VISIBLE }
                        requireView().findViewById<TextView?>(R.id.tv_connect_time)
                            ?.apply { visibility = View.VISIBLE }
                        requireView().findViewById<TextView?>(R.id.tv_connect_tips)
                            ?.apply { text = activity?.getString(R.string.string_main_tap_connect) }
                        requireView().findViewById<TextView?>(R.id.tv_connect_tips)
                            ?.apply { visibility = View.GONE }
                        requireView().findViewById<LottieAnimationView?>(R.id.animation_view)
                            ?.apply { visibility = View.GONE }
                    }
                    // DISCONNECTED restores the idle screen: the tips return at the small size and
                    // the Lottie animation is shown again.
                    GlobalContent.ConnectStatus.DISCONNECTED -> {
                        requireView().findViewById<Button?>(R.id.btn_main_connect)
                            ?.apply { text = activity?.getString(R.string.string_main_connect) }
                        requireView().findViewById<ImageButton?>(R.id.iv_main_connect)
                            ?.apply {
                                setBackgroundResource(R.drawable.ic_disconnect)
                            }
                        requireView().findViewById<ImageView?>(R.id.iv_main_connect_icon)
                            ?.apply {
                                setImageResource(R.drawable.ic_main_disconnect)
                            }
                        requireView().findViewById<ImageView?>(R.id.iv_main_connect_icon)
                            ?.apply { visibility = View.VISIBLE }
                        requireView().findViewById<TextView?>(R.id.tv_message)
                            ?.apply { text = activity?.getString(R.string.string_main_connect_start) }
                        requireView().findViewById<TextView?>(R.id.tv_connect_tips)
                            ?.apply { text = activity?.getString(R.string.string_main_tap_connect) }
                        requireView().findViewById<TextView?>(R.id.tv_connect_tips)?.apply {
                            setTextSize(
                                TypedValue.COMPLEX_UNIT_PX,
                                resources.getDimension(R.dimen.connect_tips_size_small)
                            )
                        }

                        requireView().findViewById<TextView?>(R.id.tv_connect_tips)
                            ?.apply { visibility = View.VISIBLE }
                        requireView().findViewById<TextView?>(R.id.tv_connect_time)
                            ?.apply { visibility = View.GONE }
                        requireView().findViewById<LottieAnimationView?>(R.id.animation_view)
                            ?.apply { visibility = View.VISIBLE }
                    }
                    else -> {
                        requireView().findViewById<RippleBackground?>(R.id.rb_ami)
                            ?.stopRippleAnimation()
                    }

                }
        })
    }

    /**
     * Runs once, from onCreate. It adds the OpenVPN state and byte-count listeners to VpnStatus.
     * It binds OpenVPNService, with its START_SERVICE action, and strongSwan's VpnStateService
     * with BIND_AUTO_CREATE, which creates each service if needed. The binders arrive later in the
     * two ServiceConnection objects. The strongSwan bind sits outside the try, so an exception
     * there leaves onCreate.
     */
    private fun initCore() {
        try {
            context?.let {
                Log.d("ADS_F_HOME", "初始化")
                // openvpn start start
                VpnStatus.addStateListener(this)
                VpnStatus.addByteCountListener(this)
                val intent = Intent(context, OpenVPNService::class.java)
                intent.action = OpenVPNService.START_SERVICE
                context?.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)

            }
        } catch (e: Exception) {
            val bundle = Bundle()
            bundle.putString("device_id", App.device_id)
            bundle.putString("exception", "MA2$e")
            mFirebaseAnalytics?.logEvent("app_param_error", bundle)
        }
        context?.bindService(
            Intent(
                context,
                VpnStateService::class.java
            ),
            mServiceConnection,
            Context.BIND_AUTO_CREATE
        )
    }

    /**
     * Needs a view because it uses requireView, and is called from onActivityCreated. The connect,
     * location and upgrade controls use NoDoubleClickListener to drop quick repeat taps. The
     * drawer entries use plain listeners, and each posts closeDrawer 500 ms later so the drawer
     * closes after the new screen has started.
     */
    private fun initClick() {
        requireView().findViewById<NavigationView?>(R.id.navigation_view)?.apply { visibility = View.VISIBLE }

        // Main Button Listener
        requireView().findViewById<Button?>(R.id.btn_main_connect)?.apply {
            setOnClickListener(object : NoDoubleClickListener() {
                override fun onNoDoubleClick(v: View?) {
                    // Both the text button and the round image button call connectInit, which
                    // works as a toggle through connectStart.
                    connectInit()
                }
            })
        }
        requireView().findViewById<ImageButton?>(R.id.iv_main_connect)?.apply {
            setOnClickListener(object : NoDoubleClickListener() {
                override fun onNoDoubleClick(v: View?) {
                    connectInit()
                }
            })
        }
        requireView().findViewById<RelativeLayout?>(R.id.rl_main_choice)?.apply {
            setOnClickListener(object : NoDoubleClickListener() {
                override fun onNoDoubleClick(v: View?) {
                    context?.let {
                        val intent = Intent(it, ChooseActivity::class.java)
                        // Request 273 matches the location result branch in onActivityResult,
                        // together with result code 274. Inside apply, a bare call would reach
                        // the View's hidden startActivityForResult instead of the fragment's.
                        this@HomeFragment.startActivityForResult(intent, 273)
                    }
                }
            })
        }
        requireView().findViewById<FrameLayout?>(R.id.fl_sub)?.apply {
            setOnClickListener(object : NoDoubleClickListener() {
                override fun onNoDoubleClick(v: View?) {
                    context?.let {
                        // Request code 10 has no branch in onActivityResult, so the upgrade
                        // screen's result is not acted on here. refreshData in onResume reads the
                        // subscription flag again when the screen returns.
                        this@HomeFragment.startActivityForResult(
                            Intent(it, SubActivity::class.java),
                            10
                        )
                    }
                }
            })
        }
        requireView().findViewById<ImageView?>(R.id.iv_main_menu)?.apply {
            setOnClickListener(object : NoDoubleClickListener() {
                override fun onNoDoubleClick(v: View?) {
                    // Opens from the start edge, which follows the layout direction, so in
                    // right-to-left languages it is the right edge.
                    requireView().findViewById<DrawerLayout?>(R.id.drawer_layout)
                        ?.openDrawer(Gravity.START)
                }
            })
        }
        requireView().findViewById<ImageView?>(R.id.iv_main_vip)?.apply {
            setOnClickListener(object : NoDoubleClickListener() {
                override fun onNoDoubleClick(v: View?) {
                    context?.let {
                        this@HomeFragment.startActivityForResult(
                            Intent(it, SubActivity::class.java),
                            10
                        )
                    }
                }
            })
        }
        requireView().findViewById<ImageView?>(R.id.iv_main_local)?.apply {
            setOnClickListener(object : NoDoubleClickListener() {
                override fun onNoDoubleClick(v: View?) {
                    if (context != null) {
                        // LocalsActivity uses the same request code 273 as the location chooser,
                        // so the same branch handles its result when it answers with 274.
                        this@HomeFragment.startActivityForResult(
                            Intent(context, LocalsActivity::class.java),
                            273
                        )
                    }
                }
            })
        }
        requireView().findViewById<ImageView?>(R.id.iv_main_dark)?.setOnClickListener { setNightMode() }

        // ClicK Button Listener
        requireView().findViewById<ConstraintLayout?>(R.id.cl_head_view)?.apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Only free users are sent to the upgrade screen from the drawer header; for
                    // subscribers the tap does nothing.
                    if (!AdsCacheData.subUser) {
                        context?.let {
                            val intent = Intent(it, SubActivity::class.java)
                            startActivity(intent)
                            mHandler.sendEmptyMessageDelayed(closeDrawer, 500)
                        }
                    }
                }
            })
        }
        requireView().findViewById<RelativeLayout?>(R.id.ll_language)
            ?.apply {
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        context?.let {
                            val intent = Intent(it, LanguageActivity::class.java)
                            startActivity(intent)
                            mHandler.sendEmptyMessageDelayed(closeDrawer, 500)
                        }
                    }
                })
            }
        requireView().findViewById<RelativeLayout?>(R.id.ll_speed_test)?.apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    context?.let {
                        // The speed test opens only with a network connection, but the drawer
                        // closes either way. Single-top keeps a second copy of the choose screen
                        // from stacking when it is already on top.
                        if (Utils.hasInternetConnection(it)) {
                            val bundle = Bundle()
                            bundle.putBoolean(ChooseFragment.RUN_SPEED_TEST, true)
                            navController?.navigate(
                                R.id.chooseFragment,
                                bundle,
                                NavOptions.Builder().setLaunchSingleTop(true).build()
                            )
                        }
                        mHandler.sendEmptyMessageDelayed(closeDrawer, 500)
                    }
                }
            })
        }
        requireView().findViewById<RelativeLayout?>(R.id.ll_feedback)
            ?.apply {
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        context?.let {
                            val intent = Intent(it, FeedBackActivity::class.java)
                            startActivity(intent)
                            mHandler.sendEmptyMessageDelayed(closeDrawer, 500)
                        }
                    }
                })
            }
        requireView().findViewById<RelativeLayout?>(R.id.ll_rate)
            ?.apply {
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        context?.let {
                            Utils.rateNow(it)
                            mHandler.sendEmptyMessageDelayed(closeDrawer, 500)
                        }
                    }
                })
            }
        requireView().findViewById<RelativeLayout?>(R.id.ll_share)
            ?.apply {
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        context?.let {
                            val sendIntent: Intent = Intent().apply {
                                action = Intent.ACTION_SEND
                                type = "text/plain"
                                putExtra(
                                    Intent.EXTRA_TEXT,
                                    getString(R.string.string_main_share_text)
                                )
                            }
                            val shareIntent = Intent.createChooser(
                                sendIntent,
                                getString(R.string.string_main_share_subject)
                            )
                            startActivity(shareIntent)
                            mHandler.sendEmptyMessageDelayed(closeDrawer, 500)
                        }
                    }
                })
            }
        requireView().findViewById<RelativeLayout?>(R.id.ll_privacy)
            ?.apply {
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        context?.let {
                            // The page is picked by the lowercase language code of the locale set
                            // in the app, not by the device locale.
                            val lang = LanguageUtils.getSetLocale(it).language.toLowerCase()
                            val url = "https://docs.example/doc/android/app/${lang}/PrivacyPolicy.html"
                            val intent = Intent(it, WebActivity::class.java)
                            intent.putExtra("intent_url", url)
                            startActivity(intent)
                            mHandler.sendEmptyMessageDelayed(closeDrawer, 500)
                        }
                    }
                })
            }
        requireView().findViewById<RelativeLayout?>(R.id.ll_help)
            ?.apply {
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        context?.let {
                            val lang = LanguageUtils.getSetLocale(it).language.toLowerCase()
                            val url = "https://docs.example/doc/android/app/${lang}/Help.html"
                            val intent = Intent(it, WebActivity::class.java)
                            intent.putExtra("intent_url", url)
                            startActivity(intent)
                            mHandler.sendEmptyMessageDelayed(closeDrawer, 500)
                        }
                    }
                })
            }
        requireView().findViewById<RelativeLayout?>(R.id.ll_about)
            ?.apply {
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        context?.let {
                            val intent = Intent(it, AboutActivity::class.java)
                            startActivity(intent)
                            mHandler.sendEmptyMessageDelayed(closeDrawer, 500)
                        }
                    }
                })
            }
        requireView().findViewById<RelativeLayout?>(R.id.ll_setting)
            ?.apply {
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        context?.let {
                            startActivity(Intent(it, SettingsActivity::class.java))
                            mHandler.sendEmptyMessageDelayed(closeDrawer, 500)
                        }
                    }
                })
            }
        requireView().findViewById<RelativeLayout?>(R.id.ll_restore)
            ?.apply {
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        context?.let {
                            // The toast shows before the restore starts. Any exception from
                            // MainActivity.restore is swallowed, including the cast failure when
                            // the host is not MainActivity.
                            AnyLayer.toast(it)
                                .duration(2500)
                                .marginBottom(300)
                                .message(R.string.string_main_restore_text)
                                .show()
                            mHandler.sendEmptyMessageDelayed(closeDrawer, 500)

                            //restore
                            try {
                                (activity as MainActivity).restore()
                            } catch (ignored: Exception) {
                            }
                        }
                    }
                })
            }
    }

    // 设置夜间模式
    private fun setNightMode() {
        // Switching is refused mid-connect or mid-disconnect, because the activity is restarted
        // below.
        if (App.connection_status == ConnectStatus.CONNECTING || App.connection_status == ConnectStatus.DISCONNECTING) {
            return
        }

        val nightMode =
            AppCompatDelegate.getDefaultNightMode()
        val mmKv = MMKV.mmkvWithID("vpn_settings", 2)
        // Toggles only between the two explicit modes and saves the new one as "dark_mode". Any
        // other default mode, such as following the system, matches neither case and stays as is,
        // though the activity still restarts.
        when (nightMode) {
            MODE_NIGHT_NO -> {
                AppCompatDelegate.setDefaultNightMode(
                    MODE_NIGHT_YES
                )
                mmKv.encode("dark_mode", MODE_NIGHT_YES)
            }
            MODE_NIGHT_YES -> {
                AppCompatDelegate.setDefaultNightMode(
                    MODE_NIGHT_NO
                )
                mmKv.encode("dark_mode", MODE_NIGHT_NO)
            }
        }

        // The activity is finished and started again so the new theme applies. Setting
        // App.switchNightMode to true makes updateState ignore CONNECTED and NOPROCESS until a
        // connect tap clears it.
        activity?.finish()
        activity?.overridePendingTransition(
            R.anim.anim_fade_out_activity,
            R.anim.anim_fade_out_activity
        )
        startActivity(
            Intent(
                context,
                MainActivity::class.java
            )
        )
        App.switchNightMode = true
        activity?.overridePendingTransition(
            R.anim.anim_fade_in_activity,
            R.anim.anim_fade_in_activity
        )
    }

    /**
     * Entry point for a tap and for auto-connect. Without internet no connect is tried, but a tap
     * while CONNECTED still reaches connectStart so the user can disconnect.
     */
    private fun connectInit() {
        if (!Utils.hasInternetConnection(App.applicationContext) && App.connection_status != ConnectStatus.CONNECTED) {
            if (context != null) {
                startActivity(
                    Intent(
                        context,
                        ErrorActivity::class.java
                    )
                )
                homeModel.showAd(this, Position.DISCONNECTAD, false)
            }
        } else {

            // Clearing firstRun and switchNightMode lets updateState act on OpenVPN states again,
            // and setting autoStatusIsOp to true lets it handle agreement 0.
            App.switchNightMode = false
            App.firstRun = false
            App.autoStatusIsOp = true

            val localeDefault = Locale.getDefault()
            val country = localeDefault.country
            LogUtils.d("TAG_COUNTRY", "----$country")

            context?.let {
                // Both the device locale country and the country from Utils.getCountry are
                // lowercased for the comparison with the lowercased block_country.
                val tagCountry = Utils.getCountry(it).toLowerCase()
                val mmKv = MMKV.mmkvWithID("vpn_settings")
                val blockCountry = mmKv.decodeString("block_country", "NULL")
                    .toLowerCase()
                val blockWhite = mmKv.decodeString("block_white", "NA")
                // A substring test: the device's ID only has to appear somewhere in the stored
                // block_white text, whose default is "NA".
                val isWhitelisted = blockWhite.contains(GetSomeUniqueKeys.getUniqueId(it))

                if (isWhitelisted) {
                    connectStart()
                    // the country block results are ignored, so this branch always connects
                } else if (!(blockCountry.contains(country.toLowerCase()) && false) && !(blockCountry.contains(
                        tagCountry
                    ) && false)
                ) {
                    connectStart()
                } else {
                    homeModel.showErrorDialog()
                }
            }
        }
    }

    // Like connectInit, but first resets any running connection and starts the ripple animation
    fun autoConnect() {
        // A running attempt is stopped first. Then any status other than DISCONNECTED is forced
        // to DISCONNECTED. stopVPN(false) only resets the UI and does not stop a tunnel. Forcing
        // the status guarantees that connectStart below takes its start branch and not its stop
        // branch.
        if (App.connection_status == ConnectStatus.CONNECTING) {
            stopVPN(true)
        }
        if (App.connection_status != ConnectStatus.DISCONNECTED) {
            stopVPN(false)
            App.connection_status = ConnectStatus.DISCONNECTED
        }
        App.switchNightMode = false
        App.firstRun = false
        App.autoStatusIsOp = true

        val localeDefault = Locale.getDefault()
        val country = localeDefault.country
        LogUtils.d("TAG_COUNTRY", "----$country")
        context?.let {
            val tagCountry = Utils.getCountry(it).toLowerCase()
            val mmKv = MMKV.mmkvWithID("vpn_settings")
            val blockCountry = mmKv.decodeString(
                "block_country",
                "NULL"
            ).toLowerCase()
            val blockWhite = mmKv.decodeString("block_white", "NA")
            val isWhitelisted = blockWhite.contains(GetSomeUniqueKeys.getUniqueId(it))

            if (isWhitelisted) {
                connectStart()
                // the country block results are ignored, so this branch always connects
            } else if (!(blockCountry.contains(country.toLowerCase()) && false) && !(blockCountry.contains(
                    tagCountry
                ) && false)
            ) {
                // Only this branch starts the ripple directly; the whitelisted branch relies on
                // connectStart setting loadingViewShow.
                requireView().findViewById<RippleBackground?>(R.id.rb_ami)
                    ?.apply { startRippleAnimation() }
                connectStart()
            } else {
                homeModel.showErrorDialog()
            }
        }
    }

    /**
     * Works as a toggle on the shared status. CONNECTING cancels the attempt and opens the error
     * screen with extra_show_type true. CONNECTED disconnects and requests the disconnect ad.
     * DISCONNECTED starts a new attempt, and DISCONNECTING is ignored.
     */
    private fun connectStart() {
        when (App.connection_status) {
            ConnectStatus.CONNECTING -> {
                stopVPN(true)

                context?.let {
                    val intent = Intent(it, ErrorActivity::class.java)
                    intent.putExtra("extra_show_type", true)
                    startActivity(intent)
                    homeModel.showAd(this, Position.DISCONNECTAD, false)
                }
            }

            ConnectStatus.CONNECTED -> {
                stopVPN(true)
                homeModel.showAd(this, Position.DISCONNECTAD, true)
            }
            ConnectStatus.DISCONNECTED -> {

                // Order matters. The 30-second timer starts first, so even a stalled config fetch
                // ends in the error screen. Then the model flags and counters are reset and the
                // status becomes CONNECTING and is published. Finally file is reset to "NULL", so
                // the consent branch cannot reuse a stale config before the new one arrives.
                timeOutTimer.start()
                homeModel.vpnProcessIsStart(true)
                homeModel.setButtonStatus(false)
                homeModel.setLoadingViewStatus(true)

                AdsCacheData.StringCountDown = "00:00:00"
                AdsCacheData.StringCountDownForReport = "00:00:00"
                AdsCacheData.LongCountDown = 0L
                App.connection_status = ConnectStatus.CONNECTING
                homeModel.onConnectStatus()
                file = "NULL"
                // App.agreement picks the back-end; needShow true lets a busy reply open the error
                // screen.
                startVPNByType(App.agreement, true)
            }
            else -> {}
        }
    }
    /** 初始化执行区 end end */

    /** 网络请求执行区 start start */
    // 获取网络状态 并启动VPN
    private fun startVPNByType(type: Int, needShow: Boolean) {
        // Asks the model for a config of the given type and routes it by that type argument: 0, 1
        // and 3 go to startVPNByOP and 4 goes to startVPNBySW; any other type starts nothing. The
        // counters are cleared to empty strings here, replacing the "00:00:00" set in
        // connectStart, so the time observer shows nothing until a count arrives.
        AdsCacheData.LongCountDown = 0L
        AdsCacheData.StringCountDown = ""
        AdsCacheData.StringCountDownForReport = ""
        homeModel.getDecodeFileFromServer(type, object : onDecodeFileFinish {
            @SuppressLint("SwitchIntDef")
            override fun onFinish(proxyType: Int?, oldfile: String?, status: onDecodeFileFinish.STATUS) {
                // Stored even when null, so a later consent result with a null file ends in
                // stopVPN(false).
                file = oldfile
                if (oldfile != null) {
                    // Cleared whenever a config arrives; only the two-argument stopVPN sets it.
                    App.stopWg = false
                    when (type) {
                        1 -> {
                            LogUtils.d("FILE__OP", "config length ${oldfile.length}")
                            startVPNByOP(oldfile)
                        }
                        3 -> {
                            LogUtils.d("FILE__OP_TCP", "config length ${oldfile.length}")
                            startVPNByOP(oldfile)
                        }
                        4 -> {
                            LogUtils.d("FILE__OP_IKE", "config length ${oldfile.length}")
                            startVPNBySW(oldfile)
                        }
                        0 -> {
                            LogUtils.d("FILE__AUTO", "config length ${oldfile.length}")
                            startVPNByOP(oldfile)
                        }
                    }
                }

                // A busy reply undoes the attempt. The timer is cancelled, the model is reset, and
                // the status goes back to DISCONNECTED and is published. If the context still
                // exists, the error screen and disconnect ad follow. With needShow false a busy
                // reply is silent.
                if (status == onDecodeFileFinish.STATUS.BUSYERROR && needShow) {
                    timeOutTimer.cancel()
                    homeModel.vpnProcessIsStart(false)
                    homeModel.setButtonStatus(true)
                    homeModel.setLoadingViewStatus(false)
                    App.connection_status = ConnectStatus.DISCONNECTED
                    homeModel.onConnectStatus()
                    if (context != null) {
                        startActivity(
                            Intent(
                                context,
                                ErrorActivity::class.java
                            )
                        )
                        homeModel.showAd(this@HomeFragment, Position.DISCONNECTAD, false)
                    }
                }
            }
        })

    }

    /**
     * Target of the AUTOCONNECT message; it runs the same checks as a tap.
     */
    private fun autoConnect4Settings() {
        connectInit()
    }

    // 启动SW
    private fun startVPNBySW(file: String?) {
        // Starts the strongSwan back-end from a JSON config holding "ip", "userName" and
        // "password". When VpnService.prepare returns an intent, VPN consent is still missing: the
        // consent screen opens with request 257, and onActivityResult resumes from file. With
        // consent in place, the profile is written to strongSwan's data source and started through
        // VpnProfileControlActivity.
        if (file == null || "NULL".equals(file, ignoreCase = true)) {
            stopVPNBySW()
        } else {
            val intent: Intent? = VpnService.prepare(App.applicationContext)
            if (intent != null) {
                try {
                    startActivityForResult(intent, 257)
                } catch (ignored: Exception) {
                }
            } else {

                context?.let {
                    try {
                        val jsonObject = JSON.parseObject(file)
                        val serverIP = jsonObject.getString("ip")
                        val userName = jsonObject.getString("userName")
                        val userPassword = jsonObject.getString("password")
                        // Any missing field ends the attempt with a server-busy toast and report
                        // code 3 with reason "IKEV2_CONFIG_HAS_NULL_VALUE". The model is then
                        // fully reset to DISCONNECTED, with the notification and timers updated.
                        if (serverIP == null || userName == null || userPassword == null) {
                            activity?.let {
                                homeModel.showToast(
                                    it,
                                    DURATION_TOAST.toLong(),
                                    R.string.string_main_server_busy_toast
                                )
                            }
                            homeModel.upDateConnectStatus(
                                3,
                                "IKEV2_CONFIG_HAS_NULL_VALUE",
                                object : onUpDateConnectStatus {
                                    override fun upDateFinish() {
                                        connectFailed = false
                                    }
                                })
                            timeOutTimer.cancel()
                            homeModel.vpnProcessIsStart(false)
                            homeModel.setLoadingViewStatus(false)
                            App.connection_status = ConnectStatus.DISCONNECTED
                            homeModel.onConnectStatus()
                            homeModel.setButtonStatus(true)
                            homeModel.updateNotification(city, "", false)
                            homeModel.stopConnectTimer()
                        } else {
                            val dataSource = VpnProfileDataSource(
                                context
                            )
                            dataSource.open()
                            val profile = org.strongswan.android.data.VpnProfile()
                            // A new profile may lack a UUID. One is generated because the start
                            // intent identifies the profile by it.
                            if (profile.uuid == null) {
                                profile.uuid = UUID.randomUUID()
                            }
                            // Records the server address under the same key that startVPNByOP
                            // uses, for other screens to read.
                            MMKV.mmkvWithID("connection_data")
                                .encode("server_name", serverIP)
                            profile.gateway = serverIP
                            profile.id = 0
                            profile.name = "VPN"
                            profile.username = userName
                            profile.password = userPassword
                            profile.vpnType = VpnType.IKEV2_EAP
                            // The data source closes right after the insert; the control activity
                            // later finds the profile by UUID.
                            dataSource.insertProfile(profile)
                            dataSource.close()
                            val intent = Intent(
                                context,
                                VpnProfileControlActivity::class.java
                            )
                            intent.action = VpnProfileControlActivity.START_PROFILE
                            intent.putExtra(
                                VpnProfileControlActivity.VPN_PROFILE_ID,
                                profile.uuid.toString()
                            )
                            startActivity(intent)
                        }
                    } catch (e: Exception) {
                        // Any failure, including invalid JSON from JSON.parseObject, reports code
                        // 3, shows the error screen with the disconnect ad, and runs the
                        // strongSwan stop, which sets the status to DISCONNECTED.
                        homeModel.upDateConnectStatus(3, VpnStartStatusCallback())
                        context?.let {
                            startActivity(
                                Intent(
                                    context,
                                    ErrorActivity::class.java
                                )
                            )
                            homeModel.showAd(this@HomeFragment, Position.DISCONNECTAD, false)
                        }
                        stopVPNBySW()
                    }

                }
            }
        }
    }

    /** 网络请求执行区 end end */
    // 连接或刷新后，执行startActivityForResult
    // 启动OP
    @SuppressLint("NewApi")
    private fun startVPNByOP(file: String?) {

        // Starts the OpenVPN back-end from the config text in file. Once consent is confirmed, it
        // rebinds OpenVPNService so mService is ready for a later stop and logs the chosen city.
        // It then parses the config into a VpnProfile, adds credentials and the LAN setting,
        // stores the profile in ProfileManager as "OPEVPN" and starts it through OpenVpnApi. Each
        // failure is logged to Firebase with its own prefix, and none of them leaves the method.
        if (file == null || "NULL".equals(file, ignoreCase = true)) {
            stopVPNByOP()
        } else {
            context?.let {
                var intent: Intent? = null
                try {
                    intent = VpnService.prepare(App.applicationContext)
                } catch (ignored: Exception) {
                }
                // A non-null intent means consent is still missing. The system screen opens with
                // request 257, and the start resumes in onActivityResult from the saved file.
                if (intent != null) {
                    try {
                        startActivityForResult(intent, 257)
                    } catch (ignored: Exception) {
                    }
                } else {
                    try {
                        val intent = Intent(it, OpenVPNService::class.java)
                        intent.action = OpenVPNService.START_SERVICE
                        it.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)
                    } catch (e: Exception) {
                        val bundle = Bundle()
                        bundle.putString("device_id", App.device_id)
                        bundle.putString("exception", "MA2$e")
                        mFirebaseAnalytics?.logEvent("app_param_error", bundle)
                    }

                    val countryBundle = Bundle()
                    countryBundle.putString("device_id", App.device_id)
                    countryBundle.putString("city", city)
                    mFirebaseAnalytics?.logEvent("app_param_country", countryBundle)

                    try {
                        // Each parse stage catches and logs its own errors, and a null stream or
                        // reader flows into the next stage.
                        val stream = try {
                            ByteArrayInputStream(
                                file.toByteArray(StandardCharsets.UTF_8)
                            )
                        } catch (e: Exception) {
                            val bundle = Bundle()
                            bundle.putString("device_id", App.device_id)
                            bundle.putString("exception", "MA11$e")
                            mFirebaseAnalytics?.logEvent(
                                "app_param_error",
                                bundle
                            )
                            null
                        }
                        val reader = try {
                            assert(stream != null)
                            BufferedReader(
                                InputStreamReader(
                                    stream,
                                    StandardCharsets.UTF_8
                                )
                            )
                        } catch (e: Exception) {
                            val bundle = Bundle()
                            bundle.putString("device_id", App.device_id)
                            bundle.putString("exception", "MA12$e")
                            mFirebaseAnalytics?.logEvent(
                                "app_param_error",
                                bundle
                            )
                            null
                        }
                        val configParser = ConfigParser()
                        try {
                            configParser.parseConfig(reader)
                        } catch (e: Exception) {
                            val bundle = Bundle()
                            bundle.putString("device_id", App.device_id)
                            bundle.putString("exception", "MA13$e")
                            mFirebaseAnalytics?.logEvent(
                                "app_param_error",
                                bundle
                            )
                        }
                        // convertProfile builds the profile from whatever the parser collected,
                        // even after a failed parse. The name "OPEVPN" set next is the key for
                        // later lookup and removal.
                        vp = configParser.convertProfile()
                        vp.mAllowedAppsVpnAreDisallowed = true
                        try {
                            vp.mName = "OPEVPN"
                        } catch (e: Exception) {
                            val bundle = Bundle()
                            bundle.putString("device_id", App.device_id)
                            bundle.putString("exception", "MA15$e")
                            mFirebaseAnalytics?.logEvent(
                                "app_param_error",
                                bundle
                            )
                        }

                        val mmKv = MMKV.mmkvWithID("vpn_settings")
                        val allowLAN =
                            mmKv.decodeBool("allow_lan", false)

                        // Username and password come from AdsCacheData, not from the config text.
                        vp.mUsername = AdsCacheData.FileUsername
                        vp.mPassword = AdsCacheData.FilePassword

                        // Needs at least one connection in the parsed profile. An empty list
                        // throws, the outer catch logs it with "MA17", and no start happens.
                        val serverName = vp.mConnections[0].mServerName
                        LogUtils.d("IP_Address_1", "------" + vp.mConnections[0].mServerName)
                        val connectionData = MMKV.mmkvWithID("connection_data")
                        connectionData.encode("server_name", serverName)
                        vp.mAllowLocalLAN = allowLAN
                        try {
                            pm = ProfileManager.getInstance(App.applicationContext)
                            // The profile list is emptied before the new profile is added, so only
                            // this one exists. It is saved and read back by the name "OPEVPN",
                            // which stopVPNByOP also uses to remove it.
                            pm.cleanProfile()
                            pm.addProfile(vp)
                            pm.saveProfileList(App.applicationContext)
                            pm.saveProfile(App.applicationContext, vp)
                            vp = pm.getProfileByName("OPEVPN")

                            val result =
                                vp.checkProfile(App.applicationContext)
                            // If the profile check returns anything other than no_error_found, the
                            // service is stopped and the status set to DISCONNECTED without
                            // publishing it. Otherwise the raw config text, not the stored
                            // profile, goes to OpenVpnApi.startVpn.
                            if (result != R.string.no_error_found) {
                                OpenVPNService.stopVPN()
                                App.connection_status = ConnectStatus.DISCONNECTED
                            } else {
                                LogUtils.d(
                                    "IP_Address_2",
                                    "------" + vp.mConnections[0].mServerName
                                )
                                OpenVpnApi.startVpn(
                                    App.applicationContext,
                                    file
                                )
                            }
                        } catch (e: Exception) {
                            val bundle = Bundle()
                            bundle.putString("device_id", App.device_id)
                            bundle.putString("exception", "MA16$e")
                            mFirebaseAnalytics?.logEvent("app_param_error", bundle)
                        }
                    } catch (e: Exception) {
                        val bundle = Bundle()
                        bundle.putString("device_id", App.device_id)
                        bundle.putString("exception", "MA17$e")
                        mFirebaseAnalytics?.logEvent("app_param_error", bundle)
                    }
                }
            }
        }
    }
    /** 开启VPN区 end end */

    /** 关闭VPN区 start start */
    private fun stopAll() {
        // Full reset, used for a location change in an unlisted status, the home key during
        // CONNECTING and broadcast type 1. The model and status are set to idle first, then both
        // back-ends are stopped whatever App.agreement holds.
        homeModel.vpnProcessIsStart(false) // 开关
        homeModel.showCancelButton(false) // 取消按钮
        homeModel.setButtonStatus(true) // 连接按钮文本
        App.connection_status = ConnectStatus.DISCONNECTED // 连接状态
        homeModel.stopConnectTimer()
        homeModel.onConnectStatus()
        timeOutTimer.cancel() // 报错页倒计时

        stopVPNByOP()
        stopVPNBySW()
    }

    /**
     * When needStopProcess is true, stops the back-end that matches App.agreement: 0 stops both, 1
     * and 3 stop the OpenVPN one and 4 stops strongSwan; other values stop none. Both branches
     * then reset the model and the timeout. Neither sets App.connection_status; only the back-end
     * stop methods change it.
     */
    private fun stopVPN(needStopProcess: Boolean) {
        if (needStopProcess) {
            when {
                App.agreement == 0 -> {
                    stopVPNByOP()
                    stopVPNBySW()
                }
                App.agreement == 1 -> {
                    stopVPNByOP()
                }
                App.agreement == 3 -> {
                    stopVPNByOP()
                }
                App.agreement == 4 -> {
                    stopVPNBySW()
                }
            }
            homeModel.setLoadingViewStatus(false)
            homeModel.vpnProcessIsStart(false)
            homeModel.showCancelButton(false)
            homeModel.setButtonStatus(true)
            homeModel.onConnectStatus()
            homeModel.stopConnectTimer()
            timeOutTimer.cancel()
        } else {
            homeModel.setLoadingViewStatus(false)
            homeModel.vpnProcessIsStart(false)
            homeModel.showCancelButton(false)
            homeModel.setButtonStatus(true)
            homeModel.onConnectStatus()
            homeModel.stopConnectTimer()
            timeOutTimer.cancel()
        }
    }

    /**
     * Sets App.stopWg to true and resets the model before stopping. When asked to stop, it stops
     * the OpenVPN back-end for agreements 0 and 1 and strongSwan for 4.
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
            when {
                App.agreement == 0 -> {
                    stopVPNByOP()
                }
                App.agreement == 1 -> {
                    stopVPNByOP()
                }
                App.agreement == 4 -> {
                    stopVPNBySW()
                }
            }
        }
    }

    //关闭VPN
    @SuppressLint("NewApi")
    private fun stopVPNByOP() {
        // Marks the connected OpenVPN profile as disconnected and resets the model. With the
        // service bound, it asks the service over AIDL to stop and removes the "OPEVPN" profile,
        // leaving the status change to updateState's NOPROCESS callback. Without a binding, it
        // stops the service statically and sets DISCONNECTED, the notification and the timers
        // itself.
        homeModel.stopConnectTimer()
        context?.let {
            ProfileManager.setConntectedVpnProfileDisconnected(it)
            homeModel.setLoadingViewStatus(false)
            homeModel.vpnProcessIsStart(false)
            homeModel.showCancelButton(false)
            homeModel.setButtonStatus(true)
            homeModel.onConnectStatus()
            timeOutTimer.cancel()

            if (mService != null) {
                try {
                    // RemoteException is caught and logged as "MA18", and the profile removal is
                    // still tried.
                    mService?.stopVPN(true)
                } catch (e: RemoteException) {
                    val bundle = Bundle()
                    bundle.putString("device_id", App.device_id)
                    bundle.putString("exception", "MA18$e")
                    mFirebaseAnalytics?.logEvent("app_param_error", bundle)
                }

                try {
                    pm = ProfileManager.getInstance(App.applicationContext)
                    vp = pm.getProfileByName("OPEVPN")
                    pm.removeProfile(App.applicationContext, vp)
                } catch (e: Exception) {
                    val bundle = Bundle()
                    bundle.putString("device_id", App.device_id)
                    bundle.putString("exception", "MA17$e")
                    mFirebaseAnalytics?.logEvent("app_param_error", bundle)
                }
            } else {
                OpenVPNService.stopVPN()
                homeModel.setLoadingViewStatus(false)
                homeModel.vpnProcessIsStart(false)
                homeModel.showCancelButton(false)
                homeModel.setButtonStatus(true)
                App.connection_status = ConnectStatus.DISCONNECTED
                homeModel.onConnectStatus()
                homeModel.stopConnectTimer()
                homeModel.updateNotification(city, "", false)
                timeOutTimer.cancel()
            }
        }
    }

    // 关闭VPN
    private fun stopVPNBySW() {
        // mServiceSW?.disconnect() does nothing when the service is not bound, so the activity
        // fallback runs only when disconnect itself throws. Either way the status becomes
        // DISCONNECTED at once, without waiting for a strongSwan state callback.
        try {
            mServiceSW?.disconnect()
        } catch (e: Exception) {
            val intent =
                Intent(context, VpnProfileControlActivity::class.java)
            intent.action = VpnProfileControlActivity.DISCONNECT
            startActivity(intent)
        }
        // Setting autoStatusIsOp to true restores updateState's handling of agreement 0.
        App.autoStatusIsOp = true
        homeModel.vpnProcessIsStart(false)
        App.connection_status = ConnectStatus.DISCONNECTED
        homeModel.setButtonStatus(true)
        homeModel.onConnectStatus()
        homeModel.stopConnectTimer()
    }
    /** 关闭VPN区 end end */

    /** 代理按钮执行区 start start */
    private fun initProxyButton() {

        // Reads proxy_type, default 0, into App.agreement and highlights its label: 0 is tv_auto,
        // 1 is tv_udp1, 3 is tv_tcp and 4 is tv_ike. A stored value outside these four leaves
        // App.agreement and the label colours unchanged, and no value highlights tv_udp2. For
        // example, a stored 3 highlights tv_tcp and later routes startVPNByType to startVPNByOP.
        val mmKv = MMKV.mmkvWithID("vpn_settings")
        val proxyType = mmKv.decodeInt("proxy_type", 0)

        when (proxyType) {
            4 -> {
                App.agreement = 4
                requireView().findViewById<TextView?>(R.id.tv_auto)
                    ?.apply { setTextColor(resources.getColor(R.color.colorTextGray)) }
                requireView().findViewById<TextView?>(R.id.tv_udp1)
                    ?.apply { setTextColor(resources.getColor(R.color.colorTextGray)) }
                requireView().findViewById<TextView?>(R.id.tv_udp2)
                    ?.apply { setTextColor(resources.getColor(R.color.colorTextGray)) }
                requireView().findViewById<TextView?>(R.id.tv_udp2_tip)
                    ?.apply { setTextColor(resources.getColor(R.color.colorTextGray)) }
                requireView().findViewById<TextView?>(R.id.tv_tcp)
                    ?.apply { setTextColor(resources.getColor(R.color.colorTextGray)) }
                requireView().findViewById<TextView?>(R.id.tv_ike)
                    ?.apply { setTextColor(resources.getColor(R.color.colorGreenButton)) }
            }
            1 -> {
                App.agreement = 1
                requireView().findViewById<TextView?>(R.id.tv_auto)
                    ?.apply { setTextColor(resources.getColor(R.color.colorTextGray)) }
                requireView().findViewById<TextView?>(R.id.tv_udp1)
                    ?.apply { setTextColor(resources.getColor(R.color.colorGreenButton)) }
                requireView().findViewById<TextView?>(R.id.tv_udp2)
                    ?.apply { setTextColor(resources.getColor(R.color.colorTextGray)) }
                requireView().findViewById<TextView?>(R.id.tv_udp2_tip)
                    ?.apply { setTextColor(resources.getColor(R.color.colorTextGray)) }
                requireView().findViewById<TextView?>(R.id.tv_tcp)
                    ?.apply { setTextColor(resources.getColor(R.color.colorTextGray)) }
                requireView().findViewById<TextView?>(R.id.tv_ike)
                    ?.apply { setTextColor(resources.getColor(R.color.colorTextGray)) }
            }
            3 -> {
                App.agreement = 3
                requireView().findViewById<TextView?>(R.id.tv_auto)
                    ?.apply { setTextColor(resources.getColor(R.color.colorTextGray)) }
                requireView().findViewById<TextView?>(R.id.tv_udp1)
                    ?.apply { setTextColor(resources.getColor(R.color.colorTextGray)) }
                requireView().findViewById<TextView?>(R.id.tv_udp2)
                    ?.apply { setTextColor(resources.getColor(R.color.colorTextGray)) }
                requireView().findViewById<TextView?>(R.id.tv_udp2_tip)
                    ?.apply { setTextColor(resources.getColor(R.color.colorTextGray)) }
                requireView().findViewById<TextView?>(R.id.tv_tcp)
                    ?.apply { setTextColor(resources.getColor(R.color.colorGreenButton)) }
                requireView().findViewById<TextView?>(R.id.tv_ike)
                    ?.apply { setTextColor(resources.getColor(R.color.colorTextGray)) }
            }
            0 -> {
                App.agreement = 0
                requireView().findViewById<TextView?>(R.id.tv_auto)
                    ?.apply { setTextColor(resources.getColor(R.color.colorGreenButton)) }
                requireView().findViewById<TextView?>(R.id.tv_udp1)
                    ?.apply { setTextColor(resources.getColor(R.color.colorTextGray)) }
                requireView().findViewById<TextView?>(R.id.tv_udp2)
                    ?.apply { setTextColor(resources.getColor(R.color.colorTextGray)) }
                requireView().findViewById<TextView?>(R.id.tv_udp2_tip)
                    ?.apply { setTextColor(resources.getColor(R.color.colorTextGray)) }
                requireView().findViewById<TextView?>(R.id.tv_tcp)
                    ?.apply { setTextColor(resources.getColor(R.color.colorTextGray)) }
                requireView().findViewById<TextView?>(R.id.tv_ike)
                    ?.apply { setTextColor(resources.getColor(R.color.colorTextGray)) }
            }
        }

        // Click Button to change Proxy
        requireView().findViewById<TextView?>(R.id.tv_auto)?.apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Each protocol label refuses a change while a VPN process runs or the status
                    // is anything but DISCONNECTED, so a running tunnel never has its back-end
                    // changed under it. A new choice is saved to proxy_type at once.
                    if (App.vpnProcessIsStart || App.connection_status != ConnectStatus.DISCONNECTED) {
                        return
                    }
                    App.agreement = 0
                    mmKv.encode("proxy_type", App.agreement)
                    requireView().findViewById<TextView?>(R.id.tv_auto)
                        ?.apply { setTextColor(resources.getColor(R.color.colorGreenButton)) }
                    requireView().findViewById<TextView?>(R.id.tv_udp1)
                        ?.apply { setTextColor(resources.getColor(R.color.colorTextGray)) }
                    requireView().findViewById<TextView>(R.id.tv_udp2)
                        .apply { setTextColor(resources.getColor(R.color.colorTextGray)) }
                    requireView().findViewById<TextView>(R.id.tv_udp2_tip)
                        .apply { setTextColor(resources.getColor(R.color.colorTextGray)) }
                    requireView().findViewById<TextView>(R.id.tv_tcp)
                        .apply { setTextColor(resources.getColor(R.color.colorTextGray)) }
                    requireView().findViewById<TextView>(R.id.tv_ike)
                        .apply { setTextColor(resources.getColor(R.color.colorTextGray)) }
                }
            })
        }
        requireView().findViewById<TextView?>(R.id.tv_udp1)
            ?.apply {
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (App.vpnProcessIsStart || App.connection_status != ConnectStatus.DISCONNECTED) {
                            return
                        }
                        App.agreement = 1
                        mmKv.encode("proxy_type", App.agreement)
                        requireView().findViewById<TextView?>(R.id.tv_auto)
                            ?.apply { setTextColor(resources.getColor(R.color.colorTextGray)) }
                        requireView().findViewById<TextView?>(R.id.tv_udp1)
                            ?.apply { setTextColor(resources.getColor(R.color.colorGreenButton)) }
                        requireView().findViewById<TextView?>(R.id.tv_udp2)
                            ?.apply { setTextColor(resources.getColor(R.color.colorTextGray)) }
                        requireView().findViewById<TextView?>(R.id.tv_udp2_tip)
                            ?.apply { setTextColor(resources.getColor(R.color.colorTextGray)) }
                        requireView().findViewById<TextView?>(R.id.tv_tcp)
                            ?.apply { setTextColor(resources.getColor(R.color.colorTextGray)) }
                        requireView().findViewById<TextView?>(R.id.tv_ike)
                            ?.apply { setTextColor(resources.getColor(R.color.colorTextGray)) }
                    }
                })
            }

        requireView().findViewById<TextView?>(R.id.tv_tcp)?.apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (App.vpnProcessIsStart || App.connection_status != ConnectStatus.DISCONNECTED) {
                        return
                    }
                    App.agreement = 3
                    mmKv.encode("proxy_type", App.agreement)
                    requireView().findViewById<TextView?>(R.id.tv_auto)
                        ?.apply { setTextColor(resources.getColor(R.color.colorTextGray)) }
                    requireView().findViewById<TextView?>(R.id.tv_udp1)
                        ?.apply { setTextColor(resources.getColor(R.color.colorTextGray)) }
                    requireView().findViewById<TextView?>(R.id.tv_udp2)
                        ?.apply { setTextColor(resources.getColor(R.color.colorTextGray)) }
                    requireView().findViewById<TextView?>(R.id.tv_udp2_tip)
                        ?.apply { setTextColor(resources.getColor(R.color.colorTextGray)) }
                    requireView().findViewById<TextView?>(R.id.tv_tcp)
                        ?.apply { setTextColor(resources.getColor(R.color.colorGreenButton)) }
                    requireView().findViewById<TextView?>(R.id.tv_ike)
                        ?.apply { setTextColor(resources.getColor(R.color.colorTextGray)) }
                }
            })
        }
        requireView().findViewById<TextView?>(R.id.tv_ike)
            ?.apply {
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (App.vpnProcessIsStart || App.connection_status != ConnectStatus.DISCONNECTED) {
                            return
                        }
                        App.agreement = 4
                        mmKv.encode("proxy_type", App.agreement)
                        requireView().findViewById<TextView?>(R.id.tv_auto)
                            ?.apply { setTextColor(resources.getColor(R.color.colorTextGray)) }
                        requireView().findViewById<TextView?>(R.id.tv_udp1)
                            ?.apply { setTextColor(resources.getColor(R.color.colorTextGray)) }
                        requireView().findViewById<TextView?>(R.id.tv_udp2)
                            ?.apply { setTextColor(resources.getColor(R.color.colorTextGray)) }
                        requireView().findViewById<TextView?>(R.id.tv_udp2_tip)
                            ?.apply { setTextColor(resources.getColor(R.color.colorTextGray)) }
                        requireView().findViewById<TextView?>(R.id.tv_tcp)
                            ?.apply { setTextColor(resources.getColor(R.color.colorTextGray)) }
                        requireView().findViewById<TextView?>(R.id.tv_ike)
                            ?.apply { setTextColor(resources.getColor(R.color.colorGreenButton)) }
                    }
                })
            }
    }

    /** 代理按钮执行区 end end */
    override fun onDestroy() {
        // Undoes the work of onCreate and onCreateView. It unbinds both services, unregisters the
        // receiver and EventBus, clears the cached banner list, removes the VpnStatus listeners
        // and cancels the banner timer. Exceptions from the first group are printed and those from
        // the OpenVPN unbind are swallowed, so teardown carries on.
        super.onDestroy()
        try {
            // The strongSwan unbind depends on the service having connected; a bind that never
            // delivered its binder is not unbound.
            if (mServiceSW != null) context?.unbindService(mServiceConnection)
            if (msgReceiver != null) context?.unregisterReceiver(msgReceiver)
            AdsCacheData.adListBanner.clear()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            if (mService != null) {
                context?.unbindService(mConnection)
            }
        } catch (e: Exception) {
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        homeModel.destroyAds()

        VpnStatus.removeStateListener(this)
        VpnStatus.removeByteCountListener(this)
        // isInitialized covers a fragment destroyed before its first view built the timer.
        if (this::showBannerTimer.isInitialized) showBannerTimer.cancel()
        // Resetting the static flag lets the next HomeFragment show a banner.
        bannerAdShowed = false
        Log.d("ADS_F_HOME", "onDestroy")
        super.onDestroy()
    }

    // 此处展示广告
    private fun showBannerAd() {
        // Chooses between two cached ad kinds and prefers a ready AdMob banner view over a native
        // banner. The banner view is added only to an empty ll_adview; otherwise the existing
        // child is just shown. The native banner needs bannerAdShowed false and an ad marked
        // finished and not yet shown, and its timer restarts for refresh. With neither ready, a
        // NATIVE4DC load is requested, and onAdLoad calls back here when it loads.
        if (AdsCacheData.subUser) {
            return
        }
        val adViewForBannerAdMob = homeModel.showAdForBannerAdMob()
        val adNativeBanner = homeModel.showAdForNativeBannerAdMob()
        nativeBannerAd = adNativeBanner?.mMyNativeAD?.adMobNativeAd

        // 总广告
        if (adViewForBannerAdMob != null) {
            // addView throws IllegalStateException for a view that already has a parent. The
            // empty-container check avoids that for this container, and the catch clears and hides
            // the containers if it happens anyway.
            if (requireView().findViewById<LinearLayout?>(R.id.ll_adview) != null && requireView().findViewById<LinearLayout?>(
                    R.id.ll_adview
                )?.childCount == 0
            ) {

                try {
                    requireView().findViewById<LinearLayout?>(R.id.ll_adview)
                        ?.addView(adViewForBannerAdMob)

                    bannerAdShowed = true

                    requireView().findViewById<LinearLayout?>(R.id.ll_adview)
                        ?.apply { visibility = View.VISIBLE }
                    requireView().findViewById<CardView?>(R.id.ll_adview_group)
                        ?.apply { visibility = View.VISIBLE }
                    requireView().findViewById<MyLLAddViewOnLayoutView?>(R.id.ll_adview_native)
                        ?.apply { visibility = View.GONE }
                } catch (e: Exception) {
                    requireView().findViewById<LinearLayout?>(R.id.ll_adview)?.removeAllViews()
                    requireView().findViewById<LinearLayout?>(R.id.ll_adview)?.visibility =
                        View.GONE
                    requireView().findViewById<UnifiedNativeAdView?>(R.id.native_banner_ad_view)
                        ?.apply { visibility = View.GONE }
                    requireView().findViewById<MyLLAddViewOnLayoutView?>(R.id.ll_adview_native)
                        ?.apply { visibility = View.GONE }

                }

            } else {
                if (requireView().findViewById<LinearLayout?>(R.id.ll_adview) != null) {
                    if (requireView().findViewById<LinearLayout?>(R.id.ll_adview)?.childCount != null && requireView().findViewById<LinearLayout?>(
                            R.id.ll_adview
                        )?.childCount!! > 0
                    ) {
                        requireView().findViewById<LinearLayout?>(R.id.ll_adview)
                            ?.apply { visibility = View.VISIBLE }
                    }
                }
            }
        }
        // NP广告
        else if (adNativeBanner != null && nativeBannerAd != null && !bannerAdShowed &&
            adNativeBanner.mMyNativeAD != null && adNativeBanner.mMyNativeAD!!.isFinish && !adNativeBanner.mMyNativeAD!!.isShowed
        ) {

            context?.let {
                requireView().findViewById<UnifiedNativeAdView?>(R.id.native_banner_ad_view)
                    ?.also { nativeBannerAdView ->
                        LogUtils.d("ADS_MEM_TEST", "展示--native_banner-admob")
                        // The refresh timer is cancelled while the new ad is bound and started
                        // again afterwards, so the next refresh counts from this showing.
                        showBannerTimer.cancel()
                        val adCachePosition = adNativeBanner.mMyNativeAD.adCachePosition
                        // Records which cache position supplied the ad shown at MAINBANNERAD.
                        NativeAdLoadManager.getInstance()
                            .setAdPosition(
                                Position.MAINBANNERAD,
                                adCachePosition
                            )
                        setNativeAd(nativeBannerAdView, nativeBannerAd!!)
                        requireView().findViewById<UnifiedNativeAdView?>(R.id.native_banner_ad_view)
                            ?.apply { visibility = View.VISIBLE }
                        requireView().findViewById<CardView?>(R.id.ll_adview_group)
                            ?.apply { visibility = View.GONE }
                        requireView().findViewById<MyLLAddViewOnLayoutView?>(R.id.ll_adview_native)
                            ?.apply { visibility = View.VISIBLE }
                        requireView().findViewById<MyLLAddViewOnLayoutView?>(R.id.ll_adview_native)
                            ?.apply { requestLayout() }

                        bannerAdShowed = true
                        showBannerTimer.start()
                    }
            }

        } else {
            homeModel.loadAd(AdCachePosition.NATIVE4DC)
        }
    }

    /**
     * Assigned in initTimeOutTimer on each view creation; onDestroy checks isInitialized before
     * cancelling it.
     */
    internal lateinit var showBannerTimer: CountDownTimer

    /**
     * Fills the native ad template. The asset views are found by id and cast, so the template must
     * contain all of them. The secondary line shows the store when only a store is given, else the
     * advertiser, else nothing. A star rating above zero replaces that line with a 5-step rating
     * bar. For example, with a store set, no advertiser and rating 4.5, the tagline is hidden and
     * the bar shows 4.5.
     */
    fun setNativeAd(nativeAdView: UnifiedNativeAdView, nativeAd: UnifiedNativeAd) {
        val headlineView =
            nativeAdView.findViewById<View>(R.id.primary) as TextView
        val taglineView = nativeAdView
            .findViewById<View>(R.id.secondary) as TextView
        val bodyView = nativeAdView.findViewById<View>(R.id.body) as TextView
        val ratingBar = nativeAdView
            .findViewById<View>(R.id.rating_bar) as RatingBar
        ratingBar.isEnabled = false
        val callToActionButton =
            nativeAdView.findViewById<View>(R.id.cta) as Button
        val iconView = nativeAdView.findViewById<View>(R.id.icon) as ImageView
        val cardView = nativeAdView
            .findViewById<View>(R.id.background) as ConstraintLayout
        val nativeAdStore = nativeAd.store
        val nativeAdAdvertiser = nativeAd.advertiser
        val nativeAdheadline = nativeAd.headline
        val nativeAdbody = nativeAd.body
        val nativeAdcallToAction = nativeAd.callToAction
        val nativeAdstarRating = nativeAd.starRating
        val nativeAdicon = nativeAd.icon

        nativeAdView.callToActionView = callToActionButton
        nativeAdView.headlineView = headlineView
        taglineView.visibility = View.VISIBLE
        // storeView or advertiserView is assigned only in the case that supplies the text.
        val secondaryText: String = if (adHasOnlyStore(nativeAd)) {
            nativeAdView.storeView = taglineView
            nativeAdStore
        } else if (!TextUtils.isEmpty(nativeAdAdvertiser)) {
            nativeAdView.advertiserView = taglineView
            nativeAdAdvertiser
        } else {
            ""
        }
        headlineView.text = nativeAdheadline
        callToActionButton.text = nativeAdcallToAction
        if (nativeAdstarRating != null && nativeAdstarRating > 0) {
            taglineView.visibility = View.GONE
            ratingBar.visibility = View.VISIBLE
            ratingBar.max = 5
            ratingBar.rating = nativeAdstarRating.toFloat()
            nativeAdView.starRatingView = ratingBar
        } else {
            taglineView.text = secondaryText
            taglineView.visibility = View.VISIBLE
            ratingBar.visibility = View.GONE
        }
        if (nativeAdicon != null) {
            iconView.visibility = View.VISIBLE
            iconView.setImageDrawable(
                nativeAdicon.drawable
            )
        } else {
            iconView.visibility = View.GONE
        }
        if (bodyView != null) {
            bodyView.text = nativeAdbody
            nativeAdView.bodyView = bodyView
        }
        nativeAdView.setNativeAd(nativeAd)
    }

    /**
     * True only when the store name is present and the advertiser is empty or null.
     */
    private fun adHasOnlyStore(nativeAd: UnifiedNativeAd): Boolean {
        val store = nativeAd.store
        val advertiser = nativeAd.advertiser
        return !TextUtils.isEmpty(store) && TextUtils.isEmpty(advertiser)
    }

    /**
     * Required by VpnStatus.StateListener; this fragment does not track the connected profile id.
     */
    override fun setConnectedVPN(uuid: String?) {}
    override fun updateState(
        state: String?,
        logmessage: String?,
        localizedResId: Int,
        level: ConnectionStatus?,
        intent: Intent?
    ) {

        // && binds tighter than ||, so OpenVPN states are handled for agreement 1 or 3, or for 0
        // while App.autoStatusIsOp is true. For example, agreement 4 is ignored here, and so is
        // agreement 0 with autoStatusIsOp false.
        if (App.agreement == 1 || App.agreement == 3 || App.agreement == 0 && App.autoStatusIsOp) {
            LogUtils.d("OP_STATUS", "-----$state")
            when {
                "CONNECTED" == state -> {

                    // Skipped before the first connect tap and after a night-mode restart. A
                    // tunnel already running when the app starts or the theme changes then
                    // triggers no timers, reports or ads.
                    if (!App.firstRun && !App.switchNightMode) {
                        timeOutTimer.cancel()
                        // 启动计时器
                        homeModel.startConnectTimer()
                        // 设置页面显示数据
                        homeModel.setButtonStatus(true)
                        homeModel.setLoadingViewStatus(false)
                        // 通知栏显示
                        homeModel.updateNotification(city, "", true)
                        App.connection_status = ConnectStatus.CONNECTED
                        homeModel.onConnectStatus()
                        // Report code 1 marks a successful connection.
                        homeModel.upDateConnectStatus(1, UpdateStateConnectedCallback())

                        // The ad and the view refresh are posted through runOnUiThread, and
                        // nothing runs when the activity is gone.
                        activity?.runOnUiThread {
                            homeModel.showAd(this, Position.CONNECTAD, true)
                            refreshData()
                        }
                        // Loads NATIVE4C after connecting; NOPROCESS loads NATIVE4DC.
                        homeModel.loadAd(AdCachePosition.NATIVE4C)
                    }
                }
                "NOPROCESS" == state -> {
                    // NOPROCESS resets the timeout, the model flags, the status, the notification
                    // and the connect timer, then sends the disconnect report.
                    if (!App.firstRun && !App.switchNightMode) {
                        LogUtils.d("OP_STATUS", "断开")
                        timeOutTimer.cancel()
                        homeModel.vpnProcessIsStart(false)
                        // 设置一系列状态
                        homeModel.setLoadingViewStatus(false)
                        if (App.agreement == 1 || App.agreement == 3 || App.agreement == 0) {
                            App.connection_status = ConnectStatus.DISCONNECTED
                            homeModel.onConnectStatus()
                        }
                        homeModel.setButtonStatus(true)
                        // 通知栏显示
                        homeModel.updateNotification(city, "", false)
                        homeModel.stopConnectTimer()
                        // 上报数据
                        if (connectFailed) {
                            // The timeout sets connectFailed, so its stop reports code 3 with
                            // "OPEN_TIME_OUT"; any other end reports code 2.
                            homeModel.upDateConnectStatus(
                                3,
                                "OPEN_TIME_OUT",
                                object : onUpDateConnectStatus {
                                    override fun upDateFinish() {
                                        connectFailed = false
                                    }
                                })
                        } else {
                            homeModel.upDateConnectStatus(2, UpdateStateEmptyCallback())
                        }

                        activity?.runOnUiThread {
                            refreshData()
                        }
                        homeModel.loadAd(AdCachePosition.NATIVE4DC)
                    }
                }
            }
        }
    }

    /**
     * strongSwan listener callback. StateChangedRunnable acts on CONNECTED and DISABLED on the UI
     * thread.
     */
    override fun stateChanged() {
        // The state change is dropped when no activity is attached.
        activity?.runOnUiThread(StateChangedRunnable(this))
    }

    /**
     * Required by ByteCountListener. The model keeps the traffic counts for the report.
     */
    override fun updateByteCount(`in`: Long, out: Long, diffIn: Long, diffOut: Long) = homeModel.updateByteCount(`in`, out, diffIn, diffOut)

    /** -------------- Fragment生命周期 End --------------- */
    // 广播接收
    inner class MsgReceiver : BroadcastReceiver() {
        // Runs on the main thread for each matching broadcast. STOP_VPN stops the back-end and
        // forces DISCONNECTED. MAIN_BROADCAST acts only on broadcast_type 1; a missing extra reads
        // as 0 and is ignored. The connect-time action refreshes the timer text and traffic data,
        // and ACTION_CLOSE_SYSTEM_DIALOGS is checked for the home key.
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action

            action?.let {
                when (it) {
                    STOP_VPN -> {
                        stopVPN(true)
                        // stopVPN(true) may leave the status for a back-end callback to set, so it
                        // is forced here.
                        App.connection_status = ConnectStatus.DISCONNECTED
                        homeModel.onConnectStatus()
                    }
                    MAIN_BROADCAST -> {
                        val broadcastType = intent.getIntExtra("broadcast_type", 0)
                        when (broadcastType) {
                            1 -> {
                                stopAll()
                            }
                        }
                    }
                    "fast_connect_time_broadcast" -> {
                        homeModel.setConnectTime()
                        homeModel.setConnectData()
                    }
                    // Home key pressed
                    Intent.ACTION_CLOSE_SYSTEM_DIALOGS -> {
                        // toString on a missing extra gives the text "null", which never equals
                        // "homekey", so such broadcasts are ignored.
                        val reason: String = intent.getStringExtra("reason").toString()
                        if (reason == "homekey") {
                            // A half-made connection is stopped before the app exits through
                            // MainActivity.exit, while a finished connection keeps running.
                            if (App.connection_status == ConnectStatus.CONNECTING) {
                                stopAll()
                            }
                            if (activity != null) {
                                (activity as MainActivity).exit()
                            }
                        }
                    }
                }
            }
        }
    }
}
