/*
 * Sits between a string flow and an Int collector, converting each value as IntMapFlow passes it
 * on.
 */
package com.example.data.repository

import kotlinx.coroutines.flow.FlowCollector

class IntOrZeroCollector(
    private val downstream: FlowCollector<Int>
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        // Null, non-numeric or out-of-range text becomes 0.
        downstream.emit(value?.toIntOrNull() ?: 0)
    }
}
