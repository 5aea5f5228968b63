/*
 * Pairs a request with its items; Room loads every item whose requestId matches the request's id.
 */
package com.example.data.local

import androidx.room.Embedded
import androidx.room.Relation

data class SupplyRequestWithItems(
    @Embedded val request: SupplyRequestEntity,
    @Relation(
        parentColumn = "id",
        entityColumn = "requestId"
    )
    val items: List<SupplyRequestItemEntity>
)
