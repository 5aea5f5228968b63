/*
 * Flattens a group-to-categories map into one delimited string and stores it as the
 * custom_categories setting.
 */
package com.example.data.repository

internal suspend fun saveCustomCategoriesCoroutine(
    map: Map<String, List<String>>,
    repository: InventoryRepository
) {
    // Format: group:::cat1;;;cat2|||group2:::cat3
    val str = map.entries.joinToString("|||") { (group, cats) ->
        group + ":::" + cats.joinToString(";;;")
    }
    // For example, a group "B" with no categories is stored as "B:::".
    repository.setSetting("custom_categories", str)
}
