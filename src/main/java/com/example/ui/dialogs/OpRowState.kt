/*
 * Holds one operation row's chosen item and raw quantity text as Compose state, so any change
 * recomposes readers.
 */
package com.example.ui.dialogs

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.example.data.local.ItemEntity

class OpRowState(initialItem: ItemEntity? = null, initialQty: String = "") {
    var selectedItem by mutableStateOf(initialItem)
    var quantityString by mutableStateOf(initialQty)
}
