/*
 * Stores each connectivity value in the view model's online state and syncs only when going from
 * offline to online.
 */
package com.example.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector

class OnlineStatusCollector(val viewModel: KapterkaViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(online: Boolean) {
        // Computed before the state is overwritten, otherwise the transition could not be seen.
        val wasOffline = !viewModel._isOnline.value && online
        viewModel._isOnline.value = online
        if (wasOffline) {
            viewModel.performNetworkSync(true)
        }
    }
}
