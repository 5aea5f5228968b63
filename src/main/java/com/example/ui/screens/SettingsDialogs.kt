/*
 * Shows the modal dialogs of the settings tab, each driven by a view model flow. A boolean flag
 * opens the profile, reports and reset dialogs, and a non-null preview document opens the preview.
 * Each button or dismissal calls a view model method, and a dialog leaves composition once its
 * flow changes. The profile dialog edits local copies of the user fields and hands them to the
 * view model on confirm. The reports dialog only starts the view model's preview and export
 * actions.
 */
package com.example.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import com.example.ui.viewmodel.KapterkaViewModel
import com.example.utils.PreviewDocument

/**
 * The dialogs that the "Ещё" tab opens: the profile, the reports, a report's preview and the data
 * reset, each shown while its view model flag is set.
 */
@Composable
fun SettingsDialogs(viewModel: KapterkaViewModel) {
    val isProfileDialogOpen by viewModel.isProfileDialogOpen.collectAsStateWithLifecycle()
    val isExcelExportDialogOpen by viewModel.isExcelExportDialogOpen.collectAsStateWithLifecycle()
    val previewDocument by viewModel.previewDocumentState.collectAsStateWithLifecycle()
    val isResetConfirmDialogOpen by viewModel.isResetConfirmDialogOpen.collectAsStateWithLifecycle()

    if (isProfileDialogOpen) ProfileDialog(viewModel)
    if (isExcelExportDialogOpen) ReportsDialog(viewModel)
    // Any non-null document is shown, and its close callback goes to closeDocPreview; the dialog
    // stays until the flow returns to null.
    previewDocument?.let { PreviewDialog(it) { viewModel.closeDocPreview() } }
    // Both an outside tap and the cancel button only close the dialog; data is removed only
    // through resetAllData.
    if (isResetConfirmDialogOpen) {
        AlertDialog(
            onDismissRequest = { viewModel.closeResetConfirmDialog() },
            title = { Text("Очистить базу данных?") },
            text = { Text("Журнал, остатки, номенклатура, заявки и точки, кроме базовой, будут удалены.") },
            confirmButton = {
                TextButton(onClick = { viewModel.resetAllData() }) { Text("Очистить") }
            },
            dismissButton = {
                TextButton(onClick = { viewModel.closeResetConfirmDialog() }) { Text("Отмена") }
            }
        )
    }
}

@Composable
private fun ProfileDialog(viewModel: KapterkaViewModel) {
    val isUserLoggedIn by viewModel.isUserLoggedIn.collectAsStateWithLifecycle()
    // Each field starts from the view model's value at the moment the dialog enters composition
    // and is then kept locally, so edits reach the view model only on confirm. The dialog is
    // composed only while open, so reopening it reads the values afresh and drops unsaved edits.
    val callsign = remember { mutableStateOf(viewModel.callsign.value) }
    val unitName = remember { mutableStateOf(viewModel.unitName.value) }
    val email = remember { mutableStateOf(viewModel.userEmail.value) }
    val phone = remember { mutableStateOf(viewModel.userPhone.value) }

    AlertDialog(
        onDismissRequest = { viewModel.closeProfileDialog() },
        title = { Text(if (isUserLoggedIn) "Профиль" else "Вход") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // These label-to-state pairs share one field layout, and their order here is their
                // order on screen.
                listOf(
                    "Позывной" to callsign,
                    "Подразделение" to unitName,
                    "E-mail" to email,
                    "Телефон" to phone
                ).forEach { (label, state) ->
                    OutlinedTextField(
                        value = state.value,
                        onValueChange = { state.value = it },
                        label = { Text(label) },
                        singleLine = true
                    )
                }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                if (isUserLoggedIn) {
                    // A logged-in user saves the edits through updateProfileWithRegistration,
                    // which also receives the current verification flag as it stands. A new user
                    // logs in with the same four values, and the dialog is then closed at once.
                    viewModel.updateProfileWithRegistration(
                        callsign.value,
                        unitName.value,
                        email.value,
                        phone.value,
                        viewModel.userIsVerified.value
                    )
                } else {
                    viewModel.login(callsign.value, unitName.value, email.value, phone.value)
                    viewModel.closeProfileDialog()
                }
            }) {
                Text(if (isUserLoggedIn) "Сохранить" else "Войти")
            }
        },
        dismissButton = {
            TextButton(onClick = { viewModel.closeProfileDialog() }) { Text("Отмена") }
        }
    )
}

@Composable
private fun ReportsDialog(viewModel: KapterkaViewModel) {
    // Captured here because the report actions need a Context and run outside composition.
    val context = LocalContext.current
    // The reports read these flows' values, which are kept only while someone collects them
    viewModel.operations.collectAsStateWithLifecycle()
    viewModel.currentPoint.collectAsStateWithLifecycle()
    viewModel.currentStockRows.collectAsStateWithLifecycle()
    viewModel.unitName.collectAsStateWithLifecycle()

    AlertDialog(
        onDismissRequest = { viewModel.closeExcelExportDialog() },
        title = { Text("Отчёты") },
        text = {
            Column {
                // Two entries open an on-screen preview and three are labelled as CSV exports;
                // each action gets the Context captured above.
                listOf(
                    "Просмотр: Форма 8" to { viewModel.showForm8Preview(context) },
                    "Просмотр: Форма 18" to { viewModel.showForm18Preview(context) },
                    "Форма 8 (CSV)" to { viewModel.exportForm8(context) },
                    "Форма 18 (CSV)" to { viewModel.exportForm18(context) },
                    "Журнал операций (CSV)" to { viewModel.exportAllOperations(context) }
                ).forEach { (label, action) ->
                    TextButton(onClick = action) { Text(label) }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { viewModel.closeExcelExportDialog() }) { Text("Закрыть") }
        }
    )
}

@Composable
private fun PreviewDialog(document: PreviewDocument, onClose: () -> Unit) {
    // The preview stacks the title block, the table and the footer notes in one vertically
    // scrolling column.
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text(document.title, fontSize = 16.sp) },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Text(document.subtitle, color = textSecondary, fontSize = 12.sp)
                Text(document.metadata, color = textSecondary, fontSize = 12.sp)
                Text(document.dateStr, color = textSecondary, fontSize = 12.sp)
                // The header list is put in front of the rows, so it renders as row 0 in bold.
                // Every cell is a fixed 96 dp wide, so columns line up across rows. Five columns
                // make a 480 dp row, which is why the table gets its own horizontal scroll inside
                // the dialog.
                Column(modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState())) {
                    (listOf(document.headers) + document.rows).forEachIndexed { index, cells ->
                        Row {
                            cells.forEach { cell ->
                                Text(
                                    cell,
                                    color = textPrimary,
                                    fontSize = 11.sp,
                                    fontWeight = if (index == 0) FontWeight.Bold else FontWeight.Normal,
                                    modifier = Modifier.width(96.dp)
                                )
                            }
                        }
                    }
                }
                Text(document.footerNotes, color = textSecondary, fontSize = 11.sp)
            }
        },
        confirmButton = {
            TextButton(onClick = onClose) { Text("Закрыть") }
        }
    )
}
