/*
 * Defines the dark, green-tinted palette as opaque ARGB colours, plus lower-case aliases holding
 * the same values. Each alias getter carries its own JvmName because its default getter name would
 * clash with the capitalised property's getter in the same file class.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

val DarkBackground = Color(0xFF131714)
val DarkSurface = Color(0xFF1C231E)
val DarkSurfaceVariant = Color(0xFF242E26)
val PrimaryGreen = Color(0xFFA4CDA1)
val TextPrimary = Color(0xFFE8ECE8)
val TextSecondary = Color(0xFF9EA89F)

// Lower-case names used by the screens and dialogs
@get:JvmName("darkBackgroundAlias") val darkBackground = DarkBackground
@get:JvmName("darkSurfaceAlias") val darkSurface = DarkSurface
@get:JvmName("primaryGreenAlias") val primaryGreen = PrimaryGreen
@get:JvmName("textPrimaryAlias") val textPrimary = TextPrimary
@get:JvmName("textSecondaryAlias") val textSecondary = TextSecondary
