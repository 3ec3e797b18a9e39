/*
 * Hosts the app's Compose UI and wires it to the device, the book session and the user's files.
 * Every activity result launcher is registered in init, and each callback hands its Uri,
 * permission result or credential result to the view model or to the stored storage callback.
 * onCreate stops at an error screen when the database cannot be opened. Otherwise it links a
 * BookSession to the view model's connection manager, prepares notifications, decides whether the
 * tutorial or the version notes show, and starts flow collectors. onResume and onStop run an app
 * lock through isAppUnlocked and credentialPending, and onDestroy releases the session.
 */
package com.elvenia.ebook.ui.activity

import android.Manifest
import android.app.Activity
import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.elvenia.ebook.database.AppDatabase
import com.elvenia.ebook.logic.BookSession
import com.elvenia.ebook.logic.TransferManager
import com.elvenia.ebook.ui.screens.DatabaseErrorScreen
import com.elvenia.ebook.ui.screens.MainScreen
import compat.ChannelSetup
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import notification.NotificationHelper
import settings.SettingsState
import viewmodel.MainViewModel

class MainActivity : ComponentActivity() {

    /**
     * Shared through viewModels(), so it outlives configuration changes; every import, open,
     * export and shared-Uri result ends up here.
     */
    val viewModel: MainViewModel by viewModels()

    /**
     * Each launcher is assigned once in init and kept public, unlike the two requesters below.
     */
    val openDocumentsLauncher: ActivityResultLauncher<Array<String>>
    val getContentLauncher: ActivityResultLauncher<String>
    val openDocumentLauncher: ActivityResultLauncher<Intent>
    val jsonFileLauncher: ActivityResultLauncher<String>
    val pickFileLauncher: ActivityResultLauncher<String>
    val notificationPermissionLauncher: ActivityResultLauncher<String>
    val deviceCredentialLauncher: ActivityResultLauncher<Intent>

    /**
     * Stored by requestStoragePermission and run by either requester callback once access is
     * confirmed; getContentLauncher clears it when its pick is cancelled.
     */
    private var pendingStoragePermissionAction: (() -> Unit)? = null
    private var settingsState: SettingsState = SettingsState(true, true, true, true)
    /**
     * Compose state that becomes true only when deviceCredentialLauncher returns RESULT_OK; onStop
     * sets it back to false.
     */
    private val isAppUnlocked = mutableStateOf(false)
    /**
     * True while the system credential screen is up, so onResume does not launch a second prompt
     * and onStop, which fires when that screen covers this activity, does not relock.
     */
    private var credentialPending = false

    private val storagePermissionRequester: ActivityResultLauncher<String>
    private val allFilesAccessRequester: ActivityResultLauncher<Intent>

    /**
     * Set only when onCreate gets past the database check.
     */
    private var bookLogic: BookSession? = null

    /**
     * With the built-in browser, onGranted runs at once if access already exists, otherwise later
     * from a requester callback; in picker mode onGranted is never called and the chosen files
     * reach importBooks through openDocumentsLauncher.
     */
    fun requestStoragePermission(onGranted: () -> Unit) {
        // Without the built-in file browser, books are picked through the system document picker
        if (!viewModel.useBuiltInFileBrowser.value) {
            // The final generic type lets the picker also offer files that a provider reports only
            // as binary data.
            openDocumentsLauncher.launch(
                arrayOf(
                    "text/plain",
                    "application/epub+zip",
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                    "application/msword",
                    "application/pdf",
                    "application/x-pdf",
                    "application/x-mobipocket-ebook",
                    "application/vnd.amazon.ebook",
                    "application/octet-stream"
                )
            )
            return
        }
        pendingStoragePermissionAction = { onGranted() }
        // From API 30 no runtime permission is requested; access there depends on
        // isExternalStorageManager, so isGranted only matters below R.
        val permission = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            Manifest.permission.READ_EXTERNAL_STORAGE
        } else {
            null
        }
        val isGranted = permission?.let {
            ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
        } ?: false

        if (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) Environment.isExternalStorageManager() else isGranted) {
            pendingStoragePermissionAction?.invoke()
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                storagePermissionRequester.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
                return
            }
            // This opens this app's own all-files page; if launching throws, the general all-files
            // list is tried, and if that also fails only a toast is shown and the pending action
            // stays stored.
            val intent = Intent().apply {
                action = Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION
                data = Uri.parse("package:$packageName")
            }
            runCatching {
                allFilesAccessRequester.launch(intent)
            }.onFailure {
                runCatching {
                    allFilesAccessRequester.launch(Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION))
                }.onFailure {
                    Toast.makeText(this, "无法打开存储权限设置", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * registerForActivityResult must run before the activity is started, so every launcher is
     * registered during construction, which also lets each be a val.
     */
    init {
        openDocumentsLauncher = registerForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
            if (uris.isNullOrEmpty()) {
                return@registerForActivityResult
            }
            // Reads the display-name column from the first row; yields null when the query returns
            // no cursor, no rows or no such column.
            val queryFileName = { uri: Uri? ->
                contentResolver.query(uri!!, arrayOf("_display_name"), null, null, null)?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        val index = cursor.getColumnIndex("_display_name")
                        if (index != -1) {
                            return@use cursor.getString(index)
                        }
                    }
                    return@use null
                }
            }
            // Each Uri becomes Triple(uri, name, position in the picked list); with no display
            // name, a last segment "primary:Books/a.epub" gives "a.epub", and a Uri without one at
            // position 2 gives "unknown_2".
            val files = uris.mapIndexedNotNull { index, uri ->
                var finalFileName = queryFileName(uri)
                if (finalFileName == null) {
                    finalFileName = uri?.lastPathSegment?.substringAfterLast("/") ?: "unknown_$index"
                }
                if (finalFileName != null) {
                    Triple(uri!!, finalFileName, index)
                } else {
                    null
                }
            }

            viewModel.importBooks(files)
        }

        // Single-file import: starts from the path-derived name and overwrites it with the
        // provider's display name when one exists.
        getContentLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            if (uri == null) {
                pendingStoragePermissionAction = null
                return@registerForActivityResult
            }

            var fileName: String = uri.lastPathSegment?.substringAfterLast("/") ?: "unknown_0"
            contentResolver.query(uri, arrayOf("_display_name"), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    cursor.getColumnIndex("_display_name").takeIf { it != -1 }?.let {
                        fileName = cursor.getString(it) ?: fileName
                    }
                }
            }

            viewModel.importBooks(listOf(Triple(uri, fileName, 0)))
        }

        // Takes a caller-built Intent; a cancelled result carries no data and is ignored.
        openDocumentLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            result.data?.data?.let { viewModel.openBook(it) }
        }

        // The user chooses where a JSON file is created, and exportBackup writes to the returned
        // Uri; cancelling returns null and nothing is exported.
        jsonFileLauncher = registerForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
            uri?.let { viewModel.exportBackup(it) }
        }

        // Queries every column and falls back to "book.txt" when the provider gives no display
        // name.
        pickFileLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            uri?.let {
                var fileName = "book.txt"
                contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                    val columnIndex = cursor.getColumnIndex("_display_name")
                    if (cursor.moveToFirst() && columnIndex >= 0) {
                        fileName = cursor.getString(columnIndex) ?: "book.txt"
                    }
                }
                viewModel.importBooks(listOf(Triple(uri, fileName, 0)))
            }
        }

        // The result is ignored; if it is denied, notifications stay blocked.
        notificationPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

        // Any result other than RESULT_OK, such as backing out, closes the app with the lock still
        // on, so the next start asks again.
        deviceCredentialLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            credentialPending = false
            if (result.resultCode == Activity.RESULT_OK) {
                isAppUnlocked.value = true
            } else {
                Toast.makeText(this, "身份验证取消", Toast.LENGTH_SHORT).show()
                finish()
            }
        }

        // Used only below API 30, where READ_EXTERNAL_STORAGE is a runtime permission.
        storagePermissionRequester = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                pendingStoragePermissionAction?.invoke()
            } else {
                Toast.makeText(this, "存储权限未授予，无法继续", Toast.LENGTH_SHORT).show()
            }
        }

        // The settings screen reports no useful result, so access is checked again with
        // isExternalStorageManager after returning.
        allFilesAccessRequester = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    pendingStoragePermissionAction?.invoke()
                } else {
                    Toast.makeText(this, "存储权限未授予，无法继续", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // On failure only the error screen is set; bookLogic stays null and no session,
        // notification setup or collectors start.
        if (!AppDatabase.canOpenDatabase(applicationContext)) {
            setContent {
                DatabaseErrorScreen(onExit = { finish() })
            }
            return
        }

        // The session is bound to this activity's lifecycleScope and kept in bookLogic for release
        // in onDestroy.
        val bookSession = BookSession(this, lifecycleScope).also { bookLogic = it }

        // Attach the band connection manager to this session
        val connectionManager = viewModel.connectionManager
        connectionManager.session = bookSession
        connectionManager.transferManager = TransferManager(bookSession)
        bookSession.onConnected = { connectionManager.onConnected() }
        bookSession.onDisconnected = { connectionManager.onDisconnected() }
        // Strings from the session's listeners go to connectionManager.onMessage.
        val messageListener: (String) -> Unit = { connectionManager.onMessage(it) }
        val listeners = bookSession.listeners
        if (!listeners.contains(messageListener)) {
            listeners.add(messageListener)
        }
        // The band connection starts only when enabled; otherwise the connection state receives a
        // status text and no connection is attempted.
        if (connectionManager.isBandEnabled.value) {
            connectionManager.connect()
        } else {
            connectionManager.connectionState.update { it.copy("手环功能已关闭", "", null, false) }
        }

        // NotificationHelper keeps the manager and application context in shared fields; the
        // manager must be set before the channel is created with it, and channels exist only from
        // API 26.
        NotificationHelper.notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        NotificationHelper.appContext = applicationContext
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ChannelSetup.prepare()
            val channel = ChannelSetup.createChannel()
            NotificationHelper.notificationManager.createNotificationChannel(channel)
        }
        // POST_NOTIFICATIONS is a runtime permission from API 33 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }

        // On first launch tutorial_shown is false, so the tutorial shows and version notes do not;
        // markTutorialShown also stores currentVersionCode, so the next launch shows neither.
        // Later, a stored code that differs from currentVersionCode (-1 when the key is missing)
        // shows the notes until markVersionNotesSeen stores the current one.
        val sharedPreferences = getSharedPreferences("app_prefs", MODE_PRIVATE)
        val hasSeenTutorial = sharedPreferences.getBoolean("tutorial_shown", false)
        val shouldShowTutorial = !hasSeenTutorial
        val currentVersionCode = 126422
        val lastSeenVersion = sharedPreferences.getInt("last_seen_version_code", -1)
        val shouldShowVersionNotes = hasSeenTutorial && lastSeenVersion != currentVersionCode
        val markVersionNotesSeen = {
            sharedPreferences.edit().putInt("last_seen_version_code", currentVersionCode).apply()
        }
        val markTutorialShown = {
            sharedPreferences.edit()
                .putBoolean("tutorial_shown", true)
                .putInt("last_seen_version_code", currentVersionCode)
                .apply()
        }
        // Locals captured by the collectors below; they live only as long as this onCreate's
        // coroutines.
        var isScreenKeptOn = false
        var hasHandledLaunchIntent = false
        lifecycleScope.launch {
            // The window flag changes only when the transferring value changes, so repeated equal
            // emissions add or clear nothing.
            viewModel.isTransferring.collect { transferring ->
                if (transferring != isScreenKeptOn) {
                    isScreenKeptOn = transferring
                    if (transferring) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    } else {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    }
                }
            }
        }
        lifecycleScope.launch {
            // The launch Intent's Uri is handled once, only after the view model is ready; later
            // Intents arrive through onNewIntent.
            viewModel.isReady.collect { ready ->
                if (ready && !hasHandledLaunchIntent) {
                    hasHandledLaunchIntent = true
                    intent?.data?.let { viewModel.handleSharedUri(it) }
                }
            }
        }
        lifecycleScope.launch {
            viewModel.toastMessages.collect { message ->
                Toast.makeText(this@MainActivity, message, Toast.LENGTH_SHORT).show()
            }
        }
        // The two callbacks write the preference keys read above, so the tutorial and version
        // notes stop appearing on later launches.
        setContent {
            MainScreen(
                activity = this@MainActivity,
                onTutorialFinished = markTutorialShown,
                onVersionNotesSeen = markVersionNotesSeen,
                showTutorial = shouldShowTutorial,
                showVersionNotes = shouldShowVersionNotes
            )
        }
    }

    override fun onDestroy() {
        // Copied to a local so the null check allows the call below.
        val bookLogic = bookLogic
        if (bookLogic != null) {
            // bookLogic is null when onCreate stopped at the database check.
            // lifecycleScope has already ended here, so the release runs at once instead.
            runBlocking { bookLogic.release() }
        }
        super.onDestroy()
    }

    /**
     * A reused activity passes the new Uri straight to the view model without waiting for isReady.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        intent.data?.let { uri ->
            viewModel.handleSharedUri(uri)
        }
    }

    /**
     * The lock flag is read from "ebook_prefs", not "app_prefs". Without a secure lock screen, or
     * when no credential Intent can be created, the app lock is switched off instead of blocking
     * the user.
     */
    override fun onResume() {
        super.onResume()
        val isAppLockEnabled = getSharedPreferences("ebook_prefs", MODE_PRIVATE).getBoolean("app_lock_enabled", false)
        if (!isAppLockEnabled || isAppUnlocked.value || credentialPending) {
            return
        }
        val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        if (!keyguardManager.isDeviceSecure) {
            Toast.makeText(this, "未设置系统验证方式，已关闭应用锁", Toast.LENGTH_SHORT).show()
            viewModel.setAppLockEnabled(false)
        } else {
            val intent = keyguardManager.createConfirmDeviceCredentialIntent(
                "应用锁",
                "请验证身份以继续使用弦电子书"
            )
            if (intent == null) {
                Toast.makeText(this, "当前设备不支持系统验证，已关闭应用锁", Toast.LENGTH_SHORT).show()
                viewModel.setAppLockEnabled(false)
            } else {
                // Set before launching so the onStop triggered by the credential screen keeps the
                // state and the next onResume skips the prompt.
                credentialPending = true
                deviceCredentialLauncher.launch(intent)
            }
        }
    }

    /**
     * Leaving the app relocks it, so the next onResume asks for the credential again.
     */
    override fun onStop() {
        super.onStop()
        if (!credentialPending) {
            isAppUnlocked.value = false
        }
    }
}
