/*
 * Turns a supply request and its items into a short plain-text message, and puts text on the
 * system clipboard so that a request can be pasted elsewhere.
 */
package com.example.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.example.data.local.SupplyRequestWithItems
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Whole numbers print without ".0"
fun formatDouble(value: Double): String =
    if (value % 1.0 == 0.0) value.toLong().toString() else value.toString()

// The request as plain text: point, date, each item with quantity and unit, then the comment
fun buildRequestText(request: SupplyRequestWithItems): String {
    // createdAt is read as epoch milliseconds and printed as day.month.year hours:minutes.
    val date = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale("ru")).format(Date(request.request.createdAt))
    val lines = mutableListOf("Заявка: ${request.request.pointName}", "Дата: $date")
    // Through formatDouble, a quantity of 3.0 prints as 3 and 2.5 prints as 2.5.
    request.items.forEach { lines.add("• ${it.itemName}: ${formatDouble(it.quantity)} ${it.itemUnit}") }
    if (request.request.comment.isNotBlank()) lines.add("Коммент: ${request.request.comment}")
    return lines.joinToString("\n")
}

fun copyToClipboard(context: Context, text: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // The first argument is only the clip's label; text is what gets pasted.
    clipboard.setPrimaryClip(ClipData.newPlainText("Заявка", text))
}
