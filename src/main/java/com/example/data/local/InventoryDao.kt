/*
 * Declares the Room queries for the inventory tables, grouped by table. Methods returning Flow
 * stay observed and re-emit whenever Room sees a write to a table they read, while suspend methods
 * run once and return a snapshot. Every insert uses REPLACE, so writing an existing primary key
 * overwrites the whole row. Operations and supply requests have separate header and line methods,
 * so a caller must invoke both to write or remove a complete record.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface InventoryDao {
    // Items
    @Query("SELECT * FROM items ORDER BY category ASC, name ASC")
    fun getAllItems(): Flow<List<ItemEntity>>

    /**
     * Unordered one-shot snapshot of items, unlike getAllItems which sorts by category then name.
     */
    @Query("SELECT * FROM items")
    suspend fun getItemsList(): List<ItemEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertItem(item: ItemEntity)

    @Delete
    suspend fun deleteItem(item: ItemEntity)

    /**
     * Returns null when no item has this id.
     */
    @Query("SELECT * FROM items WHERE id = :id LIMIT 1")
    suspend fun getItemById(id: String): ItemEntity?

    // Points
    @Query("SELECT * FROM points ORDER BY name ASC")
    fun getAllPoints(): Flow<List<PointEntity>>

    @Query("SELECT * FROM points")
    suspend fun getPointsList(): List<PointEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPoint(point: PointEntity)

    /**
     * Matches by primary key and changes nothing if no row with that id exists.
     */
    @Update
    suspend fun updatePoint(point: PointEntity)

    @Delete
    suspend fun deletePoint(point: PointEntity)

    // Stock Balances
    @Query("""
        SELECT 
            stock_balances.pointId,
            stock_balances.itemId,
            stock_balances.quantity,
            items.name AS itemName,
            items.shortName,
            items.groupName,
            items.category,
            items.unit,
            points.name AS pointName
        FROM stock_balances
        INNER JOIN items ON stock_balances.itemId = items.id
        INNER JOIN points ON stock_balances.pointId = points.id
        WHERE stock_balances.pointId = :pointId
    """)
    /**
     * Inner joins drop any balance whose item or point row is missing, and the aliases itemName
     * and pointName must match StockBalanceRow property names for Room to map them.
     */
    fun getStockRowsForPoint(pointId: String): Flow<List<StockBalanceRow>>

    @Query("SELECT * FROM stock_balances")
    fun getAllBalances(): Flow<List<StockBalanceEntity>>

    /**
     * Same query as getBalancesForPoint, read once instead of observed.
     */
    @Query("SELECT * FROM stock_balances WHERE pointId = :pointId")
    suspend fun getBalancesListForPoint(pointId: String): List<StockBalanceEntity>

    @Query("SELECT * FROM stock_balances WHERE pointId = :pointId")
    fun getBalancesForPoint(pointId: String): Flow<List<StockBalanceEntity>>

    /**
     * Returns null when the point holds no balance row for that item.
     */
    @Query("SELECT * FROM stock_balances WHERE pointId = :pointId AND itemId = :itemId LIMIT 1")
    suspend fun getBalance(pointId: String, itemId: String): StockBalanceEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBalance(balance: StockBalanceEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPaymentRequest(payment: PaymentRequestEntity)

    @Update
    suspend fun updatePaymentRequest(payment: PaymentRequestEntity)

    @Query("DELETE FROM payment_requests WHERE id = :id")
    suspend fun deletePaymentRequest(id: String)

    @Query("SELECT * FROM payment_requests ORDER BY createdAt DESC")
    fun getAllPaymentRequests(): Flow<List<PaymentRequestEntity>>

    @Query("SELECT * FROM payment_requests ORDER BY createdAt DESC")
    suspend fun getAllPaymentRequestsList(): List<PaymentRequestEntity>

    // Operations
    @Transaction
    @Query("SELECT * FROM operations ORDER BY timestamp DESC")
    fun getAllOperations(): Flow<List<OperationWithItems>>

    @Transaction
    @Query("SELECT * FROM operations ORDER BY timestamp ASC")
    suspend fun getAllOperationsAsc(): List<OperationWithItems>

    @Transaction
    @Query("SELECT * FROM operations WHERE type = :type ORDER BY timestamp DESC")
    fun getOperationsByType(type: String): Flow<List<OperationWithItems>>

    @Transaction
    @Query("SELECT * FROM operations WHERE id = :id")
    suspend fun getOperationWithItems(id: String): OperationWithItems?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOperation(operation: OperationEntity)

    /**
     * The statement touches only the operations table; its operation_items rows are removed
     * through deleteOperationItems.
     */
    @Query("DELETE FROM operations WHERE id = :operationId")
    suspend fun deleteOperationOnly(operationId: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOperationItems(items: List<OperationItemEntity>)

    @Query("DELETE FROM operation_items WHERE operationId = :operationId")
    suspend fun deleteOperationItems(operationId: String)

    // Application Settings
    @Query("SELECT value FROM app_settings WHERE `key` = :key LIMIT 1")
    fun getSetting(key: String): Flow<String?>

    /**
     * The key column is backtick-quoted because KEY is an SQLite keyword; returns null when the
     * setting was never stored.
     */
    @Query("SELECT value FROM app_settings WHERE `key` = :key LIMIT 1")
    suspend fun getSettingValue(key: String): String?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun setSetting(setting: AppSettingsEntity)

    // Supply Requests
    @Transaction
    @Query("SELECT * FROM supply_requests ORDER BY timestamp DESC")
    fun getAllRequests(): Flow<List<SupplyRequestWithItems>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRequest(request: SupplyRequestEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRequestItems(items: List<SupplyRequestItemEntity>)

    /**
     * Writes both columns together, so passing null for assembledAt clears a previously stored
     * time.
     */
    @Query("UPDATE supply_requests SET status = :status, assembledAt = :assembledAt WHERE id = :requestId")
    suspend fun updateRequestStatus(requestId: String, status: String, assembledAt: Long?)

    @Update
    suspend fun updateRequest(request: SupplyRequestEntity)

    /**
     * Removes only the supply_requests row; pair with deleteRequestItems to drop its lines.
     */
    @Query("DELETE FROM supply_requests WHERE id = :requestId")
    suspend fun deleteRequestOnly(requestId: String)

    @Query("DELETE FROM supply_request_items WHERE requestId = :requestId")
    suspend fun deleteRequestItems(requestId: String)

    // App User
    @Query("SELECT * FROM app_users ORDER BY registeredAt DESC")
    fun getAllUsers(): Flow<List<AppUserEntity>>

    /**
     * REPLACE overwrites the whole row, so re-saving an existing id with a freshly built entity
     * resets defaulted fields such as registeredAt to the current time.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertUser(user: AppUserEntity)

    @Query("SELECT * FROM app_users WHERE id = :id LIMIT 1")
    suspend fun getUserById(id: String): AppUserEntity?

    @Query("DELETE FROM app_users WHERE id = :userId")
    suspend fun deleteUserById(userId: String)

    /**
     * Re-emits the count whenever app_users changes.
     */
    @Query("SELECT COUNT(*) FROM app_users")
    fun getUserCount(): Flow<Int>

    // Clearing Helpers
    @Query("DELETE FROM operation_items")
    suspend fun clearOperationItems()

    /**
     * Each clear runs as its own statement; clearing several tables atomically needs a surrounding
     * transaction from the caller.
     */
    @Query("DELETE FROM operations")
    suspend fun clearOperations()

    @Query("DELETE FROM supply_request_items")
    suspend fun clearRequestItems()

    @Query("DELETE FROM supply_requests")
    suspend fun clearRequests()

    @Query("DELETE FROM stock_balances")
    suspend fun clearStockBalances()

    @Query("DELETE FROM points")
    suspend fun clearPoints()

    @Query("DELETE FROM items")
    suspend fun clearItems()

    /**
     * Unlike deleteItem, only the id is needed; balances referencing the item are not touched by
     * this query.
     */
    @Query("DELETE FROM items WHERE id = :itemId")
    suspend fun deleteItemById(itemId: String)

    @Query("DELETE FROM points WHERE id = :pointId")
    suspend fun deletePointById(pointId: String)
}
