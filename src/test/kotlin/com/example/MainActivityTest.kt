/*
 * Launches the real activity under Robolectric and checks that, once the splash has passed, the
 * home tab is shown together with the seeded base point.
 */
package com.example

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsWithSplashThenShowsMainScreen() {
        // Moves the compose test clock 7 s ahead so the splash's timed step finishes without
        // waiting in real time.
        rule.mainClock.advanceTimeBy(7_000)
        // The seeded base point arrives from Room on its own thread
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Базовый склад").fetchSemanticsNodes().isNotEmpty() }
        // These checks run only after the wait above has seen the point's name, so they do not
        // race the Room load.
        rule.onNodeWithText("Главная").assertIsDisplayed()
        rule.onNodeWithText("Базовый склад").assertIsDisplayed()
    }
}
