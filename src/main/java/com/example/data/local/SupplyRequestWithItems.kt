package com.example.data.local

/**
 * Equality compares request and items; list order affects equals.
 */
data class SupplyRequestWithItems(
    val request: SupplyRequestEntity,
    val items: List<SupplyRequestItemEntity>
)
