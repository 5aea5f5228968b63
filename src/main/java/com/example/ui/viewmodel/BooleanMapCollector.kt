/*
 * Forwards each string as a Boolean: true only for exactly "true" (case-sensitive), so null gives
 * false.
 */
package com.example.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector

class BooleanMapCollector(val collector: FlowCollector<Boolean>) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        collector.emit((value == "true"))
    }
}
