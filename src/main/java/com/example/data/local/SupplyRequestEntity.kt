package com.example.data.local

/**
 * createdAt defaults to construction time; assembledAt stays null unless passed.
 */
data class SupplyRequestEntity(
    val id: String,
    val pointId: String,
    val pointName: String,
    val status: String = "PENDING",
    val comment: String = "",
    val author: String = "Боец",
    val createdAt: Long = System.currentTimeMillis(),
    val assembledAt: Long? = null
)
