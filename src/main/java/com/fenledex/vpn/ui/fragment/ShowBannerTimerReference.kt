/*
 * Wraps HomeFragment's showBannerTimer as a mutable Kotlin property reference bound to one
 * fragment. Reads and writes both go straight to that fragment's property.
 */
package com.fenledex.vpn.ui.fragment

import android.os.CountDownTimer

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class ShowBannerTimerReference(fragment: HomeFragment) :
    MutablePropertyReference0Impl(
        fragment,
        HomeFragment::class.java,
        "showBannerTimer",
        "getShowBannerTimer()Landroid/os/CountDownTimer;",
        0
    ) {
    override fun get(): Any? {
        // The receiver is the fragment passed to the constructor, so this cast holds.
        return (this.receiver as HomeFragment).showBannerTimer
    }

    /**
     * A value that is not a CountDownTimer throws ClassCastException.
     */
    override fun set(value: Any?) {
        (this.receiver as HomeFragment).showBannerTimer = value as CountDownTimer
    }
}
