/*
 * Records a stock operation and applies it to per-point balances. recordOperation stores the
 * operation header first. It then stores one item row per ItemQuantity, each carrying the header's
 * id, and adjusts balances by type through takeStock and addStock. Finally it counts a pending
 * change. Both helpers read the balance for a point and item, then either update that row or
 * create one whose id joins the point and item ids.
 */
package com.example.data.repository

import com.example.data.local.OperationEntity
import com.example.data.local.OperationItemEntity
import com.example.data.local.StockBalanceEntity

internal suspend fun InventoryRepository.recordOperation(
    type: String,
    timestamp: Long,
    sourcePointId: String? = null, sourcePointName: String? = null,
    targetPointId: String? = null, targetPointName: String? = null,
    comment: String, author: String,
    actNumber: String? = null, signature: String? = null,
    items: List<ItemQuantity>
): String {
    // Keeps the first 8 characters of a random UUID, e.g. "op_1a2b3c4d"; every item row below
    // stores this id as operationId.
    val opId = "op_${java.util.UUID.randomUUID().toString().take(8)}"
    val cleanComment = comment.trim()
    val cleanAuthor = author.trim()

    dao.insertOperation(
        OperationEntity(
            id = opId,
            type = type,
            timestamp = timestamp,
            sourcePointId = sourcePointId,
            sourcePointName = sourcePointName,
            targetPointId = targetPointId,
            targetPointName = targetPointName,
            comment = cleanComment,
            author = cleanAuthor.ifBlank { "Боец" },
            actNumber = actNumber,
            signature = signature
        )
    )

    val opItems = items.map { item ->
        OperationItemEntity(
            id = "op_item_${java.util.UUID.randomUUID().toString().take(8)}",
            operationId = opId,
            itemId = item.itemId,
            itemName = item.itemName,
            itemUnit = item.itemUnit,
            quantity = item.quantity
        )
    }
    // Balances are adjusted only after both inserts. A type that matches none of the branches
    // below changes no balance, yet it is still saved and counted as a pending change.
    dao.insertOperationItems(opItems)

    // Update inventory balances
    items.forEach { item ->
        when (type) {
            "Выдали", "Списали", "Отстрел" -> {
                val source = sourcePointId
                if (source != null) {
                    // Only "Отстрел" also adds the quantity to totalFired; "Выдали" and "Списали"
                    // count as plain outflow. A null source leaves balances unchanged for this
                    // item.
                    val firedQty = if (type == "Отстрел") item.quantity else 0.0
                    takeStock(source, item.itemId, item.quantity, firedQty)
                }
            }
            "Перемещение", "Переместили", "Подняли" -> {
                val source = sourcePointId
                if (source != null) {
                    // Source and target are handled independently, so a null source still adds
                    // stock at the target, and a null target still takes stock from the source.
                    takeStock(source, item.itemId, item.quantity, 0.0)
                }
                val target = targetPointId
                if (target != null) {
                    addStock(target, item.itemId, item.quantity)
                }
            }
            "Привезли" -> {
                val target = targetPointId
                if (target != null) {
                    addStock(target, item.itemId, item.quantity)
                }
            }
        }
    }

    // Count the operation as a pending change
    incrementPendingChanges()

    return opId
}

/**
 * Current stock is floored at zero while totalOutflow grows by the full quantity: stock 3 and qty
 * 5 give stock 0 and outflow +5. With no row yet, a new row starts at zero stock and records the
 * outflow and fired amounts.
 */
private suspend fun InventoryRepository.takeStock(pointId: String, itemId: String, qty: Double, fired: Double) {
    val balance = dao.getBalance(pointId, itemId)
    if (balance != null) {
        val updated = balance.copy(
            currentStock = (balance.currentStock - qty).coerceAtLeast(0.0),
            totalIncome = balance.totalIncome,
            totalOutflow = balance.totalOutflow + qty,
            totalFired = balance.totalFired + fired
        )
        dao.insertBalance(updated)
    } else {
        dao.insertBalance(
            StockBalanceEntity(
                id = "${pointId}_${itemId}",
                pointId = pointId,
                itemId = itemId,
                currentStock = 0.0,
                totalIncome = 0.0,
                totalOutflow = qty,
                totalFired = fired
            )
        )
    }
}

/**
 * Adds qty to both currentStock and totalIncome. A new row starts with both equal to qty, e.g. 4
 * gives stock 4, income 4 and outflow 0.
 */
private suspend fun InventoryRepository.addStock(pointId: String, itemId: String, qty: Double) {
    val balance = dao.getBalance(pointId, itemId)
    if (balance != null) {
        val updated = balance.copy(
            currentStock = balance.currentStock + qty,
            totalIncome = balance.totalIncome + qty,
            totalOutflow = balance.totalOutflow,
            totalFired = balance.totalFired
        )
        dao.insertBalance(updated)
    } else {
        dao.insertBalance(
            StockBalanceEntity(
                id = "${pointId}_${itemId}",
                pointId = pointId,
                itemId = itemId,
                currentStock = qty,
                totalIncome = qty,
                totalOutflow = 0.0
            )
        )
    }
}
