package com.example.ui.viewmodel

import androidx.lifecycle.ViewModel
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
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

class KapterkaViewModel : ViewModel() {
    private val repository: InventoryRepository
    private val networkMonitor: NetworkMonitor

    // last sync time
    private val _lastSyncTime = MutableStateFlow("Ждем сеть...")
    val lastSyncTime: StateFlow<String> = _lastSyncTime

    // Flows of DB
    val points: StateFlow<List<PointEntity>>
    val items: StateFlow<List<ItemEntity>>
    val operations: StateFlow<List<OperationWithItems>>
    val requests: StateFlow<List<SupplyRequestWithItems>>
    val paymentRequests: StateFlow<List<PaymentRequestEntity>>
    val appUsers: StateFlow<List<AppUserEntity>>
    val userCount: StateFlow<Int>
    val hideBasePoint: StateFlow<Boolean>

    // Selected Point Detail State
    private val _selectedPointId = MutableStateFlow("")
    val selectedPointId: StateFlow<String> = _selectedPointId

    val currentPoint: StateFlow<PointEntity?>
    val currentStockRows: StateFlow<List<StockBalanceRow>>

    // Current user profile
    val unitName: StateFlow<String>
    val callsign: StateFlow<String>
    val userEmail: StateFlow<String>
    val isUserLoggedIn: StateFlow<Boolean>
    val userPhone: StateFlow<String>
    val userIsVerified: StateFlow<Boolean>
    
    val licenseKey: StateFlow<String?>
    val licenseStatus: StateFlow<String?>
    val licenseExpiresAt: StateFlow<Long?>
    val firstLaunchTime: StateFlow<Long?>
    val trialDaysLeft: StateFlow<Int>
    val licenseDaysLeft: StateFlow<Int>
    val isDemoMode: StateFlow<Boolean>
    
    val lastFiringPointId: StateFlow<String>

    // Offline sync state
    private val _isOnline = MutableStateFlow(false)
    val isOnline: StateFlow<Boolean> = _isOnline
    val pendingChangesCount: StateFlow<Int>

    // Custom user choices
    private val _customGroups = MutableStateFlow<List<String>>(listOf("РМО"))
    val customGroups: StateFlow<List<String>> = _customGroups
    /**
     * The default category map is keyed by the single default group, so that key must stay equal
     * to the entry in _customGroups for lookups by group to find the list.
     */
    private val _customCategories = MutableStateFlow<Map<String, List<String>>>(
        mapOf("РМО" to listOf("Связь", "Аккумуляторы", "Литий-ионные", "Бытовая химия", "Тепловизорные прицелы", "Ночные прицелы", "Боеприпасы", "БПЛА"))
    )
    val customCategories: StateFlow<Map<String, List<String>>> = _customCategories

    // Toast message channel
    private val _toastMessage = MutableSharedFlow<String>()
    val toastMessage: SharedFlow<String> = _toastMessage

    // Dialog overlay visibility states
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
}
