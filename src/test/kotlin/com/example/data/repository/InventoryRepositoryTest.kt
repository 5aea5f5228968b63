/*
 * Exercises the inventory repository against a fresh in-memory Room database that is built before
 * each test and closed after it, so no state carries over between tests. Helpers record operations
 * through the repository with strictly increasing timestamps, build expected balance rows and read
 * raw table counts. Assertions check both repository results and the DAO directly. Most tests also
 * read the repository's pending-change setting, which shows which calls register a change and
 * which do not. Room-backed flows are read with first(), and where a write must reach the flow
 * first, with a filtering first{} under a timeout.
 */
package com.example.data.repository

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.example.data.local.AppDatabase
import com.example.data.local.AppUserEntity
import com.example.data.local.InventoryDao
import com.example.data.local.ItemEntity
import com.example.data.local.StockBalanceEntity
import com.example.util.LicenseCryptoVerifier
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InventoryRepositoryTest {
    private lateinit var db: AppDatabase
    private lateinit var dao: InventoryDao
    private lateinit var repo: InventoryRepository
    /**
     * Timestamp source for op(). It is incremented on every call, so operations get distinct,
     * ordered times starting at 1000.
     */
    private var clock = 1_000L

    @Before
    fun setUp() {
        db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java).build()
        dao = db.inventoryDao()
        repo = InventoryRepository(dao)
    }

    @After
    fun tearDown() {
        db.close()
    }

    /**
     * Counts rows with raw SQL through the open helper. Tests use it for child tables such as
     * operation and request items, which have no count query of their own. The cursor is closed by
     * use.
     */
    private fun rows(table: String): Int =
        db.openHelper.readableDatabase.query("SELECT COUNT(*) FROM $table").use { it.moveToFirst(); it.getInt(0) }

    /**
     * Records one single-item operation through the repository and returns its id. The item id
     * also serves as its name and the unit is pieces, so a test only states the type, points and
     * quantity.
     */
    private suspend fun op(type: String, source: String?, target: String?, qty: Double, item: String = "i"): String =
        repo.recordOperation(
            type, clock++, sourcePointId = source, targetPointId = target,
            comment = "", author = "", items = listOf(ItemQuantity(item, item, "шт.", qty))
        )

    /**
     * Builds an expected balance row. The id must follow the repository's point_item form because
     * rows are compared with equals. For example, balance("A", 10.0, 10.0, 0.0) is row A_i with
     * stock 10, income 10 and outflow 0.
     */
    private fun balance(point: String, stock: Double, income: Double, outflow: Double, fired: Double = 0.0, item: String = "i") =
        StockBalanceEntity("${point}_$item", point, item, stock, income, outflow, fired)

    /**
     * Sorted by id so that two snapshots compare equal whatever order the query returns them in.
     */
    private suspend fun allBalances() = dao.getAllBalances().first().sortedBy { it.id }

    /**
     * Seeding creates one default base point, a catalogue of more than 90 items, the demo license
     * status, a logged-out flag and a first-launch time. A second call after changes must not
     * reseed: a deleted item stays gone and edited settings keep their values.
     */
    @Test
    fun preseedIfEmptySeedsBasePointCatalogueAndSettingsOnlyOnce() = runBlocking {
        repo.preseedIfEmpty()
        val point = repo.getPointsList().single()
        assertEquals("point_base", point.id)
        assertTrue(point.isDefault)
        val items = repo.getItemsList()
        assertTrue(items.size > 90)
        assertEquals("Служба РАВ", items.single { it.id == "item_m120_of" }.groupName)
        assertEquals("л", items.single { it.id == "item_dt" }.unit)
        assertEquals("DEMO", repo.getSettingValue("license_status"))
        assertEquals("false", repo.getSettingValue("is_user_logged_in"))
        val firstLaunch = repo.getSettingValue("first_launch_time")!!.toLong()
        assertTrue(firstLaunch in 1..System.currentTimeMillis())

        // These changes sit between the two seed calls. One item fewer afterwards, plus unchanged
        // license and first-launch values, shows the second call left existing data alone.
        repo.setSetting("license_status", "ACTIVE")
        repo.deleteItem("item_dt")
        repo.preseedIfEmpty()
        assertEquals(1, repo.getPointsList().size)
        assertEquals(items.size - 1, repo.getItemsList().size)
        assertEquals("ACTIVE", repo.getSettingValue("license_status"))
        assertEquals(firstLaunch.toString(), repo.getSettingValue("first_launch_time"))
    }

    /**
     * Names are trimmed, new ids carry the point_ prefix, and the first point added after the base
     * gets order index 1. Each add, rename and delete that hits a stored point adds one pending
     * change, so the count goes 1, 2, 3.
     */
    @Test
    fun pointsAreAddedRenamedAndDeletedEachCountingAPendingChange() = runBlocking {
        repo.preseedIfEmpty()
        val added = repo.addPoint("  Позиция 1 ")
        assertTrue(added.id.startsWith("point_"))
        assertEquals("Позиция 1", added.name)
        assertEquals(1, added.orderIndex)
        assertEquals(added, repo.getPointsList().single { it.id == added.id })
        assertEquals(1, repo.getPendingChangesCount())

        repo.updatePointName(added.id, " Позиция 2 ")
        assertEquals("Позиция 2", repo.getPointsList().single { it.id == added.id }.name)
        assertEquals(2, repo.getPendingChangesCount())
        // Renaming and deleting an unknown id leave the count at 2, so neither registers a change.
        repo.updatePointName("point_missing", "X")
        repo.deletePoint("point_missing")
        assertEquals(2, repo.getPendingChangesCount())

        repo.deletePoint(added.id)
        assertEquals(listOf("point_base"), repo.getPointsList().map { it.id })
        assertEquals(3, repo.getPendingChangesCount())
    }

    /**
     * A blank short name falls back to the trimmed name, a blank service and kind fall back to the
     * general group, and a blank unit falls back to pieces. Adding a name that matches an existing
     * item case-insensitively, or whose short name matches that item's name, returns the stored
     * item and counts no change.
     */
    @Test
    fun itemsAreAddedWithDefaultsDeduplicatedUpdatedAndDeleted() = runBlocking {
        val item = repo.addItem(" Фонарь ", " ", " ", "", "")
        assertEquals(ItemEntity(item.id, "Фонарь", "Фонарь", "Общее", "Общее", "шт.", item.createdAt), item)
        assertEquals(listOf(item), repo.getItemsList())
        assertEquals(1, repo.getPendingChangesCount())

        // Both calls return the first item even though they pass a different group, category and
        // unit, and none of those values are applied.
        assertEquals(item, repo.addItem("ФОНАРЬ ", "", "Другая", "Другая", "кг"))
        assertEquals(item, repo.addItem("Фонарик", "фонарь", "", "", ""))
        assertEquals(1, repo.getItemsList().size)
        assertEquals(1, repo.getPendingChangesCount())

        val other = repo.addItem("Батарейка", "АА", "Служба связи и РЭБ", "Питание", "уп.")
        assertEquals(listOf("АА", "Служба связи и РЭБ", "Питание", "уп."),
            listOf(other.shortName, other.groupName, other.category, other.unit))

        repo.updateItem(item.copy(unit = "комплект"))
        assertEquals("комплект", repo.getItemsList().single { it.id == item.id }.unit)
        repo.deleteItem(item.id)
        assertEquals(listOf(other.id), repo.getItemsList().map { it.id })
        // Four changes in total: two real adds, one update and one delete. The two duplicate adds
        // are not counted.
        assertEquals(4, repo.getPendingChangesCount())
    }

    /**
     * Follows point A through each operation kind. Income raises stock and income. Issue,
     * write-off and firing lower stock and raise outflow, and firing also adds to fired. All three
     * move types shift stock from the source to the target, where it counts as income.
     */
    @Test
    fun recordOperationAppliesEachOperationKindToBalances() = runBlocking {
        dao.insertItem(ItemEntity("i", "Фонарь", "Фонарь", "Общее", "Общее", "шт."))
        op("Привезли", null, "A", 10.0)
        assertEquals(balance("A", 10.0, 10.0, 0.0), dao.getBalance("A", "i"))
        op("Выдали", "A", null, 2.0)
        assertEquals(balance("A", 8.0, 10.0, 2.0), dao.getBalance("A", "i"))
        op("Списали", "A", null, 1.0)
        assertEquals(balance("A", 7.0, 10.0, 3.0), dao.getBalance("A", "i"))
        op("Отстрел", "A", null, 3.0)
        assertEquals(balance("A", 4.0, 10.0, 6.0, fired = 3.0), dao.getBalance("A", "i"))
        op("Переместили", "A", "B", 1.0)
        op("Перемещение", "A", "B", 1.0)
        op("Подняли", "A", "B", 1.0)
        // Three moves of 1 take A from 4 to 1 and its outflow from 6 to 9, and give B stock 3 with
        // income 3.
        assertEquals(balance("A", 1.0, 10.0, 9.0, fired = 3.0), dao.getBalance("A", "i"))
        assertEquals(balance("B", 3.0, 3.0, 0.0), dao.getBalance("B", "i"))
        // Issuing 5 when only 1 is in stock leaves stock at 0, not -4, while outflow still grows
        // by the full 5 to reach 14.
        op("Выдали", "A", null, 5.0)
        assertEquals(balance("A", 0.0, 10.0, 14.0, fired = 3.0), dao.getBalance("A", "i"))
        // A source point with no balance row gets one, with zero stock and both outflow and fired
        // at 2.
        op("Отстрел", "C", null, 2.0)
        assertEquals(balance("C", 0.0, 0.0, 2.0, fired = 2.0), dao.getBalance("C", "i"))
        // Inventory leaves B's row exactly as it was, so it does not move balances. A is not
        // checked here.
        op("Инвентаризация", "B", "A", 1.0)
        assertEquals(balance("B", 3.0, 3.0, 0.0), dao.getBalance("B", "i"))

        // The stock row joins the balance with the item's name and unit, and the list variant
        // returns the same row.
        val row = repo.getStockRowsForPoint("B").first().single()
        assertEquals(listOf("Фонарь", "шт."), listOf(row.itemName, row.itemUnit))
        assertEquals(listOf(3.0, 3.0, 0.0), listOf(row.currentStock, row.totalIncome, row.totalOutflow))
        assertEquals(row, repo.getStockRowsListForPoint("B").single())
        // Ten operations were recorded and each one added exactly one pending change.
        assertEquals(10, repo.operations.first().size)
        assertEquals(10, repo.getPendingChangesCount())
    }

    /**
     * Deleting an operation reverses its effect. Removing the firing restores the snapshot taken
     * before it. Removing the move returns 4 to A and keeps B's row with zeros. Removing the
     * income zeroes A. The operation's item rows go too, and each record and each delete counts a
     * change, 3 + 3 = 6.
     */
    @Test
    fun deleteOperationRestoresBalancesAndRemovesTheOperation() = runBlocking {
        val income = op("Привезли", null, "A", 10.0)
        val move = op("Переместили", "A", "B", 4.0)
        val afterMove = allBalances()
        val fired = op("Отстрел", "A", null, 2.0)

        repo.deleteOperation(fired)
        assertEquals(afterMove, allBalances())
        repo.deleteOperation(move)
        assertEquals(listOf(balance("A", 10.0, 10.0, 0.0), balance("B", 0.0, 0.0, 0.0)), allBalances())
        repo.deleteOperation(income)
        assertEquals(balance("A", 0.0, 0.0, 0.0), dao.getBalance("A", "i"))

        assertNull(dao.getOperationWithItems(income))
        assertTrue(repo.operations.first().isEmpty())
        assertEquals(0, rows("operation_items"))
        assertEquals(6, repo.getPendingChangesCount())
    }

    /**
     * Seven operations leave four rows: A_i, A_j, B_j, and C_j, which comes from a lift out of C
     * with no stock. A_i ends at 2, not -3, because the first issue of 5 from empty A stops at 0
     * before the income of 3 and the write-off of 1.
     */
    @Test
    fun recalculateAllStockBalancesRebuildsTheRecordedBalances() = runBlocking {
        op("Выдали", "A", null, 5.0)
        op("Привезли", null, "A", 3.0)
        op("Привезли", null, "A", 20.0, item = "j")
        op("Переместили", "A", "B", 8.0, item = "j")
        op("Отстрел", "B", null, 2.0, item = "j")
        op("Подняли", "C", "B", 1.0, item = "j")
        op("Списали", "A", null, 1.0)
        val recorded = allBalances()
        assertEquals(4, recorded.size)

        // Wiping the table and planting a wrong A_i and an extra Z_i makes the comparison fail
        // unless the rebuild replaces stale values and drops rows no operation supports. It also
        // needs the rebuild to reproduce the floor at zero in recorded order.
        dao.clearStockBalances()
        dao.insertBalance(balance("A", 99.0, 99.0, 0.0))
        dao.insertBalance(balance("Z", 7.0, 7.0, 0.0))
        repo.recalculateAllStockBalances()
        assertEquals(recorded, allBalances())
    }

    /**
     * The request keeps its items with name, unit and fractional quantity, trims the comment,
     * falls back to a default author when that is blank, and starts as PENDING. Marking it
     * assembled sets the status and the assembly time, and deleting it removes its item rows.
     * Three calls produce three pending changes.
     */
    @Test
    fun supplyRequestIsCreatedAssembledAndDeletedWithItsItems() = runBlocking {
        val id = repo.createSupplyRequest(
            "point_base", "Базовый склад",
            listOf(ItemQuantity("item_f1", "Ф-1", "шт.", 5.0), ItemQuantity("item_dt", "ДТ", "л", 20.5)),
            " срочно ", " "
        )
        // requests is a Room flow whose first emission can precede the insert, so the test waits
        // up to 5 s for a non-empty list.
        val created = withTimeout(5000) { repo.requests.first { it.isNotEmpty() } }.single()
        assertEquals(id, created.request.id)
        assertEquals(listOf("PENDING", "срочно", "Боец", "Базовый склад"),
            listOf(created.request.status, created.request.comment, created.request.author, created.request.pointName))
        assertEquals(
            setOf(Triple("Ф-1", "шт.", 5.0), Triple("ДТ", "л", 20.5)),
            created.items.map { Triple(it.itemName, it.itemUnit, it.quantity) }.toSet()
        )

        repo.markRequestAssembled(id)
        // Waits for an emission whose single request has moved off PENDING.
        val assembled = withTimeout(5000) { repo.requests.first { it.single().request.status != "PENDING" } }.single()
        assertEquals("ASSEMBLED", assembled.request.status)
        assertNotNull(assembled.request.assembledAt)

        repo.deleteSupplyRequest(id)
        assertTrue(withTimeout(5000) { repo.requests.first { it.isEmpty() } }.isEmpty())
        assertEquals(0, rows("supply_request_items"))
        assertEquals(3, repo.getPendingChangesCount())
    }

    /**
     * After seeding there are 11 default services, the first being Служба РАВ. Saving a list
     * replaces them, and saving an empty list falls back to the defaults.
     */
    @Test
    fun customGroupsAndCategoriesRoundTripAndFallBackToDefaults() = runBlocking {
        repo.preseedIfEmpty()
        val defaultGroups = repo.getCustomGroups()
        assertEquals(11, defaultGroups.size)
        assertEquals("Служба РАВ", defaultGroups.first())
        repo.saveCustomGroups(listOf("Взвод", "Рота"))
        assertEquals(listOf("Взвод", "Рота"), repo.getCustomGroups())
        repo.saveCustomGroups(emptyList())
        assertEquals(defaultGroups, repo.getCustomGroups())

        // The default kinds map each service used in the catalogue to its own kinds, with no
        // duplicates. A saved map, including a service with an empty list, round-trips exactly,
        // and an empty map restores the defaults.
        val defaultCategories = repo.getCustomCategories()
        assertEquals(repo.getItemsList().map { it.groupName }.toSet(), defaultCategories.keys)
        assertEquals(listOf("Дизельное топливо зимнее / летнее (ДТ)"), defaultCategories["Служба ГСМ"])
        val rav = defaultCategories.getValue("Служба РАВ")
        assertEquals(rav.distinct(), rav)
        assertTrue("Патроны 5.45/7.62/12.7/14.5-мм" in rav)

        val custom = mapOf("Взвод" to listOf("Связь", "Оптика"), "Рота" to emptyList())
        repo.saveCustomCategories(custom)
        assertEquals(custom, repo.getCustomCategories())
        repo.saveCustomCategories(emptyMap())
        assertEquals(defaultCategories, repo.getCustomCategories())
    }

    /**
     * The counter lives in the pending_changes_count setting. Increments add any amount, including
     * negatives: 1 + 3 - 1 = 3. A value that does not parse reads as 0, and the next increment
     * writes 1 over it. Clearing stores 0.
     */
    @Test
    fun pendingChangesCounterIncrementsClearsAndIsObservable() = runBlocking {
        assertEquals(0, repo.pendingChangesCount.first())
        repo.incrementPendingChanges()
        repo.incrementPendingChanges(3)
        // The flow is awaited until it shows 4, since the two increments can reach it in separate
        // emissions.
        assertEquals(4, withTimeout(5000) { repo.pendingChangesCount.first { it == 4 } })
        repo.incrementPendingChanges(-1)
        assertEquals(3, repo.getPendingChangesCount())

        repo.setSetting("pending_changes_count", "abc")
        assertEquals(0, repo.pendingChangesCount.first())
        repo.incrementPendingChanges()
        assertEquals("1", repo.getSettingValue("pending_changes_count"))

        repo.clearPendingChanges()
        assertEquals(0, withTimeout(5000) { repo.pendingChangesCount.first { it == 0 } })
        assertEquals("0", repo.getSettingValue("pending_changes_count"))
    }

    /**
     * A blank callsign and unit get default values. The comment is trimmed, and a receipt number
     * is placed in front as a Чек/RRN prefix joined by a vertical bar; without a receipt the
     * trimmed comment is stored alone. The request is stored as PENDING with the amount unchanged.
     */
    @Test
    fun submitPaymentRequestStoresPendingRequestWithReceiptPrefix() = runBlocking {
        val id = repo.submitPaymentRequest(" ", "", 500, "перевод ", "RRN123")
        val stored = dao.getAllPaymentRequestsList().single()
        assertEquals(id, stored.id)
        assertEquals("PENDING", stored.status)
        assertEquals("Чек/RRN: RRN123 | перевод", stored.comment)
        assertEquals(listOf("Боец", "Подразделение"), listOf(stored.callsign, stored.unitName))
        assertEquals(500, stored.amount)

        val plain = repo.submitPaymentRequest("Гром", "Рота", 300, " перевод ")
        assertEquals("перевод", dao.getAllPaymentRequestsList().single { it.id == plain }.comment)
    }

    /**
     * Malformed order ids fail and store nothing. A well-formed id given in lower case with spaces
     * is trimmed and upper-cased, then stored once as a PENDING request with a default unit and
     * the order in its comment, and the call still fails. A repeat adds no second request and
     * leaves the license on DEMO. Only after the stored request becomes APPROVED with a key does
     * the call succeed, setting ACTIVE, that key and a future expiry.
     */
    @Test
    fun processAutomatedPaymentActivatesOnlyAnAlreadyApprovedOrder() = runBlocking {
        repo.setSetting("license_status", "DEMO")
        assertTrue(repo.processAutomatedPayment("K_1", "Гром", "Рота", "Банк", "").isFailure)
        assertTrue(repo.processAutomatedPayment("ORDER_5763271833_1", "Гром", "Рота", "Банк", "").isFailure)
        assertTrue(repo.processAutomatedPayment("KAPT_1234567_1", "Гром", "Рота", "Банк", "").isFailure)
        assertTrue(dao.getAllPaymentRequestsList().isEmpty())

        val order = "KAPT_5763271833_42"
        assertTrue(repo.processAutomatedPayment(" kapt_5763271833_42 ", "Гром", " ", "Банк", "").isFailure)
        val pending = dao.getAllPaymentRequestsList().single()
        assertEquals(listOf(order, "PENDING", "Гром", "Подразделение"),
            listOf(pending.id, pending.status, pending.callsign, pending.unitName))
        assertTrue(order in pending.comment)
        assertTrue(repo.processAutomatedPayment(order, "Гром", "", "Банк", "").isFailure)
        assertEquals(1, dao.getAllPaymentRequestsList().size)
        assertEquals("DEMO", repo.getSettingValue("license_status"))

        dao.insertPaymentRequest(pending.copy(status = "APPROVED", approvedAt = 1L, generatedKey = "approved-key"))
        assertTrue(repo.processAutomatedPayment(order, "Гром", "", "Банк", "").isSuccess)
        assertEquals("ACTIVE", repo.getSettingValue("license_status"))
        assertEquals("approved-key", repo.getSettingValue("license_key"))
        assertTrue(repo.getSettingValue("license_expires_at")!!.toLong() > System.currentTimeMillis())
    }

    /**
     * Approving stores an APPROVED request with an approval time and a generated key. The license
     * verifier accepts that key, and it carries the callsign. Approval also activates the license
     * settings and saves a user whose id is user_ plus the lower-cased callsign with its space
     * turned into an underscore; a blank unit takes a default name.
     */
    @Test
    fun approvePaymentRequestStoresApprovalAndActivatesLicenseAndUser() = runBlocking {
        repo.setSetting("license_status", "DEMO")
        val key = repo.approvePaymentRequest("pay_1", "Старый Лис", "")
        val approved = dao.getAllPaymentRequestsList().single()
        assertEquals(listOf("pay_1", "APPROVED", key), listOf(approved.id, approved.status, approved.generatedKey))
        assertNotNull(approved.approvedAt)
        val verified = LicenseCryptoVerifier.verifyToken(key) as LicenseCryptoVerifier.VerificationResult.Valid
        assertEquals("Старый Лис", verified.callsign)

        assertEquals("ACTIVE", repo.getSettingValue("license_status"))
        assertEquals(key, repo.getSettingValue("license_key"))
        assertTrue(repo.getSettingValue("license_expires_at")!!.toLong() > System.currentTimeMillis())
        val user = dao.getUserById("user_старый_лис")!!
        assertEquals(listOf("Старый Лис", "Каптёрка", "ACTIVE", key),
            listOf(user.callsign, user.unitName, user.licenseStatus, user.licenseKey))
    }

    /**
     * Granting to a stored user sets ACTIVE, stores a verifiable key bearing the user's callsign,
     * and marks the user verified. For an unknown id the call returns an empty string and creates
     * no user.
     */
    @Test
    fun grantProToUserActivatesAStoredUserOnly() = runBlocking {
        dao.insertUser(AppUserEntity("u1", "Гром", "Рота", licenseStatus = "DEMO"))
        val key = repo.grantProToUser("u1")
        val user = dao.getUserById("u1")!!
        assertEquals(listOf("ACTIVE", key), listOf(user.licenseStatus, user.licenseKey))
        assertTrue(user.isVerified)
        val verified = LicenseCryptoVerifier.verifyToken(key) as LicenseCryptoVerifier.VerificationResult.Valid
        assertEquals("Гром", verified.callsign)

        assertEquals("", repo.grantProToUser("nobody"))
        assertNull(dao.getUserById("nobody"))
    }

    /**
     * The first call trims the callsign, fills a default unit, stores contacts and device info,
     * and starts on DEMO. A second call for the same callsign updates the unit and the verified
     * flag, keeps the earlier email and phone when the new ones are blank, and keeps the
     * registration time. userCount shows one user, then reaches 0 after deletion.
     */
    @Test
    fun registerOrUpdateUserKeepsEarlierContactsAndDeleteUserRemovesIt() = runBlocking {
        repo.registerOrUpdateUser(" Старый Лис ", "", "lis@example.org", "+79001234567", deviceInfo = "Pixel")
        val first = dao.getUserById("user_старый_лис")!!
        assertEquals(listOf("Старый Лис", "Каптёрка", "lis@example.org", "+79001234567", "DEMO", "Pixel"),
            listOf(first.callsign, first.unitName, first.email, first.phone, first.licenseStatus, first.deviceInfo))

        repo.registerOrUpdateUser("Старый Лис", "Рота", " ", "", isVerified = true)
        val second = dao.getUserById("user_старый_лис")!!
        assertEquals(listOf("Рота", "lis@example.org", "+79001234567"), listOf(second.unitName, second.email, second.phone))
        assertTrue(second.isVerified)
        assertEquals(first.registeredAt, second.registeredAt)
        assertEquals(1, repo.userCount.first())

        repo.deleteUser(second.id)
        assertNull(dao.getUserById(second.id))
        assertEquals(0, withTimeout(5000) { repo.userCount.first { it == 0 } })
    }

    /**
     * Reset removes added points, the item catalogue, operations, requests, balances and both item
     * tables, leaving only the base point.
     */
    @Test
    fun resetDatabaseLeavesOnlyTheBasePoint() = runBlocking {
        repo.preseedIfEmpty()
        repo.addPoint("Позиция")
        op("Привезли", null, "point_base", 5.0, item = "item_f1")
        repo.createSupplyRequest("point_base", "Базовый склад", listOf(ItemQuantity("item_f1", "Ф-1", "шт.", 1.0)), "", "")

        repo.resetDatabase()
        assertEquals(listOf("point_base"), repo.getPointsList().map { it.id })
        assertTrue(repo.getItemsList().isEmpty())
        assertTrue(repo.operations.first().isEmpty())
        assertTrue(repo.requests.first().isEmpty())
        listOf("stock_balances", "operation_items", "supply_request_items").forEach { assertEquals(it, 0, rows(it)) }
    }
}
