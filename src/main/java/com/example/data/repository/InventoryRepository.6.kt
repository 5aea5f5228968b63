package com.example.data.repository

import com.example.data.local.AppUserEntity
import com.example.data.local.InventoryDao
import com.example.data.local.ItemEntity
import com.example.data.local.PaymentRequestEntity
import com.example.data.local.PointEntity
import com.example.data.local.WMRequestEntity
import com.example.data.local.WMRequestItemEntity
import com.example.util.LicenseCryptoVerifier
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

class InventoryRepository(private val dao: InventoryDao) {
    val allUsers: Flow<List<AppUserEntity>> = dao.getAllUsers()
    val pendingPaymentRequests: Flow<List<PaymentRequestEntity>> = dao.getPendingPaymentRequests()
    val approvedPaymentRequests: Flow<List<PaymentRequestEntity>> = dao.getApprovedPaymentRequests()

    val pendingRequestsCount: Flow<Int> = dao.getPendingRequestsCount()

    val assembledRequestsCount: Flow<Int> = dao.getAssembledRequestsCount()

    suspend fun getRequestByCallsignAndStatus(callsign: String, status: String): WMRequestEntity? {
        return withContext(Dispatchers.IO) {
            dao.getRequestByCallsignAndStatus(callsign, status)
        }
    }

    suspend fun getItemQuantitiesForRequest(requestId: String): List<ItemQuantity> {
        return withContext(Dispatchers.IO) {
            val requestItems = dao.getRequestItems(requestId)
            requestItems.map { reqItem ->
                val item = dao.getItemBySku(reqItem.itemSku)
                ItemQuantity(
                    itemSku = reqItem.itemSku,
                    name = item?.name ?: reqItem.itemSku,
                    quantity = reqItem.quantity
                )
            }
        }
    }

    private val items: Flow<List<ItemEntity>> = dao.getItems()

    suspend fun createSupplyRequest(
        pointId: String,
        pointName: String,
        items: List<ItemQuantity>,
        comment: String,
        author: String
    ): String = withContext(Dispatchers.IO) {
        val requestId = "requ_${System.currentTimeMillis()}"
        val request = WMRequestEntity(
            id = requestId,
            pointId = pointId,
            pointName = pointName,
            status = "PENDING_REVIEW",
            comment = comment,
            author = author,
            createdAt = System.currentTimeMillis()
        )
        dao.insertRequest(request)

        val requestItems = items.map { item ->
            WMRequestItemEntity(
                id = UUID.randomUUID().toString(),
                requestId = requestId,
                itemSku = item.itemSku,
                quantity = item.quantity
            )
        }
        dao.insertRequestItems(requestItems)
        incrementPendingChanges()
        requestId
    }

    suspend fun markRequestAssembled(requestId: String): Unit = withContext(Dispatchers.IO) {
        dao.updateRequestStatus(requestId, "ASSEMBLED", System.currentTimeMillis())
        incrementPendingChanges()
    }

    suspend fun deleteSupplyRequest(requestId: String): Unit = withContext(Dispatchers.IO) {
        dao.deleteRequestItems(requestId)
        dao.deleteRequestOnly(requestId)
        incrementPendingChanges()
    }

    suspend fun submitPaymentRequest(callsign: String, unitName: String, amount: Int, comment: String, transactionId: String = ""): String = withContext(Dispatchers.IO) {
        val reqId = "pay_${System.currentTimeMillis()}"
        val request = PaymentRequestEntity(
            id = reqId,
            callsign = callsign,
            unitName = unitName,
            amount = amount,
            comment = comment,
            status = "PENDING_VERIFICATION",
            bankTransactionId = transactionId,
            bankName = "Ручной перевод",
            createdAt = System.currentTimeMillis()
        )
        dao.insertPaymentRequest(request)
        incrementPendingChanges()
        reqId
    }

    suspend fun processAutomatedPayment(callsign: String, unitName: String, amount: Int, transactionId: String, bankName: String, comment: String): Result<String> = withContext(Dispatchers.IO) {
        val reqId = "acq_${System.currentTimeMillis()}"
        val reqEntity = PaymentRequestEntity(
            id = reqId,
            callsign = callsign,
            unitName = unitName,
            comment = comment,
            status = "APPROVED",
            bankTransactionId = transactionId,
            bankName = bankName,
            createdAt = System.currentTimeMillis()
        )
        dao.insertPaymentRequest(reqEntity)

        val newToken = LicenseCryptoVerifier.createSignedLicenseToken(callsign, unitName, validDays = 365)
        var user = dao.getUserCallsign(callsign)
        if (user != null) {
            user = user.copy(licenseToken = newToken, lastSyncAt = System.currentTimeMillis(), isVerified = true, status = "ACTIVE")
            dao.insertUser(user)
        } else {
            val defaultEmail = "${callsign.lowercase()}@inventory.example"
            val defaultPhone = "+7${transactionId.takeLast(10).toLongOrNull() ?: (9000000000L..9999999999L).random()}"
            dao.insertUser(
                AppUserEntity(
                    callsign = callsign,
                    unitName = unitName,
                    email = defaultEmail,
                    phone = defaultPhone,
                    isVerified = true,
                    trialUntil = 0,
                    licenseToken = newToken,
                    status = "ACTIVE",
                    deviceInfo = "Android Offline AI Acquirer Set",
                    lastSyncAt = System.currentTimeMillis()
                )
            )
        }
        incrementPendingChanges()
        Result.success(newToken)
    }

    suspend fun approvePaymentRequest(requestId: String, targetCallsign: String = "", targetUnit: String = ""): String = withContext(Dispatchers.IO) {
        val requests = pendingPaymentRequests.first()
        val request = requests.find { it.id == requestId } ?: return@withContext ""
        // Explicit target values take precedence over the ones stored in the request
        val callsign = targetCallsign.ifEmpty { request.callsign }
        val unitName = targetUnit.ifEmpty { request.unitName }
        
        dao.updatePaymentRequestStatus(requestId, "APPROVED", System.currentTimeMillis())

        val days = when {
            request.amount <= 0 -> 365
            request.amount < 100 -> 7 // мало (валидность - неделя)
            request.amount < 500 -> 30 // месяц
            request.amount < 1500 -> 90 // 3 месяца
            request.amount < 4000 -> 180 // 6 месяцев
            else -> 365 // 12 месяцев
        }

        val newToken = LicenseCryptoVerifier.createSignedLicenseToken(callsign, unitName, validDays = days)
        var user = dao.getUserCallsign(callsign)
        if (user != null) {
            user = user.copy(licenseToken = newToken, lastSyncAt = System.currentTimeMillis(), isVerified = true, status = "ACTIVE")
            dao.insertUser(user)
        }
        incrementPendingChanges()
        newToken
    }

    suspend fun deleteUser(userId: String): Unit = withContext(Dispatchers.IO) {
        dao.deleteUserById(userId)
    }

    suspend fun grantProToUser(userId: String): String = withContext(Dispatchers.IO) {
        val user = dao.getUserById(userId) ?: return@withContext ""
        val newToken = LicenseCryptoVerifier.createSignedLicenseToken(user.callsign, user.unitName, validDays = 365)
        val update = user.copy(
            status = "ACTIVE",
            isVerified = true,
            licenseToken = newToken,
            lastSyncAt = System.currentTimeMillis()
        )
        dao.insertUser(update)
        newToken
    }

    // Registration & Trial Logic
    suspend fun registerOrUpdateUser(callsign: String, unitName: String, email: String = "", phone: String = "", isVerified: Boolean = false, deviceInfo: String = ""): Unit = withContext(Dispatchers.IO) {
        val existing = dao.getUserCallsign(callsign)
        val trialPeriod = 48 * 60 * 60 * 1000L // 48 hours in milliseconds
        val startTime = System.currentTimeMillis()
        val trialEndsAt = if (existing != null && existing.trialUntil > startTime) {
            existing.trialUntil
        } else {
            startTime + trialPeriod
        }

        val status = if (existing?.status == "BLOCKED") {
            "BLOCKED"
        } else if (isVerified || existing?.licenseToken?.isNotEmpty() == true) {
            "ACTIVE"
        } else if (startTime < trialEndsAt) {
            "TRIAL"
        } else {
            "LIMITED"
        }

        dao.insertUser(
            AppUserEntity(
                callsign = callsign,
                unitName = unitName,
                email = email.ifEmpty { existing?.email ?: "" },
                phone = phone.ifEmpty { existing?.phone ?: "" },
                isVerified = isVerified || existing?.isVerified == true,
                trialUntil = trialEndsAt,
                licenseToken = existing?.licenseToken ?: "",
                status = status,
                deviceInfo = deviceInfo.ifEmpty { existing?.deviceInfo ?: "Android Application" },
                lastSyncAt = startTime
            )
        )
        incrementPendingChanges()
    }

    suspend fun resetDatabase(): Unit = withContext(Dispatchers.IO) {
        dao.clearOperations()
        dao.clearOperationItems()
        dao.clearRequests()
        dao.clearRequestItems()
        dao.clearStockBalances()
        dao.clearItems()
        dao.clearPoints()
        // Insert the base warehouse point
        dao.insertPoint(
            PointEntity(
                "point_base",
                "Базовый склад",
                true,
                0
            )
        )
    }
}
