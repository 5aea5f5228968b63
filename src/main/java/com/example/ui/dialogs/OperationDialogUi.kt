/*
 * Builds the dialog that records one inventory operation. The operation kind decides which point
 * pickers appear and what they start with. Item rows live in a state list owned by the dialog, and
 * each row pairs an autocomplete item field with a quantity field. Nothing is written until save,
 * when valid rows become ItemQuantity values passed to the view model's recordOperation with the
 * chosen points and the comment.
 */
package com.example.ui.dialogs

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.data.repository.ItemQuantity
import com.example.ui.theme.darkBackground
import com.example.ui.theme.darkSurface
import com.example.ui.theme.primaryGreen
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import com.example.ui.viewmodel.KapterkaViewModel

// The operation kinds InventoryRepository.recordOperation changes balances for
val OPERATION_TYPES = listOf("Привезли", "Выдали", "Списали", "Отстрел", "Переместили", "Перемещение", "Подняли")
/**
 * These kinds move stock between two points, so they need both an origin and a destination.
 * "Привезли" needs only a destination, and every other kind needs only an origin.
 */
private val MOVE_TYPES = listOf("Переместили", "Перемещение", "Подняли")

/**
 * Records one operation of the given kind: the points it needs, the item rows with their
 * quantities and a comment.
 */
@Composable
fun OperationDialog(viewModel: KapterkaViewModel, type: String) {
    val points by viewModel.points.collectAsStateWithLifecycle()
    val items by viewModel.items.collectAsStateWithLifecycle()
    val currentPoint by viewModel.currentPoint.collectAsStateWithLifecycle()
    // How the two flags come out: "Привезли" gives a target only, "Переместили" gives both, and
    // "Списали" gives a source only.
    val needsSource = type != "Привезли"
    val needsTarget = type == "Привезли" || type in MOVE_TYPES

    // remember has no keys, so these starting points are taken once from the values the flows hold
    // at first composition. Later changes to currentPoint or points do not move the selection.
    var sourcePoint by remember { mutableStateOf(if (needsSource) currentPoint else null) }
    // For moves the target starts at the first point whose id differs from the current one.
    // Example: points A and B with current A give source A and target B; with a single point the
    // target starts null.
    var targetPoint by remember {
        mutableStateOf(if (type in MOVE_TYPES) points.firstOrNull { it.id != currentPoint?.id } else if (needsTarget) currentPoint else null)
    }
    var comment by remember { mutableStateOf("") }
    // The list starts with one empty row, and the delete button below appears only while more than
    // one row exists.
    val rows = remember { mutableStateListOf(OpRowState()) }

    // usePlatformDefaultWidth = false lifts the platform's width limit, so the LazyColumn's
    // fillMaxWidth with 12dp padding decides how wide the dialog is.
    Dialog(
        onDismissRequest = { viewModel.closeOperationDialog() },
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // Modifier order matters here. The outer 12dp padding is a transparent margin, the rounded
        // background is drawn inside it, and the 16dp padding after it insets the content within
        // the card.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp)
                .background(darkSurface, RoundedCornerShape(12.dp))
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            item {
                // Weight 1f on the title takes all spare width and pushes the close button to the
                // end.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        "Операция: $type",
                        color = textPrimary,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.weight(1f)
                    )
                    IconButton(
                        onClick = { viewModel.closeOperationDialog() },
                        content = OperationDialogSlots.closeIcon
                    )
                }
            }
            if (needsSource) {
                item {
                    Column {
                        Text("Откуда", color = textSecondary, fontSize = 12.sp)
                        PointDropdown(points, sourcePoint) { sourcePoint = it }
                    }
                }
            }
            if (needsTarget) {
                item {
                    Column {
                        Text("Куда", color = textSecondary, fontSize = 12.sp)
                        PointDropdown(points, targetPoint) { targetPoint = it }
                    }
                }
            }
            // The key lambda given here maps a row to its identity hash, not its position. This
            // lets the row objects, rather than indices, identify list entries when a middle row
            // is removed.
            items(
                count = rows.size,
                key = ItemsKeyLambda({ _, row -> System.identityHashCode(row) }, rows),
                contentType = ItemsContentTypeLambda(rows)
            ) { index ->
                val row = rows[index]
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(darkBackground, RoundedCornerShape(8.dp))
                        .padding(8.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(modifier = Modifier.weight(1f)) {
                        AutocompleteItemTextField(items, row.selectedItem, RowItemSelected(row))
                    }
                    OutlinedTextField(
                        value = row.quantityString,
                        onValueChange = QuantityInputHandler(row),
                        modifier = Modifier.width(72.dp).height(52.dp),
                        placeholder = OperationDialogSlots.quantityPlaceholder,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                        singleLine = true
                    )
                    Text(row.selectedItem?.unit ?: "шт.", color = textSecondary, fontSize = 12.sp)
                    if (rows.size > 1) {
                        IconButton(
                            onClick = RemoveRowAction(rows, index),
                            content = OperationDialogSlots.deleteRowIcon
                        )
                    }
                }
            }
            item {
                TextButton(
                    onClick = { rows.add(OpRowState()) },
                    content = OperationDialogSlots.addRowButtonContent
                )
            }
            // The clear icon is attached only while the comment has text; with null the field has
            // no trailing slot.
            item {
                OutlinedTextField(
                    value = comment,
                    onValueChange = { comment = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("Комментарий", fontSize = 12.sp) },
                    trailingIcon = if (comment.isNotEmpty()) {
                        {
                            IconButton(
                                onClick = { comment = "" },
                                content = OperationDialogSlots.clearCommentIcon
                            )
                        }
                    } else null
                )
            }
            item {
                // Saving does not close the dialog or check the points here. Sides the kind does
                // not use pass a null id and name, and an empty item list is still passed on.
                Button(
                    onClick = {
                        // Rows without an item or with no positive quantity are left out
                        val itemQuantities = rows.mapNotNull { row ->
                            val item = row.selectedItem
                            val qty = row.quantityString.toDoubleOrNull()
                            if (item != null && qty != null && qty > 0.0) {
                                ItemQuantity(item.id, item.name, item.unit, qty)
                            } else null
                        }
                        viewModel.recordOperation(
                            type = type,
                            sourcePointId = sourcePoint?.id,
                            sourcePointName = sourcePoint?.name,
                            targetPointId = targetPoint?.id,
                            targetPointName = targetPoint?.name,
                            items = itemQuantities,
                            comment = comment
                        )
                    },
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = primaryGreen),
                    shape = RoundedCornerShape(12.dp),
                    content = OperationDialogSlots.saveButtonContent
                )
            }
        }
    }
}
