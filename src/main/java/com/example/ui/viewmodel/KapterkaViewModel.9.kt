package com.example.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.repository.InventoryRepository
import com.example.data.repository.ItemQuantity
import com.example.utils.ExcelExportService
import com.example.utils.NotificationHelper
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

// This file shows one part of the KapterkaViewModel class. This part holds the
// supply-request, journal and profile-name actions, which run their work in the
// view model's scope and report the outcome through the toast flow.
// Members used here but declared elsewhere in the class:
//   val operations: StateFlow<List<OperationWithItems>>
//   val unitName: StateFlow<String>
//   val callsign: StateFlow<String>
//   val userEmail: StateFlow<String>
//   val userPhone: StateFlow<String>
//   val userIsVerified: StateFlow<Boolean>
//   fun performNetworkSync(Boolean), whose argument has a default value
//   fun closeProfileDialog()
class KapterkaViewModel(
    internal val repository: InventoryRepository
) : ViewModel() {

    /**
     * Without replay or buffer, a message emitted while nothing collects is dropped, and emit
     * suspends until every current collector takes it.
     */
    private val _toastMessage = MutableSharedFlow<String>()

    fun createSupplyRequest(
        pointId: String,
        pointName: String,
        items: List<ItemQuantity>,
        comment: String,
        context: android.content.Context?,
        onSuccess: (() -> Unit)?
    ) {
        if (items.isEmpty()) {
            // emit suspends, so even this early message needs a coroutine.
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
            // Runs only after the repository call returns, so if it throws, no toast, notification
            // or callback follows.
            onSuccess?.invoke()
        }
    }

    fun markRequestAssembled(
        requestId: String,
        context: android.content.Context? = null,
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

    fun deleteRequest(requestId: String) {
        deleteSupplyRequest(requestId)
    }

    fun deleteSupplyRequest(requestId: String) {
        viewModelScope.launch {
            repository.deleteSupplyRequest(requestId)
            _toastMessage.emit("Заявка удалена")
        }
    }

    fun broadcastJournalToAll(context: android.content.Context) {
        viewModelScope.launch {
            // Takes the journal as it stands when the coroutine starts.
            val ops = operations.value
            val excel = ExcelExportService(context)
            val file = excel.generateAllOperationsCsv(ops)
            // A null file means there was nothing to share, and it is reported as an empty
            // journal.
            if (file != null) {
                excel.shareFile(file)
                _toastMessage.emit("Журнал выгружен для передачи")
            } else {
                _toastMessage.emit("Журнал пуст")
            }
        }
    }

    fun syncJournal(context: android.content.Context) {
        performNetworkSync()
    }

    fun updateCallsign(name: String) {
        // Blank names are ignored without a message, so the profile dialog stays open.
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
            // Runs only after the setting and the profile update have finished, so the dialog does
            // not close before the save.
            closeProfileDialog()
        }
    }
}
