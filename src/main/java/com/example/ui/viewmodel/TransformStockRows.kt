/*
 * Picks the repository's stock-rows flow for the given point, or a flow emitting one empty list
 * when the point is null.
 */
package com.example.ui.viewmodel

import com.example.data.local.PointEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

fun transformStockRows(viewModel: KapterkaViewModel, point: PointEntity?): Flow<Any?> {
    return if (point != null) {
        viewModel.repository.getStockRowsForPoint(point.id)
    } else {
        flowOf(emptyList<Any?>())
    }
}
