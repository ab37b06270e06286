/*
 * Calls ownerProducer on every invoke and returns its viewModelStore, so the owner is resolved
 * only when asked.
 */
package com.fenledex.vpn.ui.fragment.main

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/** 参考 by viewModels */
class ViewModelStoreProvider(private val ownerProducer: () -> ViewModelStoreOwner) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
