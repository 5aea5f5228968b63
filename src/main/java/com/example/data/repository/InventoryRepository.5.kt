package com.example.data.repository

import com.example.data.local.InventoryDao
import com.example.data.local.OperationEntity
import com.example.data.local.OperationItemEntity
import com.example.data.local.StockBalanceEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class InventoryRepository(private val dao: InventoryDao) {

    suspend fun recalculateAllStockBalances() = withContext(Dispatchers.IO) {
        // Balances are rebuilt only from this history, and replay order matters because stock is
        // clamped at zero. For example, an outflow of 5 on an empty point followed by an inflow of
        // 3 leaves 3, not -2.
        val allOps = dao.getAllOperationsAsc()
        dao.clearStockBalances()

        for (opWithItems in allOps) {
            val op = opWithItems.operation
            for (item in opWithItems.items) {
                // Operation types not listed here leave balances unchanged.
                when (op.type) {
                    "Привезли" -> applyInflow(op, item)
                    "Списали", "Выдали", "Отстрел" -> applyFiredOutflow(op, item, "Отстрел")
                    // Moves take stock from the source point and add it to the target point
                    "Переместили", "Перемещение", "Подняли" -> {
                        // The outflow runs first, so a move whose source and target are the same
                        // point ends with clamped stock plus the quantity.
                        applyOutflow(op, item)
                        applyInflow(op, item)
                    }
                }
            }
        }
    }

    private suspend fun applyOutflow(op: OperationEntity, item: OperationItemEntity) {
        val sourcePointId = op.sourcePointId ?: return
        val id = "${sourcePointId}_${item.itemId}"
        val balance = dao.getBalance(sourcePointId, item.itemId)
        if (balance != null) {
            dao.insertBalance(balance.copy(
                currentStock = (balance.currentStock - item.quantity).coerceAtLeast(0.0),
                totalOutflow = balance.totalOutflow + item.quantity
            ))
        } else {
            // With no prior balance, stock stays at 0 but the outflow is still counted.
            dao.insertBalance(StockBalanceEntity(id, sourcePointId, item.itemId,
                currentStock = 0.0, totalIncome = 0.0, totalOutflow = item.quantity, totalFired = 0.0
            ))
        }
    }

    /**
     * Every type routed here adds to totalOutflow. Only an operation whose type equals firedType
     * also adds to totalFired.
     */
    private suspend fun applyFiredOutflow(op: OperationEntity, item: OperationItemEntity, firedType: String) {
        val sourcePointId = op.sourcePointId ?: return
        val id = "${sourcePointId}_${item.itemId}"
        val balance = dao.getBalance(sourcePointId, item.itemId)
        if (balance != null) {
            dao.insertBalance(balance.copy(
                currentStock = (balance.currentStock - item.quantity).coerceAtLeast(0.0),
                totalOutflow = balance.totalOutflow + item.quantity,
                totalFired = if (op.type == firedType) balance.totalFired + item.quantity else balance.totalFired
            ))
        } else {
            dao.insertBalance(StockBalanceEntity(id, sourcePointId, item.itemId,
                currentStock = 0.0, totalIncome = 0.0, totalOutflow = item.quantity,
                totalFired = if (op.type == firedType) item.quantity else 0.0
            ))
        }
    }

    private suspend fun applyInflow(op: OperationEntity, item: OperationItemEntity) {
        // Operations without a target point add no inflow.
        val targetPointId = op.targetPointId ?: return
        val id = "${targetPointId}_${item.itemId}"
        val balance = dao.getBalance(targetPointId, item.itemId)
        if (balance != null) {
            dao.insertBalance(balance.copy(
                currentStock = balance.currentStock + item.quantity,
                totalIncome = balance.totalIncome + item.quantity
            ))
        } else {
            dao.insertBalance(StockBalanceEntity(id, targetPointId, item.itemId,
                currentStock = item.quantity, totalIncome = item.quantity, totalOutflow = 0.0
            ))
        }
    }
}
