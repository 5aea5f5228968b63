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
import com.example.utils.NotificationHelper
import com.example.utils.PreviewDocument
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn

/**
 * Needed for flatMapLatest.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class KapterkaViewModel(
    private val repository: InventoryRepository,
    private val networkMonitor: NetworkMonitor? = null
) : ViewModel() {

    // Time of the last successful network sync
    private val _lastSyncTime = MutableStateFlow<String>("")
    /**
     * Empty until the first online sync.
     */
    val lastSyncTime: StateFlow<String> = _lastSyncTime

    /**
     * The upstream stays active for 5 s after the last collector leaves, so a quick resubscribe
     * keeps the query. It reads emptyList until the first emission.
     */
    val points: StateFlow<List<PointEntity>> = repository.allPoints
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val items: StateFlow<List<ItemEntity>> = repository.allItems
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val operations: StateFlow<List<OperationWithItems>> = repository.allOperations
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val requests: StateFlow<List<SupplyRequestWithItems>> = repository.allRequests
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val paymentRequests: StateFlow<List<PaymentRequestEntity>> = repository.allPaymentRequests
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val appUsers: StateFlow<List<AppUserEntity>> = repository.allUsers
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val userCount: StateFlow<Int> = repository.userCount
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0)

    val hideBasePoint: StateFlow<Boolean> = MutableStateFlow(false)

    // Filter StockBalance dynamically
    val selectedPointId: StateFlow<String> = MutableStateFlow<String>("")

    // UI Selection / Database synchronization states
    val unitName: StateFlow<String> = MutableStateFlow<String>("")
    val callsign: StateFlow<String> = MutableStateFlow<String>("")
    val userEmail: StateFlow<String> = MutableStateFlow<String>("")
    val isUserLoggedIn: StateFlow<Boolean> = MutableStateFlow<Boolean>(false)
    val userPhone: StateFlow<String> = MutableStateFlow<String>("")
    val userIsVerified: StateFlow<Boolean> = MutableStateFlow<Boolean>(false)

    val licenseKey: StateFlow<String> = MutableStateFlow<String>("")
    val licenseStatus: StateFlow<String> = MutableStateFlow<String>("none")

    val licenseExpiresAt: StateFlow<Long> = MutableStateFlow<Long>(0L) // timestamp of expiration
    val firstLaunchTime: StateFlow<Long> = MutableStateFlow<Long>(0L) // timestamp of first app launch
    val trialDaysLeft: StateFlow<Int> = MutableStateFlow<Int>(7)
    val licenseDaysLeft: StateFlow<Int> = MutableStateFlow<Int>(0)

    val isDemoMode: StateFlow<Boolean> = MutableStateFlow<Boolean>(false)

    // Last selected firing point
    val lastFiringPointId: StateFlow<String> = MutableStateFlow<String>("")

    // Network status monitoring state
    private val _isOnline = MutableStateFlow<Boolean>(true)
    val isOnline: StateFlow<Boolean> = _isOnline
    /**
     * Uses a 2 s grace window, shorter than the other flows, and reads 0 until the repository
     * emits.
     */
    val pendingChangesCount: StateFlow<Int> = repository.pendingChangesCountFlow
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(2000), 0)

    // Editable custom lists for groups and categories
    val customGroups: StateFlow<List<String>> = repository.allCustomGroups
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val customCategories: StateFlow<Map<String, List<String>>> = MutableStateFlow<Map<String, List<String>>>(
        mapOf(
            "strel" to listOf("ИГЛА", "ФПВ", "ФПВ РАЗ", "ТОРАЛКА", "ЗАЛПА", "ОРЛАН"),
            "devices" to listOf("ДВИГАТЕЛЬ", "ВОЛНА", "БАН", "ПАНЗИРЬ", "РОЙ", "ДВЕРИ", "ВИБРОДАТЧИКИ", "ФАРШПУИВАЛЫ"),
            "spare" to listOf("ЧЕРЕЗ", "АККУМ", "БП", "ТРИММЕРНАЯ ЛИНЯ", "ВЕРЕВКА", "РЕГУЛЯТОРЫ"),
            "medic" to listOf("ПОЛИФЕПАМ", "МЕГЛЮМИН", "ЖГУТ", "САМОКЛЕЙ", "НАРОКАТ", "БИНТ"),
            "sidr" to listOf("БПЛА СИДР", "ФВ", "ОБВОДКА", "ФЕРЗУ"),
            "drones" to listOf("М 25", "М 35", "МПВО", "М 35 Д", "МПВО Д"),
            "wire" to listOf("0.4", "0.5", "0.6", "0.8")
        )
    )

    // Events
    private val _toastMessage = MutableSharedFlow<String>()
    /**
     * Replay is zero, so late collectors never see earlier messages.
     */
    val toastMessage: SharedFlow<String> = _toastMessage

    // Details of the currently selected point
    val currentPoint: StateFlow<PointEntity?> = selectedPointId
        .flatMapLatest { id ->
            if (id.isEmpty()) {
                // An empty id gives null, not a database lookup.
                kotlinx.coroutines.flow.flowOf(null)
            } else {
                repository.getPointByIdFlow(id)
            }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    // Current Point Stock Balances Flow
    val currentStockRows: StateFlow<List<StockBalanceRow>> = selectedPointId
        .flatMapLatest { id ->
            if (id.isEmpty()) {
                // An empty id gives an empty list instead of querying the repository.
                kotlinx.coroutines.flow.flowOf(emptyList())
            } else {
                repository.getStockRowsForPoint(id)
            }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // UI state holders for screens and dialogs
    var activeOperationType = MutableStateFlow<String?>(null)
    var isAddPointDialogOpen = MutableStateFlow(false)
    var pointToEdit = MutableStateFlow<PointEntity?>(null)
    var isProfileDialogOpen = MutableStateFlow(false)
    var isResetConfirmDialogOpen = MutableStateFlow(false)
    var isExcelExportDialogOpen = MutableStateFlow(false)
    var isInstructionDialogOpen = MutableStateFlow(false)
    var opToDelete = MutableStateFlow<OperationWithItems?>(null)
    var isPaymentDialogOpen = MutableStateFlow(false)
    var isSecretCodeDialogOpen = MutableStateFlow(false)
    var isSecretDevMenuOpen = MutableStateFlow(false)
    var previewDocumentState = MutableStateFlow<PreviewDocument?>(null)

    /**
     * Returns the repository flow directly, not shared through stateIn like currentStockRows.
     */
    fun getStockRowsForPoint(pointId: String): Flow<List<StockBalanceRow>> {
        return repository.getStockRowsForPoint(pointId)
    }

    /**
     * Offline runs only record the state and exit. Automatic runs stay silent, and only manual
     * ones toast the queue size. Online runs always toast and notify.
     */
    fun performNetworkSync(isAutomatic: Boolean = false) {
        viewModelScope.launch {
            // Check real internet access; without a monitor, keep the last known state
            val hasRealConnection = networkMonitor?.verifyRealInternetAccess() ?: _isOnline.value
            
            if (!hasRealConnection) {
                _isOnline.value = false
                val pendingCount = repository.getPendingChangesCount()
                if (!isAutomatic) {
                    _toastMessage.emit("Нет связи с сетью. Данные сохранены локально (в очереди: $pendingCount).")
                }
                return@launch
            }

            _isOnline.value = true
            // Read before clearPendingChanges so the message can report how many changes were
            // queued. Reading after the clear would always report the queue as empty.
            val pendingCount = repository.getPendingChangesCount()
            
            // Time of day only, in the default locale, e.g. "14:05:09". Syncs on different days
            // look alike.
            val timestamp = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date())
            // Set before the profile upload, so it marks when this sync started, not when it
            // finished.
            _lastSyncTime.value = timestamp
            
            // Register the current user profile with the backend
            repository.registerOrUpdateUser(
                callsign = callsign.value,
                unit = unitName.value,
                email = userEmail.value,
                phone = userPhone.value,
                isVerified = userIsVerified.value
            )
            
            // Cleared only after registerOrUpdateUser returns. If it throws, the coroutine ends
            // here and the queue stays intact.
            repository.clearPendingChanges()

            val message = if (pendingCount > 0) {
                "Связь восстановлена! Накопленные данные ($pendingCount изм.) успешно выгружены в сеть ($timestamp)."
            } else {
                "Связь активна. Все данные журнала и остатков синхронизированы ($timestamp)."
            }
            
            // With no replay or buffer, this is dropped if no screen is collecting. Otherwise it
            // suspends until every collector takes it.
            _toastMessage.emit(message)
            
            // Show a local notification
            NotificationHelper.showNotification(
                title = "Сетевая синхронизация выполнена 📡",
                text = message
            )
        }
    }

}
