/*
 * Creates a pending payment request, stores it through the repository's dao, and returns its
 * generated id. Blank identity fields get default labels.
 */
package com.example.data.repository

import com.example.data.local.PaymentRequestEntity
import java.util.UUID

internal suspend fun submitPaymentRequestCoroutine(
    repository: InventoryRepository,
    transactionId: String,
    comment: String,
    callsign: String,
    unitName: String,
    amount: Int
): String {
    // The id is "pay_" plus the first 8 hex characters of a random UUID, for example
    // "pay_1f3a9c0b".
    val requestId = "pay_" + UUID.randomUUID().toString().take(8)
    
    // A non-blank transaction id is prefixed. The trim covers both branches, so an empty comment
    // leaves "Чек/RRN: X |".
    val finalComment = if (transactionId.isNotBlank()) {
        "Чек/RRN: $transactionId | $comment"
    } else {
        comment
    }.trim()

    // Blank or whitespace-only input falls back to a fixed label.
    val fighterCallsign = callsign.trim().ifBlank { "Боец" }
    val fighterUnitName = unitName.trim().ifBlank { "Подразделение" }

    val entity = PaymentRequestEntity(
        requestId,
        fighterCallsign,
        fighterUnitName,
        amount,
        finalComment,
        "PENDING",
        System.currentTimeMillis()
    )
    
    repository.dao.insertPaymentRequest(entity)

    return requestId
}
