/*
 * Point selector built from a button and a dropdown menu. The button shows the current choice, and
 * picking an entry closes the menu and reports the point. The callback takes a non-null point, so
 * it offers no way to clear the choice.
 */
package com.example.ui.dialogs

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.data.local.PointEntity
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

// Point picker: shows the chosen point and opens the list of all points
@Composable
fun PointDropdown(
    points: List<PointEntity>,
    selectedPoint: PointEntity?,
    onPointSelected: (PointEntity) -> Unit
) {
    // Open state is local to each picker, so the origin and destination pickers open
    // independently.
    var expanded by remember { mutableStateOf(false) }
    Box {
        OutlinedButton(
            onClick = { expanded = true },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp)
        ) {
            // Weight 1f lets the name fill the button and keeps the arrow icon at its end. With no
            // point chosen, the placeholder is shown in the secondary colour.
            Text(
                text = selectedPoint?.name ?: "Выберите точку",
                color = if (selectedPoint != null) textPrimary else textSecondary,
                modifier = Modifier.weight(1f)
            )
            Icon(Icons.Default.ArrowDropDown, contentDescription = null, tint = textSecondary)
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // With an empty list the menu opens with no entries. Every point is offered, including
            // one chosen in the other picker.
            points.forEach { point ->
                DropdownMenuItem(
                    text = { Text(point.name) },
                    onClick = {
                        expanded = false
                        onPointSelected(point)
                    }
                )
            }
        }
    }
}
