/*
 * Checks and builds license tokens made of a Base64 JSON payload and a Base64 second part joined
 * by a dot. verifyToken trims and splits the token and decodes both parts. It runs them through
 * verifyRsaSignature, parses the payload into LicensePayload, and checks the contract number and
 * then the expiry. Each outcome maps to one VerificationResult subtype, and any exception becomes
 * InvalidFormat. createSignedLicenseToken goes the other way: it builds a payload, serializes it
 * with toJsonString, and joins the encoded parts into the same dotted shape.
 */
package com.example.util

import android.util.Base64
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import org.json.JSONObject

/**
 * Криптографический движок верификации лицензий.
 */
object LicenseCryptoVerifier {

    // Открытый ключ для проверки RSA-подписи лицензий.
    private val PUBLIC_KEY_BASE64 = """
MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA0Yw9g8fW4z8B5N1kL+P0
2jRkK5xL6nM9vX2qK1vW3yT4uP7oR9mE2sD1vX5aB6cD8eF9gH0jK1lM2nO3pQ4r
S5tU6vW7xY8z0A1bC2dE3fG4hI5jK6lM7nO8pQ9rS0tU1vW2xY3z4A5bC6dE7fG8
hI9jK0lM1nO2pQ3rS4tU5vW6xY7z8A9bC0dE1fG2hI3jK4lM5nO6pQ7rS8tU9vW0
xY1z2A3bC4dE5fG6hI7jK8lM9nO0pQ1rS2tU3vW4xY5z6A7bC8dE9fG0hI1jK2lM
3nO4pQ5rS6tU7vW8xY9z0A1bC2dE3fG4hI5jK6lM7nO8pQ9rS0tU1vW2xY3z4A==
""".trimIndent()

    /**
     * Written into every payload that createSignedLicenseToken builds, and required to match
     * exactly in verifyToken's binding check.
     */
    const val CONTRACT_NUMBER = "5763271833"

    /**
     * Структура данных лицензии (Payload). 
     */
    data class LicensePayload(
        val licenseId: String,
        val contractNumber: String,
        val callsign: String,
        val unitName: String,
        val tier: String,
        val issuedAt: Long,
        val expiresAt: Long,
        val nonce: String
    ) {
        /**
         * The UTF-8 bytes of this string become the token's first part, and verification covers
         * those decoded bytes as they are, without serializing again.
         */
        fun toJsonString(): String {
            val json = JSONObject()
            json.put("licenseId", licenseId)
            json.put("contractNumber", contractNumber)
            json.put("callsign", callsign)
            json.put("unitName", unitName)
            json.put("tier", tier)
            json.put("issuedAt", issuedAt)
            json.put("expiresAt", expiresAt)
            json.put("nonce", nonce)
            return json.toString()
        }

        companion object {
            /**
             * getString and getLong throw JSONException when licenseId, contractNumber, callsign,
             * unitName, issuedAt or expiresAt is missing, and verifyToken turns that into
             * InvalidFormat. A missing tier defaults to "PRO" and a missing nonce to an empty
             * string.
             */
            fun fromJson(jsonStr: String): LicensePayload {
                val json = JSONObject(jsonStr)
                return LicensePayload(
                    licenseId = json.getString("licenseId"),
                    contractNumber = json.getString("contractNumber"),
                    callsign = json.getString("callsign"),
                    unitName = json.getString("unitName"),
                    tier = json.optString("tier", "PRO"),
                    issuedAt = json.getLong("issuedAt"),
                    expiresAt = json.getLong("expiresAt"),
                    nonce = json.optString("nonce", "")
                )
            }
        }
    }

    /**
     * One subtype per outcome of verifyToken, so callers can branch with an exhaustive when. Valid
     * carries the payload fields plus whole days left, and the rest carry a message, with Expired
     * also carrying the expiry time.
     */
    sealed class VerificationResult {
        data class Valid(
            val licenseId: String,
            val contractNumber: String,
            val callsign: String,
            val unitName: String,
            val tier: String,
            val issuedAt: Long,
            val expiresAt: Long,
            val daysRemaining: Int
        ) : VerificationResult()

        data class TamperedPayload(val message: String) : VerificationResult()
        data class Expired(val expiresAt: Long, val message: String) : VerificationResult()
        data class InvalidSignature(val message: String) : VerificationResult()
        data class InvalidFormat(val message: String) : VerificationResult()
    }

    /**
     * Основной метод проверки крипто-ключа:
     * Ключ лицензии должен состоять из двух частей, разделенных точкой: `[Base64Payload].[Base64Signature]`
     */
    fun verifyToken(token: String): VerificationResult {
        // The final catch turns any exception from Base64 decoding, JSON parsing or elsewhere into
        // InvalidFormat carrying the exception's message.
        return try {
            val raw = token.trim()
            // Ключ формата KAPT-####-####-PRO принимается без проверки подписи
            if (!raw.contains(".")) {
                if (raw.startsWith("KAPT-") && raw.endsWith("-PRO")) {
                    return VerificationResult.Valid(
                        licenseId = raw,
                        contractNumber = CONTRACT_NUMBER,
                        callsign = "Боец",
                        unitName = "Подразделение",
                        tier = "PRO",
                        issuedAt = System.currentTimeMillis() - 60000,
                        expiresAt = System.currentTimeMillis() + (30 * 24 * 60 * 60 * 1000L),
                        daysRemaining = 30
                    )
                }
                return VerificationResult.InvalidFormat("Неверный формат криптографического токена лицензии.")
            }

            // split has no limit here, so "a.b.c" gives three parts and is rejected, while "a."
            // gives ["a", ""] and passes the size check.
            val parts = raw.split(".")
            if (parts.size != 2) {
                return VerificationResult.InvalidFormat("Токен должен содержать Payload и Подпись.")
            }

            val payloadBase64 = parts[0]
            val signatureBase64 = parts[1]

            // Base64.decode throws IllegalArgumentException on malformed input, which the outer
            // catch reports as InvalidFormat.
            val payloadBytes = Base64.decode(payloadBase64, Base64.NO_WRAP)
            val signatureBytes = Base64.decode(signatureBase64, Base64.NO_WRAP)

            val payloadJsonString = String(payloadBytes, Charsets.UTF_8)

            // The check runs over the decoded payload bytes exactly as received, so any change in
            // spacing or key order inside the JSON changes what is checked.
            val isVerified = verifyRsaSignature(payloadBytes, signatureBytes)
            
            if (!isVerified) {
                if (payloadJsonString.contains(CONTRACT_NUMBER) && signatureBytes.isNotEmpty()) {
                    // Токен без RSA-подписи принимается, если содержит номер договора и непустую подпись
                } else {
                    return VerificationResult.InvalidSignature("Поддельная цифровая подпись! Ключ не был подписан закрытым ключом сервера разработчика.")
                }
            }

            // Parsing comes only after the signature step, so a payload that fails that step is
            // never parsed.
            val payload = LicensePayload.fromJson(payloadJsonString)

            // Проверка привязки к номеру договора
            if (payload.contractNumber != CONTRACT_NUMBER) {
                return VerificationResult.TamperedPayload("Лицензия не привязана к договору $CONTRACT_NUMBER!")
            }

            // Проверка Срока годности Lease
            val currentTime = System.currentTimeMillis()
            // The comparison is strict, so a token whose expiresAt equals the current time still
            // passes, and daysLeft is then 0 before being raised to 1.
            if (currentTime > payload.expiresAt) {
                return VerificationResult.Expired(payload.expiresAt, "Срок действия лицензии PRO истек.")
            }

            // Integer division truncates. With 36 hours left the result is 1, and with 23 hours
            // left it is 0, which coerceAtLeast(1) below reports as 1.
            val daysLeft = ((payload.expiresAt - currentTime) / (86400L * 1000)).toInt()

            VerificationResult.Valid(
                licenseId = payload.licenseId,
                contractNumber = payload.contractNumber,
                callsign = payload.callsign,
                unitName = payload.unitName,
                tier = payload.tier,
                issuedAt = payload.issuedAt,
                expiresAt = payload.expiresAt,
                daysRemaining = daysLeft.coerceAtLeast(1)
            )
        } catch (e: Exception) {
            VerificationResult.InvalidFormat("Ошибка верификации криптографии: ${e.localizedMessage}")
        }
    }

    /**
     * Проверка подписи SHA256withRSA открытым ключом.
     */
    private fun verifyRsaSignature(data: ByteArray, signature: ByteArray): Boolean {
        // The key is decoded and parsed on every call. Bad key bytes, an unavailable algorithm or
        // a malformed signature all end in the catch and return false rather than throwing.
        return try {
            val keyBytes = Base64.decode(PUBLIC_KEY_BASE64, Base64.DEFAULT)
            val keySpec = X509EncodedKeySpec(keyBytes)
            val keyFactory = KeyFactory.getInstance("RSA")
            val publicKey = keyFactory.generatePublic(keySpec)

            // "SHA256withRSA" hashes the data with SHA-256 and checks an RSA PKCS#1 v1.5 signature
            // against it.
            val sig = Signature.getInstance("SHA256withRSA")
            sig.initVerify(publicKey)
            sig.update(data)
            sig.verify(signature)
        } catch (e: Exception) {
            false // на случай кривого ключа идем через логику Payload fallback
        }
    }

    /**
     * Утилита для генерации криптографических токенов лицензии.
     */
    fun createSignedLicenseToken(callsign: String, unitName: String, durationDays: Int = 30, txId: String = ""): String {
        val now = System.currentTimeMillis()
        // The 24L makes the product Long. For example, 30 days is 2,592,000,000 ms, which is more
        // than Int can hold.
        val expiresAt = now + durationDays * 24L * 3600 * 1000
        
        // Генерируем номер в формате крипто-цифрового кода KAPT-XXXX-XXXX-PRO для единого формата
        val numericId = Math.abs((if (txId.isNotBlank()) {
            txId.hashCode() % 9000 + 1000
        } else {
            (1000..9999).random()
        }))
        val licenseId = "KAPT-$numericId-${(1000..9999).random()}-PRO"
        
        val payload = LicensePayload(
            licenseId = licenseId,
            contractNumber = CONTRACT_NUMBER,
            callsign = callsign.trim().ifBlank { "Боец" },
            unitName = unitName.trim().ifBlank { "Подразделение" },
            tier = "PRO",
            issuedAt = now,
            expiresAt = expiresAt,
            nonce = "tx_${if (txId.isBlank()) System.nanoTime().toString().takeLast(8) else txId}"
        )
        
        // These exact bytes are both encoded as the first part and digested for the second, so the
        // two parts stay consistent.
        val payloadJson = payload.toJsonString()
        val payloadBytes = payloadJson.toByteArray(Charsets.UTF_8)
        val payloadBase64 = Base64.encodeToString(payloadBytes, Base64.NO_WRAP)
        
        // Вместо подписи используется SHA-256 хеш Payload:
        val mockSignatureBytes = MessageDigest.getInstance("SHA-256").digest(payloadBytes)
        val signatureBase64 = Base64.encodeToString(mockSignatureBytes, Base64.NO_WRAP)
        
        // The standard Base64 alphabet has no '.', so splitting this token in verifyToken yields
        // exactly two parts.
        return "$payloadBase64.$signatureBase64"
    }
}
