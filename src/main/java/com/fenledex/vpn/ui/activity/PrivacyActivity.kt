package com.fenledex.vpn.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.widget.Button
import android.widget.TextView
import com.fenledex.vpn.App
import com.fenledex.vpn.R
import com.fenledex.vpn.dao.MessageEvent
import com.fenledex.vpn.utils.AppConfiguration
import com.fenledex.vpn.utils.LanguageUtils
import org.greenrobot.eventbus.EventBus

/**
 * First-run consent. While it is shown App.privacyBlock holds the splash back. Agree: the user is no
 * longer new, the splash is told to go on (MessageEvent of this class) and the screen closes.
 * Disagree or back leaves the app.
 */
class PrivacyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.privacyBlock = true
        setContentView(R.layout.activity_privacy)
        findViewById<TextView>(R.id.tv_privacy_policy).setOnClickListener { openDoc("PrivacyPolicy.html") }
        findViewById<TextView>(R.id.tv_privacy_terms).setOnClickListener { openDoc("TermsOfService.html") }
        findViewById<Button>(R.id.btn_privacy_agree).setOnClickListener {
            AppConfiguration.isNewUser = false
            App.privacyBlock = false
            EventBus.getDefault().post(MessageEvent(true, PrivacyActivity::class.java))
            finish()
        }
        findViewById<TextView>(R.id.tv_privacy_disagree).setOnClickListener { exit() }
    }

    private fun openDoc(page: String) {
        val lang = LanguageUtils.getSetLocale(this).language.lowercase()
        val intent = Intent(this, WebActivity::class.java)
        intent.putExtra("intent_url", "https://docs.example/doc/android/app/$lang/$page")
        startActivity(intent)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
