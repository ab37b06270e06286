/*
 * Contract for a host that is told which HomeFragment is currently selected.
 */
package com.fenledex.vpn.api;

import com.fenledex.vpn.ui.fragment.HomeFragment;

public interface BackHandledInterface {

    public abstract void setSelectedFragment(HomeFragment backHandledFragment);

}
