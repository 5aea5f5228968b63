/*
 * Holds one bank app's name, package name, installed flag and display color as an immutable value.
 */
package com.example.ui.dialogs

import androidx.compose.ui.graphics.Color

/**
 * Equality and hashing compare all four fields, so the same package with a different installed
 * flag counts as different.
 */
data class BankAppInfo(val name: String, val packageName: String, val isInstalled: Boolean, val color: Color)
