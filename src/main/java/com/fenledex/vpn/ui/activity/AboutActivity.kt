/*
 * Shows the app's version name and code on a screen whose back arrow closes it.
 */
package com.fenledex.vpn.ui.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.fenledex.vpn.R
import com.fenledex.vpn.utils.Utils

/**
 * App name and version.
 */
class AboutActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // Utils supplies the version name and then the code as the two format arguments of
        // string_about_version.
        findViewById<TextView>(R.id.tv_about_version).text =
            getString(R.string.string_about_version, Utils.getVersionName(this), Utils.getVersionCode(this))
    }
}
