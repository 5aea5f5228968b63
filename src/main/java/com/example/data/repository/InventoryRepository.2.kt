package com.example.data.repository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class InventoryRepository {

    // Groups are stored as one setting joined by ";;;"; the built-in list is used when nothing is saved
    suspend fun getCustomGroups(): List<String> = withContext(Dispatchers.IO) {
        val saved = getSettingValue("custom_groups")
        if (!saved.isNullOrBlank()) {
            saved.split(";;;").filter { it.isNotBlank() }
        } else {
            listOf(
                "Служба РАВ",
                "Служба БПЛА и робототехники",
                "Служба связи и РЭБ",
                "Вещевая служба и СИБЗ",
                "Медицинская служба",
                "Продовольственная служба",
                "Инженерная служба",
                "Служба ГСМ",
                "Автомобильная и БТ служба",
                "Служба РХБЗ",
                "Топографическая и штабная служба"
            )
        }
    }

    suspend fun saveCustomGroups(groups: List<String>) = withContext(Dispatchers.IO) {
        // An empty list saves an empty string, so the built-in groups return on the next read.
        setSetting("custom_groups", groups.joinToString(";;;"))
    }

    // Format: "group:::cat1;;;cat2|||group2:::..."; falls back to the defaults when empty or unparsable
    suspend fun getCustomCategories(): Map<String, List<String>> = withContext(Dispatchers.IO) {
        val saved = getSettingValue("custom_categories")
        if (!saved.isNullOrBlank()) {
            try {
                val map = mutableMapOf<String, List<String>>()
                val groupsSplit = saved.split("|||")
                for (item in groupsSplit) {
                    val parts = item.split(":::")
                    val name = parts[0]
                    // Only the text between the first and second ":::" is read, so any further
                    // ":::" segment is dropped. An empty list saves as "group:::" and reads back
                    // as that group with no categories.
                    val categories = if (parts.size > 1) {
                        parts[1].split(";;;").filter { it.isNotBlank() }
                    } else {
                        emptyList()
                    }
                    // A repeated group name keeps only its last category list.
                    map[name] = categories
                }
                map
            } catch (e: Exception) {
                defaultCategoriesMap()
            }
        } else {
            defaultCategoriesMap()
        }
    }

    suspend fun saveCustomCategories(map: Map<String, List<String>>) = withContext(Dispatchers.IO) {
        // An empty map saves an empty string, which reads back as the defaults. Names containing
        // "|||", ":::" or ";;;" split differently on reload.
        val jsonItems = map.entries.joinToString(separator = "|||") { (group, categories) ->
            val categoriesString = categories.joinToString(";;;")
            "$group:::$categoriesString"
        }
        setSetting("custom_categories", jsonItems)
    }

}
