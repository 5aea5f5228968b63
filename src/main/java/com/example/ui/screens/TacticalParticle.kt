/*
 * Immutable holder of one particle's motion and drawing parameters, with no behaviour of its own.
 */
package com.example.ui.screens

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color

class TacticalParticle(
    val startAngle: Float,
    val distance: Float,
    val targetOffset: Offset,
    val color: Color,
    val size: Float,
    val speedFactor: Float
)
