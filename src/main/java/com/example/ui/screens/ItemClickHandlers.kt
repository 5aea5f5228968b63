package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.local.ItemEntity

// Row click: fills the add/edit form with the item and opens it
class ItemRowClickHandler(
    private val item: ItemEntity,
    private val name: MutableState<String>,
    private val shortName: MutableState<String>,
    private val groupName: MutableState<String>,
    private val category: MutableState<String>,
    private val unit: MutableState<String>,
    private val isAddFormExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        name.value = item.name
        shortName.value = item.shortName
        groupName.value = item.groupName
        category.value = item.category
        unit.value = item.unit
        isAddFormExpanded.value = true
    }
}

// Delete icon: marks the item for the delete confirmation
class ItemDeleteClickHandler(
    private val item: ItemEntity,
    private val itemToDelete: MutableState<ItemEntity?>
) : () -> Unit {
    override fun invoke() {
        itemToDelete.value = item
    }
}
