package com.fenledex.vpn.ui.fragment

import android.app.Activity
import android.view.View
import androidx.navigation.Navigation

/**
 * Back arrow of the server list: goes up in the navigation graph. Where there is nothing to go up
 * to (the list is the only screen of ChooseActivity), the activity is closed.
 */
internal object InitViewBackClick : View.OnClickListener {
    override fun onClick(v: View) {
        if (!Navigation.findNavController(v).navigateUp()) {
            (v.context as? Activity)?.finish()
        }
    }
}
