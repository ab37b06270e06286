package com.fenledex.vpn.ui.activity

import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.tencent.mmkv.MMKV
import java.util.Locale

/**
 * Base of every activity. Before the activity is built it applies the night mode saved under
 * vpn_settings.dark_mode (1 day, 2 night; written by HomeFragment's switch) and the language the user
 * chose in LanguageActivity (vpn_settings.language, a language code; unset means the system
 * language). LanguageUtils.getSetLocale then reads that language from the activity's configuration.
 */
open class BaseActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        val settings = MMKV.mmkvWithID("vpn_settings", MMKV.MULTI_PROCESS_MODE)
        AppCompatDelegate.setDefaultNightMode(settings.decodeInt("dark_mode", AppCompatDelegate.MODE_NIGHT_NO))
        val language = settings.decodeString(LANGUAGE, "")
        if (language.isNullOrEmpty()) {
            super.attachBaseContext(newBase)
            return
        }
        val config = Configuration(newBase.resources.configuration)
        config.setLocale(Locale(language))
        super.attachBaseContext(newBase.createConfigurationContext(config))
    }

    /**
     * Leaves the app: closes this activity and every activity of the task below it.
     */
    open fun exit() {
        finishAffinity()
    }

    companion object {
        /** vpn_settings key of the chosen language code. */
        const val LANGUAGE = "language"
    }
}
