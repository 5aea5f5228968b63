package com.example.ui.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.repository.InventoryRepository
import com.example.data.repository.ItemQuantity
import com.example.utils.NotificationHelper
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

// This file shows one part of the KapterkaViewModel class. This part covers adding custom
// categories, recording and deleting operations, and the toast and notification feedback for them.
// Members declared in other parts that this part uses:
// val callsign: StateFlow<String>
// fun closeOperationDialog()
// fun closeDeleteOpConfirmDialog()
class KapterkaViewModel(
    private val repository: InventoryRepository
) : ViewModel() {

    // 3. База пользовательских разделений/категорий (Группы -> список категорий)
    private val _customCategories = MutableStateFlow<Map<String, List<String>>>(emptyMap())

    // 4. Потоки событий UI-сообщений (Toasts)
    private val _toastMessage = MutableSharedFlow<String>()


    fun addCustomCategory(group: String, category: String) {
        if (group.isBlank() || category.isBlank()) return
        viewModelScope.launch {
            // Work on a copy and assign a new map, so the StateFlow sees a changed value and
            // notifies its collectors.
            val currentMap = _customCategories.value.toMutableMap()
            val list = currentMap[group]?.toMutableList() ?: mutableListOf()
            // The duplicate check is exact and case-sensitive on the trimmed name. The group key
            // is used untrimmed.
            if (!list.contains(category.trim())) {
                list.add(category.trim())
                currentMap[group] = list
                // The UI state changes before the repository save runs.
                _customCategories.value = currentMap
                
                // Сохранить изменённый список категорий
                repository.saveCustomCategories(currentMap)
                _toastMessage.emit("Категория «$category» добавлена в «$group»")
            }
        }
    }

    // 8. Создание записей в бортовом Журнале Операций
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
        // Forwards every argument except context, with the same defaults.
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
        // With no items, only a toast is shown. Nothing is recorded and the dialog stays open.
        if (items.isEmpty()) {
            viewModelScope.launch { _toastMessage.emit("Выберите хотя бы одну позицию") }
            return
        }
        // The toast, notification and dialog close run only after the repository call returns. If
        // it throws, none of them happen.
        viewModelScope.launch {
            repository.recordOperation(
                type = type,
                sourcePointId = sourcePointId,
                sourcePointName = sourcePointName,
                targetPointId = targetPointId,
                targetPointName = targetPointName,
                items = items,
                comment = comment,
                callsign = callsign.value,
                actNumber = actNumber,
                receiverSignature = signature,
                timestamp = timestamp
            )
            // _toastMessage has no replay or buffer. emit suspends until current collectors take
            // the message, and with none the message is lost. Later steps wait for it.
            _toastMessage.emit("Операция «$type» успешно проведена")
            
            // 🔔 Дублируем оповещение об операции во внешнюю тень панели уведомлений
            NotificationHelper.showNotification(
                title = "Операция проведена: $type",
                text = "Зафиксировано в журнале. Позиций: ${items.size}. Автор: ${callsign.value}"
            )

            // Закрыть диалог операции после фиксации
            closeOperationDialog()
        }
    }

    // 9. Удаление записи операции из журнала
    fun deleteOperation(opId: String) {
        // The confirm dialog closes only after the deletion and toast complete.
        viewModelScope.launch {
            repository.deleteOperation(opId)
            _toastMessage.emit("Запись операции удалена, остатки пересчитаны")
            closeDeleteOpConfirmDialog()
        }
    }

}
