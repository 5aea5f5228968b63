/*
 * Offers two separate ways to deliver the same feedback fields. One is a form POST run on the IO
 * dispatcher that reports its outcome as a SendResult. The other is an e-mail intent filled with
 * the same data. The object keeps no state between calls, so either route can be tried after the
 * other.
 */
package com.example.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sends user feedback. The direct route POSTs the form to the endpoint named by the system
 * property `feedback.url`; without it, or when the endpoint fails, callers fall back to e-mail.
 */
object FeedbackSenderService {
    private const val FEEDBACK_EMAIL = "feedback@mail.example"

    sealed class SendResult {
        object Success : SendResult()
        /**
         * reason is the missing-setting text, HTTP followed by the status code, the exception
         * message, or the exception class name when that message is null.
         */
        data class Failure(val reason: String) : SendResult()
    }

    suspend fun sendFeedbackDirect(
        topic: String,
        text: String,
        callsign: String,
        unitName: String,
        userEmail: String
    ): SendResult = withContext(Dispatchers.IO) {
        val endpoint = System.getProperty("feedback.url")
        if (endpoint.isNullOrBlank()) return@withContext SendResult.Failure("feedback.url is not set")
        // Each value is URL-encoded as UTF-8, names are written as they are, and pairs are joined
        // with &; for example, a topic of a b becomes topic=a+b.
        val form = listOf(
            "topic" to topic,
            "text" to text,
            "callsign" to callsign,
            "unitName" to unitName,
            "userEmail" to userEmail
        ).joinToString("&") { (name, value) -> name + "=" + URLEncoder.encode(value, "UTF-8") }
        try {
            val connection = URL(endpoint).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.connectTimeout = 5000
                connection.readTimeout = 5000
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                connection.outputStream.use { it.write(form.toByteArray(Charsets.UTF_8)) }
                // Reading the response code sends the request and waits for the reply, bounded by
                // the five-second timeouts above. Any 2xx code is Success, so a 404 gives Failure
                // with HTTP 404.
                val code = connection.responseCode
                if (code in 200..299) SendResult.Success else SendResult.Failure("HTTP $code")
            } finally {
                connection.disconnect()
            }
        } catch (e: IOException) {
            // A malformed URL and a timeout are IOException subclasses, so they also end up here.
            SendResult.Failure(e.message ?: e.javaClass.simpleName)
        }
    }

    // Opens the user's mail app with the message filled in; false when no app handles mailto
    fun openEmailClient(
        context: Context,
        topic: String,
        text: String,
        callsign: String,
        unitName: String,
        userEmail: String
    ): Boolean {
        val body = "$text\n\n---\nПозывной: $callsign\nПодразделение: $unitName\nEmail: $userEmail"
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$FEEDBACK_EMAIL")).apply {
            putExtra(Intent.EXTRA_SUBJECT, topic)
            putExtra(Intent.EXTRA_TEXT, body)
            // Needed when context is not an Activity, such as the application context.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        if (intent.resolveActivity(context.packageManager) == null) return false
        context.startActivity(intent)
        return true
    }
}
