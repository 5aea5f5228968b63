/*
 * Stores the picked item, or null to clear it, into its row's state.
 */
package com.example.ui.dialogs

import com.example.data.local.ItemEntity

class RowItemSelected(private val row: OpRowState) : (ItemEntity?) -> Unit {
    override fun invoke(item: ItemEntity?) {
        row.selectedItem = item
    }
}
