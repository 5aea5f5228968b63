/*
 * Drives a pay-then-verify flow. The user picks one of the listed bank apps and presses pay to get
 * a fresh order id and open that app if it is installed. Pressing check then launches a coroutine
 * that hands the order id and the form's state holders to submitAutomatedPayment, with closing the
 * dialog as its success callback.
 */
package com.example.ui.dialogs

import android.content.Context
import android.content.pm.PackageManager
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import com.example.ui.viewmodel.KapterkaViewModel
import com.example.util.LicenseCryptoVerifier
import kotlinx.coroutines.launch

/**
 * Three entries of display name, Android package name and radio accent colour. The package name is
 * used both for the install check and to launch the app.
 */
private val BANKS = listOf(
    Triple("Сбербанк", "ru.sberbankmobile", Color(0xFF21A038)),
    Triple("Т-Банк", "com.idamob.tinkoff.android", Color(0xFFFFDD2D)),
    Triple("ВТБ", "ru.vtb24.mobilebanking.android", Color(0xFF0A2896))
)

// An order id of the form processAutomatedPayment accepts for the acquiring contract
private fun newOrderId(): String = "KAPT_${LicenseCryptoVerifier.CONTRACT_NUMBER}_${System.currentTimeMillis()}"

/**
 * getPackageInfo throws NameNotFoundException when the package manager does not know the package,
 * and that case becomes false. Any other exception is not caught.
 */
private fun isAppInstalled(context: Context, packageName: String): Boolean = try {
    context.packageManager.getPackageInfo(packageName, 0)
    true
} catch (e: PackageManager.NameNotFoundException) {
    false
}

/**
 * PRO subscription payment: pay in a bank app under a generated order id, then have the order
 * checked. A check that fails shows its reason here and keeps the dialog open.
 */
@Composable
fun PaymentDialog(viewModel: KapterkaViewModel) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Install status is checked once, when the dialog first composes, so installing or removing an
    // app while it is open does not change the labels.
    val banks = remember {
        BANKS.map { (name, packageName, color) -> BankAppInfo(name, packageName, isAppInstalled(context, packageName), color) }
    }
    // The amount is plain text defaulting to "500", and nothing in this dialog parses or validates
    // it.
    val amountText = remember { mutableStateOf("500") }
    val selectedBank = remember { mutableStateOf(banks.first().name) }
    val commentText = remember { mutableStateOf("") }
    val isVerifying = remember { mutableStateOf(false) }
    val paymentErrorMessage = remember { mutableStateOf("") }
    // Starts as an id for the current time. Each press of the pay button replaces it, and the user
    // may also edit it by hand before checking.
    var orderId by remember { mutableStateOf(newOrderId()) }

    AlertDialog(
        onDismissRequest = { viewModel.closePaymentDialog() },
        title = { Text("Подписка PRO") },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                Text(
                    "Договор №${LicenseCryptoVerifier.CONTRACT_NUMBER}. Оплатите в приложении банка с номером заказа, затем проверьте оплату.",
                    color = textSecondary,
                    fontSize = 12.sp
                )
                banks.forEach { bank ->
                    Row(
                        modifier = Modifier.fillMaxWidth().clickable { selectedBank.value = bank.name },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        RadioButton(
                            selected = selectedBank.value == bank.name,
                            onClick = { selectedBank.value = bank.name },
                            colors = RadioButtonDefaults.colors(selectedColor = bank.color)
                        )
                        Text(
                            bank.name + if (bank.isInstalled) "" else " (не установлено)",
                            color = if (bank.isInstalled) textPrimary else textSecondary
                        )
                    }
                }
                // A new order id is made before the bank app opens, so each payment attempt
                // carries its own id. If the bank is not installed or has no launch intent, only
                // the id changes.
                Button(onClick = {
                    orderId = newOrderId()
                    val bank = banks.first { it.name == selectedBank.value }
                    if (bank.isInstalled) {
                        context.packageManager.getLaunchIntentForPackage(bank.packageName)?.let { context.startActivity(it) }
                    }
                }) {
                    Text("Оплатить")
                }
                OutlinedTextField(
                    value = orderId,
                    onValueChange = { orderId = it },
                    label = { Text("Номер заказа (OrderId)") },
                    singleLine = true
                )
                OutlinedTextField(
                    value = amountText.value,
                    onValueChange = { amountText.value = it },
                    label = { Text("Сумма, ₽") },
                    singleLine = true
                )
                OutlinedTextField(
                    value = commentText.value,
                    onValueChange = { commentText.value = it },
                    label = { Text("Комментарий") }
                )
                // The error line appears only for a non-empty message, which the check button
                // clears before each new attempt.
                if (paymentErrorMessage.value.isNotEmpty()) {
                    Text(paymentErrorMessage.value, color = Color(0xFFE57373), fontSize = 12.sp)
                }
            }
        },
        confirmButton = {
            Button(
                enabled = !isVerifying.value,
                onClick = {
                    isVerifying.value = true
                    paymentErrorMessage.value = ""
                    scope.launch {
                        // orderId is passed as its current text, while amount, bank, comment,
                        // isVerifying and the error are passed as MutableState holders. The called
                        // function therefore reads them when it runs and can write the flag and
                        // the message back. The button was disabled through isVerifying before
                        // launch, which blocks a second check while this one runs. The coroutine
                        // uses the dialog's remembered scope and is cancelled if the dialog leaves
                        // composition.
                        submitAutomatedPayment(
                            viewModel::submitAutomatedPayment,
                            orderId,
                            amountText,
                            selectedBank,
                            commentText,
                            isVerifying,
                            paymentErrorMessage,
                            context
                        ) { viewModel.closePaymentDialog() }
                    }
                }
            ) {
                Text(if (isVerifying.value) "Проверка..." else "Проверить оплату")
            }
        },
        dismissButton = {
            TextButton(onClick = { viewModel.closePaymentDialog() }) { Text("Закрыть") }
        }
    )
}
