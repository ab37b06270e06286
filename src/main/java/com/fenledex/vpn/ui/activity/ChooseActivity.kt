package com.fenledex.vpn.ui.activity

import android.os.Bundle
import androidx.navigation.fragment.NavHostFragment
import com.fenledex.vpn.R

/**
 * The server list as a screen of its own (started for result 273). It hosts ChooseFragment in a
 * one-destination navigation graph; the intent extras (run_speed_test) become the fragment's
 * arguments. ChooseFragment ends a pick here with setResult(274) and finish.
 */
class ChooseActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose)
        if (savedInstanceState == null) {
            val host = NavHostFragment.create(R.navigation.choose_navigation, intent.extras)
            supportFragmentManager.beginTransaction()
                .replace(R.id.fcv_choose, host)
                .setPrimaryNavigationFragment(host)
                .commit()
        }
    }
}
