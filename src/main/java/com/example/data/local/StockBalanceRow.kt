/*
 * Holds one item's stock figures at one point: current stock plus income and outflow totals.
 */
package com.example.data.local

data class StockBalanceRow(
    val pointId: String,
    val itemId: String,
    val itemName: String,
    val itemShortName: String,
    val itemUnit: String,
    val itemGroupName: String,
    val currentStock: Double,
    val totalIncome: Double,
    val totalOutflow: Double
)
