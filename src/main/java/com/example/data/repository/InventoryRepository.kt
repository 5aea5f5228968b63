/*
 * Wraps one InventoryDao to expose reactive streams and suspend operations for points, items,
 * operations, supply and payment requests, users and key-value settings. Most writes run on
 * Dispatchers.IO and then call incrementPendingChanges, so a counter kept in the settings table
 * tracks local edits. Stock balances are derived from operations: deleteOperation reverses a
 * single operation item by item, while recalculateAllStockBalances wipes the balance table and
 * replays every operation oldest first through applyInflow, applyOutflow and applyFiredOutflow.
 * Custom groups and categories are stored as strings in settings, using ";;;", ":::" and "|||" as
 * separators. preseedIfEmpty fills a database with no points with a base point, a catalogue and
 * default settings.
 */
package com.example.data.repository

import com.example.data.local.AppSettingsEntity
import com.example.data.local.AppUserEntity
import com.example.data.local.InventoryDao
import com.example.data.local.ItemEntity
import com.example.data.local.OperationEntity
import com.example.data.local.OperationItemEntity
import com.example.data.local.OperationWithItems
import com.example.data.local.PaymentRequestEntity
import com.example.data.local.PointEntity
import com.example.data.local.StockBalanceEntity
import com.example.data.local.StockBalanceRow
import com.example.data.local.SupplyRequestWithItems
import com.example.util.LicenseCryptoVerifier
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

/**
 * The DAO is internal rather than private, so other code in the same module can reach it directly
 * and bypass the pending-change counter that this class maintains.
 */
class InventoryRepository(internal val dao: InventoryDao) {
    companion object {
        /**
         * Settings key under which the id of the last point used for a firing operation is stored;
         * it is read and written only through getLastFiringPointId and setLastFiringPointId.
         */
        private const val KEY_LAST_FIRING_POINT = "last_firing_point_id"
    }
    /**
     * Each stream below is obtained from the DAO once, when the repository is constructed, and the
     * same Flow instance is returned on every access.
     */
    val points: Flow<List<PointEntity>> = dao.getAllPoints()
    val items: Flow<List<ItemEntity>> = dao.getAllItems()
    val operations: Flow<List<OperationWithItems>> = dao.getAllOperations()
    val requests: Flow<List<SupplyRequestWithItems>> = dao.getAllRequests()
    val paymentRequests: Flow<List<PaymentRequestEntity>> = dao.getAllPaymentRequests()
    val appUsers: Flow<List<AppUserEntity>> = dao.getAllUsers()
    val userCount: Flow<Int> = dao.getUserCount()

    // Счетчик локальных изменений
    val pendingChangesCount: Flow<Int> = dao.getSetting("pending_changes_count").map { 
        // A missing row or a value that does not parse as an Int emits 0, so observers never see
        // null; for example, "abc" or an absent key both give 0.
        it?.toIntOrNull() ?: 0
    }

    /**
     * One-shot counterpart of pendingChangesCount, with the same fallback to 0 for a missing or
     * non-numeric value.
     */
    suspend fun getPendingChangesCount(): Int = withContext(Dispatchers.IO) {
        dao.getSettingValue("pending_changes_count")?.toIntOrNull() ?: 0
    }

    /**
     * Read-modify-write on the stored string: a stored "3" with the default delta becomes "4", and
     * a delta of -2 would make it "1". The nested withContext call inside getPendingChangesCount
     * is already on IO, so it does not switch threads again.
     */
    suspend fun incrementPendingChanges(delta: Int = 1): Unit = withContext(Dispatchers.IO) {
        val current = getPendingChangesCount()
        // The result is written back under the same key, so the pendingChangesCount stream emits
        // the new value.
        dao.setSetting(AppSettingsEntity("pending_changes_count", (current + delta).toString()))
    }

    /**
     * Writes the literal "0" rather than deleting the row; both read back as 0.
     */
    suspend fun clearPendingChanges(): Unit = withContext(Dispatchers.IO) {
        dao.setSetting(AppSettingsEntity("pending_changes_count", "0"))
    }

    // Текущие остатки на точке (реактивно).
    fun getStockRowsForPoint(pointId: String): Flow<List<StockBalanceRow>> =
        dao.getStockRowsForPoint(pointId)

    /**
     * One-shot version of the stock-row query, built in memory by joining the point's balances
     * with the whole item catalogue instead of through a database join.
     */
    suspend fun getStockRowsListForPoint(pointId: String): List<StockBalanceRow> = withContext(Dispatchers.IO) {
        val balances = dao.getBalancesListForPoint(pointId)
        // Items are indexed by id for constant-time lookup; if two items shared an id, the later
        // one in the list would win.
        val items = dao.getItemsList().associateBy { it.id }
        // A balance whose item is no longer in the catalogue yields null and is dropped. For
        // example, three balances, one pointing at a deleted item, produce two rows.
        balances.mapNotNull { balance ->
            val item = items[balance.itemId] ?: return@mapNotNull null
            // Item fields are copied from the catalogue entry; the stock figures come from the
            // balance row unchanged.
            StockBalanceRow(
                pointId = balance.pointId,
                itemId = balance.itemId,
                itemName = item.name,
                itemShortName = item.shortName,
                itemUnit = item.unit,
                itemGroupName = item.groupName,
                currentStock = balance.currentStock,
                totalIncome = balance.totalIncome,
                totalOutflow = balance.totalOutflow
            )
        }
    }

    /**
     * Reactive view of one setting; emits null while the key is absent.
     */
    fun getSetting(key: String): Flow<String?> = dao.getSetting(key)

    /**
     * Wraps the pair in an AppSettingsEntity. Unlike the domain writes in this class, it does not
     * touch the pending-change counter.
     */
    suspend fun setSetting(key: String, value: String): Unit = withContext(Dispatchers.IO) {
        dao.setSetting(AppSettingsEntity(key, value))
    }

    /**
     * One-shot read of a setting; returns null when the key is absent.
     */
    suspend fun getSettingValue(key: String): String? = withContext(Dispatchers.IO) {
        dao.getSettingValue(key)
    }

    /**
     * Returns null until setLastFiringPointId has been called at least once.
     */
    suspend fun getLastFiringPointId(): String? = getSettingValue(KEY_LAST_FIRING_POINT)

    suspend fun setLastFiringPointId(pointId: String) = setSetting(KEY_LAST_FIRING_POINT, pointId)

    // Groups are stored as one setting joined by ";;;"; the built-in list is used when nothing is saved
    suspend fun getCustomGroups(): List<String> = withContext(Dispatchers.IO) {
        // The whole group list is stored as one setting value under "custom_groups".
        val saved = getSettingValue("custom_groups")
        // Null, empty or whitespace-only values fall through to the built-in list, so saving an
        // empty list also brings the defaults back on the next read.
        if (!saved.isNullOrBlank()) {
            // Blank pieces are dropped, so "A;;;;;;B" splits into "A", "" and "B" and yields just
            // A and B.
            saved.split(";;;").filter { it.isNotBlank() }
        } else {
            // Eleven built-in group names, returned whenever nothing usable is saved.
            listOf(
                "Служба РАВ",
                "Служба БПЛА и робототехники",
                "Служба связи и РЭБ",
                "Вещевая служба и СИБЗ",
                "Медицинская служба",
                "Продовольственная служба",
                "Инженерная служба",
                "Служба ГСМ",
                "Автомобильная и БТ служба",
                "Служба РХБЗ",
                "Топографическая и штабная служба"
            )
        }
    }

    /**
     * A group name that itself contains ";;;" would come back as two names on the next read, so
     * names must not contain the separator.
     */
    suspend fun saveCustomGroups(groups: List<String>) = withContext(Dispatchers.IO) {
        setSetting("custom_groups", groups.joinToString(";;;"))
    }

    // Format: "group:::cat1;;;cat2|||group2:::..."; falls back to the defaults when empty or unparsable
    suspend fun getCustomCategories(): Map<String, List<String>> = withContext(Dispatchers.IO) {
        // Stored under "custom_categories" as "group:::cat1;;;cat2|||group2:::...".
        val saved = getSettingValue("custom_categories")
        if (!saved.isNullOrBlank()) {
            // Any exception thrown while parsing makes the whole result fall back to the defaults,
            // and partly parsed entries are discarded.
            try {
                val map = mutableMapOf<String, List<String>>()
                // Each "|||" segment describes one group.
                val groupsSplit = saved.split("|||")
                for (item in groupsSplit) {
                    // Only the first two ":::" pieces are used; text after a second ":::" is
                    // ignored.
                    val parts = item.split(":::")
                    val name = parts[0]
                    // A segment without ":::" gives a group with an empty category list. For
                    // example, "A:::x;;;y|||B" parses to A mapped to x and y, and B mapped to an
                    // empty list.
                    val categories = if (parts.size > 1) {
                        // Blank category names are filtered out, so "A:::" parses to A with no
                        // categories.
                        parts[1].split(";;;").filter { it.isNotBlank() }
                    } else {
                        emptyList()
                    }
                    // If a group name appears in more than one segment, the later segment replaces
                    // the earlier one.
                    map[name] = categories
                }
                map
            } catch (e: Exception) {
                // Defaults are computed from the current catalogue, so they change as items are
                // added or removed.
                defaultCategoriesMap()
            }
        } else {
            // A blank or missing setting also uses the catalogue-derived defaults.
            defaultCategoriesMap()
        }
    }

    // The default categories of each group are those its items carry in the catalogue
    private suspend fun defaultCategoriesMap(): Map<String, List<String>> =
        dao.getItemsList().groupBy({ it.groupName }, { it.category }).mapValues { it.value.distinct() }

    /**
     * Inverse of getCustomCategories. A group with no categories becomes "group:::", which parses
     * back to an empty list, and an empty map becomes "", which reads back as the defaults.
     */
    suspend fun saveCustomCategories(map: Map<String, List<String>>) = withContext(Dispatchers.IO) {
        // Entries are joined in the map's iteration order, so that order is kept on reload.
        val serialized = map.entries.joinToString(separator = "|||") { (group, categories) ->
            val categoriesString = categories.joinToString(";;;")
            "$group:::$categoriesString"
        }
        // Stored through setSetting, so saving categories does not count as a pending change.
        setSetting("custom_categories", serialized)
    }

    /**
     * One-shot snapshot of all points.
     */
    suspend fun getPointsList(): List<PointEntity> = withContext(Dispatchers.IO) {
        dao.getPointsList()
    }

    /**
     * The id is "point_" followed by the first 8 characters of a random UUID, such as
     * "point_1a2b3c4d". orderIndex is the number of points before the insert, so with three
     * existing points the new one gets 3 and sorts last.
     */
    suspend fun addPoint(name: String, isDefault: Boolean = false): PointEntity = withContext(Dispatchers.IO) {
        val points = dao.getPointsList()
        val point = PointEntity(
            id = "point_${UUID.randomUUID().toString().take(8)}",
            name = name.trim(),
            isDefault = isDefault,
            orderIndex = points.size
        )
        // The point is inserted before the counter is bumped, so a failed insert leaves the
        // counter unchanged.
        dao.insertPoint(point)
        // The created entity is returned so the caller can use the generated id.
        incrementPendingChanges()
        point
    }

    suspend fun updatePointName(pointId: String, newName: String) = withContext(Dispatchers.IO) {
        // An unknown id returns silently and leaves the pending counter unchanged.
        val existing = dao.getPointsList().find { it.id == pointId } ?: return@withContext
        // Only the name changes; id, default flag and orderIndex are copied from the stored row.
        dao.updatePoint(existing.copy(name = newName.trim()))
        incrementPendingChanges()
    }

    suspend fun deletePoint(pointId: String) = withContext(Dispatchers.IO) {
        // As with renaming, an unknown id is a no-op. The delete passes the full stored entity
        // rather than just the id.
        val existing = dao.getPointsList().find { it.id == pointId } ?: return@withContext
        dao.deletePoint(existing)
        incrementPendingChanges()
    }

    /**
     * One-shot snapshot of the catalogue.
     */
    suspend fun getItemsList(): List<ItemEntity> = withContext(Dispatchers.IO) {
        dao.getItemsList()
    }

    /**
     * Deduplicates before creating: a match on trimmed name, ignoring case, returns the stored
     * item and leaves its group, category and unit as they were.
     */
    suspend fun addItem(name: String, shortName: String, groupName: String, category: String, unit: String): ItemEntity = withContext(Dispatchers.IO) {
        val existing = dao.getItemsList().find {
            // The short name takes part in matching only when the caller passed a non-empty one,
            // so an empty short name never matches existing items that also have an empty short
            // name.
            it.name.trim().equals(name.trim(), ignoreCase = true) || (shortName.isNotEmpty() && it.shortName.trim().equals(shortName.trim(), ignoreCase = true))
        }
        if (existing != null) {
            existing
        } else {
            // Only when nothing matches is a new item created, through addItemBlock.
            addItemBlock(name, shortName, groupName, category, unit)
        }
    }

    /**
     * The whole entity is written through insertItem, keyed by its id, and then counted as a
     * pending change.
     */
    suspend fun updateItem(item: ItemEntity) = withContext(Dispatchers.IO) {
        dao.insertItem(item)
        incrementPendingChanges()
    }

    /**
     * Removes by id only; balances and operation items that refer to the item are not touched
     * here.
     */
    suspend fun deleteItem(itemId: String) = withContext(Dispatchers.IO) {
        dao.deleteItemById(itemId)
        incrementPendingChanges()
    }

    /**
     * Deletes an operation with its items and reverts the stock balances the operation changed.
     */
    suspend fun deleteOperation(operationId: String): Unit = withContext(Dispatchers.IO) {
        // An unknown operation id returns early without any change and without bumping the
        // counter.
        val opDetails = dao.getOperationWithItems(operationId) ?: return@withContext
        val operation = opDetails.operation
        val items = opDetails.items

        // Each item line is reverted on its own, according to the operation's type. A type not
        // listed below leaves balances as they are, but the operation is still deleted.
        items.forEach { item ->
            when (operation.type) {
                // Transfers: give the stock back to the source and take it from the target
                "Переместили", "Перемещение", "Подняли" -> {
                    // Transfer reversal: the source gets the quantity back and its outflow drops,
                    // and the target loses it. For example, source stock 5 and outflow 10 with
                    // quantity 3 become 8 and 7. A point without a balance row for the item is
                    // skipped.
                    operation.sourcePointId?.let { sourceId ->
                        dao.getBalance(sourceId, item.itemId)?.let { balance ->
                            dao.insertBalance(balance.copy(currentStock = balance.currentStock + item.quantity, totalOutflow = maxOf(0.0, balance.totalOutflow - item.quantity)))
                        }
                    }
                    // On the target side both figures are clamped at zero; stock 2 and income 3
                    // with quantity 3 become 0 and 0, not -1 and 0.
                    operation.targetPointId?.let { targetId ->
                        dao.getBalance(targetId, item.itemId)?.let { balance ->
                            dao.insertBalance(balance.copy(currentStock = maxOf(0.0, balance.currentStock - item.quantity), totalIncome = maxOf(0.0, balance.totalIncome - item.quantity)))
                        }
                    }
                }
                // Outflows: give the stock back to the source
                "Выдали", "Списали", "Отстрел" -> {
                    // Outflow reversal restores source stock and reduces totalOutflow, clamping at
                    // zero.
                    operation.sourcePointId?.let { sourceId ->
                        dao.getBalance(sourceId, item.itemId)?.let { balance ->
                            val revertFired = operation.type == "Отстрел"
                            dao.insertBalance(balance.copy(currentStock = balance.currentStock + item.quantity, totalOutflow = maxOf(0.0, balance.totalOutflow - item.quantity), totalFired = if (revertFired) maxOf(0.0, balance.totalFired - item.quantity) else balance.totalFired))
                        }
                    }
                }
                // Income: take the stock back from the target
                "Привезли" -> {
                    // Income reversal lowers the target's stock and totalIncome, each clamped at
                    // zero; an operation without a target point changes nothing.
                    operation.targetPointId?.let { targetId ->
                        dao.getBalance(targetId, item.itemId)?.let { balance ->
                            dao.insertBalance(balance.copy(currentStock = maxOf(0.0, balance.currentStock - item.quantity), totalIncome = maxOf(0.0, balance.totalIncome - item.quantity)))
                        }
                    }
                }
            }
        }
        // Balances were adjusted from the details loaded above, before any row is removed. The
        // item rows are then deleted before the operation row itself.
        dao.deleteOperationItems(operationId)
        dao.deleteOperationOnly(operationId)

        // Count the deletion as a pending change
        incrementPendingChanges()
    }

    /**
     * Rebuilds every balance from scratch by replaying all operations. Order matters because stock
     * is clamped at zero: an outflow of 5 followed by an income of 5 leaves stock 5, but income
     * first and then outflow leaves 0.
     */
    suspend fun recalculateAllStockBalances() = withContext(Dispatchers.IO) {
        // Operations are loaded in ascending order before the table is cleared, and the replay
        // follows that order.
        val allOps = dao.getAllOperationsAsc()
        // All balance rows are removed, so balances for items that no operation touches disappear
        // rather than staying stale.
        dao.clearStockBalances()

        for (opWithItems in allOps) {
            val op = opWithItems.operation
            for (item in opWithItems.items) {
                // Same type names as deleteOperation. Operations of any other type contribute
                // nothing to the rebuilt balances.
                when (op.type) {
                    "Привезли" -> applyInflow(op, item)
                    "Списали", "Выдали", "Отстрел" -> applyFiredOutflow(op, item, "Отстрел")
                    // Moves take stock from the source point and add it to the target point
                    "Переместили", "Перемещение", "Подняли" -> {
                        // A move is replayed as an outflow from the source followed by an inflow
                        // to the target; either half is skipped when its point id is null.
                        applyOutflow(op, item)
                        applyInflow(op, item)
                    }
                }
            }
        }
    }

    /**
     * Operations without a source point are ignored. Balance ids follow the pattern
     * "pointId_itemId", such as "point_base_item_f1".
     */
    private suspend fun applyOutflow(op: OperationEntity, item: OperationItemEntity) {
        val sourcePointId = op.sourcePointId ?: return
        val id = "${sourcePointId}_${item.itemId}"
        val balance = dao.getBalance(sourcePointId, item.itemId)
        // Existing row: stock falls by the quantity but never below zero, while totalOutflow rises
        // by the full quantity. Stock 2 and outflow 0 with quantity 5 become 0 and 5.
        if (balance != null) {
            dao.insertBalance(balance.copy(
                currentStock = (balance.currentStock - item.quantity).coerceAtLeast(0.0),
                totalOutflow = balance.totalOutflow + item.quantity
            ))
        } else {
            // No row yet: one is created with zero stock and zero income and the quantity recorded
            // as outflow, so outflow is counted even before any income.
            dao.insertBalance(StockBalanceEntity(id, sourcePointId, item.itemId,
                currentStock = 0.0, totalIncome = 0.0, totalOutflow = item.quantity, totalFired = 0.0
            ))
        }
    }

    /**
     * Like applyOutflow, but totalFired also grows when the operation type equals firedType.
     * recalculateAllStockBalances passes "Отстрел", so issue and write-off operations add to
     * outflow only.
     */
    private suspend fun applyFiredOutflow(op: OperationEntity, item: OperationItemEntity, firedType: String) {
        val sourcePointId = op.sourcePointId ?: return
        val id = "${sourcePointId}_${item.itemId}"
        val balance = dao.getBalance(sourcePointId, item.itemId)
        if (balance != null) {
            // Stock is clamped at zero and totalOutflow grows unconditionally; with a firing of 4
            // against a fired total of 10, totalFired becomes 14.
            dao.insertBalance(balance.copy(
                currentStock = (balance.currentStock - item.quantity).coerceAtLeast(0.0),
                totalOutflow = balance.totalOutflow + item.quantity,
                totalFired = if (op.type == firedType) balance.totalFired + item.quantity else balance.totalFired
            ))
        } else {
            // A new row starts with the quantity as outflow, and as fired only for the firing
            // type.
            dao.insertBalance(StockBalanceEntity(id, sourcePointId, item.itemId,
                currentStock = 0.0, totalIncome = 0.0, totalOutflow = item.quantity,
                totalFired = if (op.type == firedType) item.quantity else 0.0
            ))
        }
    }

    /**
     * Operations without a target point are ignored.
     */
    private suspend fun applyInflow(op: OperationEntity, item: OperationItemEntity) {
        val targetPointId = op.targetPointId ?: return
        val id = "${targetPointId}_${item.itemId}"
        val balance = dao.getBalance(targetPointId, item.itemId)
        // Existing row: stock and totalIncome both rise by the quantity, with no clamping needed.
        if (balance != null) {
            dao.insertBalance(balance.copy(
                currentStock = balance.currentStock + item.quantity,
                totalIncome = balance.totalIncome + item.quantity
            ))
        } else {
            // New row: stock and income both equal the quantity. totalFired is not passed here, so
            // it takes the entity's default value.
            dao.insertBalance(StockBalanceEntity(id, targetPointId, item.itemId,
                currentStock = item.quantity, totalIncome = item.quantity, totalOutflow = 0.0
            ))
        }
    }

    /**
     * Built from the same DAO query as appUsers, but as a separate Flow instance.
     */
    val allUsers: Flow<List<AppUserEntity>> = dao.getAllUsers()

    /**
     * Returns the String produced by createSupplyRequestBlock.
     */
    suspend fun createSupplyRequest(
        pointId: String,
        pointName: String,
        items: List<ItemQuantity>,
        comment: String,
        author: String
    ): String = withContext(Dispatchers.IO) {
        // Arguments are passed in a different order from this method's parameters: author,
        // comment, pointId, pointName, items.
        createSupplyRequestBlock(author, comment, pointId, pointName, items)
    }

    suspend fun markRequestAssembled(requestId: String): Unit = withContext(Dispatchers.IO) {
        // Sets the status to the literal "ASSEMBLED" and stamps the current wall-clock time in
        // milliseconds.
        dao.updateRequestStatus(requestId, "ASSEMBLED", System.currentTimeMillis())
        incrementPendingChanges()
    }

    suspend fun deleteSupplyRequest(requestId: String): Unit = withContext(Dispatchers.IO) {
        // The request's item rows are removed before the request row, the same order
        // deleteOperation uses.
        dao.deleteRequestItems(requestId)
        dao.deleteRequestOnly(requestId)
        incrementPendingChanges()
    }

    /**
     * transactionId defaults to an empty string when the caller has none.
     */
    suspend fun submitPaymentRequest(callsign: String, unitName: String, amount: Int, comment: String, transactionId: String = ""): String = withContext(Dispatchers.IO) {
        // The repository instance is passed in explicitly as the first argument, along with the
        // request fields.
        submitPaymentRequestCoroutine(this@InventoryRepository, transactionId, comment, callsign, unitName, amount)
    }

    /**
     * Both target fields default to empty strings; the result is the String returned by
     * approvePaymentRequestBlock.
     */
    suspend fun approvePaymentRequest(requestId: String, targetCallsign: String = "", targetUnit: String = ""): String = withContext(Dispatchers.IO) {
        approvePaymentRequestBlock(targetCallsign, targetUnit, requestId)
    }

    /**
     * Unlike the other deletions in this class, removing a user does not bump the pending-change
     * counter.
     */
    suspend fun deleteUser(userId: String): Unit = withContext(Dispatchers.IO) {
        dao.deleteUserById(userId)
    }

    suspend fun grantProToUser(userId: String): String = withContext(Dispatchers.IO) {
        // An unknown user id returns "" and nothing is written.
        val user = dao.getUserById(userId) ?: return@withContext ""
        // The token is built from the user's callsign and unit name with a duration of 365 days.
        val newToken = LicenseCryptoVerifier.createSignedLicenseToken(user.callsign, user.unitName, durationDays = 365)
        // The stored row is marked as active and verified, keeps the new token as its license key,
        // and records the current time as last activity.
        val update = user.copy(
            licenseStatus = "ACTIVE",
            isVerified = true,
            licenseKey = newToken,
            lastActive = System.currentTimeMillis()
        )
        // The full updated copy is written back through insertUser; the pending counter is not
        // bumped.
        dao.insertUser(update)
        // The token is also returned so the caller can pass it on.
        newToken
    }

    /**
     * Clears operations, requests, balances, catalogue and points, each with its item table.
     * Settings, users and payment requests are left in place, and the pending counter is not
     * changed.
     */
    suspend fun resetDatabase(): Unit = withContext(Dispatchers.IO) {
        dao.clearOperations()
        dao.clearOperationItems()
        dao.clearRequests()
        dao.clearRequestItems()
        dao.clearStockBalances()
        dao.clearItems()
        // All points are removed before the base point is written again below, so "point_base" is
        // the only point afterwards.
        dao.clearPoints()
        // Insert the base warehouse point
        dao.insertPoint(
            PointEntity(
                "point_base",
                "Базовый склад",
                true,
                0
            )
        )
    }

    // When no points exist, inserts the base point, the standard item catalogue and the default application settings.
    suspend fun preseedIfEmpty() = withContext(Dispatchers.IO) {
        // Seeding is gated only on the points table being empty.
        val currentPoints = dao.getPointsList()
        // After resetDatabase has reinserted the base point, this check fails, so a reset database
        // keeps an empty catalogue until items are added by hand.
        if (currentPoints.isEmpty()) {
            // Preseeding base location
            val basePoint = PointEntity("point_base", "Базовый склад", true, 0)
            // Uses the same id, name, default flag and order index as resetDatabase.
            dao.insertPoint(basePoint)

            // Preseeding standard item catalog
            val standardItems = listOf(
                // Служба РАВ - Мины 120 мм
                ItemEntity("item_m120_of", "Мина 120-мм осколочно-фугасная ОФ-843Б (3ОФ34)", "120 ОФ", "Служба РАВ", "Мины 120-мм (ОФ, Дымовые, Осветительные, Зажигательные, ВТО)", "шт."),
                ItemEntity("item_m120_dym", "Мина 120-мм дымовая 3Д3 (Д-843А)", "120 Дым", "Служба РАВ", "Мины 120-мм (ОФ, Дымовые, Осветительные, Зажигательные, ВТО)", "шт."),
                ItemEntity("item_m120_svet", "Мина 120-мм осветительная 3С9 (С-843)", "120 Свет", "Служба РАВ", "Мины 120-мм (ОФ, Дымовые, Осветительные, Зажигательные, ВТО)", "шт."),
                ItemEntity("item_m120_zaj", "Мина 120-мм зажигательная 3-З-2 (ТР)", "120 Зажиг", "Служба РАВ", "Мины 120-мм (ОФ, Дымовые, Осветительные, Зажигательные, ВТО)", "шт."),
                ItemEntity("item_m120_gran", "Выстрел 120-мм управляемый КМ-8 «Грань» (ВТО)", "120 Грань", "Служба РАВ", "Мины 120-мм (ОФ, Дымовые, Осветительные, Зажигательные, ВТО)", "шт."),
                
                // Служба РАВ - Мины 82 мм
                ItemEntity("item_m82_of", "Мина 82-мм осколочная 3ОФ-843Б (О-832ДУ)", "82 ОФ", "Служба РАВ", "Мины 82-мм (ОФ, Дым, Свет, Зажиг)", "шт."),
                ItemEntity("item_m82_dym", "Мина 82-мм дымовая 3Д8 (Д-832ДУ)", "82 Дым", "Служба РАВ", "Мины 82-мм (ОФ, Дым, Свет, Зажиг)", "шт."),
                ItemEntity("item_m82_svet", "Мина 82-мм осветительная 3С10 (С-832С)", "82 Свет", "Служба РАВ", "Мины 82-мм (ОФ, Дым, Свет, Зажиг)", "шт."),

                // Служба РАВ - Миномётные комплектующие и пороха
                ItemEntity("item_m12_vzr", "Взрыватель минометный головной М-12 (к 120-мм минам)", "Взрыватель М-12", "Служба РАВ", "Миномётные комплектующие и пороха (Взрыватели М-12/М-6, Вышибные ОМЗ, Доп. заряды ДПЗ №1-6, НБП)", "шт."),
                ItemEntity("item_m6_vzr", "Взрыватель минометный головной М-6 (к 82-мм минам)", "Взрыватель М-6", "Служба РАВ", "Миномётные комплектующие и пороха (Взрыватели М-12/М-6, Вышибные ОМЗ, Доп. заряды ДПЗ №1-6, НБП)", "шт."),
                ItemEntity("item_omz_120", "Заряд основной метательный воспламенительный ОМЗ к 120-мм минам", "ОМЗ 120", "Служба РАВ", "Миномётные комплектующие и пороха (Взрыватели М-12/М-6, Вышибные ОМЗ, Доп. заряды ДПЗ №1-6, НБП)", "комплект"),
                ItemEntity("item_dpz_120", "Дополнительные пороховые заряды ДПЗ №1-6 (кольцевые пучки к 120-мм)", "ДПЗ 120", "Служба РАВ", "Миномётные комплектующие и пороха (Взрыватели М-12/М-6, Вышибные ОМЗ, Доп. заряды ДПЗ №1-6, НБП)", "комплект"),
                ItemEntity("item_nbp_82", "Пороховые заряды дальнобойные НБП к 82-мм минам", "НБП 82", "Служба РАВ", "Миномётные комплектующие и пороха (Взрыватели М-12/М-6, Вышибные ОМЗ, Доп. заряды ДПЗ №1-6, НБП)", "комплект"),

                // Служба РАВ - Артиллерия 122 мм
                ItemEntity("item_a122_of", "Снаряд 122-мм Осколочно-фугасный ОФ-462 (3ОФ56)", "122 ОФ", "Служба РАВ", "Снаряды 122-мм (ОФ-462, Дымовые ЗД4, Световые 3С4, Зажигательные 3ЗХ1, Шрапнель)", "шт."),
                ItemEntity("item_a122_dym", "Снаряд 122-мм Дымовой целеуказательный ЗД4 (Д4)", "122 Дым", "Служба РАВ", "Снаряды 122-мм (ОФ-462, Дымовые ЗД4, Световые 3С4, Зажигательные 3ЗХ1, Шрапнель)", "шт."),
                ItemEntity("item_a122_svet", "Снаряд 122-мм Осветительный 3С4 (С-463)", "122 Свет", "Служба РАВ", "Снаряды 122-мм (ОФ-462, Дымовые ЗД4, Световые 3С4, Зажигательные 3ЗХ1, Шрапнель)", "шт."),
                ItemEntity("item_a122_zaj", "Снаряд 122-мм Зажигательный 3ЗХ1 с термитом", "122 Зажиг", "Служба РАВ", "Снаряды 122-мм (ОФ-462, Дымовые ЗД4, Световые 3С4, Зажигательные 3ЗХ1, Шрапнель)", "шт."),
                ItemEntity("item_a122_shrap", "Снаряд 122-мм Шрапнельный со стреловидными ЭП 3Ш1", "122 Шрапнель", "Служба РАВ", "Снаряды 122-мм (ОФ-462, Дымовые ЗД4, Световые 3С4, Зажигательные 3ЗХ1, Шрапнель)", "шт."),

                // Служба РАВ - Заряды 122 мм, снаряды, заряды и гильзы 152 мм
                ItemEntity("item_zaryad_zh462", "Заряд метательный пороховой полный Ж-462 в гильзе (122-мм Д-30)", "Ж-462 гильза", "Служба РАВ", "Артиллерийские пороховые заряды и гильзы (Заряды Ж-462, 4БН, 4Г13, Втулки КВ-4/13У, Размеднители)", "шт."),
                ItemEntity("item_zaryad_um122", "Заряд метательный пороховой уменьшенный переменно-разгруженный 122-мм", "Уменьшенный 122", "Служба РАВ", "Артиллерийские пороховые заряды и гильзы (Заряды Ж-462, 4БН, 4Г13, Втулки КВ-4/13У, Размеднители)", "шт."),
                ItemEntity("item_a152_of", "Снаряд 152-мм Осколочно-фугасный 3ОФ25 (3ОФ59)", "152 ОФ", "Служба РАВ", "Снаряды 152-мм (ОФ 3ОФ25/59, Краснополь 3ОФ39, Дымовые 3Д5, Световые 3С1, Зажиг)", "шт."),
                ItemEntity("item_a152_kras", "Снаряд 152-мм Корректируемый ВТО «Краснополь» 3ОФ39", "152 Краснополь", "Служба РАВ", "Снаряды 152-мм (ОФ 3ОФ25/59, Краснополь 3ОФ39, Дымовые 3Д5, Световые 3С1, Зажиг)", "шт."),
                ItemEntity("item_a152_dym", "Снаряд 152-мм Дымовой 3Д5 (Д-540)", "152 Дым", "Служба РАВ", "Снаряды 152-мм (ОФ 3ОФ25/59, Краснополь 3ОФ39, Дымовые 3Д5, Световые 3С1, Зажиг)", "шт."),
                ItemEntity("item_a152_svet", "Снаряд 152-мм Осветительный 3С1 (С-540)", "152 Свет", "Служба РАВ", "Снаряды 152-мм (ОФ 3ОФ25/59, Краснополь 3ОФ39, Дымовые 3Д5, Световые 3С1, Зажиг)", "шт."),
                ItemEntity("item_a152_zaj", "Снаряд 152-мм Зажигательный 3Ж3", "152 Зажиг", "Служба РАВ", "Снаряды 152-мм (ОФ 3ОФ25/59, Краснополь 3ОФ39, Дымовые 3Д5, Световые 3С1, Зажиг)", "шт."),
                ItemEntity("item_zaryad_4bn", "Заряд пороховой артиллерийский 4БН дальнобойный в гильзе (152-мм)", "4БН 152", "Служба РАВ", "Артиллерийские пороховые заряды и гильзы (Заряды Ж-462, 4БН, 4Г13, Втулки КВ-4/13У, Размеднители)", "шт."),
                ItemEntity("item_zaryad_4g13", "Гильза латунная/стальная с капсюльной втулкой 152-мм (4Г13)", "Гильза 152", "Служба РАВ", "Артиллерийские пороховые заряды и гильзы (Заряды Ж-462, 4БН, 4Г13, Втулки КВ-4/13У, Размеднители)", "шт."),
                ItemEntity("item_kv4_vtulka", "Капсюльная втулка электрокапсюльная КВ-4 / КВ-13У", "Втулка КВ-4", "Служба РАВ", "Артиллерийские пороховые заряды и гильзы (Заряды Ж-462, 4БН, 4Г13, Втулки КВ-4/13У, Размеднители)", "комплект"),
                ItemEntity("item_razmednitel", "Размеднитель ствольный свинцово-проволочный (к выстрелам 122/152-мм)", "Размеднитель", "Служба РАВ", "Артиллерийские пороховые заряды и гильзы (Заряды Ж-462, 4БН, 4Г13, Втулки КВ-4/13У, Размеднители)", "комплект"),

                // Служба РАВ - Взрыватели, реактивные и гранатомётные выстрелы, ПТУР
                ItemEntity("item_rgm2m", "Взрыватель артиллерийский головной РГМ-2М (мгновенный/замедленный)", "РГМ-2М", "Служба РАВ", "Артиллерийские взрыватели и трубки (РГМ-2М, В-90, АР-5 радио, ДТМ-75 дистанц., ГПВ-2, МРВ-У)", "шт."),
                ItemEntity("item_v90_vzr", "Взрыватель артиллерийский донный В-90 (к бетонобойным снарядам)", "Взрыватель В-90", "Служба РАВ", "Артиллерийские взрыватели и трубки (РГМ-2М, В-90, АР-5 радио, ДТМ-75 дистанц., ГПВ-2, МРВ-У)", "шт."),
                ItemEntity("item_ar5_radio", "Взрыватель артиллерийский радиоэлектронный АР-5 (воздушный подрыв)", "АР-5 Радио", "Служба РАВ", "Артиллерийские взрыватели и трубки (РГМ-2М, В-90, АР-5 радио, ДТМ-75 дистанц., ГПВ-2, МРВ-У)", "шт."),
                ItemEntity("item_dtm75_trubka", "Трубка дистанционная механическая ДТМ-75 (к световым/дымовым снарядам)", "ДТМ-75", "Служба РАВ", "Артиллерийские взрыватели и трубки (РГМ-2М, В-90, АР-5 радио, ДТМ-75 дистанц., ГПВ-2, МРВ-У)", "шт."),
                ItemEntity("item_mrv_u", "Взрыватель реактивных снарядов МРВ-У (к снарядам Град 9М22У)", "МРВ-У", "Служба РАВ", "Артиллерийские взрыватели и трубки (РГМ-2М, В-90, АР-5 радио, ДТМ-75 дистанц., ГПВ-2, МРВ-У)", "шт."),
                ItemEntity("item_pg7p_dvig", "Стартовый пороховой двигатель ПГ-7П к выстрелам РПГ-7", "Двигатель ПГ-7П", "Служба РАВ", "Комплектующие РПГ/СПГ и реактивных снарядов (Пороховые двигатели ПГ-7П/ПГ-9П, ВП-7М, Кольца МТК/БТК Град)", "шт."),
                ItemEntity("item_pg9p_dvig", "Стартовый пороховой двигатель ПГ-9П к выстрелам СПГ-9", "Двигатель ПГ-9П", "Служба РАВ", "Комплектующие РПГ/СПГ и реактивных снарядов (Пороховые двигатели ПГ-7П/ПГ-9П, ВП-7М, Кольца МТК/БТК Град)", "шт."),
                ItemEntity("item_vp7m_vzr", "Головной пьезоэлектрический взрыватель ВП-7М (к гранатам ПГ-7)", "ВП-7М", "Служба РАВ", "Комплектующие РПГ/СПГ и реактивных снарядов (Пороховые двигатели ПГ-7П/ПГ-9П, ВП-7М, Кольца МТК/БТК Град)", "шт."),
                ItemEntity("item_mtk_btk", "Кольца тормозные аэродинамические МТК и БТК к РСЗО Град", "Кольца МТК/БТК", "Служба РАВ", "Комплектующие РПГ/СПГ и реактивных снарядов (Пороховые двигатели ПГ-7П/ПГ-9П, ВП-7М, Кольца МТК/БТК Град)", "комплект"),
                ItemEntity("item_rszo_of", "Реактивный снаряд 122-мм ОФ 9М22У (9М28Ф)", "Град ОФ", "Служба РАВ", "Выстрелы РСЗО 122-мм Град (ОФ 9М22У/28Ф, Зажигательные 9М22С, Дым, Свет, Кассетные)", "шт."),
                ItemEntity("item_rszo_zaj", "Реактивный снаряд 122-мм Зажигательный с термитом 9М22С", "Град Зажиг", "Служба РАВ", "Выстрелы РСЗО 122-мм Град (ОФ 9М22У/28Ф, Зажигательные 9М22С, Дым, Свет, Кассетные)", "шт."),
                ItemEntity("item_rszo_dym", "Реактивный снаряд 122-мм Дымовой 9М28Д", "Град Дым", "Служба РАВ", "Выстрелы РСЗО 122-мм Град (ОФ 9М22У/28Ф, Зажигательные 9М22С, Дым, Свет, Кассетные)", "шт."),
                ItemEntity("item_rszo_svet", "Реактивный снаряд 122-мм Осветительный 9М42", "Град Свет", "Служба РАВ", "Выстрелы РСЗО 122-мм Град (ОФ 9М22У/28Ф, Зажигательные 9М22С, Дым, Свет, Кассетные)", "шт."),
                ItemEntity("item_rpg_vl", "Выстрел ПГ-7ВЛ «Луч» (кумулятивный повышенного пробития)", "ПГ-7ВЛ", "Служба РАВ", "Выстрелы РПГ-7 (ПГ-7ВЛ Кумулятив, ПГ-7ВР Тандем, ТБГ-7В Термобар, ОГ-7В Осколок)", "шт."),
                ItemEntity("item_rpg_vr", "Выстрел ПГ-7ВР «Резюме» (тандемный кумулятивный)", "ПГ-7ВР", "Служба РАВ", "Выстрелы РПГ-7 (ПГ-7ВЛ Кумулятив, ПГ-7ВР Тандем, ТБГ-7В Термобар, ОГ-7В Осколок)", "шт."),
                ItemEntity("item_rpg_tbg", "Выстрел ТБГ-7В «Танин» (термобарический объемного взрыва)", "ТБГ-7В", "Служба РАВ", "Выстрелы РПГ-7 (ПГ-7ВЛ Кумулятив, ПГ-7ВР Тандем, ТБГ-7В Термобар, ОГ-7В Осколок)", "шт."),
                ItemEntity("item_rpg_og", "Выстрел ОГ-7В «Осколок» (осколочный противопехотный)", "ОГ-7В", "Служба РАВ", "Выстрелы РПГ-7 (ПГ-7ВЛ Кумулятив, ПГ-7ВР Тандем, ТБГ-7В Термобар, ОГ-7В Осколок)", "шт."),
                ItemEntity("item_spg_pg9", "Выстрел ПГ-9В Кумулятивный (СПГ-9 Копьё)", "ПГ-9В", "Служба РАВ", "Выстрелы СПГ-9 (ПГ-9В Кумулятив, ОГ-9В Осколочный)", "шт."),
                ItemEntity("item_spg_og9", "Выстрел ОГ-9В Осколочный (СПГ-9 Копьё)", "ОГ-9В", "Служба РАВ", "Выстрелы СПГ-9 (ПГ-9В Кумулятив, ОГ-9В Осколочный)", "шт."),
                ItemEntity("item_vog25", "Выстрел ВОГ-25 40-мм осколочный (ГП-25/30)", "ВОГ-25", "Служба РАВ", "Выстрелы ГП-25/30 (ВОГ-25 ОФ, ВОГ-25П Подкидыш, ВДГ-25 Дым, ВГ-40ТБ Термобар)", "шт."),
                ItemEntity("item_vog25p", "Выстрел ВОГ-25П «Подкидыш» (прыгающий осколочный)", "ВОГ-25П", "Служба РАВ", "Выстрелы ГП-25/30 (ВОГ-25 ОФ, ВОГ-25П Подкидыш, ВДГ-25 Дым, ВГ-40ТБ Термобар)", "шт."),
                ItemEntity("item_vdg25", "Выстрел ВДГ-25 Дымовой маскирующий", "ВДГ-25 Дым", "Служба РАВ", "Выстрелы ГП-25/30 (ВОГ-25 ОФ, ВОГ-25П Подкидыш, ВДГ-25 Дым, ВГ-40ТБ Термобар)", "шт."),
                ItemEntity("item_vg40tb", "Выстрел ВГ-40ТБ Термобарический", "ВГ-40ТБ", "Служба РАВ", "Выстрелы ГП-25/30 (ВОГ-25 ОФ, ВОГ-25П Подкидыш, ВДГ-25 Дым, ВГ-40ТБ Термобар)", "шт."),
                ItemEntity("item_vog17m", "Выстрел ВОГ-17М 30-мм осколочный (АГС-17)", "ВОГ-17М", "Служба РАВ", "Выстрелы АГС-17/30 (ВОГ-17М, ВОГ-30, ГПД-30)", "шт."),
                ItemEntity("item_gpd30", "Выстрел ГПД-30 осколочный повышенной дальности (АГС-30)", "ГПД-30", "Служба РАВ", "Выстрелы АГС-17/30 (ВОГ-17М, ВОГ-30, ГПД-30)", "шт."),
                ItemEntity("item_30_uof8", "Выстрел 30-мм ОФЗ 3УОФ8 (осколочно-фугасно-зажигательный)", "30 ОФЗ", "Служба РАВ", "Выстрелы 30-мм (ОФЗ 3УОФ8, ОТ 3УОР6, БТ 3УБР6, БПС 3УБР8)", "шт."),
                ItemEntity("item_30_ubr6", "Выстрел 30-мм БТ 3УБР6 (бронебойно-трассирующий)", "30 БТ", "Служба РАВ", "Выстрелы 30-мм (ОФЗ 3УОФ8, ОТ 3УОР6, БТ 3УБР6, БПС 3УБР8)", "шт."),
                ItemEntity("item_30_ubr8", "Выстрел 30-мм БПС 3УБР8 «Кернер» (подкалиберный)", "30 БПС", "Служба РАВ", "Выстрелы 30-мм (ОФЗ 3УОФ8, ОТ 3УОР6, БТ 3УБР6, БПС 3УБР8)", "шт."),
                ItemEntity("item_kornet", "Ракета 9М133-1 «Корнет» тандемная кумулятивная", "ПТРК Корнет", "Служба РАВ", "ПТРК и управляемые ракеты (Корнет 9М133, Конкурс 9М113, Метис 9М115, Фагот)", "шт."),
                ItemEntity("item_kornet_f", "Ракета 9М133Ф «Корнет» термобарическая (фугасная)", "Корнет Термобар", "Служба РАВ", "ПТРК и управляемые ракеты (Корнет 9М133, Конкурс 9М113, Метис 9М115, Фагот)", "шт."),
                ItemEntity("item_konkurs", "Ракета 9М113М «Конкурс-М»", "Конкурс-М", "Служба РАВ", "ПТРК и управляемые ракеты (Корнет 9М133, Конкурс 9М113, Метис 9М115, Фагот)", "шт."),

                // Патроны
                ItemEntity("item_p545", "Патроны 5.45х39 7Н10 / 7Н22 (цинк 1080 шт)", "5.45 цинк", "Служба РАВ", "Патроны 5.45/7.62/12.7/14.5-мм", "ящик"),
                ItemEntity("item_p762", "Патроны 7.62х54R ЛПС / Б-32 (цинк 440 шт)", "7.62 цинк", "Служба РАВ", "Патроны 5.45/7.62/12.7/14.5-мм", "ящик"),

                // Ручные гранаты
                ItemEntity("item_f1", "Граната ручная оборонительная Ф-1 (корпус)", "Ф-1", "Служба РАВ", "Ручные гранаты (Ф-1, РГД-5, РГО, РГН, РКГ-3, РДГ-2Б Дым, Факел/Заря)", "шт."),
                ItemEntity("item_rgd5", "Граната ручная наступательная РГД-5 (корпус)", "РГД-5", "Служба РАВ", "Ручные гранаты (Ф-1, РГД-5, РГО, РГН, РКГ-3, РДГ-2Б Дым, Факел/Заря)", "шт."),
                ItemEntity("item_rgo", "Граната ручная оборонительная РГО с УДЗ", "РГО", "Служба РАВ", "Ручные гранаты (Ф-1, РГД-5, РГО, РГН, РКГ-3, РДГ-2Б Дым, Факел/Заря)", "шт."),
                ItemEntity("item_rdg2b", "Граната дымовая ручная РДГ-2Б (белый дым)", "РДГ-2Б Дым", "Служба РАВ", "Ручные гранаты (Ф-1, РГД-5, РГО, РГН, РКГ-3, РДГ-2Б Дым, Факел/Заря)", "шт."),

                // Запалы ручных гранат
                ItemEntity("item_uzrgm2", "Запал универсальный УЗРГМ-2 (к гранатам Ф-1, РГД-5)", "УЗРГМ-2", "Служба РАВ", "Запалы ручных гранат и средства взрывания РАВ (УЗРГМ-2, УДЗ, МД-5М, ЭДП, КД-8А, ДШ-В)", "шт."),
                ItemEntity("item_udz_zapal", "Запал дистанционно-ударный УДЗ (к гранатам РГО, РГН)", "УДЗ", "Служба РАВ", "Запалы ручных гранат и средства взрывания РАВ (УЗРГМ-2, УДЗ, МД-5М, ЭДП, КД-8А, ДШ-В)", "шт."),

                // БПЛА и FPV
                ItemEntity("item_fpv7", "Ударный FPV-дрон 7 дюймов (VTX 5.8GHz / ELRS 915MHz)", "FPV-7", "Служба БПЛА и робототехники", "Ударные FPV-дроны (7, 9, 10 дюймов, оптоволокно)", "шт."),
                
                // FPV Элементы
                ItemEntity("item_fpv_bc_kum", "Боевая часть FPV кумулятивная (на базе ПГ-7ВЛ/КЗ-6)", "БЧ Кумулятив", "Служба БПЛА и робототехники", "Боевая часть FPV (Кумулятивная, ОФ с ГПЭ, Термобарическая, Зажигательная)", "шт."),
                ItemEntity("item_fpv_bc_of", "Боевая часть FPV осколочно-фугасная с готовыми ПЭ (2.0 кг)", "БЧ ОФ 2кг", "Служба БПЛА и робототехники", "Боевая часть FPV (Кумулятивная, ОФ с ГПЭ, Термобарическая, Зажигательная)", "шт."),
                ItemEntity("item_fpv_bc_zaj", "Боевая часть FPV зажигательная термитная", "БЧ Зажигательная", "Служба БПЛА и робототехники", "Боевая часть FPV (Кумулятивная, ОФ с ГПЭ, Термобарическая, Зажигательная)", "шт."),
                ItemEntity("item_fpv_plata_in", "Плата инициации и предохранитель БЧ FPV-дрона", "Плата инициации", "Служба БПЛА и робототехники", "Комплектующие БПЛА, сбросов и FPV-инициации (Платы инициации, Накольники, Контактные усы, Хвостовики ВОГ-17/РКГ-3)", "шт."),
                ItemEntity("item_fpv_usy", "Контактные усы замыкания и электродетонатор FPV", "Усы FPV", "Служба БПЛА и робототехники", "Комплектующие БПЛА, сбросов и FPV-инициации (Платы инициации, Накольники, Контактные усы, Хвостовики ВОГ-17/РКГ-3)", "комплект"),
                ItemEntity("item_sbros_vog17", "Хвостовик-стабилизатор и накольник для сброса ВОГ-17", "Сброс ВОГ-17", "Служба БПЛА и робототехники", "Комплектующие БПЛА, сбросов и FPV-инициации (Платы инициации, Накольники, Контактные усы, Хвостовики ВОГ-17/РКГ-3)", "комплект"),

                // Разведывательные БПЛА
                ItemEntity("item_mavic3t", "Квадрокоптер тепловизионный DJI Mavic 3T Thermal", "Mavic 3T", "Служба БПЛА и робототехники", "Разведывательные БПЛА (Mavic 3/3T, Autel 4T, Matrice 30T)", "комплект"),

                // Инженерная служба
                ItemEntity("item_tm62m", "Мина противотанковая ТМ-62М со взрывателем МВЧ-62", "ТМ-62М", "Инженерная служба", "Инженерные противотанковые мины (ТМ-62М, ТМ-72, ТМ-89)", "шт."),
                ItemEntity("item_mon50", "Мина противопехотная направленная МОН-50", "МОН-50", "Инженерная служба", "Инженерные противопехотные мины (МОН-50, МОН-90, ОЗМ-72 Ведьма, ПМН-4)", "шт."),
                ItemEntity("item_ozm72", "Мина выпрыгивающая осколочная ОЗМ-72 «Ведьма»", "ОЗМ-72", "Инженерная служба", "Инженерные противопехотные мины (МОН-50, МОН-90, ОЗМ-72 Ведьма, ПМН-4)", "шт."),
                ItemEntity("item_mvch62_vzr", "Взрыватель противотанковых мин МВЧ-62 (с часовым замедлением)", "МВЧ-62", "Инженерная служба", "Взрыватели инженерных мин (МВЧ-62, МВН-72, МВШ-62, МУВ-4, ВЗД-1М)", "шт."),
                ItemEntity("item_muv4_vzr", "Взрыватель механический универсальный МУВ-4 с чекой", "МУВ-4", "Инженерная служба", "Взрыватели инженерных мин (МВЧ-62, МВН-72, МВШ-62, МУВ-4, ВЗД-1М)", "шт."),
                
                // Взрывчатка
                ItemEntity("item_trotil400", "Тротиловая шашка 400 грамм", "Тротил 400г", "Инженерная служба", "Взрывчатые вещества (Тротил шашки 200/400г, Пластид ПВВ-4)", "шт."),
                ItemEntity("item_plastid", "Пластичное взрывчатое вещество ПВВ-4 (Пластид)", "ПВВ-4", "Инженерная служба", "Взрывчатые вещества (Тротил шашки 200/400г, Пластид ПВВ-4)", "кг"),
                ItemEntity("item_kd8a", "Капсюль-детонатор КД-8А (набор)", "КД-8А", "Инженерная служба", "Средства взрывания (КД-8А, ЭДП, ЭД-8Ж, ДШ-В, ОШП, МУВ-4, ВЗД-1М)", "комплект"),
                
                // КЗ (Кумулятивные заряды)
                ItemEntity("item_kz6", "Кумулятивный заряд сосредоточенный КЗ-6", "КЗ-6", "Инженерная служба", "Кумулятивные заряды (КЗ-6, КЗ-4, КЗУ)", "шт."),

                // Радиосвязь и РЭБ
                ItemEntity("item_radio_dmr", "Радиостанция цифровая защищенная DMR/AES-256", "Рация DMR", "Служба связи и РЭБ", "Радиостанции УКВ/КВ (DMR, цифра, Азарт, Комбат, Lira)", "шт."),
                ItemEntity("item_det_bulat", "Детектор БПЛА «Булат» v4 с антенной", "Булат v4", "Служба связи и РЭБ", "Детекторы дронов (Булат v4, Ассистент, Дроноскоп)", "комплект"),

                // Вещевая служба / СИБЗ
                ItemEntity("item_br5", "Бронежилет штурмовой Бр-5 с керамическими плитами", "Броня Бр5", "Вещевая служба и СИБЗ", "Бронежилеты и бронеплиты Бр4/Бр5 (Гранит, СВМПЭ)", "комплект"),
                ItemEntity("item_helm", "Шлем защитный безухий Бр-2 (Атлас) с креплением ПНВ", "Шлем Бр2", "Вещевая служба и СИБЗ", "Шлемы защитные Бр2 (Атлас, Тор) и чехлы", "шт."),
                
                // Медицина
                ItemEntity("item_appi", "Аптечка первой помощи индивидуальная тактическая (АППИ)", "АППИ", "Медицинская служба", "Тактические аптечки (АППИ / первого эшелона / групповые)", "комплект"),
                ItemEntity("item_turniket", "Турникет кровоостанавливающий тактический (CAT Gen7 / ЖК)", "Турникет", "Медицинская служба", "Турникеты и жгуты (CAT Gen7, ЖК-01, Альфа, Рино)", "шт."),
                
                // Продовольственная служба
                ItemEntity("item_irp", "Индивидуальный рацион питания ИРП-5 боевой", "ИРП-5", "Продовольственная служба", "Индивидуальные рационы питания (ИРП-5, ИРП-7, ИРП-Б)", "комплект"),
                ItemEntity("item_voda", "Вода питьевая артезианская 5 литров", "Вода 5л", "Продовольственная служба", "Бутилированная питьевая вода (5л, 1.5л, дезинфекция)", "бутыль"),
                
                // ГСМ
                ItemEntity("item_dt", "Дизельное топливо зимнее (ДТ-З)", "ДТ Зимнее", "Служба ГСМ", "Дизельное топливо зимнее / летнее (ДТ)", "л"),
                
                // Маскировка
                ItemEntity("item_maskset", "Маскировочная сеть армейская 3х6м (МКТ-2Л)", "Масксеть 3х6", "Инженерная служба", "Маскировочные сети и антитепловизионные накидки", "шт.")
            )

            // Each entry is positional: id, full name, short name, group, category and unit. They
            // are inserted one by one, and their group and category values are what
            // defaultCategoriesMap later derives its defaults from.
            for (item in standardItems) {
                dao.insertItem(item)
            }

            // Setup default settings
            dao.setSetting(AppSettingsEntity("unit_name", ""))
            // The default settings are written straight through the DAO, so seeding does not count
            // as a pending change. "pending_changes_count" itself is not written and therefore
            // reads as 0.
            dao.setSetting(AppSettingsEntity("callsign", ""))
            dao.setSetting(AppSettingsEntity("user_email", ""))
            dao.setSetting(AppSettingsEntity("is_user_logged_in", "false"))
            dao.setSetting(AppSettingsEntity("license_key", ""))
            // The license status starts as "DEMO".
            dao.setSetting(AppSettingsEntity("license_status", "DEMO"))
            // The first launch time is recorded as the current time in milliseconds, stored as a
            // string.
            dao.setSetting(AppSettingsEntity("first_launch_time", System.currentTimeMillis().toString()))
            // The expiry is stored as the string "0".
            dao.setSetting(AppSettingsEntity("license_expires_at", "0"))
        }
    }
}
