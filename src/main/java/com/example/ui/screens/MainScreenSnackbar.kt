/*
 * Shows a short snackbar with only the message, no action or dismiss button, and suspends until it
 * is dismissed or times out.
 */
package com.example.ui.screens

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState

/**
 * Показываем Snackbar
 */
suspend fun showSnackbarMessage(snackbarHostState: SnackbarHostState, message: String) {
    snackbarHostState.showSnackbar(
        message = message,
        actionLabel = null,
        withDismissAction = false,
        duration = SnackbarDuration.Short
    )
}
