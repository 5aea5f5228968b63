/*
 * Room query result that pairs one operation with every item row whose operationId equals the
 * operation's id.
 */
package com.example.data.local

import androidx.room.Embedded
import androidx.room.Relation

data class OperationWithItems(
    @Embedded val operation: OperationEntity,
    @Relation(
        parentColumn = "id",
        entityColumn = "operationId"
    )
    val items: List<OperationItemEntity>
)
