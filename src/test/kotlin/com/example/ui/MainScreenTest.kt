/*
 * Drives the full activity on a small 320x640 dp screen under Robolectric. Each test goes through
 * the splash, then acts on the compose tree by text, content description, role and editable state.
 * Helpers wait for nodes to appear or vanish and pick out tabs, fields in dialogs or on the
 * screen, and the switch beside a label. The activity's view model is fetched to read its state or
 * to call its repository directly. UI writes reach Room on other threads, so checks after an
 * action poll with 10 s limits instead of asserting at once.
 */
package com.example.ui

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.Toast
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.filterToOne
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import com.example.MainActivity
import com.example.clearFileProviderCache
import com.example.ui.viewmodel.KapterkaViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h640dp")
class MainScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Full catalogue name of the helmet item, used by recordHelmet and by the checks on home,
     * history and the report preview.
     */
    private val helmet = "Шлем защитный безухий Бр-2 (Атлас) с креплением ПНВ"
    private val delete = "\u0423\u0434\u0430\u043b\u0438\u0442\u044c"
    /**
     * Matches nodes inside a dialog. Negated, it limits a lookup to the screen itself.
     */
    private val inDialog = hasAnyAncestor(isDialog())

    /**
     * Moves past the splash on the compose clock, then waits for the seeded base point, which
     * shows that the data has loaded.
     */
    private fun start() {
        rule.mainClock.advanceTimeBy(7_000)
        waitFor(hasText("Базовый склад"))
    }

    private fun waitFor(matcher: SemanticsMatcher) =
        rule.waitUntil(10_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    private fun waitGone(matcher: SemanticsMatcher) =
        rule.waitUntil(10_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().isEmpty() }

    /**
     * Requires the Tab role because tab titles such as the property tab also appear elsewhere as
     * labels and headings.
     */
    private fun openTab(title: String) =
        rule.onNode(hasText(title) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)).performClick()

    /**
     * Finds an editable node whose text includes the given label or current value. The lookup is
     * limited to dialogs unless another scope is passed.
     */
    private fun field(label: String, scope: SemanticsMatcher = inDialog) =
        rule.onNode(hasSetTextAction() and hasText(label) and scope)

    /**
     * Finds the label, moves to its parent and takes the single toggleable child, so the label and
     * its switch must share a parent.
     */
    private fun switchBeside(text: String) =
        rule.onNodeWithText(text).onParent().onChildren().filterToOne(isToggleable())

    /**
     * The activity-scoped provider returns the view model instance the activity already holds, so
     * its state and repository are the live ones.
     */
    private fun viewModel() = ViewModelProvider(rule.activity)[KapterkaViewModel::class.java]

    /**
     * Opens the operation dialog for the given type and types a partial search, which the
     * suggestion list expands to full name followed by the short name in brackets. It picks that
     * suggestion, then types the quantity into the dialog's second editable field, the first being
     * the item field.
     */
    private fun recordHelmet(type: String, quantity: String) {
        rule.onNodeWithText(type).performClick()
        field("Имущество").performTextInput("Шлем Бр2")
        rule.onNodeWithText("$helmet (Шлем Бр2)").performClick()
        rule.onAllNodes(hasSetTextAction() and inDialog)[1].performTextInput(quantity)
        rule.onNodeWithText("Сохранить операцию").performClick()
    }

    /**
     * The loop ends on the home tab, so every other tab is opened from a different one.
     */
    @Test
    fun eachTabOpensItsScreen() {
        start()
        listOf(
            "История" to "Журнал операций",
            "Заявки" to "Заявки на пополнение",
            "Имущество" to "+ Добавить имущество",
            "Ещё" to "ПРОФИЛЬ",
            "Главная" to "Остатки"
        ).forEach { (tab, text) ->
            openTab(tab)
            rule.onNodeWithText(text).assertIsDisplayed()
        }
    }

    /**
     * Saving an empty operation shows the view model's validation message as a snackbar while the
     * operation dialog stays open.
     */
    @Test
    fun viewModelMessageShowsAsSnackbar() {
        start()
        rule.onNodeWithText("Привезли").performClick()
        rule.onNodeWithText("Сохранить операцию").performClick()
        waitFor(hasText("Выберите хотя бы одну позицию"))
        rule.onNodeWithText("Операция: Привезли").assertIsDisplayed()
    }

    /**
     * Recording 5 helmets shows them on home. Deleting the journal entry after confirmation
     * empties the history and returns home to 0 pieces, so the balance row is kept rather than
     * removed.
     */
    @Test
    fun recordedOperationIsJournaledAndItsDeletionRestoresStock() {
        start()
        rule.onNodeWithText("Остатков на точке нет.").assertExists()
        recordHelmet("Привезли", "5")
        waitFor(hasText("5 шт."))
        // Waits for the dialog to close, so the helmet name found next belongs to the home row and
        // not to the dialog's picked item.
        waitGone(isDialog())
        rule.onNodeWithText(helmet).assertIsDisplayed()

        openTab("История")
        waitFor(hasText("• $helmet: 5 шт."))
        rule.onNodeWithContentDescription("Delete").performClick()
        rule.onNodeWithText(delete).performClick()
        waitFor(hasText("Записей нет."))

        openTab("Главная")
        waitFor(hasText("0 шт."))
        assertTrue(rule.onAllNodesWithText("5 шт.").fetchSemanticsNodes().isEmpty())
    }

    /**
     * The item form sits on the screen rather than in a dialog, hence the screen scope. The row
     * matcher skips editable nodes because, once the row is opened, the form fields also hold the
     * name.
     */
    @Test
    fun itemAddedThroughFormCanBeEditedAndDeletedAfterConfirmation() {
        val name = "Фонарь тестовый ФТ-7"
        val row = hasText(name) and !hasSetTextAction()
        val screen = !inDialog
        start()
        openTab("Имущество")
        rule.onNodeWithText("+ Добавить имущество").performClick()
        field("\u041d\u0430\u0438\u043c\u0435\u043d\u043e\u0432\u0430\u043d\u0438\u0435", screen).performTextInput(name)
        field("Краткое наименование", screen).performTextInput("ФТ7")
        field("Служба", screen).performTextInput("Служба связи и РЭБ")
        rule.onNodeWithText("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c").performScrollTo().performClick()
        waitFor(hasText("Имущество «$name» внесено в номенклатуру"))
        waitGone(hasText("Имущество «$name» внесено в номенклатуру"))

        // Returns the list to its first entry before typing into the only editable node to filter
        // it.
        rule.onNode(hasScrollAction()).performScrollToIndex(0)
        rule.onNode(hasSetTextAction()).performTextInput("Фонарь тестовый")
        rule.onNode(row).performClick()
        field(name, screen).assertIsDisplayed()
        field("ФТ7", screen).assertIsDisplayed()
        field("Служба связи и РЭБ", screen).assertIsDisplayed()

        rule.onNode(hasScrollAction()).performScrollToNode(row)
        // The row's single clickable child opens a confirmation dialog that quotes the name. The
        // item stays in the view model until the dialog's delete button is pressed.
        rule.onNode(row).onChildren().filterToOne(hasClickAction()).performClick()
        rule.onNode(hasText("«$name»") and inDialog).assertExists()
        assertTrue(viewModel().items.value.any { it.name == name })
        rule.onNode(hasText(delete) and inDialog).performClick()
        waitGone(row)
        assertTrue(viewModel().items.value.none { it.name == name })
    }

    /**
     * Backdates the first launch by 4 days, which is 4 * 24 * 60 * 60 * 1000 = 345,600,000 ms.
     * History then shows the locked card instead of entries and offers no text field.
     */
    @Test
    fun historyShowsTrialEndedCardOnceTrialIsOver() {
        start()
        val repository = viewModel().repository
        runBlocking {
            // Waits until startup has written the license expiry setting before changing the
            // first-launch time.
            withTimeout(10_000) { repository.getSetting("license_expires_at").first { it != null } }
            repository.setSetting("first_launch_time", (System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000).toString())
        }
        openTab("История")
        rule.waitUntil(10_000) {
            rule.onAllNodesWithContentDescription("History Locked").fetchSemanticsNodes().isNotEmpty()
        }
        assertTrue(rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty())
    }

    /**
     * With no endpoint property set, sending feedback copies the feedback address and the text to
     * the clipboard and reports this in a toast, which the shadow records.
     */
    @Test
    @Config(shadows = [AnyThreadToast::class])
    fun feedbackWithoutEndpointFallsBackToClipboard() {
        // Clearing the property selects the clipboard path. lastText is reset so the wait below
        // sees only this test's toast.
        System.clearProperty("feedback.url")
        AnyThreadToast.lastText = null
        start()
        openTab("Ещё")
        rule.onNode(hasSetTextAction()).performTextInput("Нужен экспорт в PDF")
        rule.onNodeWithText("Отправить").performScrollTo().performClick()
        rule.waitUntil(10_000) { AnyThreadToast.lastText != null }
        assertEquals("feedback@mail.example и текст скопированы в буфер обмена", AnyThreadToast.lastText)
        val clipboard = rule.activity.getSystemService(ClipboardManager::class.java)!!
        // The clipboard text is the address, a blank line, the message kind, then the typed text.
        assertEquals(
            "feedback@mail.example\n\nПредложение\nНужен экспорт в PDF",
            clipboard.primaryClip!!.getItemAt(0).text.toString()
        )
    }

    /**
     * A fractional amount such as 450.5 is rejected as not a whole number. After the amount is
     * fixed, an unknown order id gives the session error. Both errors appear inside the payment
     * dialog, which stays open.
     */
    @Test
    fun paymentCheckWithWrongOrderIdShowsErrorInDialog() {
        start()
        openTab("Ещё")
        rule.onNodeWithText("Оплатить подписку PRO").performScrollTo().performClick()
        field("Сумма, ₽").performTextReplacement("450.5")
        rule.onNodeWithText("Проверить оплату").performClick()
        // Advances the compose clock 1.5 s so work the check schedules on it can complete before
        // the wait.
        rule.mainClock.advanceTimeBy(1_500)
        waitFor(hasText("Введите сумму целым числом рублей") and inDialog)
        field("Сумма, ₽").performTextReplacement("500")
        field("Номер заказа (OrderId)").performTextReplacement("WRONG1")
        rule.onNodeWithText("Проверить оплату").performClick()
        rule.mainClock.advanceTimeBy(1_500)
        waitFor(hasText("Неверный идентификатор сессии OrderId. Нажмите «Оплатить» для генерации корректного заказа.") and inDialog)
        rule.onNodeWithText("Подписка PRO").assertIsDisplayed()
        rule.onNodeWithText("Проверить оплату").assertIsDisplayed()
    }

    /**
     * A point saved from home becomes the current one and replaces the base point's name. Renaming
     * updates the label, and deleting returns home to the base point.
     */
    @Test
    fun pointAddedOnHomeBecomesCurrentThenIsRenamedAndDeleted() {
        val screen = !inDialog
        start()
        rule.onNodeWithContentDescription("Добавить точку").performClick()
        field("Название точки").performTextInput("Пост-1")
        rule.onNode(hasText("Сохранить") and inDialog).performClick()
        waitFor(hasText("Пост-1") and screen)
        rule.onNodeWithText("Базовый склад").assertDoesNotExist()

        rule.onNodeWithContentDescription("Изменить точку").performClick()
        field("Пост-1").performTextReplacement("Пост-2")
        rule.onNode(hasText("Сохранить") and inDialog).performClick()
        waitFor(hasText("Пост-2") and screen)

        rule.onNodeWithContentDescription("Изменить точку").performClick()
        rule.onNode(hasText(delete) and inDialog).performClick()
        waitFor(hasText("Базовый склад") and screen)
        waitGone(hasText("Пост-2"))
    }

    /**
     * The point is added directly through the repository. Turning on the switch beside the
     * hide-base label in More makes home show that point instead of the base point.
     */
    @Test
    fun hidingBasePointMakesSecondPointCurrent() {
        start()
        runBlocking { viewModel().repository.addPoint("Пост-1") }
        openTab("Ещё")
        switchBeside("Скрыть базовый склад").performScrollTo().performClick()
        openTab("Главная")
        waitFor(hasText("Пост-1"))
        rule.onNodeWithText("Базовый склад").assertDoesNotExist()
    }

    /**
     * The profile shows a dash for the callsign until login. Logging in with a callsign and unit
     * shows both along with a logout button, and logging out brings the login button back.
     */
    @Test
    fun loginShowsCallsignOnProfileCardAndLogoutOffersLoginAgain() {
        start()
        openTab("Ещё")
        rule.onNodeWithText("Позывной: —").assertIsDisplayed()
        rule.onNodeWithText("Войти").performClick()
        field("Позывной").performTextInput("Гром")
        field("Подразделение").performTextInput("1 рота")
        rule.onNode(hasText("Войти") and inDialog).performClick()
        waitFor(hasText("Выйти"))
        rule.onNodeWithText("Позывной: Гром").assertIsDisplayed()
        rule.onNodeWithText("Подразделение: 1 рота").assertIsDisplayed()

        rule.onNodeWithText("Выйти").performClick()
        waitFor(hasText("Войти"))
        rule.onNodeWithText("Выйти").assertDoesNotExist()
    }

    /**
     * Records a firing of 3 helmets, then exports form 8 as CSV from the reports screen and opens
     * its preview, which must list the helmet.
     */
    @Test
    fun form8PreviewListsFiringRecordedOnHomeAndExportStartsChooser() {
        start()
        recordHelmet("Отстрел", "3")
        waitFor(hasText("Операция «Отстрел» успешно проведена"))
        waitGone(hasText("Операция «Отстрел» успешно проведена"))

        openTab("Ещё")
        rule.onNodeWithText("Отчёты и книга учёта").performScrollTo().performClick()
        // Clears the FileProvider roots just before the export shares its file.
        clearFileProviderCache()
        rule.onNodeWithText("Форма 8 (CSV)").performClick()
        // Robolectric records started activities instead of launching them, so the test reads the
        // next one and expects a chooser.
        rule.waitUntil(10_000) { shadowOf(rule.activity).peekNextStartedActivity() != null }
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(rule.activity).nextStartedActivity.action)

        rule.onNodeWithText("Просмотр: Форма 8").performClick()
        waitFor(hasText(helmet) and inDialog)
    }

    /**
     * The app starts offline, so a manual sync reports the data as kept locally, with a queue
     * count of 0 on fresh data.
     */
    @Test
    fun manualSyncOfflineSaysHowManyChangesWait() {
        start()
        openTab("Ещё")
        rule.onNodeWithText("Сеть: нет связи").assertExists()
        rule.onNodeWithText("Синхронизировать").performScrollTo().performClick()
        waitFor(hasText("Нет связи с сетью. Данные сохранены локально (в очереди: 0)."))
    }

    /**
     * Toggling the switch beside the network label changes the status to online.
     */
    @Test
    fun networkSwitchTogglesOnlineStatus() {
        start()
        openTab("Ещё")
        switchBeside("Сеть: нет связи").performScrollTo().performClick()
        waitFor(hasText("Сеть: в сети"))
    }

    /**
     * After the reset is confirmed and the base point label is tapped, exactly two nodes carry its
     * name and the added point is gone.
     */
    @Test
    fun resetLeavesOnlyBasePoint() {
        start()
        runBlocking { viewModel().repository.addPoint("Пост-1") }
        openTab("Ещё")
        rule.onNodeWithText("Очистить базу данных").performScrollTo().performClick()
        rule.onNode(hasText("Очистить") and inDialog).performClick()
        waitFor(hasText("База данных очищена"))
        openTab("Главная")
        rule.onNodeWithText("Базовый склад").performClick()
        rule.onAllNodesWithText("Базовый склад").assertCountEquals(2)
        rule.onNodeWithText("Пост-1").assertDoesNotExist()
    }

    /**
     * Saving with no name shows the name error and keeps the form open.
     */
    @Test
    fun itemFormWithBlankNameShowsError() {
        start()
        openTab("Имущество")
        rule.onNodeWithText("+ Добавить имущество").performClick()
        rule.onNodeWithText("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c").performScrollTo().performClick()
        waitFor(hasText("Укажите наименование имущества"))
        rule.onNodeWithText("Наименование").assertIsDisplayed()
    }

    /**
     * Typing a new service and choosing the add entry in its dropdown saves it. After the field is
     * cleared, the service is picked from the popup menu. A kind is added the same way under that
     * service. Both are saved with the item and shown on its list row and in its form, and the
     * service can then be deleted from the menu.
     */
    @Test
    fun serviceAndKindAddedThroughMenusAreSavedWithItemAndServiceCanBeDeleted() {
        val name = "Фонарь тестовый ФТ-7"
        val service = "Служба дронов"
        val screen = !inDialog
        val inMenu = hasAnyAncestor(isPopup())
        start()
        openTab("Имущество")
        rule.onNodeWithText("+ Добавить имущество").performClick()
        field("\u041d\u0430\u0438\u043c\u0435\u043d\u043e\u0432\u0430\u043d\u0438\u0435", screen).performTextInput(name)
        field("Служба", screen).performTextInput(service)
        rule.onNodeWithContentDescription("Служба: список").performClick()
        rule.onNodeWithText("+ Добавить «$service»").performClick()
        waitFor(hasText("Служба «$service» добавлена"))
        field("Служба", screen).performTextReplacement("")
        rule.onNodeWithContentDescription("Служба: список").performClick()
        // Scrolls the menu to the entry, then fires its click action through semantics instead of
        // a touch.
        rule.onNode(hasText(service) and inMenu).performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        field(service, screen).assertExists()

        field("Вид", screen).performTextInput("Фонари")
        rule.onNodeWithContentDescription("Вид: список").performClick()
        rule.onNodeWithText("+ Добавить «Фонари»").performClick()
        waitFor(hasText("Категория «Фонари» добавлена в «$service»"))
        waitGone(hasText("Категория «Фонари» добавлена в «$service»"))
        rule.onNodeWithContentDescription("Вид: список").performClick()
        rule.onNode(hasText("Фонари") and inMenu).performSemanticsAction(SemanticsActions.OnClick)
        rule.onNodeWithText("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c").performScrollTo().performClick()
        // The kind field's label disappearing shows the form has closed after saving.
        waitGone(hasText("Вид"))
        rule.onNode(hasScrollAction()).performScrollToIndex(0)
        rule.onNode(hasSetTextAction()).performTextInput("Фонарь тестовый")
        rule.onNode(hasText(service) and !hasSetTextAction()).assertExists()

        rule.onNode(hasText(name) and !hasSetTextAction()).performClick()
        field("Фонари", screen).assertExists()
        rule.onNodeWithContentDescription("Служба: список").performScrollTo().performClick()
        rule.onNodeWithContentDescription("Удалить «$service»").performScrollTo().performClick()
        waitGone(hasText(service) and inMenu)
    }

    /**
     * Under the compose test dispatcher a coroutine resumes on the thread that finished its
     * withContext(Dispatchers.IO) block, which has no Looper; on a device it resumes on the main
     * thread. Toasts get the main Looper here so that difference does not fail the test.
     */
    @Implements(Toast::class)
    class AnyThreadToast {
        /**
         * Does nothing, so no toast window is shown; the text has already been captured in
         * makeText.
         */
        @Implementation
        fun show() {
        }

        companion object {
            /**
             * Written on whichever thread calls makeText and read by the test's polling wait,
             * hence volatile.
             */
            @Volatile
            var lastText: CharSequence? = null

            /**
             * Replaces the static factory. It stores the text, then creates the Toast by calling,
             * through reflection, the constructor that takes a Context and a Looper.
             */
            @JvmStatic
            @Implementation
            fun makeText(context: Context, text: CharSequence, duration: Int): Toast {
                lastText = text
                return ReflectionHelpers.callConstructor(
                    Toast::class.java,
                    ClassParameter.from(Context::class.java, context),
                    ClassParameter.from(Looper::class.java, Looper.getMainLooper())
                )
            }
        }
    }
}
