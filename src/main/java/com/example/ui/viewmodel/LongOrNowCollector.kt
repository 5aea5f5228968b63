/*
 * Forwards each string parsed as a Long, using the current epoch-millis time when null or
 * unparsable.
 */
package com.example.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector

class LongOrNowCollector(val collector: FlowCollector<Long>) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        collector.emit((value?.toLongOrNull() ?: System.currentTimeMillis()))
    }
}
