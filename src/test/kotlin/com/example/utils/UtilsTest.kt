/*
 * Runs the notification helper, the network monitor and the feedback sender under Robolectric,
 * against shadowed Android system services and a loopback HTTP server. Each test sets up some
 * state first: a shadow service, the package manager or the feedback.url system property. It then
 * calls the code and checks what was posted, returned or started. The tests share only the
 * application context, and the property is cleared after each one.
 */
package com.example.utils

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Runs even when a test fails, so an endpoint set in one test never reaches another.
     */
    @After
    fun clearFeedbackUrl() {
        System.clearProperty("feedback.url")
    }

    @Test
    fun showNotificationPostsTitleAndTextOnAChannel() {
        NotificationHelper.init(app)
        NotificationHelper.showNotification("Stock low", "Shells: 3 left")

        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single() fails on zero or several notifications, so this also checks that exactly one
        // was posted.
        val posted = shadowOf(manager).allNotifications.single()
        assertEquals("Stock low", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Shells: 3 left", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The notification's channel id must match a channel that is registered with the manager.
        assertTrue(manager.notificationChannels.any { it.id == posted.channelId })
    }

    @Test
    fun networkMonitorFollowsSystemConnectivity() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val shadowCm = shadowOf(cm)
        val network = cm.activeNetwork!!
        // The capabilities start empty, so the network has neither INTERNET nor VALIDATED.
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowCm.setNetworkCapabilities(network, capabilities)
        val monitor = NetworkMonitor(app)

        runBlocking {
            assertFalse(monitor.checkCurrentConnectivity())
            // The checks at 71–74 show the rule: checkCurrentConnectivity needs only INTERNET,
            // while verifyRealInternetAccess also needs VALIDATED.
            assertFalse(monitor.verifyRealInternetAccess())

            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            assertTrue(monitor.checkCurrentConnectivity())
            assertFalse(monitor.verifyRealInternetAccess())
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            assertTrue(monitor.verifyRealInternetAccess())

            // With an unlimited buffer, send in the collector never suspends and no value is lost
            // between receives.
            val values = Channel<Boolean>(Channel.UNLIMITED)
            val job = launch { monitor.isOnline.collect { values.send(it) } }
            withTimeout(5000) {
                // The flow emits its current state as soon as collection starts, before any
                // callback fires.
                assertTrue(values.receive())
                // toList() copies the callbacks, so the loop is unaffected if the list changes
                // during dispatch.
                shadowCm.networkCallbacks.toList().forEach { it.onLost(network) }
                assertFalse(values.receive())
                shadowCm.networkCallbacks.toList().forEach { it.onAvailable(network) }
                assertTrue(values.receive())
            }
            job.cancel()
            job.join()
            // Cancelling the collector must unregister its network callback.
            assertTrue(shadowCm.networkCallbacks.isEmpty())

            shadowCm.setDefaultNetworkActive(false)
            assertFalse(monitor.checkCurrentConnectivity())
            assertFalse(monitor.verifyRealInternetAccess())
            // first() returns after one emission, and the timeout stops the test from hanging if
            // the flow never emits.
            assertFalse(withTimeout(5000) { monitor.isOnline.first() })
        }
    }

    @Test
    fun sendFeedbackDirectPostsFormToConfiguredEndpoint() {
        val received = LinkedBlockingQueue<Map<String, String>>()
        // Port 0 lets the system pick a free port. Binding to loopback keeps the server local.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/ok") { exchange ->
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            // Splits the form body on "&" and then on the first "=" only. Values arrive encoded,
            // so a raw "&" or "=" inside a value cannot break the split.
            received.add(body.split("&").associate {
                val (name, value) = it.split("=", limit = 2)
                name to URLDecoder.decode(value, "UTF-8")
            })
            // A length of -1 means the response has no body.
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        server.createContext("/fail") { exchange ->
            exchange.requestBody.readBytes()
            exchange.sendResponseHeaders(500, -1)
            exchange.close()
        }
        server.start()
        try {
            val base = "http://127.0.0.1:${server.address.port}"
            fun send() = runBlocking {
                // The fields hold "&", "=", a space, a newline and non-ASCII letters. The map
                // check passes only if each field is encoded by the sender and decoded back
                // unchanged here.
                FeedbackSenderService.sendFeedbackDirect("Bug & idea", "a=b c\nЁж", "Falcon", "Unit 7", "me@mail.example")
            }

            System.setProperty("feedback.url", "$base/ok")
            assertEquals(FeedbackSenderService.SendResult.Success, send())
            assertEquals(
                mapOf(
                    "topic" to "Bug & idea",
                    "text" to "a=b c\nЁж",
                    "callsign" to "Falcon",
                    "unitName" to "Unit 7",
                    "userEmail" to "me@mail.example"
                ),
                received.poll(5, TimeUnit.SECONDS)
            )

            System.setProperty("feedback.url", "$base/fail")
            // A 500 reply maps to Failure. With the property cleared, no endpoint is set and the
            // result is Failure too.
            assertTrue(send() is FeedbackSenderService.SendResult.Failure)
            System.clearProperty("feedback.url")
            assertTrue(send() is FeedbackSenderService.SendResult.Failure)
            // Neither failing call reached /ok, so nothing is queued after the one poll.
            assertTrue(received.isEmpty())
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun openEmailClientNeedsAMailAppAndFillsTheMessage() {
        // No activity handles a mailto SENDTO yet, so the call returns false and starts nothing.
        assertFalse(FeedbackSenderService.openEmailClient(app, "Topic", "Body", "Falcon", "Unit 7", "me@mail.example"))
        assertNull(shadowOf(app).nextStartedActivity)

        val mailApp = ComponentName("org.mail", "org.mail.Compose")
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(mailApp)
            // The intent resolves to this activity only if the filter matches the SENDTO action,
            // the default category and the mailto scheme.
            addIntentFilterForActivity(mailApp, IntentFilter(Intent.ACTION_SENDTO).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme("mailto")
            })
        }
        assertTrue(FeedbackSenderService.openEmailClient(app, "Topic", "Body", "Falcon", "Unit 7", "me@mail.example"))

        val started = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, started.action)
        assertEquals("mailto", started.data?.scheme)
        assertEquals("Topic", started.getStringExtra(Intent.EXTRA_SUBJECT))
        val body = started.getStringExtra(Intent.EXTRA_TEXT)!!
        // Passing the body as the assertion message shows the whole text when a field is missing.
        listOf("Body", "Falcon", "Unit 7", "me@mail.example").forEach { assertTrue(body, body.contains(it)) }
    }
}
