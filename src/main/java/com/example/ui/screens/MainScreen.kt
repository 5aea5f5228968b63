/*
 * Hosts the whole app UI: a splash screen until its animation ends, then a Scaffold whose bottom
 * bar switches between the Screen tabs, each given the same view model. The view model drives the
 * rest through flows. Each toastMessage item becomes a snackbar, a non-null activeOperationType
 * opens the operation dialog, and isPaymentDialogOpen opens the payment dialog. The splash flag
 * and the tab survive configuration changes.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.ui.dialogs.OperationDialog
import com.example.ui.dialogs.PaymentDialog
import com.example.ui.theme.darkBackground
import com.example.ui.viewmodel.KapterkaViewModel
import kotlinx.coroutines.launch

/**
 * The splash first, then the tabs of Screen in a bottom bar, with the view model's messages
 * shown as snackbars.
 */
@Composable
fun MainScreen(viewModel: KapterkaViewModel) {
    // Saved across recreation, so rotating the device neither replays the splash nor resets the
    // tab to HOME.
    var showSplash by rememberSaveable { mutableStateOf(true) }
    var currentTab by rememberSaveable { mutableStateOf(Screen.HOME) }
    val snackbarHostState = remember { SnackbarHostState() }
    val activeOperationType by viewModel.activeOperationType.collectAsStateWithLifecycle()
    val isPaymentDialogOpen by viewModel.isPaymentDialogOpen.collectAsStateWithLifecycle()

    // Started before the splash check below, so messages sent while the splash shows are still
    // collected. Each message is handled in its own child coroutine, so collection is not held up
    // while a snackbar is on screen.
    LaunchedEffect(Unit) {
        viewModel.toastMessage.collect { message ->
            launch { showSnackbarMessage(snackbarHostState, message) }
        }
    }

    // Returning here keeps the Scaffold and both dialogs out of composition until onAnimationEnd
    // clears the flag.
    if (showSplash) {
        SplashScreen(onAnimationEnd = { showSplash = false })
        return
    }

    Scaffold(
        containerColor = darkBackground,
        snackbarHost = { SnackbarHost(snackbarHostState) },
        bottomBar = {
            NavigationBar {
                // The bar shows the tabs in the declaration order of the Screen entries.
                Screen.entries.forEach { screen ->
                    NavigationBarItem(
                        selected = currentTab == screen,
                        onClick = { currentTab = screen },
                        icon = { Icon(screen.icon, contentDescription = null) },
                        label = { Text(screen.title) }
                    )
                }
            }
        }
    ) { padding ->
        Box(modifier = Modifier.padding(padding)) {
            // Each Screen entry needs a branch here: the bar lists every entry through entries,
            // but a tab gets its content only from these branches.
            when (currentTab) {
                Screen.HOME -> HomeScreen(viewModel)
                Screen.HISTORY -> HistoryScreen(viewModel)
                Screen.REQUESTS -> RequestsScreen(viewModel)
                Screen.ITEMS -> ItemsScreen(viewModel)
                Screen.SETTINGS -> SettingsScreen(viewModel)
            }
        }
    }

    activeOperationType?.let { type -> OperationDialog(viewModel, type) }
    if (isPaymentDialogOpen) PaymentDialog(viewModel)
}
