/*
 * Wraps a nullable-string flow so that each collection collects the source through an
 * IntOrZeroCollector around the downstream collector.
 */
package com.example.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class IntMapFlow(
    private val source: Flow<String?>
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        source.collect(IntOrZeroCollector(collector))
    }
}
