package com.example.data.repository

import com.example.data.local.InventoryDao
import com.example.data.local.ItemEntity
import com.example.data.local.OperationEntity
import com.example.data.local.OperationItemEntity
import com.example.data.local.PointEntity
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class InventoryRepository(
    private val dao: InventoryDao
) {

    suspend fun getPointsList(): List<PointEntity> = withContext(Dispatchers.IO) {
        dao.getPointsList()
    }

    suspend fun addPoint(name: String, isDefault: Boolean = false): PointEntity = withContext(Dispatchers.IO) {
        val points = dao.getPointsList()
        val point = PointEntity(
            id = "point_${UUID.randomUUID().toString().take(8)}",
            name = name.trim(),
            isDefault = isDefault,
            orderIdx = points.size
        )
        dao.insertPoint(point)
        incrementPendingChanges()
        point
    }

    suspend fun updatePointName(pointId: String, newName: String) = withContext(Dispatchers.IO) {
        // An unknown id returns without writing and without counting a pending change.
        val existing = dao.getPointsList().find { it.id == pointId } ?: return@withContext
        dao.updatePoint(existing.copy(name = newName.trim()))
        incrementPendingChanges()
    }

    suspend fun deletePoint(pointId: String) = withContext(Dispatchers.IO) {
        val existing = dao.getPointsList().find { it.id == pointId } ?: return@withContext
        dao.deletePoint(existing)
        incrementPendingChanges()
    }

    suspend fun getItemsList(): List<ItemEntity> = withContext(Dispatchers.IO) {
        dao.getItemsList()
    }

    suspend fun addItem(name: String, shortName: String, groupName: String, category: String, unit: String): ItemEntity = withContext(Dispatchers.IO) {
        // Matches on the trimmed name or trimmed short name, ignoring case. An empty short name
        // never matches, so the name alone decides.
        val existing = dao.getItemsList().find {
            it.name.trim().equals(name.trim(), ignoreCase = true) || (shortName.isNotEmpty() && it.shortName.trim().equals(shortName.trim(), ignoreCase = true))
        }
        if (existing != null) {
            // A duplicate returns the stored item and adds no pending change.
            existing
        } else {
            val item = ItemEntity(
                id = "item_${UUID.randomUUID().toString().take(8)}",
                name = name.trim(),
                shortName = shortName.trim(),
                groupName = groupName.trim(),
                category = category.trim(),
                unit = unit.trim()
            )
            dao.insertItem(item)
            incrementPendingChanges()
            item
        }
    }

    suspend fun updateItem(item: ItemEntity) = withContext(Dispatchers.IO) {
        dao.insertItem(item)
        incrementPendingChanges()
    }

    suspend fun deleteItem(itemId: String) = withContext(Dispatchers.IO) {
        dao.deleteItemById(itemId)
        incrementPendingChanges()
    }

    suspend fun recordOperation(
        type: String,
        sourcePointId: String,
        sourcePointName: String,
        targetPointId: String,
        targetPointName: String,
        items: List<ItemQuantity>,
        comment: String,
        author: String,
        actNumber: String? = null,
        signature: String? = null,
        timestamp: Long = System.currentTimeMillis()
    ): String = withContext(Dispatchers.IO) {
        // Operation ids use the full UUID, while points and items keep only its first 8
        // characters.
        val opId = "op_${UUID.randomUUID().toString()}"
        val opDate = timestamp

        // Insert operation
        dao.insertOperation(
            OperationEntity(
                id = opId,
                type = type,
                timestamp = opDate,
                sourcePointId = sourcePointId,
                sourcePointName = sourcePointName,
                targetPointId = targetPointId,
                targetPointName = targetPointName,
                comment = comment,
                author = author,
                actNumber = actNumber,
                signature = signature
            )
        )

        // Process items
        for (iq in items) {
            dao.insertOperationItem(
                OperationItemEntity(
                    operationId = opId,
                    itemId = iq.item.id,
                    quantity = iq.quantity
                )
            )

            // Balance Math Logic
            if (type == OperationType.ISSUE.name) {
                // Only the warehouse side of the move is passed as null: the source for an issue
                // and the target for a return. Any other id goes through unchanged. Types other
                // than ISSUE and RETURN still store their item rows but change no balance.
                val fromId = if (sourcePointId == "warehouse") null else sourcePointId
                val toId = targetPointId
                decrementBalance(iq.item.id, fromId, iq.quantity)
                incrementBalance(iq.item.id, toId, iq.quantity)
            } else if (type == OperationType.RETURN.name) {
                val fromId = sourcePointId
                val toId = if (targetPointId == "warehouse") null else targetPointId
                decrementBalance(iq.item.id, fromId, iq.quantity)
                incrementBalance(iq.item.id, toId, iq.quantity)
            }
        }

        // Counted once per operation, however many items it carries.
        incrementPendingChanges()
        opId
    }

}
