/*
 * Removes the row at the index fixed at construction from the shared state list.
 */
package com.example.ui.dialogs

import androidx.compose.runtime.snapshots.SnapshotStateList

class RemoveRowAction(private val rows: SnapshotStateList<OpRowState>, private val index: Int) : () -> Unit {
    override fun invoke() {
        rows.removeAt(index)
    }
}
