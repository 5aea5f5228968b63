package com.example.ui.dialogs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.darkBackground
import com.example.ui.theme.primaryGreen
import com.example.ui.theme.textSecondary

// Shared composable lambdas used by the operation dialog.
object OperationDialogSlots {

    // Close icon of the dialog header
    internal val closeIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Close, contentDescription = "Close", tint = textSecondary)
    }

    // Content of the "add row" text button
    internal val addRowButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Add, contentDescription = "Add", modifier = Modifier.size(16.dp), tint = primaryGreen)
        Spacer(Modifier.width(4.dp))
        Text("+ Добавить строку", color = primaryGreen, fontSize = 13.sp)
    }

    // Placeholder showing zero
    internal val quantityPlaceholder: @Composable () -> Unit = {
        Text("0", color = textSecondary, fontSize = 12.sp)
    }

    // Delete icon of a row
    internal val deleteRowIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Delete, contentDescription = "Delete", modifier = Modifier.size(18.dp), tint = Color(0xFFD36135))
    }

    // Content of the save button
    internal val saveButtonContent: @Composable RowScope.() -> Unit = {
        Text("Сохранить операцию", color = darkBackground, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }

    // Clear icon
    internal val clearCommentIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Close, contentDescription = "Очистить", modifier = Modifier.size(16.dp), tint = Color(0xFFD36135))
    }
}
