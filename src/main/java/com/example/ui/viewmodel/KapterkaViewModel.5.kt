package com.example.ui.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.local.OperationWithItems
import com.example.data.repository.InventoryRepository
import com.example.utils.ExcelExportService
import com.example.utils.NotificationHelper
import com.example.utils.PreviewDocument
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class KapterkaViewModel(private val repository: InventoryRepository) : ViewModel() {

    private val _toastMessage = MutableSharedFlow<String>()

    val isInstructionDialogOpen = MutableStateFlow(false)

    private val opToDelete = MutableStateFlow<OperationWithItems?>(null)
    val isPaymentDialogOpen = MutableStateFlow(false)
    val isSecretCodeDialogOpen = MutableStateFlow(false)
    val isSecretDevMenuOpen = MutableStateFlow(false)
    private val previewDocumentState = MutableStateFlow<PreviewDocument?>(null)

    fun closeInstructionDialog() { isInstructionDialogOpen.value = false }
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

    fun closeDocPreview() { previewDocumentState.value = null }

    fun showForm8Preview(context: Context) {
        val ops = operations.value
        val service = ExcelExportService(context)
        previewDocumentState.value = service.generateForm8Preview(ops, unitName.value)
    }

    fun showForm18Preview(context: Context) {
        val pt = currentPoint.value
        val ptName = pt?.name ?: "Базовый склад"
        val rows = currentStockRows.value
        val service = ExcelExportService(context)
        previewDocumentState.value = service.generateForm18Preview(rows, unitName.value, ptName)
    }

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
                message = "Запрос №$payId (500 ₽) по договору 1234567890 передан разработчику. Ожидайте подтверждения."
            )
            closePaymentDialog()
        }
    }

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
                callsign.value,
                unitName.value,
                amount,
                transactionId,
                bankName,
                comment
            )
            result.onSuccess { message ->
                _toastMessage.emit(message)
                NotificationHelper.showNotification(
                    title = "Лицензия PRO активирована",
                    message = "Платеж 500 ₽ по договору 1234567890 успешно проверен. Подписка продлена на 30 дней!"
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

}
