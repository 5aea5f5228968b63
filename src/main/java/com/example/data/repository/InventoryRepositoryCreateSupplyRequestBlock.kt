/*
 * Creates a PENDING supply request with its line items. The request row is written first, then one
 * item row per ItemQuantity, linked by the shared request id. The pending-change counter is
 * incremented last.
 */
package com.example.data.repository

import com.example.data.local.SupplyRequestEntity
import com.example.data.local.SupplyRequestItemEntity
import java.util.UUID

// Создаёт заявку на снабжение и увеличивает счётчик несинхронизированных изменений.
internal suspend fun InventoryRepository.createSupplyRequestBlock(
    author: String,
    comment: String,
    pointId: String,
    pointName: String,
    items: List<ItemQuantity>
): String {
    val requestId = "req_" + UUID.randomUUID().toString().take(8)
    val createdAt = System.currentTimeMillis()
    // A blank author becomes "Боец", while the trimmed comment may remain empty.
    val req = SupplyRequestEntity(
        id = requestId,
        pointId = pointId,
        pointName = pointName,
        status = "PENDING",
        comment = comment.trim(),
        author = author.trim().ifBlank { "Боец" },
        createdAt = createdAt
    )
    dao.insertRequest(req)
    // An empty items list still stores the request and passes an empty batch of item rows.
    val reqItems = items.map { q ->
        SupplyRequestItemEntity(
            id = "req_item_" + UUID.randomUUID().toString().take(8),
            requestId = requestId,
            itemId = q.itemId,
            itemName = q.itemName,
            itemUnit = q.itemUnit,
            quantity = q.quantity
        )
    }
    dao.insertRequestItems(reqItems)
    incrementPendingChanges() // Сигнализируем синхронизации!
    return requestId
}
