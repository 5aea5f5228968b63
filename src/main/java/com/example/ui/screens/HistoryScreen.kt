/*
 * Renders the operations journal from the view model's flows. A local filter string narrows the
 * list on each recomposition, and the demo flag hides the filter and the list entirely. Deleting
 * first asks the view model to open a confirmation, and the dialog after the list shows while
 * opToDelete holds an operation.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.ui.theme.darkBackground
import com.example.ui.theme.darkSurface
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import com.example.ui.viewmodel.KapterkaViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The journal of operations, newest first, with a filter and deletion after confirmation. Once
 * the trial is over without a licence, the trial-ended card takes the place of the journal.
 */
@Composable
fun HistoryScreen(viewModel: KapterkaViewModel) {
    val operations by viewModel.operations.collectAsStateWithLifecycle()
    val isDemoMode by viewModel.isDemoMode.collectAsStateWithLifecycle()
    val opToDelete by viewModel.opToDelete.collectAsStateWithLifecycle()
    var filter by remember { mutableStateOf("") }
    // Remembered so one formatter serves all rows; with the Russian locale and pattern dd.MM.yyyy
    // HH:mm, each timestamp prints as day, month, year and 24-hour time.
    val dateFormat = remember { SimpleDateFormat("dd.MM.yyyy HH:mm", Locale("ru")) }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(darkBackground)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        item {
            Text("Журнал операций", color = textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        }
        // In demo mode neither the filter nor any row is composed, but the delete confirmation
        // below can still appear if opToDelete is set.
        if (isDemoMode) {
            item(content = HistoryScreenSlots.trialLockedItem)
        } else {
            item {
                OutlinedTextField(
                    value = filter,
                    onValueChange = { filter = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = HistoryScreenSlots.placeholderText,
                    singleLine = true
                )
            }
            // With a non-blank filter, an operation stays if its type, point names, comment or any
            // item name contains the trimmed text, ignoring case; listOfNotNull drops missing
            // point names. Example: the filter " m8 " keeps an operation holding an item named
            // "Bolt M8".
            val shown = operations.filter { op ->
                filter.isBlank() || listOfNotNull(
                    op.operation.type,
                    op.operation.sourcePointName,
                    op.operation.targetPointName,
                    op.operation.comment
                ).plus(op.items.map { it.itemName }).any { it.contains(filter.trim(), ignoreCase = true) }
            }
            // The empty note is shown both when there are no operations and when the filter
            // matches none.
            if (shown.isEmpty()) {
                item { Text("Записей нет.", color = textSecondary, fontSize = 13.sp) }
            }
            // Operation ids serve as keys, so they must be unique within the list, because
            // LazyColumn rejects duplicate keys.
            items(shown, key = { it.operation.id }) { op ->
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    colors = CardDefaults.cardColors(containerColor = darkSurface)
                ) {
                    Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.Top) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(op.operation.type, color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                            // A missing origin or destination shows as "-", so an operation with
                            // only a destination reads "- → " followed by that point's name.
                            Text(
                                "${dateFormat.format(Date(op.operation.timestamp))} · ${op.operation.sourcePointName ?: "-"} → ${op.operation.targetPointName ?: "-"}",
                                color = textSecondary,
                                fontSize = 11.sp
                            )
                            op.items.forEach { item ->
                                Text(
                                    "• ${item.itemName}: ${formatDouble(item.quantity)} ${item.itemUnit}",
                                    color = textPrimary,
                                    fontSize = 12.sp
                                )
                            }
                            // Blank comments are skipped so no empty line is added to the card.
                            if (op.operation.comment.isNotBlank()) {
                                Text(op.operation.comment, color = textSecondary, fontSize = 11.sp)
                            }
                        }
                        // This only asks the view model to open the confirmation; nothing is
                        // deleted until the dialog's confirm button is pressed.
                        IconButton(
                            onClick = { viewModel.openDeleteOpConfirmDialog(op) },
                            content = HistoryScreenSlots.deleteIcon
                        )
                    }
                }
            }
        }
    }

    // Confirming calls deleteOperation with the operation's id and does not close the dialog
    // itself. Dismissing and cancel both go to closeDeleteOpConfirmDialog.
    opToDelete?.let { op ->
        AlertDialog(
            onDismissRequest = { viewModel.closeDeleteOpConfirmDialog() },
            title = { Text("Удалить запись?") },
            text = { Text("Операция «${op.operation.type}» будет удалена, остатки пересчитаны.") },
            confirmButton = {
                TextButton(onClick = { viewModel.deleteOperation(op.operation.id) }) { Text("Удалить") }
            },
            dismissButton = {
                TextButton(onClick = { viewModel.closeDeleteOpConfirmDialog() }) { Text("Отмена") }
            }
        )
    }
}
