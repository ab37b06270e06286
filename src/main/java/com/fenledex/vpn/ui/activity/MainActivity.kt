/*
 * Hosts the main screen. On creation it marks the app as on its first run, installs a bundled CA
 * certificate into the local certificate store, reloads the trusted certificate manager on a
 * background thread, and posts an app-info notification. onResume records a first-seen timestamp
 * once. The back key tells the home fragment to react when a connection is in progress, then
 * exits.
 */
package com.fenledex.vpn.ui.activity

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.KeyEvent
import com.fenledex.vpn.App
import com.fenledex.vpn.R
import com.fenledex.vpn.ads.AdLoadManager4NewType
import com.fenledex.vpn.api.BackHandledInterface
import com.fenledex.vpn.ui.fragment.HomeFragment
import com.fenledex.vpn.ui.fragment.SplashFragment
import com.fenledex.vpn.utils.GlobalContent
import com.fenledex.vpn.utils.Utils
import com.tencent.mmkv.MMKV
import java.io.BufferedInputStream
import java.io.FileNotFoundException
import java.security.KeyStore
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Calendar
import org.strongswan.android.logic.TrustedCertificateManager

class MainActivity : SubBaseActivity(), BackHandledInterface {

    private val adLoadManager = AdLoadManager4NewType.getInstance()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both App flags are reset every time this activity is created.
        App.firstRun = true
        App.splashAdBlock = false
        setContentView(R.layout.main_activity)


        // The import runs on the calling thread and finishes before the background load below is
        // started.
        importCertificate()
        LoadCertificatesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

        val notification: Notification =
            Utils.getMyActivityNotification4AppInfo(this)
        val notificationManager: NotificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Because the notification id is fixed, posting again replaces the earlier notification
        // instead of adding a new one.
        notificationManager.notify(10002, notification)

    }

    var fragment: HomeFragment? = null

    override fun onResume() {
        super.onResume()

        // Opened in multi-process mode. save_time_in_millis is written only while it still reads
        // 0, so it keeps the wall-clock time of the first resume.
        val kv = MMKV.mmkvWithID("vpn_settings", MMKV.MULTI_PROCESS_MODE)
        val calendar = Calendar.getInstance()
        val millis = calendar.timeInMillis
        val savedTime = kv.decodeLong("save_time_in_millis", 0)
        if (savedTime == 0L) {
            kv.encode("save_time_in_millis", millis)
        }
    }

    private val subInfo = HashMap<String, Boolean>()
    override fun setSelectedFragment(selectedFragment: HomeFragment?) {
        fragment = selectedFragment

    }

    private fun importCertificate() {
        // 解析证书
        val cert = parseCertificate() ?: return
        // 存储证书
        storeCertificate(cert)

    }

    /**
     * Adds the certificate to the local certificate store and then resets
     * TrustedCertificateManager so that it reloads its lists. Any exception is printed and gives
     * false, a result importCertificate does not use.
     */
    private fun storeCertificate(cert: X509Certificate): Boolean {
        try {
            val keyStore = KeyStore.getInstance("LocalCertificateStore")
            keyStore.load(null, null)
            keyStore.setCertificateEntry(null, cert)

            TrustedCertificateManager.getInstance().reset()

            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

    }

    /**
     * Loads the trusted certificates on the thread pool; the loaded manager is returned but
     * nothing handles it afterwards.
     */
    inner class LoadCertificatesTask : AsyncTask<Void, Void, TrustedCertificateManager>() {
        override fun doInBackground(vararg params: Void): TrustedCertificateManager {
            return TrustedCertificateManager.getInstance().load()
        }
    }

    /**
     * Reads the asset named ca as one X.509 certificate and returns null when parsing fails; the
     * finally block closes the stream.
     */
    private fun parseCertificate(): X509Certificate? {
        var cert: X509Certificate? = null
        val inputStream = BufferedInputStream(assets.open("ca"))
        try {
            val cf = CertificateFactory.getInstance("X.509")
            cert = cf.generateCertificate(inputStream) as X509Certificate
        } catch (e: CertificateException) {
            // 证书解析错误
            e.printStackTrace()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } finally {
            inputStream.close()
        }

        return cert
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // While a connection is in progress, broadcasts home_fragment_broadcast with
        // broadcast_type 1 before calling exit; the key event is still passed to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (App.connection_status == GlobalContent.ConnectStatus.CONNECTING) {
                val intent = Intent("home_fragment_broadcast")
                intent.putExtra("broadcast_type", 1)
                this.sendBroadcast(intent)
            }
            exit()
        }
        return super.onKeyDown(keyCode, event)

    }

    override fun initView() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the splash flag so the splash screen counts as not shown the next time.
        SplashFragment.showed = false
    }
}
