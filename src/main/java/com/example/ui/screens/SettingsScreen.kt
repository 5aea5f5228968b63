/*
 * Builds the settings tab as one scrolling column of titled cards: profile, licence, point
 * visibility, sync, reports, data reset, subscription and feedback. The cards read their values
 * from view model flows. Apart from the feedback send, each button only calls a view model method
 * that opens a dialog flag, toggles a setting or starts work. SettingsDialogs, composed at the
 * end, draws those dialogs. The feedback form alone holds local state (topic, text and a sending
 * flag), which is handed to sendSettingsFeedback in a coroutine tied to this screen.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.ui.theme.darkBackground
import com.example.ui.theme.darkSurface
import com.example.ui.theme.primaryGreen
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import com.example.ui.viewmodel.KapterkaViewModel
import kotlinx.coroutines.launch

/**
 * The chips appear in this order, and the first entry is the topic selected when the screen opens.
 */
private val FEEDBACK_TOPICS = listOf("Предложение", "Ошибка", "Вопрос")

/**
 * "Ещё": the profile, the licence state, hiding the base point, sync, reports, the data reset, the
 * PRO subscription payment and the feedback form.
 */
@Composable
fun SettingsScreen(viewModel: KapterkaViewModel) {
    val context = LocalContext.current
    val clipboardManager = LocalClipboardManager.current
    // Bound to this composition, so a feedback send started here is cancelled if the screen leaves
    // composition.
    val scope = rememberCoroutineScope()
    // These three stay as State objects rather than delegated values because sendSettingsFeedback
    // receives the State holders themselves. userPhone is not passed there, so it is delegated.
    val callsign = viewModel.callsign.collectAsStateWithLifecycle()
    val unitName = viewModel.unitName.collectAsStateWithLifecycle()
    val userEmail = viewModel.userEmail.collectAsStateWithLifecycle()
    val userPhone by viewModel.userPhone.collectAsStateWithLifecycle()
    val isUserLoggedIn by viewModel.isUserLoggedIn.collectAsStateWithLifecycle()
    val licenseStatus by viewModel.licenseStatus.collectAsStateWithLifecycle()
    val trialDaysLeft by viewModel.trialDaysLeft.collectAsStateWithLifecycle()
    val licenseDaysLeft by viewModel.licenseDaysLeft.collectAsStateWithLifecycle()
    val hideBasePoint by viewModel.hideBasePoint.collectAsStateWithLifecycle()
    val isOnline by viewModel.isOnline.collectAsStateWithLifecycle()
    val lastSyncTime by viewModel.lastSyncTime.collectAsStateWithLifecycle()
    val pendingChangesCount by viewModel.pendingChangesCount.collectAsStateWithLifecycle()
    // Kept with plain remember, so the chosen topic, the draft text and the sending flag are lost
    // when the tab is switched or the activity is recreated.
    val selectedTopic = remember { mutableStateOf(FEEDBACK_TOPICS.first()) }
    val feedbackText = remember { mutableStateOf("") }
    val isSendingFeedback = remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(darkBackground)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Ещё", color = textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        SettingsCard("ПРОФИЛЬ") {
            // A blank value shows as a dash, so an empty profile still lists all four labels.
            listOf(
                "Позывной" to callsign.value,
                "Подразделение" to unitName.value,
                "E-mail" to userEmail.value,
                "Телефон" to userPhone
            ).forEach { (label, value) ->
                Text("$label: ${value.ifBlank { "—" }}", color = textPrimary, fontSize = 13.sp)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(
                    onClick = { viewModel.openProfileDialog() },
                    colors = ButtonDefaults.buttonColors(containerColor = primaryGreen, contentColor = darkBackground)
                ) {
                    Text(if (isUserLoggedIn) "Изменить профиль" else "Войти", fontWeight = FontWeight.Bold)
                }
                // Only a logged-in user is offered logout; otherwise the single button opens the
                // same profile dialog in its login form.
                if (isUserLoggedIn) {
                    OutlinedButton(onClick = { viewModel.logout() }) { Text("Выйти", color = textPrimary) }
                }
            }
        }
        SettingsCard("ЛИЦЕНЗИЯ") {
            Text("Статус: $licenseStatus", color = textPrimary, fontSize = 13.sp)
            // Only the exact status ACTIVE shows the licence days. Any other status, including an
            // unknown one, shows the trial days.
            Text(
                if (licenseStatus == "ACTIVE") "Осталось дней лицензии: $licenseDaysLeft"
                else "Осталось дней пробного периода: $trialDaysLeft",
                color = textPrimary,
                fontSize = 13.sp
            )
        }
        SettingsCard("ТОЧКИ") {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Скрыть базовый склад", color = textPrimary, fontSize = 13.sp, modifier = Modifier.weight(1f))
                // The switch passes its new value to the view model, and its checked state follows
                // the flow, so it moves only once the view model updates hideBasePoint.
                Switch(checked = hideBasePoint, onCheckedChange = { viewModel.toggleHideBasePoint(it) })
            }
        }
        SettingsCard("СИНХРОНИЗАЦИЯ") {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    if (isOnline) "Сеть: в сети" else "Сеть: нет связи",
                    color = textPrimary,
                    fontSize = 13.sp,
                    modifier = Modifier.weight(1f)
                )
                // Unlike the switch above, the new value is not passed: toggleOnlineStatus is
                // called with no argument, and the switch shows whatever isOnline then emits.
                Switch(checked = isOnline, onCheckedChange = { viewModel.toggleOnlineStatus() })
            }
            // Both values are printed exactly as the view model gives them, with no formatting
            // here.
            Text("Последняя синхронизация: $lastSyncTime", color = textPrimary, fontSize = 13.sp)
            Text("Изменений в очереди: $pendingChangesCount", color = textPrimary, fontSize = 13.sp)
            Button(
                onClick = { viewModel.performNetworkSync() },
                colors = ButtonDefaults.buttonColors(containerColor = primaryGreen, contentColor = darkBackground)
            ) {
                Text("Синхронизировать", fontWeight = FontWeight.Bold)
            }
        }
        SettingsCard("ОТЧЁТЫ") {
            Button(
                onClick = { viewModel.openExcelExportDialog() },
                colors = ButtonDefaults.buttonColors(containerColor = primaryGreen, contentColor = darkBackground)
            ) {
                Text("Отчёты и книга учёта", fontWeight = FontWeight.Bold)
            }
        }
        SettingsCard("ДАННЫЕ") {
            OutlinedButton(onClick = { viewModel.openResetConfirmDialog() }) {
                Text("Очистить базу данных", color = textPrimary)
            }
        }
        SettingsCard("ПОДПИСКА PRO") {
            Button(
                onClick = { viewModel.openPaymentDialog() },
                colors = ButtonDefaults.buttonColors(containerColor = primaryGreen, contentColor = darkBackground)
            ) {
                Text("Оплатить подписку PRO", fontWeight = FontWeight.Bold)
            }
        }
        SettingsCard("ОБРАТНАЯ СВЯЗЬ") {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Selection is single-choice: tapping a chip replaces the stored topic.
                FEEDBACK_TOPICS.forEach { topic ->
                    FilterChip(
                        selected = selectedTopic.value == topic,
                        onClick = { selectedTopic.value = topic },
                        label = { Text(topic) }
                    )
                }
            }
            OutlinedTextField(
                value = feedbackText.value,
                onValueChange = { feedbackText.value = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("Текст сообщения", fontSize = 12.sp) }
            )
            // Disabled while a send is running or while the text is blank. The flag is set to true
            // before the coroutine starts; this screen never sets it back and only passes the
            // state on.
            Button(
                enabled = !isSendingFeedback.value && feedbackText.value.isNotBlank(),
                onClick = {
                    isSendingFeedback.value = true
                    scope.launch {
                        sendSettingsFeedback(
                            context,
                            clipboardManager,
                            selectedTopic,
                            feedbackText,
                            callsign,
                            unitName,
                            userEmail,
                            isSendingFeedback
                        )
                    }
                },
                colors = ButtonDefaults.buttonColors(containerColor = primaryGreen, contentColor = darkBackground)
            ) {
                Text(if (isSendingFeedback.value) "Отправка..." else "Отправить", fontWeight = FontWeight.Bold)
            }
        }
    }

    // Composed after the column, so the settings dialogs exist only while this tab is shown.
    SettingsDialogs(viewModel)
}

/**
 * Gives each section the same card: a small bold title above the content, with 16 dp padding and 8
 * dp spacing. The content runs in ColumnScope, so its items are laid out as part of this column.
 */
@Composable
private fun SettingsCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = darkSurface)
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, color = textSecondary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            content()
        }
    }
}
