/*
 * Forwards each string parsed as a Long, using 0 when the value is null or unparsable.
 */
package com.example.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector

class LongOrZeroCollector(val collector: FlowCollector<Long>) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        collector.emit((value?.toLongOrNull() ?: 0L))
    }
}
