package com.example.data.repository

import com.example.data.local.InventoryDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class InventoryRepository(
    private val dao: InventoryDao
) {

    /**
     * Deletes an operation with its items and reverts the stock balances the operation changed.
     */
    suspend fun deleteOperation(operationId: String): Unit = withContext(Dispatchers.IO) {
        // If the operation is not found, nothing is deleted and no pending change is counted.
        val opDetails = dao.getOperationWithItems(operationId) ?: return@withContext
        val operation = opDetails.operation
        val items = opDetails.items

        // Operation types not listed below change no balances, but the operation and its items are
        // still deleted.
        items.forEach { item ->
            when (operation.type) {
                // Transfers: give the stock back to the source and take it from the target
                "Переместили", "Перемещение", "Подняли" -> {
                    // A point with no balance row for this item is skipped. Only the reduced
                    // values are clamped at zero, so a source stock never decreases here.
                    operation.sourcePointId?.let { sourceId ->
                        dao.getBalance(sourceId, item.itemId)?.let { balance ->
                            dao.insertBalance(balance.copy(currentStock = balance.currentStock + item.quantity, totalOutflow = maxOf(0.0, balance.totalOutflow - item.quantity)))
                        }
                    }
                    operation.targetPointId?.let { targetId ->
                        dao.getBalance(targetId, item.itemId)?.let { balance ->
                            dao.insertBalance(balance.copy(currentStock = maxOf(0.0, balance.currentStock - item.quantity), totalIncome = maxOf(0.0, balance.totalIncome - item.quantity)))
                        }
                    }
                }
                // Outflows: give the stock back to the source
                "Выдали", "Списали", "Отстрел" -> {
                    operation.sourcePointId?.let { sourceId ->
                        dao.getBalance(sourceId, item.itemId)?.let { balance ->
                            val revertFired = operation.type == "Отстрел"
                            // Only "Отстрел" also lowers totalFired. Clamping keeps counters
                            // non-negative, e.g. totalOutflow 3 minus quantity 5 gives 0.
                            dao.insertBalance(balance.copy(currentStock = balance.currentStock + item.quantity, totalOutflow = maxOf(0.0, balance.totalOutflow - item.quantity), totalFired = if (revertFired) maxOf(0.0, balance.totalFired - item.quantity) else balance.totalFired))
                        }
                    }
                }
                // Income: take the stock back from the target
                "Привезли" -> {
                    operation.targetPointId?.let { targetId ->
                        dao.getBalance(targetId, item.itemId)?.let { balance ->
                            dao.insertBalance(balance.copy(currentStock = maxOf(0.0, balance.currentStock - item.quantity), totalIncome = maxOf(0.0, balance.totalIncome - item.quantity)))
                        }
                    }
                }
            }
        }
        // Items are removed before the operation row they belong to.
        dao.deleteOperationItems(operationId)
        dao.deleteOperationOnly(operationId)

        // Count the deletion as a pending change
        incrementPendingChanges()
    }

}
