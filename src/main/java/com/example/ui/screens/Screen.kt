/*
 * Lists the app's navigation destinations, each pairing a Russian display title with a Material
 * icon.
 */
package com.example.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Assignment
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Settings
import androidx.compose.ui.graphics.vector.ImageVector

enum class Screen(val title: String, val icon: ImageVector) {
    HOME("Главная", Icons.Default.Home),
    HISTORY("История", Icons.Default.History),
    REQUESTS("Заявки", Icons.Default.Assignment),
    ITEMS("Имущество", Icons.Default.List),
    /**
     * SETTINGS shows the title "More" rather than "Settings", so its title and constant name
     * differ; as the last constant it has the highest ordinal.
     */
    SETTINGS("Ещё", Icons.Default.Settings)
}
