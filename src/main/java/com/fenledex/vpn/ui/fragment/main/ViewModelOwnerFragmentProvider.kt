/*
 * Function object that returns the wrapped Fragment on every call, for places that expect a () ->
 * Fragment producer.
 */
package com.fenledex.vpn.ui.fragment.main

import androidx.fragment.app.Fragment

/** 参考 by viewModels */
class ViewModelOwnerFragmentProvider(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
