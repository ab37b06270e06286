/*
 * Lists the locales in a single-choice list and checks the one LanguageUtils reports as active.
 * Picking a different language writes its code to vpn_settings and relaunches MainActivity in a
 * fresh task. BaseActivity.attachBaseContext then applies that code to every new screen.
 */
package com.fenledex.vpn.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import com.fenledex.vpn.R
import com.fenledex.vpn.utils.LanguageUtils
import com.tencent.mmkv.MMKV
import java.util.Locale

/**
 * Language picker over the languages the server names come in. The choice is saved as
 * vpn_settings.language and the app restarts from MainActivity so every screen uses it.
 */
class LanguageActivity : BaseActivity() {

    private val locales = listOf(
        Locale.ENGLISH, Locale.CHINESE, Locale.FRENCH, LanguageUtils.SPANISH, LanguageUtils.PT,
        LanguageUtils.AR, LanguageUtils.FA, LanguageUtils.IN, LanguageUtils.HI
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_language)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        val list = findViewById<ListView>(R.id.lv_language)
        list.choiceMode = ListView.CHOICE_MODE_SINGLE
        list.adapter = ArrayAdapter(
            this, android.R.layout.simple_list_item_single_choice,
            locales.map { it.getDisplayLanguage(it) }
        )
        val current = LanguageUtils.getSetLocale(this).language
        // If the active language is not in the list, indexOfFirst gives -1 and no row matches it.
        list.setItemChecked(locales.indexOfFirst { it.language == current }, true)
        list.setOnItemClickListener { _, _, position, _ ->
            if (locales[position].language == current) {
                finish()
                return@setOnItemClickListener
            }
            MMKV.mmkvWithID("vpn_settings", MMKV.MULTI_PROCESS_MODE).encode(LANGUAGE, locales[position].language)
            // Clearing the task rebuilds every screen, so none keeps the old locale.
            startActivity(
                Intent(this, MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
            finish()
        }
    }
}
