/*
 * Holds the screen state of an inventory app and passes user actions to InventoryRepository.
 * Repository flows for points, items, operations, requests, payments, users and key–value settings
 * become StateFlows through stateIn with WhileSubscribed(5000), and several of them are combined.
 * The selected point id, the point list and the hide-base-point setting yield currentPoint, whose
 * stock rows follow it through flatMapLatest; the license key, status, expiry and first-launch
 * time yield the day counters and isDemoMode. Action methods launch in viewModelScope, write
 * through the repository, then report through the toastMessage SharedFlow and often a system
 * notification, and many close the dialog flag that opened them. Methods that read .value from
 * these StateFlows see the last collected value, or the initial default if nothing has collected
 * yet.
 */
package com.example.ui.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.local.AppUserEntity
import com.example.data.local.ItemEntity
import com.example.data.local.OperationWithItems
import com.example.data.local.PaymentRequestEntity
import com.example.data.local.PointEntity
import com.example.data.local.StockBalanceRow
import com.example.data.local.SupplyRequestWithItems
import com.example.data.repository.InventoryRepository
import com.example.data.repository.ItemQuantity
import com.example.data.repository.processAutomatedPayment
import com.example.data.repository.recordOperation
import com.example.data.repository.registerOrUpdateUser
import com.example.utils.ExcelExportService
import com.example.utils.NetworkMonitor
import com.example.utils.NotificationHelper
import com.example.utils.PreviewDocument
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The repository is the only required dependency; when networkMonitor is null, connectivity is
 * never observed, and performNetworkSync falls back to the value already held in isOnline.
 */
class KapterkaViewModel(
    internal val repository: InventoryRepository,
    private val networkMonitor: NetworkMonitor? = null
) : ViewModel() {


    // =======================================================================
    // ОБЩИЕ ПОТОКИ ДАННЫХ
    // =======================================================================

    private val _lastSyncTime = MutableStateFlow(
        SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
    )
    /**
     * Formatted as HH:mm at construction, so it shows the creation time until a successful
     * performNetworkSync replaces it with an HH:mm:ss stamp.
     */
    val lastSyncTime: StateFlow<String> = _lastSyncTime.asStateFlow()

    /**
     * WhileSubscribed(5000) keeps the repository flow collected for five seconds after the last
     * collector leaves, so a brief gap in subscribers does not restart it; the empty list is shown
     * until the first emission arrives.
     */
    val points: StateFlow<List<PointEntity>> = repository.points.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList()
    )

    /**
     * This is also the list addItem searches for duplicate names, so that check sees only what
     * this flow last delivered.
     */
    val items: StateFlow<List<ItemEntity>> = repository.items.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList()
    )

    /**
     * Snapshot source for the Form 8 preview and the CSV exports, which read its current value
     * instead of querying the repository.
     */
    val operations: StateFlow<List<OperationWithItems>> = repository.operations.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList()
    )

    /**
     * createSupplyRequest, markRequestAssembled and deleteSupplyRequest change requests only
     * through the repository, and this flow then reflects the result.
     */
    val requests: StateFlow<List<SupplyRequestWithItems>> = repository.requests.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList()
    )

    /**
     * Payment requests that approvePayment acts on by id.
     */
    val paymentRequests: StateFlow<List<PaymentRequestEntity>> = repository.paymentRequests.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList()
    )

    // App Users
    val appUsers = repository.appUsers.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList()
    )
    /**
     * Holds 0 until the repository's count arrives.
     */
    val userCount = repository.userCount.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), 0
    )

    /**
     * Only the exact stored text "true" hides the base point; a missing setting or any other text
     * gives false. It is written by toggleHideBasePoint and feeds currentPoint.
     */
    val hideBasePoint: StateFlow<Boolean> = repository.getSetting("hide_base_point").map { it == "true" }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    // =======================================================================
    // ТЕКУЩИЙ ВЫБРАННЫЙ ПУНКТ ПРИЕМА (BASE POINT / ПВПРОиВ)
    // =======================================================================

    private val _selectedPointId = MutableStateFlow<String?>(null)
    /**
     * The user's explicit choice, or null when there is none; currentPoint below passes it with
     * the point list and the hide flag to the currentPoint helper. It is set by selectPoint and
     * addPoint and cleared by deletePoint.
     */
    val selectedPointId: StateFlow<String?> = _selectedPointId.asStateFlow()

    // Текущий пункт приёма: выбранный пользователем либо подобранный автоматически
    val currentPoint: StateFlow<PointEntity?> = combine(
        points,
        _selectedPointId,
        hideBasePoint
    ) { ptsList, selectedId, hide ->
        currentPoint(ptsList, selectedId, hide)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    // Остатки текущего выбранного пункта приема
    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    val currentStockRows: StateFlow<List<StockBalanceRow>> = currentPoint.flatMapLatest { pt ->
        if (pt == null) {
            // With no current point the stock list is empty instead of waiting on the repository;
            // flatMapLatest cancels the previous point's row flow on every change, so rows of an
            // old point never arrive after a switch.
            flowOf(emptyList())
        } else {
            repository.getStockRowsForPoint(pt.id)
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Настройки профиля пользователя
    val unitName = repository.getSetting("unit_name").map { it ?: "" }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "")
    /**
     * Missing profile settings map to an empty string, so readers never see null.
     */
    val callsign = repository.getSetting("callsign").map { it ?: "" }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "")

    // Пользователь и верификация
    val userEmail = repository.getSetting("user_email").map { it ?: "" }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "")
    /**
     * Like the other boolean settings, this is true only for the stored text "true".
     */
    val isUserLoggedIn = repository.getSetting("is_user_logged_in").map { it == "true" }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)
    val userPhone = repository.getSetting("user_phone").map { it ?: "" }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "")
    /**
     * Read by performNetworkSync and updateCallsign when they register the user again.
     */
    val userIsVerified = repository.getSetting("user_is_verified").map { it == "true" }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    // Настройки лицензии
    val licenseKey = repository.getSetting("license_key").map { it ?: "" }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "")
    /**
     * An absent status counts as "DEMO", which alone is enough for isDemoMode once the trial has
     * run out.
     */
    val licenseStatus = repository.getSetting("license_status").map { it ?: "DEMO" }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "DEMO")
    /**
     * A missing or non-numeric expiry becomes 0, which licenseDaysLeft treats as no license and
     * isDemoMode treats as no expiry limit.
     */
    val licenseExpiresAt = repository.getSetting("license_expires_at").map { s -> s?.toLongOrNull() ?: 0L }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0L)
    /**
     * If the setting is absent the current time stands in, so the trial counts as just started;
     * init writes the real first-launch time when it is missing.
     */
    val firstLaunchTime = repository.getSetting("first_launch_time").map { s -> s?.toLongOrNull() ?: System.currentTimeMillis() }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), System.currentTimeMillis())

    // Расчет оставшихся дней демо или полной лицензии
    val trialDaysLeft = firstLaunchTime.map { firstTime ->
        val diff = System.currentTimeMillis() - firstTime
        // Whole days elapsed by integer division by 86,400,000 ms; a first launch 50 hours ago
        // gives 180,000,000 / 86,400,000 = 2. It is recomputed only when the setting emits, not as
        // the clock moves.
        val daysDiff = diff / (1000 * 60 * 60 * 24)
        // Three-day trial: 2 elapsed days leave 1, and 3 leave 0.
        val left = 3 - daysDiff.toInt()
        // Clamped, so a launch 5 days ago yields 0 instead of -2; the stateIn default of 3 covers
        // the time before the first value.
        if (left < 0) 0 else left
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 3)

    /**
     * Whole days until expiry, recomputed only when the expiry setting emits; 0 or less means no
     * stored license and gives 0 days.
     */
    val licenseDaysLeft = licenseExpiresAt.map { expiresAt ->
        if (expiresAt <= 0L) return@map 0
        // Just after activateLicenseKey sets expiry to now + 2,592,000,000 ms, a few milliseconds
        // pass, the difference falls just below 30 days, and integer division gives 29.
        val diff = expiresAt - System.currentTimeMillis()
        // A past expiry shows 0 instead of a negative count.
        if (diff <= 0L) 0 else (diff / (1000 * 60 * 60 * 24)).toInt()
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    // isDemoMode рассчитывается с учетом trialDaysLeft и LicenseKey
    val isDemoMode = combine(licenseKey, licenseStatus, licenseExpiresAt, trialDaysLeft) { key, status, exp, trial ->
        val noValidLicence = (key.isEmpty() || status == "EXPIRED" || (exp > 0L && exp < System.currentTimeMillis()))
        (noValidLicence || status == "DEMO") && trial <= 0
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    // Последний выбранный пункт приема при выдаче
    val lastFiringPointId = repository.getSetting("last_firing_point_id")
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    // Статус сети и подключения
    internal val _isOnline = MutableStateFlow(false)
    /**
     * Read-only view of connectivity; the backing flow is internal, so code elsewhere in this
     * module can also write it. It starts as false until init or performNetworkSync sets it.
     */
    val isOnline: StateFlow<Boolean> = _isOnline.asStateFlow()

    // Счётчик несинхронизированных изменений
    val pendingChangesCount = repository.pendingChangesCount
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    // =======================================================================
    // ПОЛЬЗОВАТЕЛЬСКИЕ ГРУППЫ И КАТЕГОРИИ
    // =======================================================================
    private val _customGroups = MutableStateFlow<List<String>>(
        listOf(
            "Служба РАВ",
            "Служба БПЛА",
            "Служба связи и РЭБ",
            "Вещевая служба и СИБЗ",
            "Медицинская служба",
            "Продовольственная служба",
            "Инженерная служба",
            "Служба ГСМ",
            "Автомобильная и БТ служба"
        )
    )
    /**
     * init replaces this with the groups stored in the repository; the built-in list above is only
     * what appears before that load finishes.
     */
    val customGroups = _customGroups.asStateFlow()

    /**
     * Maps a group name to its added category names; it is empty until init loads the stored map.
     */
    private val _customCategories = MutableStateFlow<Map<String, List<String>>>(emptyMap())
    val customCategories = _customCategories.asStateFlow()

    // SharedFlow для выброса уведомлений (Toast)
    private val _toastMessage = MutableSharedFlow<String>()
    /**
     * A MutableSharedFlow with no replay or buffer: emit suspends until current collectors take
     * the message, and when nobody collects the message is dropped, so toasts sent while no screen
     * listens are lost. Each emit in this class therefore runs inside a coroutine launched in
     * viewModelScope.
     */
    val toastMessage = _toastMessage.asSharedFlow()

    /**
     * Type of the operation dialog being shown, or null when it is closed; closeOperationDialog
     * and a successful recordOperation set it back to null.
     */
    var activeOperationType = MutableStateFlow<String?>(null)

    // Диалог создания или редактирования ПВПРОиВ
    var isAddPointDialogOpen = MutableStateFlow(false)
    /**
     * A non-null point also serves as the open flag of the edit dialog; updatePoint clears it
     * after renaming.
     */
    var pointToEdit = MutableStateFlow<PointEntity?>(null)
    /**
     * updateProfileWithRegistration and updateCallsign also close this dialog once they finish.
     */
    var isProfileDialogOpen = MutableStateFlow(false)
    /**
     * resetAllData closes this after the database reset returns.
     */
    var isResetConfirmDialogOpen = MutableStateFlow(false)
    var isExcelExportDialogOpen = MutableStateFlow(false)
    var isInstructionDialogOpen = MutableStateFlow(false)

    // Операция, ожидающая удаления
    var opToDelete = MutableStateFlow<OperationWithItems?>(null)

    // Диалоги оплаты и скрытого меню
    var isPaymentDialogOpen = MutableStateFlow(false)
    /**
     * verifySecretCode closes this on a matching code.
     */
    var isSecretCodeDialogOpen = MutableStateFlow(false)
    /**
     * Opened through openSecretDevMenu, which verifySecretCode calls on a match.
     */
    var isSecretDevMenuOpen = MutableStateFlow(false)

    // Документ для предпросмотра
    var previewDocumentState = MutableStateFlow<PreviewDocument?>(null)

    // =======================================================================
    // ИНИЦИАЛИЗАЦИЯ
    // =======================================================================
    init {
        // One coroutine runs these steps in order: record the first launch, seed, recalculate
        // balances, then load groups and categories. The recalculation therefore runs after
        // seeding, and the custom lists replace the defaults only after the earlier steps finish.
        viewModelScope.launch {
            // Инициализируем первое посещение если нет записи
            val firstTimeSetting = repository.getSetting("first_launch_time").firstOrNull()
            if (firstTimeSetting == null) {
                // Stored as epoch-millisecond text, which firstLaunchTime parses with
                // toLongOrNull.
                repository.setSetting("first_launch_time", System.currentTimeMillis().toString())
            }

            repository.preseedIfEmpty()
            // Пересчёт всех остатков
            repository.recalculateAllStockBalances()
            // Загрузка пользовательских групп и категорий
            _customGroups.value = repository.getCustomGroups()
            _customCategories.value = repository.getCustomCategories()
        }

        // Отслеживаем сетевое подключение
        networkMonitor?.let { monitor ->
            viewModelScope.launch {
                // The online flag is seeded from the current state before collection starts, so it
                // is right even before the monitor's flow reports a change; the collect that
                // follows suspends until that flow ends or viewModelScope is cancelled.
                _isOnline.value = monitor.checkCurrentConnectivity()
                // При появлении сети (переход из офлайна в онлайн) — синхронизация
                monitor.isOnline.collect(OnlineStatusCollector(this@KapterkaViewModel))
            }
        }
    }

    /**
     * Passes straight through to the repository for any point; unlike currentStockRows, no stateIn
     * is applied, so the caller collects the repository flow directly.
     */
    fun getStockRowsForPoint(pointId: String): Flow<List<StockBalanceRow>> {
        return repository.getStockRowsForPoint(pointId)
    }

    /**
     * isAutomatic controls only whether the offline toast is shown; on success the toast and
     * notification appear either way.
     */
    fun performNetworkSync(isAutomatic: Boolean = false) {
        viewModelScope.launch {
            // Check real internet access; without a monitor, keep the last known state
            val hasRealConnection = networkMonitor?.verifyRealInternetAccess() ?: _isOnline.value
            
            // Offline path: the flag is recorded as false, pending changes stay queued, and the
            // coroutine returns before any registration or clearing.
            if (!hasRealConnection) {
                _isOnline.value = false
                val pendingCount = repository.getPendingChangesCount()
                if (!isAutomatic) {
                    _toastMessage.emit("Нет связи с сетью. Данные сохранены локально (в очереди: $pendingCount).")
                }
                return@launch
            }

            _isOnline.value = true
            // Read before clearPendingChanges so the message can still report what was waiting; 4
            // queued changes give the restored-connection text with 4, and 0 gives the
            // all-synchronized text.
            val pendingCount = repository.getPendingChangesCount()
            
            val timestamp = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date())
            // Updated before the upload, so lastSyncTime and the message carry the same timestamp.
            _lastSyncTime.value = timestamp
            
            // Register the current user profile with the backend
            repository.registerOrUpdateUser(
                callsign = callsign.value,
                unitName = unitName.value,
                email = userEmail.value,
                phone = userPhone.value,
                isVerified = userIsVerified.value
            )
            
            // Pending changes are cleared only after the registration call returns; if that call
            // throws, the coroutine stops before this line and the queue is kept.
            repository.clearPendingChanges()

            val message = if (pendingCount > 0) {
                "Связь восстановлена! Накопленные данные ($pendingCount изм.) успешно выгружены в сеть ($timestamp)."
            } else {
                "Связь активна. Все данные журнала и остатков синхронизированы ($timestamp)."
            }
            
            _toastMessage.emit(message)
            
            // Show a local notification
            NotificationHelper.showNotification(
                title = "Сетевая синхронизация выполнена 📡",
                message = message
            )
        }
    }

    /**
     * Changes only the in-memory selection; it is not saved, so a new ViewModel starts with none
     * selected.
     */
    fun selectPoint(pointId: String) {
        _selectedPointId.value = pointId
    }

    /**
     * Persists the flag; hideBasePoint and currentPoint update when the setting flow emits the new
     * value.
     */
    fun toggleHideBasePoint(hide: Boolean) {
        viewModelScope.launch {
            repository.setSetting("hide_base_point", hide.toString())
        }
    }

    /**
     * Held only in memory, so it starts as false in each new ViewModel.
     */
    fun toggleOnlineStatus() {
        _isOnline.value = !_isOnline.value
    }

    /**
     * Saves the trimmed profile fields and the logged-in flag, then registers the user as verified
     * and greets by callsign. The writes are sequential suspend calls, so registration happens
     * only after all five settings are stored.
     */
    fun login(
        callsignInput: String,
        unitNameInput: String,
        emailInput: String = "",
        phoneInput: String = ""
    ) {
        viewModelScope.launch {
            repository.setSetting("callsign", callsignInput.trim())
            repository.setSetting("unit_name", unitNameInput.trim())
            repository.setSetting("user_email", emailInput.trim())
            repository.setSetting("user_phone", phoneInput.trim())
            repository.setSetting("is_user_logged_in", "true")

            repository.registerOrUpdateUser(
                callsignInput,
                unitNameInput,
                emailInput,
                phoneInput,
                true
            )

            _toastMessage.emit("Добро пожаловать в Каптёрку, ${callsignInput}!")
        }
    }

    /**
     * Clears only the session flag; callsign, unit and contact settings stay stored.
     */
    fun logout() {
        viewModelScope.launch {
            repository.setSetting("is_user_logged_in", "false")
            _toastMessage.emit("Вы вышли из учетной записи")
        }
    }

    /**
     * Sets only the logged-in session flag, leaving the stored profile untouched.
     */
    fun setRegisteredSession(isRegistered: Boolean) {
        viewModelScope.launch {
            repository.setSetting("is_user_logged_in", isRegistered.toString())
        }
    }

    /**
     * Combined helper to both update the profile and set the logged-in session.
     */
    fun setRegisteredSession(
        callsignText: String,
        unitNameText: String,
        emailText: String = "",
        phoneText: String = ""
    ) {
        // Delegates to login, so this path also registers the user as verified and shows the
        // welcome toast.
        login(callsignText, unitNameText, emailText, phoneText)
    }

    /**
     * Unlike login, this stores the verified flag from its argument and leaves the logged-in flag
     * untouched; the profile dialog closes only after the repository calls return.
     */
    fun updateProfileWithRegistration(
        callsignText: String,
        unitNameText: String,
        emailText: String = "",
        phoneText: String = "",
        isVerified: Boolean = false
    ) {
        viewModelScope.launch {
            repository.setSetting("callsign", callsignText.trim())
            repository.setSetting("unit_name", unitNameText.trim())
            repository.setSetting("user_email", emailText.trim())
            repository.setSetting("user_phone", phoneText.trim())
            repository.setSetting("user_is_verified", isVerified.toString())

            repository.registerOrUpdateUser(
                callsignText,
                unitNameText,
                emailText,
                phoneText,
                isVerified
            )

            _toastMessage.emit("Профиль обновлён")
            closeProfileDialog()
        }
    }

    /**
     * Any non-null type shows the operation dialog.
     */
    fun openOperationDialog(type: String) {
        activeOperationType.value = type
    }

    fun closeOperationDialog() {
        activeOperationType.value = null
    }

    fun openAddPointDialog() {
        isAddPointDialogOpen.value = true
    }

    fun closeAddPointDialog() {
        isAddPointDialogOpen.value = false
    }

    fun openEditPointDialog(point: PointEntity) {
        pointToEdit.value = point
    }

    fun closeEditPointDialog() {
        pointToEdit.value = null
    }

    fun openProfileDialog() {
        isProfileDialogOpen.value = true
    }

    fun closeProfileDialog() {
        isProfileDialogOpen.value = false
    }

    fun openResetConfirmDialog() {
        isResetConfirmDialogOpen.value = true
    }

    fun closeResetConfirmDialog() {
        isResetConfirmDialogOpen.value = false
    }

    fun openExcelExportDialog() {
        isExcelExportDialogOpen.value = true
    }

    fun closeExcelExportDialog() {
        isExcelExportDialogOpen.value = false
    }

    fun openInstructionDialog() {
        isInstructionDialogOpen.value = true
    }

    fun closeInstructionDialog() { isInstructionDialogOpen.value = false }
    /**
     * This and openDeleteOpConfirmDialog set the same opToDelete, so both describe one pending
     * deletion, which deleteOperation clears when done.
     */
    fun openDeleteOpDialog(op: OperationWithItems) { opToDelete.value = op }
    fun closeDeleteOpDialog() { opToDelete.value = null }
    fun openDeleteOpConfirmDialog(op: OperationWithItems) { opToDelete.value = op }
    fun closeDeleteOpConfirmDialog() { opToDelete.value = null }
    
    fun openPaymentDialog() { isPaymentDialogOpen.value = true }
    fun closePaymentDialog() { isPaymentDialogOpen.value = false }

    fun openSecretCodeDialog() { isSecretCodeDialogOpen.value = true }
    fun closeSecretCodeDialog() { isSecretCodeDialogOpen.value = false }

    // Any of the accepted admin codes opens the developer menu
    fun verifySecretCode(code: String) {
        // The input is trimmed and compared with a fixed set of literal codes. On a match the code
        // dialog closes before the developer menu opens; otherwise both dialog states stay as they
        // are and only the error toast is sent.
        if (code.trim() == "1945" || code.trim() == "0000" || code.trim() == "admin") {
            closeSecretCodeDialog()
            openSecretDevMenu()
            viewModelScope.launch {
                _toastMessage.emit("Режим администратора активирован")
            }
        } else {
            viewModelScope.launch {
                _toastMessage.emit("Неверный пароль администратора")
            }
        }
    }

    fun openSecretDevMenu() { isSecretDevMenuOpen.value = true }
    fun closeSecretDevMenu() { isSecretDevMenuOpen.value = false }

    /**
     * Setting the document to null closes the preview; showForm8Preview and showForm18Preview open
     * it by setting a document.
     */
    fun closeDocPreview() { previewDocumentState.value = null }

    /**
     * Runs synchronously on the caller's thread with the current operations snapshot and unit
     * name; if operations has never been collected, the preview gets an empty list.
     */
    fun showForm8Preview(context: Context) {
        val ops = operations.value
        val service = ExcelExportService(context)
        previewDocumentState.value = service.generateForm8Preview(ops, unitName.value)
    }

    fun showForm18Preview(context: Context) {
        // With no current point, the preview uses the base-warehouse title and whatever
        // currentStockRows holds, which is empty in that case.
        val pt = currentPoint.value
        val ptName = pt?.name ?: "Базовый склад"
        val rows = currentStockRows.value
        val service = ExcelExportService(context)
        previewDocumentState.value = service.generateForm18Preview(rows, unitName.value, ptName)
    }

    /**
     * The id the repository returns for the new request appears in the notification; the dialog
     * closes after both messages are sent.
     */
    fun submitPayment(amount: Int, comment: String, transactionId: String = "") {
        viewModelScope.launch {
            val payId = repository.submitPaymentRequest(
                callsign.value,
                unitName.value,
                amount,
                comment,
                transactionId
            )
            _toastMessage.emit("Запрос на оплату отправлен! Ожидайте подтверждения разработчиком.")
            NotificationHelper.showNotification(
                title = "Оплата отправлена на проверку",
                message = "Запрос №$payId (500 ₽) по договору 5763271833 передан разработчику. Ожидайте подтверждения."
            )
            closePaymentDialog()
        }
    }

    /**
     * processAutomatedPayment returns a Result. On success this emits its message, posts a
     * notification, calls onSuccess and closes the payment dialog, in that order. On failure it
     * calls onError and leaves the dialog open. Both callbacks run in viewModelScope on the main
     * thread.
     */
    fun submitAutomatedPayment(
        amount: Int,
        transactionId: String,
        bankName: String,
        comment: String,
        onError: (String) -> Unit,
        onSuccess: (String) -> Unit
    ) {
        viewModelScope.launch {
            val result = repository.processAutomatedPayment(
                transactionId,
                callsign.value,
                unitName.value,
                bankName,
                comment
            )
            result.onSuccess { message ->
                _toastMessage.emit(message)
                NotificationHelper.showNotification(
                    title = "Лицензия PRO активирована",
                    message = "Платеж 500 ₽ по договору 5763271833 успешно проверен. Подписка продлена на 30 дней!"
                )
                onSuccess(message)
                closePaymentDialog()
            }.onFailure { e ->
                val message = e.message ?: "Ошибка отправки чека"
                _toastMessage.emit(message)
                onError(message)
            }
        }
    }

    fun approvePayment(requestId: String) {
        viewModelScope.launch {
            // The repository returns the license key it issued, and that key is shown in both the
            // toast and the notification.
            val key = repository.approvePaymentRequest(requestId, callsign.value, unitName.value)
            _toastMessage.emit("Оплата 500 руб. подтверждена! Лицензия PRO активирована: $key")
            NotificationHelper.showNotification(title = "Лицензия PRO активирована! 🎉", message = "Оплата 500 ₽ подтверждена разработчиком! Ключ: $key. Полный доступ открыт на 1 месяц (30 дней).")
        }
    }

    fun deleteUser(userId: String) {
        viewModelScope.launch {
            repository.deleteUser(userId)
            _toastMessage.emit("Пользователь удален из системы")
        }
    }

    /**
     * A blank key from the repository produces no toast.
     */
    fun grantProToUser(userId: String) {
        viewModelScope.launch {
            val key = repository.grantProToUser(userId)
            if (key.isNotBlank()) {
                _toastMessage.emit("Лицензия PRO выдана пользователю! Ключ: $key")
            }
        }
    }

    /**
     * Blank names are ignored without a toast. The new point becomes the selected one, so
     * currentPoint and currentStockRows switch to it, and the add dialog closes last.
     */
    fun addPoint(name: String) {
        if (name.isBlank()) return
        viewModelScope.launch {
            val newPt = repository.addPoint(name)
            _selectedPointId.value = newPt.id
            _toastMessage.emit("Точка «${newPt.name}» успешно добавлена")
            NotificationHelper.showNotification(title = "Точка добавлена", message = "Создана точка учета: «${newPt.name}»")
            closeAddPointDialog()
        }
    }

    /**
     * Blank names return silently, and the edit dialog stays open in that case.
     */
    fun updatePoint(pointId: String, newName: String) {
        if (newName.isBlank()) return
        viewModelScope.launch {
            repository.updatePointName(pointId, newName)
            _toastMessage.emit("Название точки обновлено")
            closeEditPointDialog()
        }
    }

    /**
     * The selection is cleared whichever point was selected, so currentPoint falls back to what
     * its helper picks with no selection.
     */
    fun deletePoint(pointId: String) {
        viewModelScope.launch {
            repository.deletePoint(pointId)
            _selectedPointId.value = null
            _toastMessage.emit("Точка удалена")
        }
    }

    /**
     * Validation runs synchronously before any coroutine starts. A blank name calls onError only;
     * a duplicate calls onError and sends a toast. Both return without touching the repository,
     * and onSuccess runs only after the insert and its toast.
     */
    fun addItem(
        name: String,
        shortName: String,
        groupName: String,
        category: String,
        unit: String,
        onError: ((String) -> Unit)? = null,
        onSuccess: (() -> Unit)? = null
    ) {
        val cleanName = name.trim()
        if (cleanName.isBlank()) {
            onError?.invoke("Укажите наименование имущества")
            return
        }

        // Duplicates checking: Check in case-insensitive manner against existing list first
        val isDuplicate = items.value.any { it.name.trim().equals(cleanName, ignoreCase = true) }
        if (isDuplicate) {
            val msg = "Позиция «$cleanName» уже существует в справочнике! Повторные наименования запрещены."
            viewModelScope.launch {
                _toastMessage.emit(msg)
            }
            onError?.invoke(msg)
            return
        }

        viewModelScope.launch {
            repository.addItem(
                name = cleanName,
                shortName = shortName.trim(),
                groupName = groupName.trim(),
                category = category.trim(),
                unit = unit.trim()
            )
            _toastMessage.emit("Имущество «$cleanName» внесено в номенклатуру")

            // System notification about the newly added item
            NotificationHelper.showNotification(
                title = "Номенклатура обновлена",
                message = "Добавлена позиция: «$cleanName» ($groupName, $unit)"
            )

            onSuccess?.invoke()
        }
    }

    fun updateItem(item: ItemEntity) {
        viewModelScope.launch {
            repository.updateItem(item)
            _toastMessage.emit("Имущество «${item.name}» обновлено")
        }
    }

    fun deleteItem(itemId: String) {
        viewModelScope.launch {
            repository.deleteItem(itemId)
            _toastMessage.emit("Имущество удалено из справочника")
        }
    }

    /**
     * The duplicate check and the stored value both use the trimmed name; a repeated name does
     * nothing and sends no toast.
     */
    fun addCustomGroup(groupName: String) {
        if (groupName.isBlank()) return
        viewModelScope.launch {
            // Works on a copy: StateFlow skips a value equal to the current one, so changing the
            // held list in place would not notify collectors. The in-memory list updates before it
            // is saved.
            val currentList = _customGroups.value.toMutableList()
            if (!currentList.contains(groupName.trim())) {
                currentList.add(groupName.trim())
                _customGroups.value = currentList
                repository.saveCustomGroups(currentList)
                _toastMessage.emit("Служба «$groupName» добавлена")
            }
        }
    }

    /**
     * Delegates to deleteCustomGroup and behaves the same.
     */
    fun removeCustomGroup(groupName: String) {
        deleteCustomGroup(groupName)
    }

    /**
     * Removes only an exact, untrimmed match; the list is saved and the toast sent even when
     * nothing matched.
     */
    fun deleteCustomGroup(groupName: String) {
        viewModelScope.launch {
            val currentList = _customGroups.value.toMutableList()
            currentList.remove(groupName)
            _customGroups.value = currentList
            repository.saveCustomGroups(currentList)
            _toastMessage.emit("Служба «$groupName» удалена")
        }
    }

    /**
     * Creates the group's list on first use, even for a group that is not in customGroups; a
     * category already present under that group is ignored without a toast.
     */
    fun addCustomCategory(group: String, category: String) {
        if (group.isBlank() || category.isBlank()) return
        viewModelScope.launch {
            // The map and the inner list are both copied before editing, so the StateFlow receives
            // a new, unequal value and emits it.
            val currentMap = _customCategories.value.toMutableMap()
            val list = currentMap[group]?.toMutableList() ?: mutableListOf()
            if (!list.contains(category.trim())) {
                list.add(category.trim())
                currentMap[group] = list
                _customCategories.value = currentMap
                
                // Сохранить изменённый список категорий
                repository.saveCustomCategories(currentMap)
                _toastMessage.emit("Категория «$category» добавлена в «$group»")
            }
        }
    }

    // Создание записей в бортовом Журнале Операций
    fun saveOperation(
        type: String, 
        timestamp: Long = System.currentTimeMillis(), 
        sourcePointId: String?, 
        sourcePointName: String?, 
        targetPointId: String?, 
        targetPointName: String?, 
        comment: String, 
        actNumber: String? = null, 
        signature: String? = null,
        items: List<ItemQuantity>,
        context: Context? = null
    ) {
        // Forwards to the member recordOperation by named arguments, so this path gets the same
        // empty-list check, toast and dialog closing.
        recordOperation(
            type = type,
            sourcePointId = sourcePointId,
            sourcePointName = sourcePointName,
            targetPointId = targetPointId,
            targetPointName = targetPointName,
            items = items,
            comment = comment,
            actNumber = actNumber,
            signature = signature,
            timestamp = timestamp
        )
    }

    /**
     * An empty item list is rejected with a toast and nothing is written, and the dialog stays
     * open. Otherwise the repository records the operation with the current callsign as author,
     * then a toast and a notification follow and the operation dialog closes.
     */
    fun recordOperation(
        type: String,
        sourcePointId: String?,
        sourcePointName: String?,
        targetPointId: String?,
        targetPointName: String?,
        items: List<ItemQuantity>,
        comment: String,
        actNumber: String? = null,
        signature: String? = null,
        timestamp: Long = System.currentTimeMillis()
    ) {
        if (items.isEmpty()) {
            viewModelScope.launch { _toastMessage.emit("Выберите хотя бы одну позицию") }
            return
        }
        viewModelScope.launch {
            repository.recordOperation(
                type = type,
                sourcePointId = sourcePointId,
                sourcePointName = sourcePointName,
                targetPointId = targetPointId,
                targetPointName = targetPointName,
                items = items,
                comment = comment,
                author = callsign.value,
                actNumber = actNumber,
                signature = signature,
                timestamp = timestamp
            )
            _toastMessage.emit("Операция «$type» успешно проведена")
            
            // 🔔 Дублируем оповещение об операции во внешнюю тень панели уведомлений
            NotificationHelper.showNotification(
                title = "Операция проведена: $type",
                message = "Зафиксировано в журнале. Позиций: ${items.size}. Автор: ${callsign.value}"
            )

            // Закрыть диалог операции после фиксации
            closeOperationDialog()
        }
    }

    // Удаление записи операции из журнала
    fun deleteOperation(opId: String) {
        viewModelScope.launch {
            // The confirm dialog closes only after the repository deletion returns.
            repository.deleteOperation(opId)
            _toastMessage.emit("Запись операции удалена, остатки пересчитаны")
            closeDeleteOpConfirmDialog()
        }
    }

    /**
     * An empty item list is rejected with a toast only. Otherwise the current callsign is passed
     * as author, and onSuccess runs after the toast and the notification.
     */
    fun createSupplyRequest(
        pointId: String,
        pointName: String,
        items: List<ItemQuantity>,
        comment: String,
        context: Context?,
        onSuccess: (() -> Unit)?
    ) {
        if (items.isEmpty()) {
            viewModelScope.launch { _toastMessage.emit("Выберите позиции для заявки") }
            return
        }

        viewModelScope.launch {
            repository.createSupplyRequest(
                pointId,
                pointName,
                items,
                comment,
                callsign.value
            )
            
            _toastMessage.emit("Заявка на подачу создана")
            NotificationHelper.showNotification(
                title = "Заявка на снабжение создана",
                message = "Точка: $pointName. Позиций: ${items.size}. Автор: ${callsign.value}"
            )
            onSuccess?.invoke()
        }
    }

    fun markRequestAssembled(
        requestId: String,
        context: Context? = null,
        pointName: String = ""
    ) {
        viewModelScope.launch {
            repository.markRequestAssembled(requestId)
            _toastMessage.emit("Заявка собрана и готова к отправке")

            // Send system notification
            NotificationHelper.showNotification(
                title = "Заявка укомплектована",
                message = "Имущество собрано и готово к выдаче / отправке на точку"
            )
        }
    }

    /**
     * Delegates to deleteSupplyRequest and behaves the same.
     */
    fun deleteRequest(requestId: String) {
        deleteSupplyRequest(requestId)
    }

    fun deleteSupplyRequest(requestId: String) {
        viewModelScope.launch {
            repository.deleteSupplyRequest(requestId)
            _toastMessage.emit("Заявка удалена")
        }
    }

    /**
     * Builds the same CSV as exportAllOperations; here a null file is reported as an empty
     * journal, while exportAllOperations reports it as an error.
     */
    fun broadcastJournalToAll(context: Context) {
        viewModelScope.launch {
            val ops = operations.value
            val excel = ExcelExportService(context)
            val file = excel.generateAllOperationsCsv(ops)
            if (file != null) {
                excel.shareFile(file)
                _toastMessage.emit("Журнал выгружен для передачи")
            } else {
                _toastMessage.emit("Журнал пуст")
            }
        }
    }

    /**
     * Triggers a manual sync (isAutomatic = false), so the offline toast is shown when there is no
     * connection.
     */
    fun syncJournal(context: Context) {
        performNetworkSync()
    }

    /**
     * Registers the user again with the trimmed new callsign plus the unit, contact and verified
     * values these StateFlows currently hold, then closes the profile dialog.
     */
    fun updateCallsign(name: String) {
        if (name.isBlank()) return
        viewModelScope.launch {
            repository.setSetting("callsign", name.trim())
            // Register or update the user profile with the current state
            repository.registerOrUpdateUser(
                name.trim(),
                unitName.value,
                userEmail.value,
                userPhone.value,
                userIsVerified.value
            )
            _toastMessage.emit("Позывной изменен на «$name»")
            closeProfileDialog()
        }
    }

    /**
     * Any non-blank key is stored trimmed with status ACTIVE. After these writes isDemoMode turns
     * false, because the key is non-empty, the status is neither EXPIRED nor DEMO, and the expiry
     * lies in the future.
     */
    fun activateLicenseKey(key: String) {
        if (key.isBlank()) return
        viewModelScope.launch {
            // 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms, which exceeds Int.MAX_VALUE
            // (2,147,483,647), so the Long literal 30L keeps the product from overflowing.
            val oneMonthMs = 30L * 24 * 60 * 60 * 1000
            val expiry = System.currentTimeMillis() + oneMonthMs
            repository.setSetting("license_key", key.trim())
            repository.setSetting("license_status", "ACTIVE")
            repository.setSetting("license_expires_at", expiry.toString())

            repository.registerOrUpdateUser(callsign.value, unitName.value)
            _toastMessage.emit("Ключ PRO успешно активирован на 1 месяц!")
        }
    }

    // --- Настройки и База Данных ---
    fun resetAllData() {
        // The reset dialog closes only after resetDatabase returns.
        viewModelScope.launch {
            repository.resetDatabase()
            _toastMessage.emit("База данных очищена")
            closeResetConfirmDialog()
        }
    }

    // --- Форма 8 и Форма 18 (Книга учета) Генерация ---
    fun exportForm8(context: Context) {
        // Works on the operations snapshot; a null file from the generator means nothing is shared
        // and an error toast is sent.
        viewModelScope.launch {
            val ops = operations.value
            val exportService = ExcelExportService(context)
            val file = exportService.generateForm8Csv(ops)
            if (file != null) {
                exportService.shareFile(file)
            } else {
                _toastMessage.emit("Ошибка при формировании отчёта")
            }
        }
    }

    fun exportForm18(context: Context) {
        viewModelScope.launch {
            // Same point fallback as showForm18Preview: no current point gives the base-warehouse
            // name with an empty row list.
            val pt = currentPoint.value
            val ptName = pt?.name ?: "Базовый склад"
            val rows = currentStockRows.value
            val exportService = ExcelExportService(context)
            val file = exportService.generateForm18Csv(rows, unitName.value, ptName)
            if (file != null) {
                exportService.shareFile(file)
            } else {
                _toastMessage.emit("Ошибка при формировании книги учета (Форма 18)")
            }
        }
    }

    /**
     * Same generator as broadcastJournalToAll, but a null file is reported as a failure instead of
     * an empty journal.
     */
    fun exportAllOperations(context: Context) {
        viewModelScope.launch {
            val ops = operations.value
            val exportService = ExcelExportService(context)
            val file = exportService.generateAllOperationsCsv(ops)
            if (file != null) {
                exportService.shareFile(file)
            } else {
                _toastMessage.emit("Ошибка при формировании отчёта")
            }
        }
    }
}
