/*
 * Builds the item catalogue screen around state owned by ItemsScreen. Three view-model flows
 * supply the items, the service groups and a map of kinds keyed by service. The search text, the
 * five form fields, the form's open flag, the pending delete and the form error live in remembered
 * MutableState objects, and these same objects are passed to ItemForm and ItemRowContent. Each
 * recomposition filters the items by the trimmed search, and the save path chooses between
 * updateItem and addItem by name. ChoiceField adds a dropdown to the service and kind fields, and
 * the kinds offered depend on the service currently entered.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.data.local.ItemEntity
import com.example.ui.theme.DarkSurface
import com.example.ui.theme.darkBackground
import com.example.ui.theme.primaryGreen
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import com.example.ui.viewmodel.KapterkaViewModel

/**
 * The item catalogue: search, the table of items, the add/edit form and the delete confirmation.
 * Saving a name that is already in the catalogue updates that item; any other name is added.
 */
@Composable
fun ItemsScreen(viewModel: KapterkaViewModel) {
    val items by viewModel.items.collectAsStateWithLifecycle()
    val groups by viewModel.customGroups.collectAsStateWithLifecycle()
    val categories by viewModel.customCategories.collectAsStateWithLifecycle()
    // These use remember rather than rememberSaveable, so the search text and the form contents
    // are lost when the activity is recreated.
    val search = remember { mutableStateOf("") }
    val name = remember { mutableStateOf("") }
    val shortName = remember { mutableStateOf("") }
    val groupName = remember { mutableStateOf("") }
    val category = remember { mutableStateOf("") }
    // Default unit. clearForm resets the field to the same literal, so change both together.
    val unit = remember { mutableStateOf("шт.") }
    // false shows the add button and true shows ItemForm in the same list slot.
    val isAddFormExpanded = remember { mutableStateOf(false) }
    // A non-null item opens the delete confirmation at the end of this function.
    val itemToDelete = remember { mutableStateOf<ItemEntity?>(null) }
    // Set only through addItem's onError and cleared only by clearForm; the update path never sets
    // it.
    val formError = remember { mutableStateOf<String?>(null) }

    // Resets the five fields and the error, but not the open flag or the search. Callers that
    // should also close the form set isAddFormExpanded themselves.
    fun clearForm() {
        name.value = ""
        shortName.value = ""
        groupName.value = ""
        category.value = ""
        unit.value = "шт."
        formError.value = null
    }

    // Trimmed, so a search made only of spaces counts as empty and shows every item.
    val query = search.value.trim()
    // Recomputed on every recomposition without remember. An item matches when its name, short
    // name, group or category contains the query, ignoring case; the unit is not searched. For
    // example, the query "ab" matches an item named "Cable".
    val shown = items.filter {
        query.isEmpty() || listOf(it.name, it.shortName, it.groupName, it.category).any { field ->
            field.contains(query, ignoreCase = true)
        }
    }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(darkBackground)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        item {
            // The clear icon exists only while the field has text. Pressing it empties the search,
            // which brings back the full list.
            OutlinedTextField(
                value = search.value,
                onValueChange = { search.value = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = ItemsScreenSlots.searchPlaceholder,
                leadingIcon = ItemsScreenSlots.searchIcon,
                trailingIcon = if (search.value.isNotEmpty()) {
                    { IconButton(onClick = { search.value = "" }, content = ItemsScreenSlots.clearSearchIcon) }
                } else null,
                singleLine = true
            )
        }
        item {
            if (isAddFormExpanded.value) {
                // Clear empties the fields and keeps the form open; collapse empties them and
                // hides the form.
                ItemForm(name, shortName, groupName, category, unit, formError.value, groups, categories, viewModel, onClear = { clearForm() }, onCollapse = {
                    clearForm()
                    isAddFormExpanded.value = false
                }) {
                    // Names are compared trimmed and ignoring case, so "  Rope " matches a stored
                    // "rope". find takes the first such item.
                    val existing = items.find { it.name.trim().equals(name.value.trim(), ignoreCase = true) }
                    if (existing != null) {
                        // The copy keeps the existing item's stored name and id, so a case change
                        // typed into the name is not saved; the other four fields are saved
                        // trimmed. This path has no error callback, so the form closes right after
                        // the call.
                        viewModel.updateItem(
                            existing.copy(
                                shortName = shortName.value.trim(),
                                groupName = groupName.value.trim(),
                                category = category.value.trim(),
                                unit = unit.value.trim()
                            )
                        )
                        clearForm()
                        isAddFormExpanded.value = false
                    } else {
                        // addItem receives the raw, untrimmed values. The form closes only from
                        // onSuccess; after onError it stays open and shows the message.
                        viewModel.addItem(
                            name.value, shortName.value, groupName.value, category.value, unit.value,
                            onError = { formError.value = it },
                            onSuccess = {
                                clearForm()
                                isAddFormExpanded.value = false
                            }
                        )
                    }
                }
            } else {
                // Only opens the form; it does not clear the fields.
                Button(
                    onClick = { isAddFormExpanded.value = true },
                    colors = ButtonDefaults.buttonColors(containerColor = primaryGreen, contentColor = darkBackground)
                ) {
                    Text("+ Добавить имущество", fontWeight = FontWeight.Bold)
                }
            }
        }
        // The header row stays even when no items are shown.
        item(content = ItemsScreenSlots.tableHeaderItem)
        // An empty result shows the no-results card. The clear-search button is added only while a
        // query is active, because an empty list with no query means the catalogue itself is
        // empty.
        if (shown.isEmpty()) {
            item(content = ItemsScreenSlots.noResultsItem)
            if (query.isNotEmpty()) {
                item { TextButton(onClick = { search.value = "" }, content = ItemsScreenSlots.clearSearchButtonContent) }
            }
        }
        // Item ids are the keys and must be unique. index is the position in the filtered list, so
        // the same item gets a different index as the search changes.
        itemsIndexed(shown, key = { _, item -> item.id }) { index, item ->
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(6.dp),
                colors = CardDefaults.cardColors(containerColor = DarkSurface)
            ) {
                // The value returned by ItemRowContent is invoked with the card's ColumnScope as
                // its receiver.
                ItemRowContent(item, name, shortName, groupName, category, unit, isAddFormExpanded, index, itemToDelete)(this)
            }
        }
    }

    // Confirm deletes by id and then clears itemToDelete. Cancel and an outside tap only clear it,
    // so nothing is deleted.
    itemToDelete.value?.let { item ->
        AlertDialog(
            onDismissRequest = { itemToDelete.value = null },
            icon = ItemsScreenSlots.deleteDialogIcon,
            title = ItemsScreenSlots.deleteDialogTitle,
            text = { Text("«${item.name}»", color = textPrimary) },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.deleteItem(item.id)
                    itemToDelete.value = null
                }, content = ItemsScreenSlots.deleteConfirmButtonContent)
            },
            dismissButton = {
                TextButton(onClick = { itemToDelete.value = null }, content = ItemsScreenSlots.deleteCancelButtonContent)
            }
        )
    }
}

/**
 * The fields write straight into the caller's MutableState objects, so ItemsScreen sees every
 * keystroke. The error text comes from the caller, and nothing is validated here.
 */
@Composable
private fun ItemForm(
    name: MutableState<String>,
    shortName: MutableState<String>,
    groupName: MutableState<String>,
    category: MutableState<String>,
    unit: MutableState<String>,
    error: String?,
    groups: List<String>,
    categories: Map<String, List<String>>,
    viewModel: KapterkaViewModel,
    onClear: () -> Unit,
    onCollapse: () -> Unit,
    onSave: () -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = DarkSurface)
    ) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Row {
                TextButton(onClick = onClear, content = ItemsScreenSlots.clearFormButtonContent)
                TextButton(onClick = onCollapse, content = ItemsScreenSlots.collapseFormButtonContent)
            }
            // The trimmed service text is the key into categories, so the kind list follows
            // whatever is typed or picked in the service field.
            val service = groupName.value.trim()
            // The when below dispatches on the label text itself, so renaming a label here without
            // its matching branch turns that field into a plain text field. The service field can
            // add and delete groups. The kind field lists the kinds stored for the service, can
            // add one only while the service is non-empty, and has no delete.
            listOf(
                "Наименование" to name,
                "Краткое наименование" to shortName,
                "Служба" to groupName,
                "Вид" to category,
                "Ед. изм." to unit
            ).forEach { (label, state) ->
                when (label) {
                    "Служба" -> ChoiceField(label, state, groups, viewModel::addCustomGroup, viewModel::deleteCustomGroup)
                    "Вид" -> ChoiceField(
                        label, state, categories[service].orEmpty(),
                        onAdd = if (service.isNotEmpty()) { kind -> viewModel.addCustomCategory(service, kind) } else null,
                        onDelete = null
                    )
                    else -> OutlinedTextField(
                        value = state.value,
                        onValueChange = { state.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(label, color = textSecondary, fontSize = 12.sp) },
                        singleLine = true
                    )
                }
            }
            // Shown above Save until clearForm clears it.
            error?.let { Text(it, color = Color(0xFFE57373), fontSize = 12.sp) }
            Button(
                onClick = onSave,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = primaryGreen, contentColor = darkBackground),
                content = ItemsScreenSlots.saveButtonContent
            )
        }
    }
}

/**
 * A form field whose dropdown arrow lists [options], as PointDropdown does on HOME. Choosing an
 * option fills the field; a typed name that is not listed can be added with [onAdd], and each
 * option gets a delete icon when [onDelete] is given.
 */
@Composable
private fun ChoiceField(
    label: String,
    state: MutableState<String>,
    options: List<String>,
    onAdd: ((String) -> Unit)?,
    onDelete: ((String) -> Unit)?
) {
    // Menu state belongs to each field and starts closed; only the arrow button opens it, typing
    // never does.
    var expanded by remember { mutableStateOf(false) }
    // The trimmed text is both what gets added and what is compared against the options.
    val typed = state.value.trim()
    Box {
        OutlinedTextField(
            value = state.value,
            onValueChange = { state.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(label, color = textSecondary, fontSize = 12.sp) },
            trailingIcon = {
                IconButton(onClick = { expanded = true }) {
                    Icon(Icons.Default.ArrowDropDown, contentDescription = "$label: список", tint = textSecondary)
                }
            },
            singleLine = true
        )
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            options.forEach { option ->
                DropdownMenuItem(
                    text = { Text(option) },
                    onClick = {
                        state.value = option
                        expanded = false
                    },
                    trailingIcon = onDelete?.let { delete ->
                        {
                            // Deleting calls the callback but leaves the menu open and the field
                            // unchanged, even when the field holds the deleted option.
                            IconButton(onClick = { delete(option) }) {
                                Icon(Icons.Default.Delete, contentDescription = "Удалить «$option»", tint = textSecondary)
                            }
                        }
                    }
                )
            }
            // The add entry needs an onAdd, non-empty trimmed text and no exact match in options.
            // The in check is case-sensitive, so typing "alpha" while "Alpha" is listed still
            // offers to add it.
            if (onAdd != null && typed.isNotEmpty() && typed !in options) {
                DropdownMenuItem(
                    text = { Text("+ Добавить «$typed»", color = primaryGreen) },
                    onClick = {
                        onAdd(typed)
                        expanded = false
                    }
                )
            }
        }
    }
}
