package com.fenledex.vpn.ui.activity

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.widget.SwitchCompat
import com.fenledex.vpn.R
import com.tencent.mmkv.MMKV

/**
 * Two switches kept in MMKV vpn_settings: allow_auto_connect (connect when the app opens) and
 * allow_lan (local network stays reachable while connected).
 */
class SettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        val settings = MMKV.mmkvWithID("vpn_settings", MMKV.MULTI_PROCESS_MODE)
        bind(settings, findViewById(R.id.sw_auto_connect), "allow_auto_connect")
        bind(settings, findViewById(R.id.sw_allow_lan), "allow_lan")
    }

    private fun bind(settings: MMKV, switch: SwitchCompat, key: String) {
        switch.isChecked = settings.decodeBool(key, false)
        switch.setOnCheckedChangeListener { _, checked -> settings.encode(key, checked) }
    }
}
