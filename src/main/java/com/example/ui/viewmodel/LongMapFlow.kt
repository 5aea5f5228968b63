/*
 * Presents a string flow as a Long flow, with LongOrZeroCollector turning null or unparsable
 * values into 0.
 */
package com.example.ui.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LongMapFlow(val flow: Flow<String?>) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        flow.collect(LongOrZeroCollector(collector))
    }
}
