package com.example.ui.viewmodel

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
import com.example.utils.NetworkMonitor
import com.example.utils.PreviewDocument
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class KapterkaViewModel(
    private val repository: InventoryRepository,
    private val networkMonitor: NetworkMonitor? = null
) : ViewModel() {

    // =======================================================================
    // ОБЩИЕ ПОТОКИ ДАННЫХ
    // =======================================================================

    private val _lastSyncTime = MutableStateFlow(
        SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
    )
    /**
     * Starts as the time this ViewModel was created, formatted HH:mm in the device locale.
     */
    val lastSyncTime: StateFlow<String> = _lastSyncTime.asStateFlow()

    /**
     * WhileSubscribed(5000) keeps the upstream alive for 5 s after the last collector leaves, so a
     * brief resubscription does not restart the query.
     */
    val points: StateFlow<List<PointEntity>> = repository.points.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList()
    )

    val items: StateFlow<List<ItemEntity>> = repository.items.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList()
    )

    val operations: StateFlow<List<OperationWithItems>> = repository.operations.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList()
    )

    val requests: StateFlow<List<SupplyRequestWithItems>> = repository.requests.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList()
    )

    val paymentRequests: StateFlow<List<PaymentRequestEntity>> = repository.paymentRequests.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList()
    )

    // App Users
    val appUsers = repository.getAppUsers().stateIn(
        viewModelScope, kotlinx.coroutines.flow.SharingStarted.WhileSubscribed(5000), emptyList()
    )
    val userCount = repository.getUserCount().stateIn(
        viewModelScope, kotlinx.coroutines.flow.SharingStarted.WhileSubscribed(5000), 0
    )

    /**
     * Only the exact string "true" enables this; a missing or any other value means false.
     */
    val hideBasePoint: StateFlow<Boolean> = repository.getSetting("hide_base_point").map { it == "true" }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    // =======================================================================
    // ТЕКУЩИЙ ВЫБРАННЫЙ ПУНКТ ПРИЕМА (BASE POINT / ПВПРОиВ)
    // =======================================================================

    private val _selectedPointId = MutableStateFlow<String?>(null)
    val selectedPointId: StateFlow<String?> = _selectedPointId.asStateFlow()

    // Текущий пункт приёма: выбранный пользователем либо подобранный автоматически
    val currentPoint: StateFlow<PointEntity?> = combine(
        points,
        _selectedPointId,
        hideBasePoint
    ) { ptsList, selectedId, hide ->
        if (selectedId != null) {
            // A selected id that is no longer in the list yields null rather than falling back to
            // an automatic choice.
            ptsList.find { it.id == selectedId }
        } else {
            // With no explicit selection, base points win unless hidden. When hidden, the fallback
            // still allows any non-hospital point, including a base point that is not a hospital.
            val bases = if (hide) emptyList() else ptsList.filter { it.isBasePoint }
            val fallbackPoints = if (hide) ptsList.filter { !it.isHospital } else ptsList.filter { it.isBasePoint || !it.isHospital }
            bases.firstOrNull() ?: fallbackPoints.firstOrNull()
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    // Остатки текущего выбранного пункта приема
    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    val currentStockRows: StateFlow<List<StockBalanceRow>> = currentPoint.flatMapLatest { pt ->
        if (pt == null) {
            // No current point means an empty stock list. flatMapLatest drops the previous point's
            // stock subscription whenever the point changes.
            kotlinx.coroutines.flow.flowOf(emptyList())
        } else {
            // Every stock row is read and filtered here by point id, so each change in any point's
            // stock re-emits this list.
            repository.allStockRows.map { rows ->
                rows.filter { it.pointId == pt.id }
            }
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Настройки профиля пользователя
    val unitName = repository.getSetting("unit_name").map { it ?: "" }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "")
    val callsign = repository.getSetting("callsign").map { it ?: "" }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "")

    // Пользователь и верификация
    val userEmail = repository.getSetting("user_email").map { it ?: "" }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "")
    val isUserLoggedIn = repository.getSetting("is_user_logged_in").map { it == "true" }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)
    val userPhone = repository.getSetting("user_phone").map { it ?: "" }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "")
    val userIsVerified = repository.getSetting("user_is_verified").map { it == "true" }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    // Настройки лицензии
    val licenseKey = repository.getSetting("license_key").map { it ?: "" }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "")
    /**
     * A missing status counts as DEMO.
     */
    val licenseStatus = repository.getSetting("license_status").map { it ?: "DEMO" }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "DEMO")
    /**
     * A missing or unparsable expiry becomes 0, which licenseDaysLeft treats as having no licence.
     */
    val licenseExpiresAt = repository.getSetting("license_expires_at").map { s -> s?.toLongOrNull() ?: 0L }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0L)
    /**
     * Until init writes first_launch_time, a missing value falls back to the current time, so the
     * trial reads as freshly started (3 days).
     */
    val firstLaunchTime = repository.getSetting("first_launch_time").map { s -> s?.toLongOrNull() ?: System.currentTimeMillis() }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), System.currentTimeMillis())

    // Расчет оставшихся дней демо или полной лицензии
    val trialDaysLeft = firstLaunchTime.map { firstTime ->
        val diff = System.currentTimeMillis() - firstTime
        // Integer division truncates to whole days: 2.9 days (250,560,000 ms) since first launch
        // gives 2, so 1 day is left.
        val daysDiff = diff / (1000 * 60 * 60 * 24)
        val left = 3 - daysDiff.toInt()
        if (left < 0) 0 else left
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 3)

    val licenseDaysLeft = licenseExpiresAt.map { expiresAt ->
        if (expiresAt <= 0L) return@map 0
        val diff = expiresAt - System.currentTimeMillis()
        // Truncates toward zero, so 1.5 days remaining shows 1 and anything under a full day shows
        // 0, the same as an expired licence.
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
    private val _isOnline = MutableStateFlow(false)
    /**
     * False until the monitor reports, and it stays false when no monitor is supplied.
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
    val customGroups = _customGroups.asStateFlow()

    /**
     * Empty until init loads the stored categories.
     */
    private val _customCategories = MutableStateFlow<Map<String, List<String>>>(emptyMap())
    val customCategories = _customCategories.asStateFlow()

    // SharedFlow для выброса уведомлений (Toast)
    private val _toastMessage = MutableSharedFlow<String>()
    val toastMessage = _toastMessage.asSharedFlow()

    var activeOperationType = MutableStateFlow<String?>(null)

    // Диалог создания или редактирования ПВПРОиВ
    var isAddPointDialogOpen = MutableStateFlow(false)
    var pointToEdit = MutableStateFlow<PointEntity?>(null)
    var isProfileDialogOpen = MutableStateFlow(false)
    var isResetConfirmDialogOpen = MutableStateFlow(false)
    var isExcelExportDialogOpen = MutableStateFlow(false)
    var isInstructionDialogOpen = MutableStateFlow(false)

    // Операция, ожидающая удаления
    var opToDelete = MutableStateFlow<OperationWithItems?>(null)

    // Диалоги оплаты и скрытого меню
    var isPaymentDialogOpen = MutableStateFlow(false)
    var isSecretCodeDialogOpen = MutableStateFlow(false)
    var isSecretDevMenuOpen = MutableStateFlow(false)

    // Документ для предпросмотра
    var previewDocumentState = MutableStateFlow<PreviewDocument?>(null)

    // =======================================================================
    // ИНИЦИАЛИЗАЦИЯ
    // =======================================================================
    init {
        viewModelScope.launch {
            // Инициализируем первое посещение если нет записи
            val firstTimeSetting = repository.getSetting("first_launch_time").firstOrNull()
            // The value is written only when absent, so later launches keep the original trial
            // start.
            if (firstTimeSetting == null) {
                repository.setSetting("first_launch_time", System.currentTimeMillis().toString())
            }

            // Seeding runs before the recalculation so that balances include the seeded data. The
            // groups and categories loaded after it replace the built-in defaults above.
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
                // Reads connectivity once before collecting, so the flag is set even before the
                // monitor emits.
                _isOnline.value = monitor.checkCurrentConnectivity()
                monitor.isOnline.collect { online ->
                    _isOnline.value = online
                    // A sync is started on every transition to online, not just the first one.
                    if (online) {
                        // При появлении сети — пытаемся синхронизировать
                        syncWithServer()
                    }
                }
            }
        }
    }
}
