package com.example.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.repository.InventoryRepository
import com.example.utils.NotificationHelper
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class KapterkaViewModel(val repository: InventoryRepository) : ViewModel() {

    private val _selectedPointId = MutableStateFlow<String?>(null)
    /**
     * No replay or buffer: a message emitted while nothing collects is dropped, and emit waits for
     * current collectors, delaying later steps.
     */
    private val _toastMessage = MutableSharedFlow<String>()

    fun approvePayment(requestId: String) {
        viewModelScope.launch {
            // If the repository call throws, neither the toast nor the notification appears.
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

    fun grantProToUser(userId: String) {
        viewModelScope.launch {
            val key = repository.grantProToUser(userId)
            // A blank key from the repository means nothing is announced.
            if (key.isNotBlank()) {
                _toastMessage.emit("Лицензия PRO выдана пользователю! Ключ: $key")
            }
        }
    }

    fun addPoint(name: String) {
        if (name.isBlank()) return
        viewModelScope.launch {
            val newPt = repository.addPoint(name)
            // The new point is selected before the dialog closes; if addPoint throws, the dialog
            // stays open.
            _selectedPointId.value = newPt.id
            _toastMessage.emit("Точка «${newPt.name}» успешно добавлена")
            NotificationHelper.showNotification(title = "Точка добавлена", message = "Создана точка учета: «${newPt.name}»")
            closeAddPointDialog()
        }
    }

    fun updatePoint(pointId: String, newName: String) {
        if (newName.isBlank()) return
        viewModelScope.launch {
            repository.updatePointName(pointId, newName)
            _toastMessage.emit("Название точки обновлено")
            closeEditPointDialog()
        }
    }

    fun deletePoint(pointId: String) {
        viewModelScope.launch {
            repository.deletePoint(pointId)
            // Clears any selection, even one other than pointId.
            _selectedPointId.value = null
            _toastMessage.emit("Точка удалена")
        }
    }
}
