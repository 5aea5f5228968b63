/*
 * Builds a screen for writing supply requests for a point and for browsing existing requests, all
 * in one LazyColumn fed by four StateFlows from KapterkaViewModel. The form keeps its own
 * remembered Compose state: the chosen point, a comment, an error message and a list of rows, each
 * holding an item and a quantity string. Sending turns the rows into ItemQuantity values, checks
 * for a point and at least one usable row, and hands them to viewModel.createSupplyRequest, whose
 * trailing lambda resets the form. Below the form, a collapsible header opens the request list,
 * where a tapped card copies its text and a pending request can be deleted.
 */
package com.example.ui.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.R
import com.example.data.local.ItemEntity
import com.example.data.repository.ItemQuantity
import com.example.ui.dialogs.AutocompleteItemTextField
import com.example.ui.dialogs.PointDropdown
import com.example.ui.theme.darkBackground
import com.example.ui.theme.darkSurface
import com.example.ui.theme.primaryGreen
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import com.example.ui.viewmodel.KapterkaViewModel
import kotlinx.coroutines.delay
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Stateless toward its caller: all form state lives in remember blocks here, so leaving the
 * composition drops any unsent input, while the request list comes back from the view model's
 * flows.
 */
@Composable
fun RequestsScreen(viewModel: KapterkaViewModel) {
    val context = LocalContext.current
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so these
    // values stop updating in the background and resume with the latest emission.
    val points by viewModel.points.collectAsStateWithLifecycle()
    val items by viewModel.items.collectAsStateWithLifecycle()
    val requests by viewModel.requests.collectAsStateWithLifecycle()
    val currentPoint by viewModel.currentPoint.collectAsStateWithLifecycle()

    // Each field is backed by mutableStateOf, so typing in one row recomposes that row's readers
    // without replacing the list entry. The class is declared inside the composable, so it can
    // only be built here and its instances live only in the remembered rows list.
    class ReqRowState(selectedItem: ItemEntity?, quantityString: String) {
        var selectedItem by mutableStateOf(selectedItem)
        var quantityString by mutableStateOf(quantityString)
    }

    // Keyed on points and currentPoint, so any new emission from either flow recreates this state
    // and resets the choice to currentPoint, or to the first point when currentPoint is null. A
    // point picked by hand is replaced whenever either flow emits a changed value. With both empty
    // it stays null and sending is refused.
    var selectedPoint by remember(points, currentPoint) {
        mutableStateOf(currentPoint ?: points.firstOrNull())
    }
    var comment by remember { mutableStateOf("") }
    // Starts with one blank row. The list is only emptied inside the send callback, which adds a
    // fresh row right away, and the per-row delete button is hidden at one row, so the form always
    // shows at least one row.
    val rows = remember { mutableStateListOf(ReqRowState(null, "")) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    
    // Remembered so one formatter is reused across recompositions. The Russian locale only matters
    // for locale-sensitive fields; this pattern prints day.month.year hour:minute as numbers.
    val dateFormat = remember { SimpleDateFormat("dd.MM.yyyy HH:mm", Locale("ru")) }

    // Starts collapsed, so the request cards are not composed until the header is tapped.
    var isRequestsExpanded by remember { mutableStateOf(false) }

    // The whole screen scrolls as one list: a title, the form card, the list header, then either
    // an empty-state line or one entry per request.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(darkBackground)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        item {
            Text(
                text = "Заявки на пополнение",
                color = textPrimary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
        }

        item {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = darkSurface)
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Text(
                        text = "НОВАЯ ЗАЯВКА",
                        color = textSecondary,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )

                    // 1. 📍 Точка
                    Column {
                        Text("Точка", color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        Spacer(modifier = Modifier.height(4.dp))
                        // The callback writes straight into selectedPoint; that choice lasts only
                        // until points or currentPoint emit again.
                        PointDropdown(
                            points = points,
                            selectedPoint = selectedPoint,
                            onPointSelected = { selectedPoint = it }
                        )
                    }

                    // 2. Имущество и количество
                    Text("Имущество и количество", color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)

                    // Rows are drawn with a plain loop inside one LazyColumn item, so all of them
                    // are composed together and none are keyed. The index captured here is the one
                    // removeAt uses when that row's delete button is pressed.
                    rows.forEachIndexed { index, row ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(8.dp))
                                .background(darkBackground)
                                .padding(8.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Item selector (Autocomplete)
                            Box(modifier = Modifier.weight(1.8f), contentAlignment = Alignment.TopStart) {
                                // Selecting an item writes into the row object, which also changes
                                // the unit label shown next to the quantity.
                                AutocompleteItemTextField(
                                    items = items,
                                    selectedItem = row.selectedItem,
                                    onItemSelected = { selected -> row.selectedItem = selected }
                                )
                            }

                            // Quantity field
                            OutlinedTextField(
                                value = row.quantityString,
                                onValueChange = { v ->
                                    val normalized = v.replace(',', '.')
                                    if (normalized.isEmpty() || normalized.matches(Regex("^\\d*\\.?\\d*$"))) {
                                        row.quantityString = normalized
                                    }
                                },
                                modifier = Modifier
                                    .width(80.dp)
                                    .height(52.dp),
                                placeholder = { Text("Кол-во", fontSize = 12.sp) },
                                keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(keyboardType = androidx.compose.ui.text.input.KeyboardType.Decimal),
                                singleLine = true,
                                shape = RoundedCornerShape(8.dp),
                                colors = OutlinedTextFieldDefaults.colors(
                                    focusedTextColor = textPrimary,
                                    unfocusedTextColor = textPrimary,
                                    focusedContainerColor = darkSurface,
                                    unfocusedContainerColor = darkSurface,
                                    focusedBorderColor = primaryGreen,
                                    unfocusedBorderColor = Color(0xFF3C3C3E)
                                )
                            )

                            // Unit text
                            val unitLabel = row.selectedItem?.unit ?: "шт."
                            // Falls back to "шт." until an item is chosen, then shows that item's
                            // unit.
                            Text(
                                text = unitLabel,
                                modifier = Modifier.width(36.dp),
                                color = textSecondary,
                                fontSize = 12.sp
                            )

                            // Hidden when only one row is left, so the form cannot be emptied by
                            // deleting rows.
                            if (rows.size > 1) {
                                IconButton(
                                    onClick = { rows.removeAt(index) },
                                    modifier = Modifier.size(28.dp)
                                ) {
                                    Icon(
                                        Icons.Default.Delete,
                                        contentDescription = "Remove row",
                                        modifier = Modifier.size(18.dp),
                                        tint = Color(0xFFFF5252)
                                    )
                                }
                            }
                        }
                    }

                    // Each tap appends a new blank row at the end of the list; there is no upper
                    // limit on how many rows can be added.
                    Row(
                        modifier = Modifier
                            .clickable { rows.add(ReqRowState(null, "")) }
                            .padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            Icons.Default.Add,
                            contentDescription = "Add row",
                            modifier = Modifier.size(18.dp),
                            tint = primaryGreen
                        )
                        Spacer(modifier = Modifier.width(6.dp))
                        Text(
                            "+ ещё позиция",
                            color = primaryGreen,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }

                    // 3. Комментарий
                    Column {
                        Text("Комментарий", color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        Spacer(modifier = Modifier.height(4.dp))
                        // Free text with no checks; it is passed as is to createSupplyRequest, and
                        // the form clears it inside the send callback.
                        OutlinedTextField(
                            value = comment,
                            onValueChange = { comment = it },
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = { Text("Например: Срочно приставьте до 15:00", fontSize = 12.sp) },
                            shape = RoundedCornerShape(8.dp),
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedTextColor = textPrimary,
                                unfocusedTextColor = textPrimary,
                                focusedContainerColor = darkBackground,
                                unfocusedContainerColor = darkBackground,
                                focusedBorderColor = primaryGreen,
                                unfocusedBorderColor = Color(0xFF3C3C3E)
                            )
                        )
                    }

                    // Shown until the send callback sets it back to null; fixing the input does
                    // not clear it by itself.
                    if (errorMessage != null) {
                        Text(
                            text = errorMessage!!,
                            color = Color(0xFFE57373),
                            fontSize = 12.sp
                        )
                    }

                    // 4. Send button
                    Button(
                        onClick = {
                            val validItems = rows.mapNotNull { row ->
                                val item = row.selectedItem
                                // Rows are filtered before any check. A row counts only with a
                                // chosen item and a quantity that parses to a number above zero.
                                // For rows (flour, "2"), (none, "3") and (sugar, "") only the
                                // flour row gives an ItemQuantity; the others are dropped without
                                // a message.
                                val qty = row.quantityString.toDoubleOrNull()
                                // Also turns away "0" and "0.0", which the input filter allows.
                                if (item != null && qty != null && qty > 0.0) {
                                    ItemQuantity(
                                        itemId = item.id,
                                        itemName = item.name,
                                        itemUnit = item.unit,
                                        quantity = qty
                                    )
                                } else null
                            }

                            if (selectedPoint == null) {
                                // The point is checked before the items, so with both missing only
                                // this message is shown.
                                errorMessage = "Пожалуйста, выберите точку назначения!"
                                return@Button
                            }
                            if (validItems.isEmpty()) {
                                errorMessage = "Добавьте хотя бы одну позицию с указанием количества!"
                                // Reached when every row was filtered out above, for example when
                                // all quantities are empty or zero.
                                return@Button
                            }

                            viewModel.createSupplyRequest(
                                pointId = selectedPoint!!.id,
                                pointName = selectedPoint!!.name,
                                items = validItems,
                                comment = comment,
                                context = context
                            ) {
                                // Trailing lambda passed to createSupplyRequest, which decides
                                // when it runs. It resets the comment and error, then rebuilds the
                                // rows as one row with no item and quantity "1", unlike the blank
                                // row the screen starts with. The point is left as it was.
                                comment = ""
                                errorMessage = null
                                rows.clear()
                                rows.add(ReqRowState(null, "1"))
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(50.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = primaryGreen,
                            contentColor = darkBackground
                        ),
                        shape = RoundedCornerShape(12.dp)
                    ) {
                        Text("📨 ОТПРАВИТЬ ЗАЯВКУ", fontWeight = FontWeight.Bold, fontSize = 15.sp)
                    }
                }
            }
        }

        item {
            // The whole header card toggles isRequestsExpanded; the clip with the same radius
            // keeps the click ripple inside the rounded corners.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .clickable { isRequestsExpanded = !isRequestsExpanded },
                shape = RoundedCornerShape(10.dp),
                colors = CardDefaults.cardColors(containerColor = darkSurface)
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 14.dp, vertical = 14.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            text = "СПИСОК ЗАЯВОК",
                            color = textPrimary,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        // badge is highlighted while any request is still pending
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(12.dp))
                                .background(
                                    if (requests.any { it.request.status == "PENDING" }) Color(0xFFE2C044) else primaryGreen
                                )
                                .padding(horizontal = 7.dp, vertical = 2.dp)
                        ) {
                            // Counts every request regardless of status, while the badge colour
                            // above changes only when at least one has status "PENDING".
                            Text(
                                text = requests.size.toString(),
                                color = darkBackground,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                    Text(
                        text = if (isRequestsExpanded) "Свернуть \u25b2" else "Развернуть \u25bc",
                        color = primaryGreen,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        }

        // Items are added to the LazyColumn only while expanded, so collapsing removes the cards
        // and the state remembered inside them, including justCopied.
        if (isRequestsExpanded) {
            if (requests.isEmpty()) {
                item {
                    Text(
                        text = "Заявок пока нет.",
                        color = textSecondary,
                        fontSize = 13.sp,
                        modifier = Modifier.padding(8.dp)
                    )
                }
            } else {
                // Keyed by request id, so each card's remembered state stays with its request when
                // the list reorders or a request is deleted.
                itemsIndexed(requests, key = { _, r -> r.request.id }) { _, compoundRequest ->
                    val request = compoundRequest.request
                    val isPending = request.status == "PENDING"

                    // Statuses are matched as exact strings; any value not listed falls back to
                    // light grey here and to "Активно" in the label below.
                    val statusColor = when (request.status) {
                        "PENDING" -> Color(0xFFFFB74D)
                        "IN_PROGRESS" -> Color(0xFF64B5F6)
                        "DONE" -> primaryGreen
                        "CANCELLED" -> Color.Gray
                        else -> Color.LightGray
                    }
                    val statusText = when (request.status) {
                        "PENDING" -> "В ожидании"
                        "IN_PROGRESS" -> "В работе"
                        "DONE" -> "Выполнено"
                        "CANCELLED" -> "Отменено"
                        else -> "Активно"
                    }

                    // Drives the short copy highlight. Setting it to true restarts the keyed
                    // LaunchedEffect, which waits 2000 ms and sets it back to false; that change
                    // restarts the effect again, which then does nothing. A second tap while it is
                    // still true does not change the state, so the highlight still ends 2 s after
                    // the first tap.
                    var justCopied by remember { mutableStateOf(false) }
                    LaunchedEffect(justCopied) {
                        if (justCopied) {
                            delay(2000)
                            justCopied = false
                        }
                    }

                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // Passes the text from buildRequestText for this whole request to
                                // copyToClipboard, then starts the highlight and shows a toast.
                                copyToClipboard(context, buildRequestText(compoundRequest))
                                justCopied = true
                                Toast.makeText(context, "Скопировано в буфер обмена!", Toast.LENGTH_SHORT).show()
                            },
                        shape = RoundedCornerShape(10.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = if (justCopied) Color(0xFF1A2E1A) else darkSurface
                        ),
                        border = androidx.compose.foundation.BorderStroke(
                            width = 1.dp,
                            color = if (justCopied) primaryGreen else Color(0xFF333333)
                        )
                    ) {
                        Row(
                            modifier = Modifier
                                .padding(12.dp)
                                .fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Column(modifier = Modifier.weight(1f)) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Text(
                                        text = request.pointName,
                                        color = textPrimary,
                                        fontSize = 14.sp,
                                        fontWeight = FontWeight.Bold,
                                        modifier = Modifier.weight(1f)
                                    )
                                    Box(
                                        modifier = Modifier
                                            .background(statusColor.copy(alpha = 0.2f), RoundedCornerShape(6.dp))
                                            .padding(horizontal = 6.dp, vertical = 2.dp)
                                    ) {
                                        Text(
                                            text = statusText,
                                            color = statusColor,
                                            fontSize = 10.sp,
                                            fontWeight = FontWeight.Black
                                        )
                                    }
                                }
                                Spacer(modifier = Modifier.height(2.dp))
                                // createdAt is passed to Date(long), so it is read as milliseconds
                                // since the epoch and shown in the device's default time zone.
                                Text(
                                    text = dateFormat.format(Date(request.createdAt)),
                                    color = textSecondary,
                                    fontSize = 11.sp
                                )
                                
                                Spacer(modifier = Modifier.height(4.dp))
                                // One bullet line for each item of the request, with its quantity
                                // passed through formatDouble before the unit is added.
                                compoundRequest.items.forEach { reqItem ->
                                    Text(
                                        text = "• ${reqItem.itemName}: ${formatDouble(reqItem.quantity)} ${reqItem.itemUnit}",
                                        color = textPrimary,
                                        fontSize = 12.sp
                                    )
                                }
                                
                                // Blank or whitespace-only comments are skipped, so no empty
                                // comment line appears.
                                if (request.comment.isNotBlank()) {
                                    Spacer(modifier = Modifier.height(2.dp))
                                    Text(
                                        text = "Коммент: ${request.comment}",
                                        color = textSecondary,
                                        fontSize = 11.sp,
                                        fontWeight = FontWeight.Medium
                                    )
                                }
                            }
                            
                            // Only requests still in status "PENDING" get a delete button; the
                            // button calls viewModel.deleteRequest and shows a toast right after
                            // the call.
                            if (isPending) {
                                IconButton(
                                    onClick = {
                                        viewModel.deleteRequest(request.id)
                                        Toast.makeText(context, "Заявка удалена!", Toast.LENGTH_SHORT).show()
                                    },
                                    modifier = Modifier.size(32.dp)
                                ) {
                                    Icon(
                                        Icons.Default.Delete,
                                        contentDescription = "Delete request",
                                        tint = Color(0xFFFF5252),
                                        modifier = Modifier.size(20.dp)
                                    )
                                }
                            }
                            
                            Spacer(modifier = Modifier.width(4.dp))
                            Column(verticalArrangement = Arrangement.Center) {
                                // Only a visual hint for the card's tap-to-copy action; it has no
                                // click handler of its own and turns green while justCopied is
                                // true.
                                Icon(
                                    painter = painterResource(id = R.drawable.ic_copy),
                                    contentDescription = "Скопировать",
                                    tint = if (justCopied) primaryGreen else textSecondary,
                                    modifier = Modifier.size(16.dp)
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
