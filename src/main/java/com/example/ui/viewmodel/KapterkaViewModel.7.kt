package com.example.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.local.ItemEntity
import com.example.data.repository.InventoryRepository
import com.example.utils.NotificationHelper
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

// Actions on inventory items and custom groups run in the view model scope
// and report their results through a toast flow.
class KapterkaViewModel : ViewModel() {
    private val repository = InventoryRepository

    // Database entries observer aggregated into a single StateFlow collection
    val items: StateFlow<List<ItemEntity>> = repository.itemsFlow
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = emptyList()
        )

    // Custom service groups, loaded from the repository
    private val _customGroups = MutableStateFlow<List<String>>(emptyList())
    val customGroups: StateFlow<List<String>> = _customGroups

    // One-shot events for user feedback
    private val _toastMessage = MutableSharedFlow<String>()
    val toastMessage: SharedFlow<String> = _toastMessage

    init {
        // Groups are read once, at construction. Afterwards this list changes only through the
        // functions below.
        _customGroups.value = repository.getCustomGroups()
    }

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
            // The toast flow has no replay, so this message reaches only collectors active at emit
            // time. Emit is suspending, hence the launch.
            viewModelScope.launch {
                _toastMessage.emit(msg)
            }
            // onError runs synchronously, before the toast coroutine delivers its message.
            onError?.invoke(msg)
            return
        }

        viewModelScope.launch {
            repository.addItem(
                name = cleanName,
                shortName = shortName.trim(),
                group = groupName.trim(),
                category = category.trim(),
                unit = unit.trim()
            )
            _toastMessage.emit("Имущество «$cleanName» внесено в номенклатуру")

            // System notification about the newly added item
            NotificationHelper.showNotification(
                title = "Номенклатура обновлена",
                message = "Добавлена позиция: «$cleanName» ($groupName, $unit)"
            )

            // Runs only after the repository insert and the notification, inside the coroutine.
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

    fun addCustomGroup(groupName: String) {
        if (groupName.isBlank()) return
        viewModelScope.launch {
            val currentList = _customGroups.value.toMutableList()
            // Stored names are trimmed and compared case-sensitively. The toast shows the name as
            // passed in.
            if (!currentList.contains(groupName.trim())) {
                currentList.add(groupName.trim())
                _customGroups.value = currentList
                repository.saveCustomGroups(currentList)
                _toastMessage.emit("Служба «$groupName» добавлена")
            }
        }
    }

    fun removeCustomGroup(groupName: String) {
        // Same as deleteCustomGroup.
        deleteCustomGroup(groupName)
    }

    fun deleteCustomGroup(groupName: String) {
        viewModelScope.launch {
            val currentList = _customGroups.value.toMutableList()
            // Removes only the first exact, untrimmed match. If none matches, the unchanged list
            // is still saved and the toast still fires.
            currentList.remove(groupName)
            _customGroups.value = currentList
            repository.saveCustomGroups(currentList)
            _toastMessage.emit("Служба «$groupName» удалена")
        }
    }
}
