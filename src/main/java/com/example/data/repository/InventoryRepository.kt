package com.example.data.repository

import com.example.data.local.AppSettingsEntity
import com.example.data.local.AppUserEntity
import com.example.data.local.InventoryDao
import com.example.data.local.ItemEntity
import com.example.data.local.OperationWithItems
import com.example.data.local.PaymentRequestEntity
import com.example.data.local.PointEntity
import com.example.data.local.StockBalanceRow
import com.example.data.local.SupplyRequestWithItems
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

class InventoryRepository(private val dao: InventoryDao) {
    companion object {
        private const val KEY_LAST_FIRING_POINT = "last_firing_point_id"
    }
    val points: Flow<List<PointEntity>> = dao.getAllPoints()
    val items: Flow<List<ItemEntity>> = dao.getAllItems()
    val operations: Flow<List<OperationWithItems>> = dao.getAllOperations()
    val requests: Flow<List<SupplyRequestWithItems>> = dao.getAllRequests()
    val paymentRequests: Flow<List<PaymentRequestEntity>> = dao.getAllPaymentRequests()
    val appUsers: Flow<List<AppUserEntity>> = dao.getAllUsers()
    val userCount: Flow<Int> = dao.getUserCount()

    // Счетчик локальных изменений
    val pendingChangesCount: Flow<Int> = dao.getSetting("pending_changes_count").map { 
        // A missing or unparsable value is shown as 0.
        it?.toIntOrNull() ?: 0
    }

    suspend fun getPendingChangesCount(): Int = withContext(Dispatchers.IO) {
        dao.getSettingValue("pending_changes_count")?.toIntOrNull() ?: 0
    }

    /**
     * Stores the count as text under the same key the flow reads. A missing or non-numeric value
     * counts as 0, so the first call with the default delta writes "1". A negative delta lowers
     * the count.
     */
    suspend fun incrementPendingChanges(delta: Int = 1): Unit = withContext(Dispatchers.IO) {
        val current = getPendingChangesCount()
        dao.setSetting(AppSettingsEntity("pending_changes_count", (current + delta).toString()))
    }

    /**
     * Writes "0" instead of removing the key, so both readers report 0 afterwards.
     */
    suspend fun clearPendingChanges(): Unit = withContext(Dispatchers.IO) {
        dao.setSetting(AppSettingsEntity("pending_changes_count", "0"))
    }

    // Текущие остатки на точке (реактивно).
    fun getStockRowsForPoint(pointId: String): Flow<List<StockBalanceRow>> =
        dao.getStockRowsForPoint(pointId)

    suspend fun getStockRowsListForPoint(pointId: String): List<StockBalanceRow> = withContext(Dispatchers.IO) {
        val balances = dao.getBalancesListForPoint(pointId)
        // Items are loaded once into a map by id, so each balance is matched without a separate
        // query.
        val items = dao.getItemsList().associateBy { it.id }
        // A balance whose item id is not in the item list is dropped, so the result can have fewer
        // rows than the point has balances.
        balances.mapNotNull { balance ->
            val item = items[balance.itemId] ?: return@mapNotNull null
            StockBalanceRow(
                pointId = balance.pointId,
                itemId = balance.itemId,
                itemName = item.name,
                itemShortName = item.shortName,
                unit = item.unit,
                groupName = item.groupName,
                currentStock = balance.currentStock,
                totalIncome = balance.totalIncome,
                totalOutflow = balance.totalOutflow
            )
        }
    }

    fun getSetting(key: String): Flow<String?> = dao.getSetting(key)

    suspend fun setSetting(key: String, value: String): Unit = withContext(Dispatchers.IO) {
        dao.setSetting(AppSettingsEntity(key, value))
    }

    suspend fun getSettingValue(key: String): String? = withContext(Dispatchers.IO) {
        dao.getSettingValue(key)
    }

    suspend fun getLastFiringPointId(): String? = getSettingValue(KEY_LAST_FIRING_POINT)

    suspend fun setLastFiringPointId(pointId: String) = setSetting(KEY_LAST_FIRING_POINT, pointId)

}
