/*
 * Sends the feedback form's contents by trying a direct send first. On any result other than
 * Success, it falls back to opening an email client, and then to copying the address and text to
 * the clipboard. It reads all form values from the passed State holders. It writes back only to
 * feedbackText and isSendingFeedback, and it only ever clears isSendingFeedback, never sets it.
 */
package com.example.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

import com.example.utils.FeedbackSenderService

/**
 * Отправка обратной связи
 */
suspend fun sendSettingsFeedback(
    context: Context,
    clipboardManager: ClipboardManager,
    selectedTopic: MutableState<String>,
    feedbackText: MutableState<String>,
    callsign: State<String>,
    unitName: State<String>,
    userEmail: State<String>,
    isSendingFeedback: MutableState<Boolean>
) {
    // ✅ Пробуем отправить напрямую
    val result = FeedbackSenderService.sendFeedbackDirect(
        topic = selectedTopic.value,
        text = feedbackText.value,
        callsign = callsign.value,
        unitName = unitName.value,
        userEmail = userEmail.value
    )

    // Cleared as soon as the direct attempt returns, before any fallback runs, so the sending flag
    // drops even when the email client then opens.
    isSendingFeedback.value = false

    when (result) {
        is FeedbackSenderService.SendResult.Success -> {
            // Only a successful direct send clears the typed text; both fallbacks leave it intact.
            feedbackText.value = ""
            Toast.makeText(
                context,
                "✓ Сообщение отправлено на feedback@mail.example!",
                Toast.LENGTH_LONG
            ).show()
        }

        else -> {
            // Reached for every non-Success result, and passes along the same form values.
            val emailOpened = FeedbackSenderService.openEmailClient(
                context = context,
                topic = selectedTopic.value,
                text = feedbackText.value,
                callsign = callsign.value,
                unitName = unitName.value,
                userEmail = userEmail.value
            )

            if (!emailOpened) {
                // Clipboard text is the address, a blank line, then the topic and the text on
                // separate lines.
                clipboardManager.setText(
                    AnnotatedString(
                        "feedback@mail.example\n\n${selectedTopic.value}\n${feedbackText.value}"
                    )
                )
                Toast.makeText(
                    context,
                    "feedback@mail.example и текст скопированы в буфер обмена",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }
}
