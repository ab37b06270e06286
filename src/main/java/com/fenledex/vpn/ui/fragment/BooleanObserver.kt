/*
 * A Boolean LiveData observer that ignores every value it receives.
 */
package com.fenledex.vpn.ui.fragment

import androidx.lifecycle.Observer

internal object BooleanObserver : Observer<Boolean> {
    override fun onChanged(t: Boolean?) {}
}
