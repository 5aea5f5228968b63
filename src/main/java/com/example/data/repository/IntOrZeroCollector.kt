package com.example.data.repository

import kotlinx.coroutines.flow.FlowCollector

class InventoryRepositorySpecialMapCollector<T>(
    private val downstream: FlowCollector<Int>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Null, non-numeric or out-of-range text becomes 0; elements are cast to String.
        downstream.emit((value as String?)?.toIntOrNull() ?: 0)
    }
}
