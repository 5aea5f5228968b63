/*
 * Runs Robolectric tests of KapterkaViewModel against an in-memory Room database. Each test checks
 * the toast text an action emits, the state flows, the stored rows and settings, and the
 * notifications posted. setUp replaces Dispatchers.Main with a single-thread executor, so
 * viewModelScope work runs on its own thread. Meanwhile the test thread blocks in runBlocking
 * helpers capped at 5 s. Every view model built by newVm is recorded, and tearDown cancels and
 * joins its scope before the database is closed.
 */
package com.example.ui.viewmodel

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.example.clearFileProviderCache
import com.example.data.local.AppDatabase
import com.example.data.local.InventoryDao
import com.example.data.local.PaymentRequestEntity
import com.example.data.repository.InventoryRepository
import com.example.data.repository.ItemQuantity
import com.example.data.repository.registerOrUpdateUser
import com.example.utils.NetworkMonitor
import com.example.utils.NotificationHelper
import java.io.File
import java.util.concurrent.Executors
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class KapterkaViewModelTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * A real thread, not a test dispatcher, so view model work finishes at its own pace; tests
     * must wait through await or waitUntil instead of assuming completion.
     */
    private val main = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    /**
     * Copied with a new quantity by record; its name also serves as the duplicate probe in the
     * catalog test.
     */
    private val water = ItemQuantity("item_voda", "Вода питьевая артезианская 5 литров", "бутыль", 10.0)
    private val base = "point_base"
    private val vms = mutableListOf<KapterkaViewModel>()
    private lateinit var db: AppDatabase
    private lateinit var dao: InventoryDao
    private lateinit var repo: InventoryRepository
    private lateinit var vm: KapterkaViewModel

    @Before
    fun setUp() {
        // Must run before any view model is built, since viewModelScope dispatches on
        // Dispatchers.Main.
        Dispatchers.setMain(main)
        // Initialised before any action, so the notifications that notified looks for can be
        // posted.
        NotificationHelper.init(app)
        db = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).build()
        dao = db.inventoryDao()
        // Tests read and write through this repository, while each view model gets its own
        // InventoryRepository over the same dao, so both see the same tables.
        repo = InventoryRepository(dao)
        vm = newVm(null)
    }

    @After
    fun tearDown() {
        // Joins each cancelled scope through io, so no coroutine is still using the database when
        // it closes on the next line.
        vms.forEach { io { it.viewModelScope.coroutineContext.job.cancelAndJoin() } }
        db.close()
        Dispatchers.resetMain()
        // Main is reset before its executor is closed, so nothing is left pointing at a dead
        // dispatcher.
        main.close()
    }

    /**
     * Blocks until customCategories holds a non-empty map, so each test starts after that data has
     * reached the view model.
     */
    private fun newVm(monitor: NetworkMonitor?) = KapterkaViewModel(InventoryRepository(dao), monitor).also {
        vms += it
        await(it.customCategories) { c -> c.isNotEmpty() }
    }

    /**
     * Throws TimeoutCancellationException after 5000 ms, so a flow that never matches fails the
     * test instead of blocking it.
     */
    private fun <T> io(block: suspend () -> T): T = runBlocking { withTimeout(5000) { block() } }

    /**
     * first(cond) returns the first emitted value that passes cond; for a state flow the current
     * value is tested first.
     */
    private fun <T> await(flow: Flow<T>, cond: (T) -> Boolean): T = io { flow.first(cond) }

    /**
     * Polls plain values every 10 ms and fails through check once 5 s have passed.
     */
    private fun waitUntil(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "condition not met in time" }
            Thread.sleep(10)
        }
    }

    private fun toast(model: KapterkaViewModel = vm, action: () -> Unit): String = runBlocking {
        // UNDISPATCHED runs the collector up to its first suspension at once, so it is subscribed
        // to toastMessage before action runs and cannot miss a message emitted during it.
        val msg = async(start = CoroutineStart.UNDISPATCHED) { withTimeout(5000) { model.toastMessage.first() } }
        action()
        msg.await()
    }

    private fun setting(key: String) = io { repo.getSettingValue(key) }

    private fun user(id: String) = io { dao.getUserById(id) }

    /**
     * Scans every notification posted so far for one whose EXTRA_TITLE equals title, retrying
     * until it appears or 5 s pass.
     */
    private fun notified(title: String) = waitUntil {
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .any { it.extras.getString(Notification.EXTRA_TITLE) == title }
    }

    private fun record(type: String, qty: Double, source: String? = null, target: String? = null) = toast {
        // Point names are passed only alongside the ids given; the comment carries spaces on both
        // sides, which 346 shows being trimmed to "партия".
        vm.recordOperation(type, source, source?.let { "Базовый склад" }, target, target?.let { "Базовый склад" }, listOf(water.copy(quantity = qty)), " партия ")
    }

    @Test
    fun currentPointFollowsSelectionAndHidesBasePoint() {
        // With one point, the base point is current by default.
        assertEquals("Базовый склад", await(vm.currentPoint) { it != null }!!.name)
        val post = io { repo.addPoint("Пост-1") }
        await(vm.points) { it.size == 2 }
        // Adding a second point does not move the selection away from base.
        assertEquals(base, vm.currentPoint.value?.id)

        vm.toggleHideBasePoint(true)
        // Hiding base moves the current point to the remaining one; showing base again after
        // selecting it brings it back.
        await(vm.currentPoint) { it?.id == post.id }
        vm.selectPoint(base)
        vm.toggleHideBasePoint(false)
        await(vm.currentPoint) { it?.id == base }

        vm.selectPoint(post.id)
        await(vm.currentPoint) { it?.id == post.id }
        vm.selectPoint("point_missing")
        // An unknown id falls back to the base point.
        await(vm.currentPoint) { it?.id == base }

        vm.toggleHideBasePoint(true)
        await(vm.currentPoint) { it?.id == post.id }
        io { repo.deletePoint(post.id) }
        // Base is still hidden here, yet it becomes current once the other point is deleted,
        // because no other point is left.
        await(vm.currentPoint) { it?.id == base }
    }

    @Test
    fun addUpdateAndDeletePoint() {
        vm.openAddPointDialog()
        // A blank name adds nothing: the points count reaches 2 only after Склад-2 is added.
        vm.addPoint("   ")
        // The name is trimmed before it is stored and used in the message.
        assertEquals("Точка «Склад-2» успешно добавлена", toast { vm.addPoint(" Склад-2 ") })
        val added = await(vm.points) { it.size == 2 }.single { it.name == "Склад-2" }
        // A new point becomes the selected one.
        assertEquals(added.id, vm.selectedPointId.value)
        notified("Точка добавлена")
        assertFalse(vm.isAddPointDialogOpen.value)

        vm.openEditPointDialog(added)
        vm.updatePoint(added.id, " ")
        assertEquals("Название точки обновлено", toast { vm.updatePoint(added.id, "Склад-3") })
        await(vm.points) { pts -> pts.any { it.id == added.id && it.name == "Склад-3" } }
        waitUntil { vm.pointToEdit.value == null }

        assertEquals("Точка удалена", toast { vm.deletePoint(added.id) })
        assertEquals(listOf(base), await(vm.points) { it.size == 1 }.map { it.id })
        // Deleting the selected point leaves no selection rather than switching to base.
        assertNull(vm.selectedPointId.value)
        // Add, update and delete count as one pending change each, giving 3.
        await(vm.pendingChangesCount) { it == 3 }
    }

    @Test
    fun loginLogoutProfileAndCallsign() {
        // The unit's trailing space is trimmed on save, as 274 shows.
        assertEquals("Добро пожаловать в Каптёрку, Гром!", toast { vm.login("Гром", "1 рота ", "g@mail.ru") })
        await(vm.isUserLoggedIn) { it }
        assertEquals(listOf("1 рота", "g@mail.ru"), listOf(setting("unit_name"), setting("user_email")))
        // The user record id is "user_" plus the lowercased callsign, and a logged-in user is
        // stored as verified.
        assertTrue(user("user_гром")!!.isVerified)

        assertEquals("Вы вышли из учетной записи", toast { vm.logout() })
        await(vm.isUserLoggedIn) { !it }
        // Logging out keeps the callsign setting.
        assertEquals("Гром", setting("callsign"))

        vm.openProfileDialog()
        assertEquals("Профиль обновлён", toast { vm.updateProfileWithRegistration("Ветер", "2 рота", isVerified = true) })
        // A successful profile update closes the dialog, saves the unit and sets the verified
        // flag.
        waitUntil { !vm.isProfileDialogOpen.value }
        await(vm.userIsVerified) { it }
        await(vm.unitName) { it == "2 рота" }
        assertEquals("2 рота", user("user_ветер")!!.unitName)

        vm.openProfileDialog()
        vm.updateCallsign("  ")
        // A blank callsign is rejected and leaves the dialog open.
        assertTrue(vm.isProfileDialogOpen.value)
        assertEquals("Позывной изменен на «Сокол»", toast { vm.updateCallsign("Сокол") })
        await(vm.callsign) { it == "Сокол" }
        waitUntil { !vm.isProfileDialogOpen.value }
        // After the rename, the record under the new callsign's id keeps the unit set earlier.
        assertEquals("2 рота", user("user_сокол")!!.unitName)
    }

    @Test
    fun addItemRejectsBlankAndRepeatedNamesThenUpdatesAndDeletes() {
        await(vm.items) { it.isNotEmpty() }
        val before = io { dao.getItemsList() }.size
        var error: String? = null
        vm.addItem(" ", "", "", "", "", onError = { error = it })
        // A blank name is reported through onError.
        assertEquals("Укажите наименование имущества", error)

        // The duplicate check ignores case and surrounding spaces, while the message repeats the
        // trimmed input in its own case; nothing is inserted.
        val dup = "Позиция «вода ПИТЬЕВАЯ артезианская 5 литров» уже существует в справочнике! Повторные наименования запрещены."
        assertEquals(dup, toast { vm.addItem(" вода ПИТЬЕВАЯ артезианская 5 литров ", "", "", "", "", onError = { error = it }) })
        assertEquals(dup, error)
        assertEquals(before, io { dao.getItemsList() }.size)

        val done = CompletableDeferred<Unit>()
        assertEquals("Имущество «Термос» внесено в номенклатуру", toast { vm.addItem(" Термос ", "", "", "", "", onSuccess = { done.complete(Unit) }) })
        // onSuccess is awaited, so the new row is in the database before it is read.
        io { done.await() }
        val added = io { dao.getItemsList() }.single { it.name == "Термос" }
        // With blank optional fields, the short name copies the name, group and category become
        // "Общее", and the unit becomes "шт.".
        assertEquals(listOf("Термос", "Общее", "Общее", "шт."), listOf(added.shortName, added.groupName, added.category, added.unit))
        notified("Номенклатура обновлена")

        assertEquals("Имущество «Термос» обновлено", toast { vm.updateItem(added.copy(unit = "кг")) })
        await(vm.items) { list -> list.any { it.id == added.id && it.unit == "кг" } }
        assertEquals("Имущество удалено из справочника", toast { vm.deleteItem(added.id) })
        await(vm.items) { list -> list.none { it.id == added.id } }
    }

    @Test
    fun customGroupsAndCategoriesArePersisted() {
        // The message keeps the name as typed, with its trailing space, while 326 finds it stored
        // trimmed.
        assertEquals("Служба «Разведка » добавлена", toast { vm.addCustomGroup("Разведка ") })
        assertTrue("Разведка" in vm.customGroups.value && "Разведка" in io { repo.getCustomGroups() })

        assertEquals("Служба «Разведка» удалена", toast { vm.removeCustomGroup("Разведка") })
        assertFalse("Разведка" in vm.customGroups.value || "Разведка" in io { repo.getCustomGroups() })

        // The same applies to categories: the message keeps the leading space and the stored name
        // is trimmed.
        assertEquals("Категория « Масла» добавлена в «Служба ГСМ»", toast { vm.addCustomCategory("Служба ГСМ", " Масла") })
        assertTrue("Масла" in vm.customCategories.value["Служба ГСМ"]!!)
        assertTrue("Масла" in io { repo.getCustomCategories() }["Служба ГСМ"]!!)
    }

    @Test
    fun recordOperationNeedsItemsThenStoresAndClosesDialog() {
        vm.openOperationDialog("Привезли")
        // An empty item list is rejected before anything is stored, and the dialog keeps its
        // operation type.
        assertEquals("Выберите хотя бы одну позицию", toast { vm.recordOperation("Привезли", null, null, base, "", emptyList(), "") })
        assertEquals("Привезли", vm.activeOperationType.value)
        assertTrue(io { dao.getAllOperationsAsc() }.isEmpty())

        assertEquals("Операция «Привезли» успешно проведена", record("Привезли", 10.0, target = base))
        waitUntil { vm.activeOperationType.value == null }
        val op = await(vm.operations) { it.isNotEmpty() }.single()
        // The comment is trimmed, and "Боец" is stored as author when no callsign has been set.
        assertEquals(listOf("партия", "Боец"), listOf(op.operation.comment, op.operation.author))
        await(vm.currentStockRows) { it.singleOrNull()?.currentStock == 10.0 }
        notified("Операция проведена: Привезли")

        vm.openDeleteOpConfirmDialog(op)
        assertEquals("Запись операции удалена, остатки пересчитаны", toast { vm.deleteOperation(op.operation.id) })
        await(vm.operations) { it.isEmpty() }
        // Deleting the only operation recomputes the stock, so the row stays with 0.0.
        await(vm.currentStockRows) { it.single().currentStock == 0.0 }
        waitUntil { vm.opToDelete.value == null }
    }

    @Test
    fun supplyRequestCreateAssembleDelete() {
        // An empty list is rejected with a message before anything is created.
        assertEquals("Выберите позиции для заявки", toast { vm.createSupplyRequest(base, "", emptyList(), "", app, null) })
        val done = CompletableDeferred<Unit>()
        assertEquals("Заявка на подачу создана", toast { vm.createSupplyRequest(base, "Базовый склад", listOf(water), "срочно", app) { done.complete(Unit) } })
        io { done.await() }
        val req = await(vm.requests) { it.isNotEmpty() }.single()
        // A new request starts as PENDING and keeps its comment.
        assertEquals(listOf("PENDING", "срочно"), listOf(req.request.status, req.request.comment))

        assertEquals("Заявка собрана и готова к отправке", toast { vm.markRequestAssembled(req.request.id) })
        // Assembling sets the status to ASSEMBLED and fills assembledAt.
        assertTrue(await(vm.requests) { it.single().request.status == "ASSEMBLED" }.single().request.assembledAt != null)
        notified("Заявка укомплектована")

        assertEquals("Заявка удалена", toast { vm.deleteRequest(req.request.id) })
        await(vm.requests) { it.isEmpty() }
    }

    @Test
    fun trialDaysCountFromFirstLaunchAndDemoStartsWhenTrialEnds() {
        // A fresh database gives 3 trial days.
        await(vm.trialDaysLeft) { it == 3 }
        // A predicate of true simply reads the current value.
        assertFalse(await(vm.isDemoMode) { true })
        val day = 24L * 60 * 60 * 1000
        io { repo.setSetting("first_launch_time", (System.currentTimeMillis() - day * 3 / 2).toString()) }
        // A first launch 1.5 days ago leaves 2 days, and demo mode stays off.
        assertEquals(2, await(vm.trialDaysLeft) { it != 3 })
        assertFalse(vm.isDemoMode.value)
        io { repo.setSetting("first_launch_time", (System.currentTimeMillis() - day * 4).toString()) }
        // Four days ago exceeds the 3-day trial, so 0 days are left and demo mode turns on.
        assertEquals(0, await(vm.trialDaysLeft) { it != 2 })
        await(vm.isDemoMode) { it }
    }

    @Test
    fun activateLicenseKeyIgnoresBlankAndActivatesGivenKey() {
        // A blank key is ignored, so the first toast comes from the trimmed key below.
        vm.activateLicenseKey("   ")
        assertEquals("Ключ PRO успешно активирован на 1 месяц!", toast { vm.activateLicenseKey(" TEST-KEY-1 ") })
        assertEquals("ACTIVE", await(vm.licenseStatus) { it != "DEMO" })
        assertEquals("TEST-KEY-1", setting("license_key"))
        // The range allows the month-long licence to show either 30 or 29 days.
        assertTrue(await(vm.licenseDaysLeft) { it > 0 } in 29..30)
    }

    @Test
    fun verifySecretCodeOpensDevMenuOnlyForRightCode() {
        vm.openSecretCodeDialog()
        // A wrong code keeps the code dialog open and the admin menu closed.
        assertEquals("Неверный пароль администратора", toast { vm.verifySecretCode("1234") })
        assertTrue(vm.isSecretCodeDialogOpen.value && !vm.isSecretDevMenuOpen.value)
        // The code is trimmed before it is compared.
        assertEquals("Режим администратора активирован", toast { vm.verifySecretCode(" 1945 ") })
        assertTrue(!vm.isSecretCodeDialogOpen.value && vm.isSecretDevMenuOpen.value)
    }

    @Test
    fun submitPaymentStoresPendingRequestAndClosesDialog() {
        vm.openPaymentDialog()
        assertEquals("Запрос на оплату отправлен! Ожидайте подтверждения разработчиком.", toast { vm.submitPayment(500, "перевод", "RRN-1") })
        val pay = await(vm.paymentRequests) { it.isNotEmpty() }.single()
        // The comment is stored as "Чек/RRN: " plus the receipt, " | " and the note, under the
        // default callsign.
        assertEquals(listOf("PENDING", "Чек/RRN: RRN-1 | перевод", "Боец"), listOf(pay.status, pay.comment, pay.callsign))
        notified("Оплата отправлена на проверку")
        assertFalse(vm.isPaymentDialogOpen.value)
    }

    @Test
    fun submitAutomatedPaymentChecksOrderIdAndActivatesOnlyApprovedPayment() {
        // Completes with false and the message through the first callback, or true and the message
        // through the second, then blocks for the result.
        fun submit(orderId: String): Pair<Boolean, String> {
            val result = CompletableDeferred<Pair<Boolean, String>>()
            vm.submitAutomatedPayment(500, orderId, "Банк", "", { result.complete(false to it) }, { result.complete(true to it) })
            return io { result.await() }
        }
        // A malformed id and a well-formed id of the wrong kind get different errors.
        assertEquals(false to "Некорректный номер заказа OrderId.", submit("abc12"))
        val wrong = submit("ORDER_123456")
        assertTrue(!wrong.first && wrong.second.startsWith("Неверный идентификатор сессии OrderId."))

        val pending = submit("kapt_5763271833_a1")
        assertTrue(!pending.first && pending.second.contains("PENDING"))
        // The lowercase id is stored uppercased as a PENDING request, and the licence stays DEMO.
        assertEquals("PENDING", io { dao.getAllPaymentRequestsList() }.single { it.id == "KAPT_5763271833_A1" }.status)
        assertEquals("DEMO", setting("license_status"))

        // Seeds an already APPROVED request with a key, so submitting its id activates that key.
        io { dao.insertPaymentRequest(PaymentRequestEntity("KAPT_5763271833_B2", "Гром", "1 рота", status = "APPROVED", generatedKey = "KEY-B2")) }
        vm.openPaymentDialog()
        val ok = submit("KAPT_5763271833_B2")
        assertTrue(ok.first && ok.second.contains("KAPT_5763271833_B2"))
        assertEquals(listOf("KEY-B2", "ACTIVE"), listOf(setting("license_key"), setting("license_status")))
        waitUntil { !vm.isPaymentDialogOpen.value }
    }

    @Test
    fun approvePaymentGrantProAndDeleteUser() {
        val prefix = "Оплата 500 руб. подтверждена! Лицензия PRO активирована: "
        val msg = toast { vm.approvePayment("pay_1") }
        assertTrue(msg.startsWith(prefix))
        // The generated key is the rest of the message after the fixed prefix.
        val key = msg.removePrefix(prefix)
        val pay = await(vm.paymentRequests) { it.isNotEmpty() }.single()
        assertEquals(listOf("APPROVED", key), listOf(pay.status, pay.generatedKey))
        assertEquals(listOf(key, "ACTIVE"), listOf(setting("license_key"), setting("license_status")))
        // The approval also marks the current user's record ACTIVE.
        assertEquals("ACTIVE", user("user_боец")!!.licenseStatus)
        notified("Лицензия PRO активирована! 🎉")

        io { repo.registerOrUpdateUser("Гром", "1 рота") }
        val grant = toast { vm.grantProToUser("user_гром") }
        val granted = user("user_гром")!!
        assertEquals("Лицензия PRO выдана пользователю! Ключ: ${granted.licenseKey}", grant)
        // Granting PRO stores a key on the user, marks it ACTIVE and verifies the user.
        assertTrue(granted.licenseStatus == "ACTIVE" && granted.isVerified)

        assertEquals("Пользователь удален из системы", toast { vm.deleteUser("user_гром") })
        assertNull(user("user_гром"))
    }

    @Test
    fun networkSyncKeepsQueueOfflineAndClearsItOnline() {
        io { repo.incrementPendingChanges(2) }
        // The view model built without a monitor reports no connection, so the queue of 2 is kept.
        assertEquals("Нет связи с сетью. Данные сохранены локально (в очереди: 2).", toast { vm.performNetworkSync() })
        assertEquals(2, io { repo.getPendingChangesCount() })

        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        // Gives the active network the INTERNET and VALIDATED capabilities, so a NetworkMonitor
        // built after this reports online.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        val online = newVm(NetworkMonitor(app))
        await(online.isOnline) { it }

        val msg = toast(online) { online.performNetworkSync() }
        // Going online uploads the 2 queued changes; the message quotes lastSyncTime and the count
        // drops to 0.
        assertEquals("Связь восстановлена! Накопленные данные (2 изм.) успешно выгружены в сеть (${online.lastSyncTime.value}).", msg)
        assertEquals(0, io { repo.getPendingChangesCount() })
        notified("Сетевая синхронизация выполнена 📡")
    }

    @Test
    fun formPreviewsAndExportReflectJournal() {
        record("Привезли", 10.0, target = base)
        record("Отстрел", 4.0, source = base)
        await(vm.operations) { it.size == 2 }
        // Bringing in 10 and writing off 4 leaves 6.
        await(vm.currentStockRows) { rows -> rows.any { it.currentStock == 6.0 } }

        vm.showForm8Preview(app)
        val form8 = vm.previewDocumentState.value!!
        // Column 5 of the Form 8 row holds the written-off quantity, printed as "4" without
        // decimals.
        assertEquals("4", form8.rows.single { water.itemName in it }[5])

        vm.showForm18Preview(app)
        val form18 = vm.previewDocumentState.value!!
        // The row reads number, name, service, unit, then income 10, outflow 4 and balance 6.
        assertTrue(listOf("1", water.itemName, "Продовольственная служба", "бутыль", "10", "4", "6") in form18.rows)
        assertTrue(form18.metadata.endsWith("Базовый склад"))

        // Called before exporting, so the exports directory holds only this export's file at 503.
        clearFileProviderCache()
        vm.exportForm8(app)
        // The export runs asynchronously; the chooser's start is the signal that it finished.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("text/csv", chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.type)
        assertTrue(File(app.cacheDir, "exports").listFiles()!!.single().readText().contains("${water.itemName};бутыль;4;"))
    }
}
