package com.example.ui.dialogs

import kotlin.text.Regex

class QuantityInputHandler(private val row: OpRowState) : (String) -> Unit {
    override fun invoke(value: String) {
        // Comma becomes a dot, so "1,5" is checked and stored as "1.5".
        val clean = value.replace(",", ".")
        // Accept only digits with at most one decimal point
        if (clean.isEmpty() || clean.matches(Regex("^\\d*\\.?\\d*$"))) {
            row.quantityString = clean
        }
    }
}
