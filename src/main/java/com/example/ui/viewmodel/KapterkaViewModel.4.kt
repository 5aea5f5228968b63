package com.example.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.local.PointEntity
import com.example.data.repository.InventoryRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class KapterkaViewModel(
    private val repository: InventoryRepository
) : ViewModel() {

    private val _selectedPointId = MutableStateFlow("")
    private val _isOnline = MutableStateFlow(true)
    /**
     * A MutableSharedFlow with no replay or buffer drops a message emitted while no one collects
     * it, and while collectors exist emit suspends until each has received it.
     */
    private val _toastMessage = MutableSharedFlow<String>()
    /**
     * Null means no operation dialog is open, and any other value is the type it was opened with.
     */
    private var activeOperationType = MutableStateFlow<String?>(null)
    private var isAddPointDialogOpen = MutableStateFlow(false)
    /**
     * A non-null value opens the edit dialog for that point, and null closes it.
     */
    private var pointToEdit = MutableStateFlow<PointEntity?>(null)
    private var isProfileDialogOpen = MutableStateFlow(false)
    private var isResetConfirmDialogOpen = MutableStateFlow(false)
    private var isExcelExportDialogOpen = MutableStateFlow(false)
    private var isInstructionDialogOpen = MutableStateFlow(false)

    fun selectPoint(pointId: String) {
        _selectedPointId.value = pointId
    }

    fun toggleHideBasePoint(hide: Boolean) {
        viewModelScope.launch {
            repository.setSetting("hide_base_point", hide.toString())
        }
    }

    /**
     * Held only in memory, so it starts as true in each new ViewModel.
     */
    fun toggleOnlineStatus() {
        _isOnline.value = !_isOnline.value
    }

    fun login(
        callsignInput: String,
        unitNameInput: String,
        emailInput: String = "",
        phoneInput: String = ""
    ) {
        // The login flag is written before registerOrUpdateUser, so if that call throws, the
        // session stays marked logged in and no welcome toast is sent.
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

    fun logout() {
        // Only the session flag is cleared, and the stored callsign, unit, email and phone remain.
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
        // Goes through login, so this also marks the user as verified in the repository and emits
        // the welcome toast.
        login(callsignText, unitNameText, emailText, phoneText)
    }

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
            // This runs only after the toast emit returns, so with an active collector the dialog
            // closes after the message has been handed over.
            closeProfileDialog()
        }
    }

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
}
