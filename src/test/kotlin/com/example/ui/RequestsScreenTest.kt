/*
 * Runs Robolectric Compose tests that drive MainActivity on its requests tab. Every flow starts
 * with openRequestsTab, which moves the main clock past the splash and waits for the base point's
 * name to render. fillRow fills one request row through the item autocomplete and the quantity
 * field. The tests then tap send and check the request list, the clipboard and the validation
 * messages. The splash test stops the clock from advancing on its own, so it can show the main
 * screen appearing between 6000 and 6300 ms.
 */
package com.example.ui

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.example.MainActivity
import com.example.ui.viewmodel.KapterkaViewModel
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RequestsScreenTest {
    /**
     * Launches MainActivity for each test, so every test begins before the splash hands over;
     * rule.activity is the running instance used for the clipboard and the view model lookup.
     */
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * These strings are matched exactly against on-screen text, so any change in UI wording must
     * be copied here.
     */
    private val base = "Базовый склад"
    private val helmet = "Шлем защитный безухий Бр-2 (Атлас) с креплением ПНВ"
    private val send = "📨 ОТПРАВИТЬ ЗАЯВКУ"
    private val noItemsError = "Добавьте хотя бы одну позицию с указанием количества!"

    // Snackbars from the view model sit over the bottom of the list, so clicks go through semantics
    private fun SemanticsNodeInteraction.tap() = performSemanticsAction(SemanticsActions.OnClick)

    /**
     * onNode expects exactly one match, so this fails if the screen ever shows a second node with
     * a scroll-to-node action.
     */
    private fun list() = rule.onNode(hasScrollToNodeAction())

    /**
     * Polls the semantics tree for up to 10 s and throws on timeout, so a missing text fails the
     * test rather than hanging it.
     */
    private fun waitForText(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun openRequestsTab() {
        // 7000 ms covers the splash, which splashHandsOverToMainScreenAfterItsAnimation shows
        // handing over between 6000 and 6300 ms.
        rule.mainClock.advanceTimeBy(7_000)
        waitForText(base)
        rule.onNodeWithText("Заявки").performClick()
        // Waits again after switching tabs, so the requests screen has rendered its point before
        // any field is touched.
        waitForText(base)
    }

    private fun fillRow(quantity: String) {
        // Picks the editable field whose text or label is "Имущество"; typing a lowercase fragment
        // opens the suggestion list.
        rule.onNode(hasSetTextAction() and hasText("Имущество")).performTextInput("шлем")
        // The suggestion reads as the full name followed by its short name in parentheses, so both
        // parts must match.
        rule.onNodeWithText("$helmet (Шлем Бр2)").performClick()
        rule.onNode(hasSetTextAction() and hasText("Кол-во")).performTextInput(quantity)
    }

    @Test
    fun createsCopiesAndDeletesRequest() {
        openRequestsTab()
        // The point name shows both in the field and in the opened menu, so the second click is
        // limited to the popup's copy.
        rule.onNodeWithText(base).performClick()
        rule.onNode(hasText(base) and hasAnyAncestor(isPopup())).performClick()
        // The quantity is typed with a decimal comma, yet the expected line at 72 shows 1.5, so
        // the input must accept the comma.
        fillRow("1,5")
        rule.onNodeWithText(send).performScrollTo().tap()

        list().performScrollToNode(hasText("Развернуть ▼"))
        rule.onNodeWithText("Развернуть ▼").tap()
        val line = "• $helmet: 1.5 шт."
        // performScrollToNode throws while the expanded line is still absent, so it is retried
        // until the card has expanded.
        rule.waitUntil(10_000) { runCatching { list().performScrollToNode(hasText(line)) }.isSuccess }
        rule.onNodeWithText(line).performScrollTo().tap()
        val clipboard = rule.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // primaryClip is asserted non-null, so a tap that copies nothing fails here.
        val copied = clipboard.primaryClip!!.getItemAt(0).text.toString()
        // The copied text must begin with the point header and end with the item line; the message
        // shows the whole text if either check fails.
        assertTrue(copied, copied.startsWith("Заявка: $base\n"))
        assertTrue(copied, copied.endsWith("\n$line"))

        rule.onNodeWithContentDescription("Delete request").tap()
        waitForText("Заявок пока нет.")
        rule.onNodeWithText(line).assertDoesNotExist()
    }

    @Test
    fun sendingWithoutItemOrPointShowsErrors() {
        openRequestsTab()
        // Sending with no rows must show the items error and nothing else.
        rule.onNodeWithText(send).performScrollTo().tap()
        rule.onNodeWithText(noItemsError).assertExists()

        fillRow("2")
        // Deletes the base point through the activity's view model, which leaves the request with
        // no destination while its row stays filled.
        ViewModelProvider(rule.activity)[KapterkaViewModel::class.java].deletePoint("point_base")
        waitForText("Выберите точку")
        rule.onNodeWithText(send).performScrollTo().tap()
        rule.onNodeWithText("Пожалуйста, выберите точку назначения!").assertExists()
        // With a filled row and no point, only the destination error appears; the items error from
        // the first tap must be gone.
        rule.onNodeWithText(noItemsError).assertDoesNotExist()
    }

    @Test
    fun splashHandsOverToMainScreenAfterItsAnimation() {
        // With autoAdvance off, time moves only through advanceTimeBy, so the two checks see the
        // screen at exactly 6000 and 6300 ms.
        rule.mainClock.autoAdvance = false
        rule.mainClock.advanceTimeBy(6_000)
        rule.onNodeWithText("Заявки").assertDoesNotExist()
        rule.mainClock.advanceTimeBy(300)
        rule.onNodeWithText("Заявки").assertExists()
    }
}
