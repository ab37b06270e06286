/*
 * Bridges VPN engine callbacks into LiveData for the home screen, and drives ad loading, ad
 * display and server speed tests from one ViewModel. updateState and stateChanged post their work
 * through the held Activity's runOnUiThread before writing LiveData, and the small setters do the
 * same. Ad methods check AdsCacheData.subUser and the MMKV "vpn_settings" flag "ad_can_show", take
 * ready ads from AdsMemoryCache, and ask AdLoadManager4NewType to refill any position found empty.
 * The speed test submits one SpeedTestRun per node to a 40-thread pool, waits for all futures,
 * then copies and sorts the shared peer lists in AdsCacheData. initCoreOP must run before OpenVPN
 * status reaches opVPNStatus, and setSWServiceInstance must run before strongSwan state reaches
 * swVPNStatus.
 */
package com.fenledex.vpn.viewmodel

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log
import android.widget.ImageView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fenledex.vpn.App
import com.fenledex.vpn.R
import com.fenledex.vpn.ads.AdLoadManager4NewType
import com.fenledex.vpn.ads.InterstitialAdLoadManager
import com.fenledex.vpn.api.onDecodeFileFinish
import com.fenledex.vpn.api.onUpDateConnectStatus
import com.fenledex.vpn.dao.ServerInfo
import com.fenledex.vpn.data.AdsCacheData
import com.fenledex.vpn.data.AdsCacheData.AdCachePosition
import com.fenledex.vpn.data.AdsList
import com.fenledex.vpn.data.AdsMemoryCache
import com.fenledex.vpn.repository.AdsRepository
import com.fenledex.vpn.repository.AdsRepository4NewType
import com.fenledex.vpn.repository.ConnectRepository
import com.fenledex.vpn.ui.activity.AdmobAdActivity
import com.fenledex.vpn.ui.activity.ConnectReportsActivity
import com.fenledex.vpn.ui.activity.ErrorActivity
import com.fenledex.vpn.ui.fragment.HomeFragment
import com.fenledex.vpn.ui.fragment.SpeedTestRun
import com.fenledex.vpn.ui.view.GlideRoundTransform
import com.fenledex.vpn.utils.GlideApp
import com.fenledex.vpn.utils.GlobalContent.ConnectStatus
import com.fenledex.vpn.utils.LocalThreadPools
import com.fenledex.vpn.utils.LogUtils
import com.fenledex.vpn.utils.Utils
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.tencent.mmkv.MMKV
import de.blinkt.openvpn.core.ConnectionStatus
import de.blinkt.openvpn.core.VpnStatus
import org.strongswan.android.logic.VpnStateService
import per.goweii.anylayer.AnyLayer
import per.goweii.anylayer.DialogLayer
import per.goweii.anylayer.Layer
import java.io.IOException
import java.io.Serializable
import java.util.Collections
import java.util.concurrent.BlockingQueue
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Keeps the passed Activity for its whole lifetime and uses it for UI-thread posts, broadcasts,
 * assets, dialogs and activity launches. It listens to OpenVPN state and byte counts and to
 * strongSwan state changes.
 */
class HomeModel(
    context:Activity,
    private val connectRepository: ConnectRepository,
    private val adsRepository: AdsRepository4NewType):ViewModel(),
    VpnStatus.StateListener,VpnStatus.ByteCountListener, VpnStateService.VpnStateListener {
    companion object{
        /**
         * Held in the companion object, so it is shared by every instance; it is read only once,
         * as the starting value of connectTime.
         */
        var connectTimes:String = "00:00:00"
    }
    /**
     * Stays null until setSWServiceInstance is called; until then stateChanged publishes nothing.
     */
    var mService: VpnStateService? = null
    /**
     * Holds the core and maximum pool size, which setThread assigns.
     */
    private var conThread = 0
    private var hasRunning = false
    /**
     * Last OpenVPN state string that passed the agreement check in updateState.
     */
    var mState: String? = null
    private val adsList = AdsList.getInstance()
    private val adLoadManager = AdLoadManager4NewType.getInstance()
    /**
     * Starts as DISCONNECTED and is refreshed from App.connection_status only when onConnectStatus
     * is called.
     */
    val connectStatus = MutableLiveData(ConnectStatus.DISCONNECTED)
    val autoConnects = MutableLiveData(false)
    val loadingViewShow = MutableLiveData(false)
    val enableButton = MutableLiveData(true)
    val showCancelButton = MutableLiveData(false)
    val connectTime = MutableLiveData(connectTimes)
    /**
     * Starts as "NOPROCESS" and afterwards holds the raw state strings passed to updateState.
     */
    var opVPNStatus = MutableLiveData("NOPROCESS")
    var swVPNStatus = MutableLiveData(VpnStateService.State.DISABLED)
    var context:Activity
    private var threadPool: ExecutorService
    /**
     * Collects the future of every node ping submitted by speedTest; testSpeed's completion step
     * waits until all of them report isDone.
     */
    private val futureList: MutableList<Future<*>> = ArrayList()
    /**
     * setThread assigns threadPool itself and also returns it, so the field ends up holding the
     * same executor either way.
     */
    init {
        this.context = context
        threadPool = setThread()
    }
    /**
     * The write is posted, so the returned LiveData may still hold the old status until the main
     * thread runs the post. On the main thread, runOnUiThread runs it at once.
     */
    fun onConnectStatus(): MutableLiveData<ConnectStatus> {
        context.runOnUiThread {
            connectStatus.value = App.connection_status
        }
        return connectStatus
    }
    /**
     * LiveData.value may only be set on the main thread, so this setter and the ones below post
     * their writes through runOnUiThread.
     */
    fun setLoadingViewStatus(show:Boolean){
        context.runOnUiThread {
            loadingViewShow.value = show
        }
    }
    fun setConnectData(){
    }
    /**
     * Copies the countdown text kept in AdsCacheData.StringCountDown into connectTime for
     * observers.
     */
    fun setConnectTime(){
        context.runOnUiThread {
            connectTime.value = AdsCacheData.StringCountDown
        }
    }
    fun setButtonStatus(enable:Boolean){
        context.runOnUiThread {
            enableButton.value = enable
        }
    }
    fun showCancelButton(show:Boolean){
        context.runOnUiThread {
            showCancelButton.value = show
        }
    }
    /**
     * Writes the global App.vpnProcessIsStart flag on the main thread and logs the new value.
     */
    fun vpnProcessIsStart(start:Boolean){
        context.runOnUiThread {
            App.vpnProcessIsStart = start
            Log.d("PROCESS_","----"+start)
        }
    }

    fun onOPStatusChange():MutableLiveData<String>{
        return opVPNStatus
    }
    fun onSWStatusChange():MutableLiveData<VpnStateService.State>{
        return swVPNStatus
    }
    /**
     * message is a string resource id; the toast is shown 300 px above the bottom for the given
     * duration.
     */
    fun showToast(activity: Activity, duration: Long, message: Int) {
        activity.runOnUiThread {
            AnyLayer.toast(activity)
                .duration(duration)
                .marginBottom(300)
                .message(message)
                .show()
        }
    }

    /**
     * 获取连接信息
     */
    fun getDecodeFileFromServer(type:Int,fileStatus: onDecodeFileFinish){
        // The result is delivered through fileStatus rather than returned.
        connectRepository.getConnectFile(context,type,fileStatus)
    }
    override fun setConnectedVPN(uuid:String?){
    }
    /**
     * Registers this model with the static VpnStatus listener lists; destroyOP must be called
     * later, or the model stays registered.
     */
    fun initCoreOP(){
        VpnStatus.addStateListener(this)
        VpnStatus.addByteCountListener(this)
    }
    fun destroyOP(){
        VpnStatus.removeStateListener(this)
        VpnStatus.removeByteCountListener(this)
    }
    /**
     * May be called off the main thread, so the state is applied inside runOnUiThread.
     */
    override fun updateState(
        state: String?,
        logmessage: String?,
        localizedResId: Int,
        level: ConnectionStatus?,
        intent: Intent?
    ) {
        context.runOnUiThread {
            // The state is accepted only when App.agreement is 1 or 3, or when it is 0 and
            // App.autoStatusIsOp is true; any other value drops it, and mState and opVPNStatus
            // keep their old values.
            if (App.agreement == 1 || App.agreement == 3 || (App.agreement == 0 && App.autoStatusIsOp)) {
                mState = state
                LogUtils.d("OP_STATUS", "-----$state")
                opVPNStatus.value = mState
            }
        }
    }
    fun upDateConnectStatus(type:Int,status: onUpDateConnectStatus){
        // This overload sends an empty failure reason; the other one passes the caller's reason
        // through.
        connectRepository.upDateConnectStatus(context,type,"",status)
    }
    fun upDateConnectStatus(type:Int,failureReason:String,status: onUpDateConnectStatus){
        connectRepository.upDateConnectStatus(context,type,failureReason,status)
    }
    /**
     * 在通知栏展示通知信息
     * city 显示城市
     * message 显示信息
     */
    fun updateNotification(city:String,message:String,needCloseInfoNoti:Boolean = true) {
        // Posts the main notification under id 10001. If needCloseInfoNoti is true (the default),
        // the notification under id 10002 is cancelled; if false, id 10002 is posted with the
        // app-info notification. Posting the same id again replaces the earlier notification.
        val notification = Utils.getMyActivityNotification(context,city,message)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(10001,notification)
        if(needCloseInfoNoti){
            notificationManager.cancel(10002)
        }else{
            val notification = Utils.getMyActivityNotification4AppInfo(context)
            notificationManager.notify(10002,notification)
        }
    }
    @Synchronized
    fun stopConnectTimer() {
        // Sets the stop flag before sending the "connect_stop" broadcast, so any receiver that
        // reacts to it already sees timerTaskStop as true.
        AdsCacheData.timerTaskStop = true
        val intent = Intent("connect_stop")
        context.sendBroadcast(intent)
    }

    @Synchronized
    fun startConnectTimer() {
        //更新连接时间
        val counterIntent = Intent("update_connect_info_broadcast")
        // Sends "update_connect_info_broadcast" with connect_type 0 to any receiver registered for
        // that action.
        counterIntent.putExtra("connect_type", 0)
        context.sendBroadcast(counterIntent)
    }
    fun loadIcon(view: ImageView, url: String) {
        // The view tag stores the last requested url, so a repeated call with the same url does
        // nothing. Any tag already on the view must be a String, or the cast fails.
        if (view.tag != null && view.tag as String == url) {
            return
        }
        view.tag = url
        if (url.contains("http")) {
            GlideApp.with(App.applicationContext).load(url)
                .error(R.drawable.ic_logo_app)
                .transform(GlideRoundTransform(context, 8,0,1, context.resources.getColor(R.color.gnt_gray),15))
                .into(view)
        } else {
            val iconUrl = url.toLowerCase()
            val myBitmap = getAssetsImage(iconUrl)
            if (myBitmap != null) {
                GlideApp.with(App.applicationContext).load(myBitmap)
                    .error(R.drawable.ic_logo_app)
                    .transform(GlideRoundTransform(context, 8,0,1, context.resources.getColor(R.color.gnt_gray),15))
                    .into(view)
            }
        }
    }
    /**
     * Returns null when the asset cannot be opened (the IOException is logged) or when
     * BitmapFactory cannot decode the stream; use closes the stream in both cases.
     */
    private fun getAssetsImage(country: String): Bitmap? {
        val pathName = "flags/$country@3x.png"
        var image: Bitmap? = null
        val am: AssetManager = context.assets
        try {
            am.open(pathName).use { input -> image = BitmapFactory.decodeStream(input) }
        } catch (e: IOException) {
            image = null
            e.printStackTrace()
        }
        return image
    }
    /**
     * 加载广告
     */
    @Synchronized
    fun loadAd(adCachePosition: AdCachePosition){
        if (AdsCacheData.subUser) {
            return
        }
        when (adCachePosition) {
            AdCachePosition.INTERSTITIAL4DC -> {
                //连接状态下为连接广告，非连接状态为非连接广告
                if (App.connection_status != ConnectStatus.CONNECTED) {
                    adLoadManager.loadAdByType(adCachePosition, AdsCacheData.AdType.INTERSTITIALAD,context)
                }else{
                    adLoadManager.loadAdByType(AdCachePosition.INTERSTITIAL4C, AdsCacheData.AdType.INTERSTITIALAD,context)
                }
            }
            AdCachePosition.INTERSTITIAL4C -> {
                //连接状态下为连接广告，非连接状态为非连接广告
                if (App.connection_status == ConnectStatus.CONNECTED) {
                    adLoadManager.loadAdByType(adCachePosition, AdsCacheData.AdType.INTERSTITIALAD,context)
                }else{
                    adLoadManager.loadAdByType(AdCachePosition.INTERSTITIAL4DC, AdsCacheData.AdType.INTERSTITIALAD,context)
                }
            }
            AdCachePosition.NATIVE4DC ->{
                if (App.connection_status != ConnectStatus.CONNECTED) {
                    adLoadManager.loadAdByType(adCachePosition, AdsCacheData.AdType.NATIVEAD,context)
                }else{
                    adLoadManager.loadAdByType(AdCachePosition.NATIVE4C, AdsCacheData.AdType.NATIVEAD,context)
                }
            }
            AdCachePosition.NATIVE4C -> {
                //连接状态下为连接广告，非连接状态为非连接广告
                if (App.connection_status == ConnectStatus.CONNECTED) {
                    adLoadManager.loadAdByType(adCachePosition, AdsCacheData.AdType.NATIVEAD,context)
                } else {
                    adLoadManager.loadAdByType(AdCachePosition.NATIVE4DC, AdsCacheData.AdType.NATIVEAD,context)
                }
            }
            else -> {
            }
        }
    }

    /**
     * 加载BannerAd
     */
    @Synchronized
    fun loadBannerAd(adType: AdsCacheData.AdType = AdsCacheData.AdType.BANNERAD){
        if (AdsCacheData.subUser) {
            return
        }
        when(adType){
            AdsCacheData.AdType.BANNERAD ->{
                adLoadManager.loadAdByType(AdCachePosition.BANNER4NORMAL, AdsCacheData.AdType.BANNERAD,App.applicationContext)
            }
            else ->{

            }
        }
    }

    /**
     * 显示AdMobBanner
     */
    fun showAdForBannerAdMob(): AdView? {
        // Returns the cached AdMob banner view only when ads are enabled in MMKV, a BANNER4NORMAL
        // entry exists, its banner has finished loading and the user is not subscribed; otherwise
        // it returns null and triggers no load.
        val adCanShow = MMKV.mmkvWithID("vpn_settings").decodeBool("ad_can_show",true)
        if(!adCanShow) return null
        val adCache = AdsMemoryCache.wasExist(AdCachePosition.BANNER4NORMAL)
        return if(adCache){
            LogUtils.d("ADS_MEM_TEST","准备展示--banner-admob")
            val value = AdsMemoryCache.get(AdCachePosition.BANNER4NORMAL)
            if(value?.myBannerAd != null && !AdsCacheData.subUser && value.myBannerAd.isFinish){
                value.myBannerAd.adMobBannerAd
            }else{
                null
            }
        }else{
            null
        }
    }

    /**
     * 显示AdMobNativeBanner
     */
    fun showAdForNativeBannerAdMob(): AdsMemoryCache.Value?{
        // Prefers a finished NATIVE4C ad, then a finished NATIVE4DC ad, and returns neither once
        // HomeFragment.bannerAdShowed is true. Each miss asks loadAd to refill that position, and
        // loadAd may swap the position. For example, while disconnected with nothing ready,
        // loadAd(NATIVE4C) and loadAd(NATIVE4DC) both load NATIVE4DC.
        val adCanShow = MMKV.mmkvWithID("vpn_settings").decodeBool("ad_can_show",true)
        val native4DC =
            AdsMemoryCache.wasExist(AdCachePosition.NATIVE4DC) && AdsMemoryCache.get(
                AdCachePosition.NATIVE4DC)?.mMyNativeAD?.isFinish == true
        val native4C =
            AdsMemoryCache.wasExist(AdCachePosition.NATIVE4C) && AdsMemoryCache.get(
                AdCachePosition.NATIVE4C)?.mMyNativeAD?.isFinish == true

        // The readiness flags are computed first, but this check returns null before any reload is
        // requested.
        if(!adCanShow || AdsCacheData.subUser) return null
        return if(native4C && !HomeFragment.bannerAdShowed){
            AdsMemoryCache.get(AdCachePosition.NATIVE4C)
        }else{
            loadAd(AdCachePosition.NATIVE4C)
            if(native4DC && !HomeFragment.bannerAdShowed)
                AdsMemoryCache.get(AdCachePosition.NATIVE4DC)
            else{
                loadAd(AdCachePosition.NATIVE4DC)
                null
            }
        }
    }
    /**
     * With showCRA set and a fragment given, ConnectReportsActivity is opened for result 276
     * before any ad check, even for subscribed users, unless this is the first run or night mode
     * is being switched. After that, a ready connected-variant interstitial is tried first and the
     * disconnected-variant one second, and the method stops at the first that actually shows.
     */
    fun showAd(fragment: HomeFragment?, position: AdsCacheData.Position,showCRA:Boolean) {
        if(showCRA){
            if (fragment != null) {
                if (!App.firstRun && !App.switchNightMode) {
                    if (fragment.context != null) {
                        val intent = Intent(fragment.context, ConnectReportsActivity::class.java)
                        fragment.startActivityForResult(intent, 276)
                    }
                }
            }
        }
        if (AdsCacheData.subUser) {
            return
        }
        val adCanShow = MMKV.mmkvWithID("vpn_settings").decodeBool("ad_can_show",true)
        if (adCanShow) {
            val interstitial4DC =
                AdsMemoryCache.wasExist(AdCachePosition.INTERSTITIAL4DC) && AdsMemoryCache.get(
                AdCachePosition.INTERSTITIAL4DC)?.mMyInterstitialAd?.isFinish == true
            val interstitial4C =
                AdsMemoryCache.wasExist(AdCachePosition.INTERSTITIAL4C) && AdsMemoryCache.get(
                AdCachePosition.INTERSTITIAL4C)?.mMyInterstitialAd?.isFinish == true

            // Both paths depend on checkAdShowConfig, so an ad that is ready but not allowed by
            // the config still triggers a reload request for its position.
            if (interstitial4C && Utils.checkAdShowConfig(position)) {
                val position4Cache = AdCachePosition.INTERSTITIAL4C
                val value = AdsMemoryCache.get(AdCachePosition.INTERSTITIAL4C)
                val showSuc = showInterstitialAd(position4Cache, position, value)
                // When the ad is ready but show() is refused because it is not loaded, control
                // falls through to the next variant without asking for a reload.
                if (showSuc) return
            } else {
                loadAd(AdCachePosition.INTERSTITIAL4C)
            }
            if (interstitial4DC && Utils.checkAdShowConfig(position)) {
                val position4Cache = AdCachePosition.INTERSTITIAL4DC
                val value = AdsMemoryCache.get(AdCachePosition.INTERSTITIAL4DC)
                val showSuc = showInterstitialAd(position4Cache, position, value)
                if (showSuc) return
            } else {
                loadAd(AdCachePosition.INTERSTITIAL4DC)
            }
        }
    }

    /**
     * 展示插屏广告
     */
    @Synchronized
    private fun showInterstitialAd(
        adCachePosition: AdCachePosition,
        position: AdsCacheData.Position,
        value: AdsMemoryCache.Value?
    ): Boolean {
        // Returns true only after show() has been called on a loaded AdMob interstitial. The
        // display position and cache position are stored in InterstitialAdLoadManager first, so
        // they are already set when show() runs.
        if (AdsCacheData.subUser) {
            return false
        }
        LogUtils.d("ADS_S_", "准备展示")
        if (value?.mMyInterstitialAd != null) {
            LogUtils.d("ADS_S_", "进入插页流程")
            val interstitialAd: InterstitialAd? = value.mMyInterstitialAd?.adMobInterstitialAd
            if (interstitialAd != null && interstitialAd.isLoaded) {
                InterstitialAdLoadManager.getInstance().setAdPosition(position, adCachePosition)
                interstitialAd.show()
                return true
            }
            return false
        } else {
            LogUtils.d("ADS_S_", "没有广告")
            return false
        }
    }
    /**
     * 展示原生广告
     * 失败返回false，成功返回true
     */
    @Synchronized
    private fun showNativeAd(
        adCachePosition: AdCachePosition,
        position: AdsCacheData.Position?,
        value: AdsMemoryCache.Value?
    ): Boolean {
        // Returns true once AdmobAdActivity has been started with the position, cache position and
        // the "to main" flag as extras; it returns false when the cache value or its AdMob native
        // ad is null.
        if (value?.mMyNativeAD != null) {
            LogUtils.d("ADS_S_", "进入原生流程")
            val nativeAd = value.mMyNativeAD
            if(nativeAd?.adMobNativeAd != null){
                LogUtils.d("ADS_S_", "展示--$position")
                val intent = Intent(context, AdmobAdActivity::class.java)
                intent.putExtra("extra_ad_position", position as Serializable?)
                intent.putExtra("extra_ad_type", adCachePosition as Serializable)
                intent.putExtra("extra_ad_to_main", true)
                context.startActivity(intent)
                return true
            }else{
                return false
            }
        } else {
            LogUtils.d("ADS_S_", "没有广告")
            return false
        }
    }
    /**
     * 显示失败Dialog
     */
    fun showErrorDialog() {
        // Back key, a touch outside and the tv_ok button all close the dialog; no other action is
        // wired.
        val layer: DialogLayer = AnyLayer.dialog(context)
            .contentView(R.layout.layout_dialog_block)
        layer.cancelableOnClickKeyBack(true)
        layer.cancelableOnTouchOutside(true)
        layer.backgroundColorRes(R.color.dialog_background)
        layer.onBackClick(object : Layer.OnBackClickListener {
            override fun onBackClick(dialog: Layer) {
                layer.dismiss()
            }
        })
        layer.onClick(
            { dialog, view -> layer.dismiss() },
            R.id.tv_ok
            )
        layer.show()
    }
    fun showStopConnectDialog() {
        // Uses the same layout and the same dismiss-only handlers as showErrorDialog.
        val layer: DialogLayer = AnyLayer.dialog(context)
            .contentView(R.layout.layout_dialog_block)
        layer.cancelableOnClickKeyBack(true)
        layer.cancelableOnTouchOutside(true)
        layer.backgroundColorRes(R.color.dialog_background)
        layer.onBackClick(object : Layer.OnBackClickListener {
            override fun onBackClick(dialog: Layer) {
                layer.dismiss()
            }
        })
        layer.onClick(
            { dialog, view -> layer.dismiss() },
            R.id.tv_ok
        )
        layer.show()
    }
    /**
     * 连接出错时打开错误页面
     */
    fun showConnectErrorDialog(message:String) {
        // Opens ErrorActivity for result 276, so the held Activity receives the outcome in
        // onActivityResult.
        val intent = Intent(context, ErrorActivity::class.java)
        context.startActivityForResult(intent, 276)
    }
    fun destroyAds(){
    }

    /**
     * Older forms, called by ui.fragment.main.HomeFragment and its observers.
     */
    fun loadAd() {
        // Asks for the disconnected variants; loadAd swaps each one to its connected variant while
        // connected.
        loadAd(AdCachePosition.INTERSTITIAL4DC)
        loadAd(AdCachePosition.NATIVE4DC)
    }

    /**
     * Same result as showAdForBannerAdMob.
     */
    fun showAdForBanner() = showAdForBannerAdMob()

    /**
     * The AdsRepository position is mapped by constant name, so valueOf throws
     * IllegalArgumentException when AdsCacheData.Position has no constant of that name. The
     * fragment and type arguments are ignored, and no report page is opened.
     */
    fun showAd(fragment: Any, position: AdsRepository.Position, type: AdsRepository.AdType) =
        showAd(null, AdsCacheData.Position.valueOf(position.name), false)

    fun destroyAd(position: AdsRepository.Position, ads: HashMap<String, ArrayList<UnifiedNativeAd>>) {
        // Three positions have fixed store names; any other drops a trailing "AD" and is
        // lowercased, so a position named XYZAD would use "ad_config_xyz". SPLASHAD uses
        // "ad_config_main".
        val store = when (position) {
            AdsRepository.Position.SPLASHAD -> "main"
            AdsRepository.Position.MAINBANNERAD -> "banner"
            AdsRepository.Position.CONNECTREPORTAD -> "connect_report"
            else -> position.name.removeSuffix("AD").lowercase()
        }
        destroyAds("ad_config_$store", ads)
    }

    /**
     * Destroys and drops the first cached native ad of the unit last stored in MMKV store adId.
     */
    fun destroyAds(adId: String, ads: HashMap<String, ArrayList<UnifiedNativeAd>>) {
        val unitId = MMKV.mmkvWithID(adId).decodeString("ad_id")
        // Returns early when the stored unit id has no list in the map.
        val list = ads[unitId] ?: return
        if (list.isNotEmpty()) list.removeAt(0).destroy()
        // When the destroyed ad was the last one, the unit's key is removed too, so the map does
        // not keep an empty list for that unit.
        if (list.isEmpty()) ads.remove(unitId)
    }
    override fun updateByteCount(ins: Long, outs: Long, diffIn: Long, diffOut: Long) {
        // The totals are stored only when both are non-zero; a callback with either total at 0
        // leaves the previous upload and download values in place.
        if (ins != 0L && outs != 0L) {
            AdsCacheData.upload = outs
            AdsCacheData.download = ins
        }
    }

    fun setSWServiceInstance(mService:VpnStateService){
        // Must be called before stateChanged can publish anything to swVPNStatus.
        this.mService = mService
    }
    override fun stateChanged() {
        context.runOnUiThread {
            // Reads the field into a local value so the null check holds for the read that
            // follows.
            val mService = mService
            if (mService != null) {
                swVPNStatus.value = mService.state
            }
        }
    }

    /***
     * 判断是否执行测速
     *
     * */
    fun syncPeerInfo() {
        // With an empty peer list there is nothing to ping; otherwise testSpeed applies its own
        // guards.
        if (AdsCacheData.peersInfoList.isEmpty()) return
        testSpeed()
    }


    /**
     * 测速方法
     */
    @Synchronized
    private fun testSpeed() {
        //防止重复执行任务
        if (AdsCacheData.speedTestIsRunning) {
            return
        }
        // Runs only while disconnected, and only if no earlier pass has filled
        // peersInfoListWithDelayDefault, so a finished pass is never repeated.
        if (AdsCacheData.peersInfoListWithDelayDefault.isNotEmpty() ||
            App.connection_status != ConnectStatus.DISCONNECTED
        ) {
            return
        }
        // speedTestTag is reset before the pass; if something sets it during the loop, the loop
        // stops after the group it is working on.
        AdsCacheData.speedTestTag = false
        // API 24 and above use CompletableFuture.runAsync with a whenComplete step; older versions
        // run the same steps as one task on LocalThreadPools.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            CompletableFuture.runAsync {
                if (AdsCacheData.peersInfoList != null && AdsCacheData.peersInfoList.isNotEmpty()) {
                    AdsCacheData.speedTestIsRunning = true
                    for ((i, info) in AdsCacheData.peersInfoList.withIndex()) {
                        // Each group's own node is submitted with child index 0 and type 0, then
                        // every child node with its index and type 1. For example, a group with 3
                        // children adds 4 futures.
                        speedTest(info.nodeIp, i, 0, 0)
                        //测试国家下的其他节点
                        for (j in info.childrenNode.indices) {
                            val nodeIp = info.childrenNode[j].nodeIp
                            speedTest(nodeIp, i, j, 1)
                        }
                        if (AdsCacheData.speedTestTag) {
                            // Ends only the submission loop; whenComplete still runs and waits for
                            // the futures already submitted.
                            return@runAsync
                        }
                    }
                }
            }.whenComplete { v: Void?, t: Throwable? ->

                while (true) {
                    var isFinish = true
                    for (future in futureList) {
                        if (future.isDone == false) {
                            isFinish = false
                            break
                        }
                    }
                    if (isFinish) {
                        break
                    }
                }
                // Both copies hold the same element objects as peersInfoList; only their outer
                // order can differ after sortList.
                AdsCacheData.peersInfoListWithDelayDefault =
                    ArrayList(AdsCacheData.peersInfoList)
                AdsCacheData.peersInfoListWithDelaySpeed =
                    ArrayList(AdsCacheData.peersInfoList)
                sortList()
                AdsCacheData.speedTestIsRunning = false
                Log.d("SPEED_HOME", "执行完成")
            }
        } else {
            // On this path the wait and sort happen inside the same task and only when the list
            // was non-empty, so speedTestIsRunning is set and cleared within that branch.
            LocalThreadPools.getInstance(context).execute {
                if (AdsCacheData.peersInfoList != null && AdsCacheData.peersInfoList.isNotEmpty()) {
                    AdsCacheData.speedTestIsRunning = true
                    for ((i, info) in AdsCacheData.peersInfoList.withIndex()) {
                        speedTest(info.nodeIp, i, 0, 0)
                        //测试国家下的其他节点
                        for (j in info.childrenNode.indices) {
                            val nodeIp = info.childrenNode[j].nodeIp
                            speedTest(nodeIp, i, j, 1)
                        }
                        if (AdsCacheData.speedTestTag) {
                            break
                        }
                    }
                    while (true) {
                        var isFinish = true
                        for (future in futureList) {
                            if (future.isDone == false) {
                                isFinish = false
                                break
                            }
                        }
                        if (isFinish) {
                            break
                        }
                    }
                    AdsCacheData.peersInfoListWithDelayDefault =
                        ArrayList(AdsCacheData.peersInfoList)
                    AdsCacheData.peersInfoListWithDelaySpeed =
                        ArrayList(AdsCacheData.peersInfoList)
                    sortList()
                    AdsCacheData.speedTestIsRunning = false
                    Log.d("SPEED_HOME", "执行完成")
                }
            }
        }
    }


    /**
     * 排序
     */
    private fun sortList() {
        // Returns without changes when the delay-sorted list is null or empty.
        if (AdsCacheData.peersInfoListWithDelaySpeed == null || AdsCacheData.peersInfoListWithDelaySpeed.isEmpty()) {
            return
        }
        // Each group's children are sorted in place by ascending delay. Because the objects are
        // shared, this also changes the child order seen through peersInfoListWithDelayDefault and
        // peersInfoList.
        for (i in AdsCacheData.peersInfoListWithDelaySpeed.indices) {
            val childrenNode: MutableList<ServerInfo.ChildrenNodeBean> =
                AdsCacheData.peersInfoListWithDelaySpeed[i].childrenNode

            //排序
            Collections.sort(childrenNode) { o1, o2 -> o1.delay.compareTo(o2.delay) }
            //重设置delay
            if (AdsCacheData.peersInfoListWithDelaySpeed[i].childrenNode.isNotEmpty()) {
                AdsCacheData.peersInfoListWithDelaySpeed[i].delay =
                    childrenNode[0].delay
            } else {
                AdsCacheData.peersInfoListWithDelaySpeed[i].delay =
                    AdsCacheData.peersInfoListWithDelaySpeed[i].delay
            }

            //重设list
            AdsCacheData.peersInfoListWithDelaySpeed[i].childrenNode = childrenNode
        }
        // Only the outer order of this list changes, so peersInfoListWithDelayDefault keeps the
        // original group order.
        Collections.sort(AdsCacheData.peersInfoListWithDelaySpeed) { o1, o2 -> o1.delay.compareTo(o2.delay) }
    }

    override fun onCleared() {
        // shutdown lets queued pings finish but rejects new submissions, so speedTest must not be
        // called after the model is cleared.
        threadPool.shutdown()
    }

    //线程池设置
    private fun setThread(): ExecutorService {
        // Threads are named "DownloadTask#1", "DownloadTask#2" and so on, counting from 1 for this
        // pool.
        val threadFactory: ThreadFactory = object : ThreadFactory {
            private val mCount = AtomicInteger(1)
            override fun newThread(r: Runnable): Thread {
                return Thread(r, "DownloadTask#" + mCount.getAndIncrement())
            }
        }
        // 40 fixed threads with an unbounded queue, so every node's ping is queued however long
        // the list is.
        val workQueue: BlockingQueue<Runnable> = LinkedBlockingQueue()
        conThread = 40
        hasRunning = true
        // Core and maximum sizes are equal, so the pool never grows or shrinks and the zero
        // keep-alive has no effect.
        threadPool = ThreadPoolExecutor(
            conThread, conThread,
            0L, TimeUnit.SECONDS, workQueue, threadFactory
        )
        return threadPool
    }


    /**
     * Wraps one ping in SpeedTestRun with the group index, child index and type, and records its
     * future so the completion step can wait for it.
     */
    private fun speedTest(ip: String, indexGroup: Int, indexChild: Int, type: Int) {
        val r = SpeedTestRun(ip, type, indexGroup, indexChild)
        val future = threadPool.submit(r)
        futureList.add(future)
    }
}
