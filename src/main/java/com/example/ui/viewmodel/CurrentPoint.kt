package com.example.ui.viewmodel

import com.example.data.local.PointEntity

fun currentPoint(pts: List<PointEntity>, selectedId: String?, hideBase: Boolean): PointEntity? {
    // Base points are left out of the visible list when hideBase is set
    val visiblePts = if (hideBase) {
        pts.filter {
            !it.name.trim().equals("Базовый склад", ignoreCase = true) &&
            !it.name.trim().equals("Базовый район", ignoreCase = true)
        }
    } else pts
    return if (selectedId != null) {
        // A missing or hidden selection falls back to the first visible point, then to any point;
        // null only for empty pts.
        visiblePts.find { it.id == selectedId } ?: visiblePts.firstOrNull() ?: pts.firstOrNull()
    } else {
        visiblePts.firstOrNull() ?: pts.firstOrNull()
    }
}
