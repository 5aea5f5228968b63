/*
 * Builds an inventory item from user input, with defaults for blank fields, stores it through the
 * DAO and then increments the pending-change counter so sync sees the new local change.
 */
package com.example.data.repository

import com.example.data.local.ItemEntity
import java.util.UUID

// Сохраняет элемент через DAO и увеличивает счётчик несинхронизированных изменений.
internal suspend fun InventoryRepository.addItemBlock(
    name: String,
    shortName: String,
    groupName: String,
    category: String,
    unit: String
): ItemEntity {
    // Every field is trimmed first, so a shortName of "  " becomes the trimmed name; the id keeps
    // "item_" plus the 8 hex characters before the UUID's first dash.
    val item = ItemEntity(
        id = "item_" + UUID.randomUUID().toString().take(8),
        name = name.trim(),
        shortName = if (shortName.trim().isBlank()) name.trim() else shortName.trim(),
        groupName = if (groupName.trim().isBlank()) "Общее" else groupName.trim(),
        category = if (category.trim().isBlank()) "Общее" else category.trim(),
        unit = if (unit.trim().isBlank()) "шт." else unit.trim()
    )
    dao.insertItem(item)
    incrementPendingChanges() // Сигнализируем синхронизации!
    return item
}
