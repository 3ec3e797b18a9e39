/*
 * Builds the app's single screen and connects the wristband connection to the view model. A
 * BandConnection bound to lifecycleScope is stored on App and given to the view model's connection
 * manager, and its callbacks report back into that manager. onCreate then prepares notifications,
 * asks for notification permission and starts startup coroutines before setting the Compose
 * content. onNewIntent sends an opened URI to the book importer, and onDestroy starts one last
 * coroutine.
 */
package com.elvenia.ebook

import a.ag2
import a.t3
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import shared.BandConnection
import shared.BandMessenger
import shared.ImportTask
import shared.MainContent
import shared.MainCoroutine
import shared.MainRefCoroutine
import shared.MainViewModel
import shared.ManagerCallback
import shared.ManagerListener
import shared.NotificationChannelFactory
import shared.NotificationHelper
import shared.PickerResultHandler
import shared.ResultCallback

class MainActivity : ComponentActivity() {

    private val viewModel: MainViewModel by viewModels()

    /**
     * Registered in property initializers so that registration happens before the activity starts,
     * as the Activity Result API requires; each PickerResultHandler gets this activity and its own
     * index from 0 to 3.
     */
    private val filePickerLauncher: ActivityResultLauncher<*> =
        registerForActivityResult(t3(2), PickerResultHandler(this, 0))

    private val directoryPickerLauncher: ActivityResultLauncher<*> =
        registerForActivityResult(t3(1), PickerResultHandler(this, 1))

    private val documentLauncher: ActivityResultLauncher<*> =
        registerForActivityResult(t3(0), PickerResultHandler(this, 2))

    private val imagePickerLauncher: ActivityResultLauncher<*> =
        registerForActivityResult(t3(1), PickerResultHandler(this, 3))

    private val notificationPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(t3(3), ResultCallback(11))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()

        val connection = BandConnection(this, lifecycleScope)
        (application as App).bandConnection = connection

        // The connection, the messenger and both callbacks are all set on the manager before
        // connect() is reached.
        val connectionManager = viewModel.connectionManager
        connectionManager.connection = connection
        connectionManager.messenger = BandMessenger(connection)
        connection.connectionCallback = ManagerCallback(5, connectionManager)
        connection.dataCallback = ManagerListener(10, connectionManager)
        // bandEnabled is read only once, here; nothing in this method reacts to later changes.
        if (connectionManager.bandEnabled.value) {
            connectionManager.connect()
        } else {
            // Band feature is switched off: show that state instead of connecting
            connectionManager.state.update {
                // The state gets a message text, an empty second text, false and null.
                it.copy("\u624b\u73af\u529f\u80fd\u5df2\u5173\u95ed", "", false, null)
            }
        }

        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val context = applicationContext
        // NotificationHelper holds the manager and application context in static fields, and the
        // channel creation below reads notificationManager from it.
        NotificationHelper.notificationManager = manager
        NotificationHelper.appContext = context.applicationContext
        // Notification channels exist only from API 26, so older devices skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelFactory.prepare()
            val channel = NotificationChannelFactory.createChannel()
            NotificationHelper.notificationManager.createNotificationChannel(channel)
        }

        // POST_NOTIFICATIONS is a runtime permission only from API 33, and the request is made
        // only while it is not yet granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    "android.permission.POST_NOTIFICATIONS"
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                notificationPermissionLauncher.launch(
                    "android.permission.POST_NOTIFICATIONS"
                )
            }
        }

        val prefs = getSharedPreferences("app_prefs", MODE_PRIVATE)
        // The flag defaults to false, so the tutorial is shown until "tutorial_shown" has been
        // saved as true.
        val showTutorial = !prefs.getBoolean("tutorial_shown", false)

        // The same sharedRef object is handed to MainRefCoroutine.
        val sharedRef = ag2()
        lifecycleScope.launch(block = MainRefCoroutine(this, sharedRef, null, 1))
        // Coroutines of the same MainCoroutine type are told apart by the integer code: 1 and 3
        // here, 4 in onDestroy.
        lifecycleScope.launch(block = MainCoroutine(this, null, 1))
        lifecycleScope.launch(block = MainCoroutine(this, null, 3))

        setContent {
            MainContent(this, showTutorial, prefs)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only intents carrying a data URI start an import; other intents are ignored.
        val uri: Uri? = intent.data
        if (uri != null) {
            val importer = viewModel.bookImporter
            val uris = listOf(uri)
            // The single URI goes into a list and the import runs on the importer's own scope, not
            // on this activity's lifecycleScope.
            importer.scope.launch(block = ImportTask(importer, uris, null))
        }
    }

    override fun onDestroy() {
        // lifecycleScope is cancelled once the lifecycle reaches DESTROYED, so this launch comes
        // before super.onDestroy().
        lifecycleScope.launch(block = MainCoroutine(this, null, 4))
        super.onDestroy()
    }
}
