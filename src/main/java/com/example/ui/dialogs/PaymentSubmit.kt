/*
 * Checks the typed payment amount after a short pause, then passes amount, order, bank and comment
 * to a caller-supplied submitter. The dialog's state lives in shared MutableState holders:
 * isVerifying is cleared on every outcome, and paymentErrorMessage gets either the parse error or
 * the submitter's error text. Only the success callback shows a toast and closes the dialog.
 */
package com.example.ui.dialogs

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun submitAutomatedPayment(
    onSubmitAutomatedPayment: (Int, String, String, String, (String) -> Unit, (String) -> Unit) -> Unit,
    orderId: String,
    amountText: MutableState<String>,
    selectedBank: MutableState<String>,
    commentText: MutableState<String>,
    isVerifying: MutableState<Boolean>,
    paymentErrorMessage: MutableState<String>,
    context: Context,
    onDismiss: () -> Unit
) {
    // Fields are read after this 1200 ms pause, so edits made during it still count.
    delay(1200)
    // An amount that is not a whole number of roubles is rejected; the dialog stays open.
    val amount = amountText.value.toIntOrNull()
    if (amount == null) {
        isVerifying.value = false
        paymentErrorMessage.value = "Введите сумму целым числом рублей"
        return
    }
    val bank = selectedBank.value
    val comment = commentText.value

    onSubmitAutomatedPayment(
        amount,
        orderId,
        bank,
        comment,
        { error ->
            isVerifying.value = false
            paymentErrorMessage.value = error
        },
        { message ->
            isVerifying.value = false
            Toast.makeText(
                context,
                message,
                Toast.LENGTH_LONG
            ).show()
            onDismiss()
        }
    )
}
