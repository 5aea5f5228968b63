/*
 * Sets up the activity's single screen. The view model is created lazily through a factory that
 * builds the Room database, the repository and the network monitor. onCreate initialises
 * notifications before any UI composes, then Compose renders the main screen inside the app theme.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.room.Room
import com.example.data.local.AppDatabase
import com.example.data.repository.InventoryRepository
import com.example.ui.screens.MainScreen
import com.example.ui.theme.KapterkaTheme
import com.example.ui.viewmodel.KapterkaViewModel
import com.example.utils.NetworkMonitor
import com.example.utils.NotificationHelper

/**
 * The start: joins the Room database, the repository, the network monitor and notifications
 * into the view model, then shows the main screen.
 */
class MainActivity : ComponentActivity() {
    /**
     * The initializer runs only when the activity's ViewModel store holds no instance yet, so the
     * database and monitor are built once and reused after configuration changes such as rotation.
     */
    private val viewModel: KapterkaViewModel by viewModels {
        viewModelFactory {
            initializer {
                val db = Room.databaseBuilder(applicationContext, AppDatabase::class.java, "kapterka.db").build()
                KapterkaViewModel(InventoryRepository(db.inventoryDao()), NetworkMonitor(applicationContext))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NotificationHelper.init(applicationContext)
        setContent {
            KapterkaTheme {
                MainScreen(viewModel)
            }
        }
    }
}
