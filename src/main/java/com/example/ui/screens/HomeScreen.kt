/*
 * Builds the home screen from five view-model flows, each collected with
 * collectAsStateWithLifecycle, so collection pauses while the lifecycle is below STARTED. The
 * screen only reads that state and forwards clicks to KapterkaViewModel: point selection, adding,
 * editing and deleting points, and the operation buttons. The updated flows then recompose the
 * screen. The two point dialogs sit outside the list and show while their view-model state asks
 * for them. Both use PointNameDialog, which holds the typed name locally until Save hands it back.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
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
import com.example.ui.dialogs.OPERATION_TYPES
import com.example.ui.dialogs.PointDropdown
import com.example.ui.theme.darkBackground
import com.example.ui.theme.darkSurface
import com.example.ui.theme.primaryGreen
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import com.example.ui.viewmodel.KapterkaViewModel

/**
 * The current point with its add and edit dialogs, one button per operation kind and the point's
 * stock.
 */
@Composable
fun HomeScreen(viewModel: KapterkaViewModel) {
    val points by viewModel.points.collectAsStateWithLifecycle()
    val currentPoint by viewModel.currentPoint.collectAsStateWithLifecycle()
    val stockRows by viewModel.currentStockRows.collectAsStateWithLifecycle()
    val isAddPointDialogOpen by viewModel.isAddPointDialogOpen.collectAsStateWithLifecycle()
    val pointToEdit by viewModel.pointToEdit.collectAsStateWithLifecycle()

    // A single lazy list holds the point picker, the operation buttons and the stock, so the whole
    // screen scrolls as one.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(darkBackground)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        item {
            Column {
                Text("Точка", color = textSecondary, fontSize = 12.sp)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(modifier = Modifier.weight(1f)) {
                        // The dropdown reports a point object, but only its id goes to
                        // selectPoint. The new current point comes back through the currentPoint
                        // flow.
                        PointDropdown(points, currentPoint) { viewModel.selectPoint(it.id) }
                    }
                    IconButton(onClick = { viewModel.openAddPointDialog() }) {
                        Icon(Icons.Default.Add, contentDescription = "Добавить точку", tint = primaryGreen)
                    }
                    // The button is disabled while no point is current. The let inside the handler
                    // also skips the call if currentPoint is null at click time.
                    IconButton(
                        onClick = { currentPoint?.let { viewModel.openEditPointDialog(it) } },
                        enabled = currentPoint != null
                    ) {
                        Icon(Icons.Default.Edit, contentDescription = "Изменить точку", tint = textSecondary)
                    }
                }
            }
        }
        // Operation kinds are laid out two per row. With five kinds, chunked(2) gives rows of 2, 2
        // and 1, and the lone button in the last row takes the whole weight. These items have no
        // key, so they are tracked by position.
        items(OPERATION_TYPES.chunked(2)) { pair ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                pair.forEach { type ->
                    Button(
                        onClick = { viewModel.openOperationDialog(type) },
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.buttonColors(containerColor = primaryGreen, contentColor = darkBackground)
                    ) {
                        // The same type string serves as the button label and as the value passed
                        // to openOperationDialog.
                        Text(type, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
        item {
            Text("Остатки", color = textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
        // The empty message replaces the cards, while the heading above still shows.
        if (stockRows.isEmpty()) {
            item { Text("Остатков на точке нет.", color = textSecondary, fontSize = 13.sp) }
        }
        // itemId is the list key, so it must be unique within stockRows; Compose rejects a key
        // used twice in one lazy list.
        items(stockRows, key = { it.itemId }) { row ->
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                colors = CardDefaults.cardColors(containerColor = darkSurface)
            ) {
                Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(row.itemName, color = textPrimary, fontSize = 13.sp, modifier = Modifier.weight(1f))
                    Text(
                        "${formatDouble(row.currentStock)} ${row.itemUnit}",
                        color = primaryGreen,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }

    // Save calls only addPoint, and Cancel or an outside tap calls closeAddPointDialog. This
    // screen never resets the flag itself, so the dialog stays up until isAddPointDialogOpen turns
    // false.
    if (isAddPointDialogOpen) {
        PointNameDialog(
            title = "Новая точка",
            initialName = "",
            onConfirm = { viewModel.addPoint(it) },
            onDismiss = { viewModel.closeAddPointDialog() }
        )
    }
    // This dialog shows whenever pointToEdit is non-null, independently of the add dialog, so both
    // can be open at once. Delete removes the point and then closes the dialog, while Save calls
    // only updatePoint.
    pointToEdit?.let { point ->
        PointNameDialog(
            title = "Точка «${point.name}»",
            initialName = point.name,
            onConfirm = { viewModel.updatePoint(point.id, it) },
            onDismiss = { viewModel.closeEditPointDialog() },
            onDelete = {
                viewModel.deletePoint(point.id)
                viewModel.closeEditPointDialog()
            }
        )
    }
}

/**
 * The name of a new or an existing point; the delete button is shown for an existing one.
 */
@Composable
private fun PointNameDialog(
    title: String,
    initialName: String,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit,
    onDelete: (() -> Unit)? = null
) {
    // Keyed on initialName, so the field restarts from the new name when a different point is
    // opened. With the same name, edits survive recomposition.
    var name by remember(initialName) { mutableStateOf(initialName) }
    // onConfirm receives the text exactly as typed, untrimmed and possibly empty; this dialog
    // checks nothing.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            OutlinedTextField(
                value = name,
                onValueChange = { name = it },
                label = { Text("Название точки") },
                singleLine = true
            )
        },
        confirmButton = {
            TextButton(onClick = { onConfirm(name) }) { Text("Сохранить") }
        },
        dismissButton = {
            Row {
                // Delete appears only when onDelete is given, which HomeScreen does for the edit
                // dialog and not for the add dialog.
                onDelete?.let { TextButton(onClick = it) { Text("Удалить") } }
                TextButton(onClick = onDismiss) { Text("Отмена") }
            }
        }
    )
}
