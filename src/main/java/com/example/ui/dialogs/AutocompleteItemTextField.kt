/*
 * Item picker that keeps its typed text locally while the chosen item stays with the caller.
 * Typing clears the choice and filters the item list, and tapping a suggestion hands the item back
 * up.
 */
package com.example.ui.dialogs

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.local.ItemEntity
import com.example.ui.theme.darkSurface
import com.example.ui.theme.primaryGreen
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

// Item field: while the user types, items whose name or short name contain the text are offered
@Composable
fun AutocompleteItemTextField(
    items: List<ItemEntity>,
    selectedItem: ItemEntity?,
    onItemSelected: (ItemEntity?) -> Unit
) {
    // Typed text; a chosen item shows its own name instead
    var query by remember { mutableStateOf("") }
    // There are no suggestions while an item is chosen or the text is blank. Otherwise the trimmed
    // text is matched against name and short name, ignoring case, with at most six results.
    // Example: typing "  m8 " searches for "m8" and matches an item named "Bolt M8".
    val suggestions = if (selectedItem != null || query.isBlank()) emptyList() else items.filter {
        it.name.contains(query.trim(), ignoreCase = true) || it.shortName.contains(query.trim(), ignoreCase = true)
    }.take(6)

    Column {
        // While an item is chosen the field shows its name, so any edit starts from that name.
        // Deleting one letter makes the edited name the new query and reports null, which brings
        // the suggestions back.
        OutlinedTextField(
            value = selectedItem?.name ?: query,
            onValueChange = { text ->
                query = text
                if (selectedItem != null) onItemSelected(null)
            },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("Имущество", fontSize = 12.sp) },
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
        suggestions.forEach { item ->
            Text(
                text = "${item.name} (${item.shortName})",
                color = textSecondary,
                fontSize = 12.sp,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // The query is cleared first, so if the caller later drops the selection,
                        // the field comes back empty rather than showing the old search text.
                        query = ""
                        onItemSelected(item)
                    }
                    .padding(horizontal = 8.dp, vertical = 6.dp)
            )
        }
    }
}
