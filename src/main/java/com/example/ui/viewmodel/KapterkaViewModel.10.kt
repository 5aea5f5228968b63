package com.example.ui.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.repository.InventoryRepository
import com.example.utils.ExcelExportService
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class KapterkaViewModel(
    private val repository: InventoryRepository
) : ViewModel() {

    // --- Лицензия PRO ---
    val licenseExpiresAt: StateFlow<Long> = repository.licenseExpiresAt
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0L)

    private val _toastMessage = MutableSharedFlow<String>()

    fun activateLicenseKey(key: String) {
        if (key.isBlank()) return
        viewModelScope.launch {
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
        viewModelScope.launch {
            repository.resetDatabase()
            _toastMessage.emit("База данных очищена")
            closeResetConfirmDialog()
        }
    }

    // --- Форма 8 и Форма 18 (Книга учета) Генерация ---
    fun exportForm8(context: Context) {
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
