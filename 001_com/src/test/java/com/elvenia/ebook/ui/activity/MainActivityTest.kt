package com.elvenia.ebook.ui.activity

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.app.KeyguardManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.Settings
import android.view.WindowManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.elvenia.ebook.App
import com.elvenia.ebook.waitForText
import com.elvenia.ebook.database.AppDatabase
import com.elvenia.ebook.forgetViewModelFactory
import com.elvenia.ebook.waitUntil
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import stubs.band.BandMessaging
import java.io.File

/** Serves files of the test's cache folder as content://books/<name>, with their _display_name. */
class BookFilesProvider : ContentProvider() {
    override fun onCreate() = true
    /**
     * The query returns one row whose _display_name is the URI's last segment, whatever projection
     * or selection is asked for.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) =
        MatrixCursor(arrayOf("_display_name")).apply { addRow(arrayOf(uri.lastPathSegment)) }
    /**
     * The file is opened read-only from cacheDir under the URI's last segment, which is where
     * book() writes it.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(context!!.cacheDir, uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY)
    override fun getType(uri: Uri) = "text/plain"
    /**
     * The write operations change nothing: the insert returns no URI, and delete and update report
     * zero rows.
     */
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<App>()
    /**
     * app_prefs holds the tutorial and version-notes state, and ebook_prefs holds the feature
     * switches the tests turn on or off.
     */
    private val appPrefs = app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    private val ebookPrefs = app.getSharedPreferences("ebook_prefs", Context.MODE_PRIVATE)
    /**
     * This holds the most recent launch, for tests that send it a new intent or pause it. The
     * started list keeps every launch for tearDown.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private val started = mutableListOf<ActivityController<MainActivity>>()

    @Before
    fun setUp() {
        forgetViewModelFactory()
        BandMessaging.band.linkDown()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        Robolectric.setupContentProvider(BookFilesProvider::class.java, "books")
    }

    /** Destroying the activities releases their band sessions, which would otherwise outlive the test. */
    @After
    fun tearDown() = started.forEach { it.pause().stop().destroy() }

    /**
     * This sets the all-files-access app op for this app's uid. MODE_ERRORED makes access look
     * denied and MODE_ALLOWED makes it look granted.
     */
    private fun allFilesAccess(mode: Int) = shadowOf(app.getSystemService(AppOpsManager::class.java))
        .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, mode)

    /**
     * The tutorial stores tutorial_shown and 126422 as last_seen_version_code, as
     * firstRunTutorialThenVersionNotes checks. Writing both here lets a launch skip the tutorial
     * and the notes.
     */
    private fun seenTutorial() = appPrefs.edit().putBoolean("tutorial_shown", true).putInt("last_seen_version_code", 126422).commit()

    private fun launch(data: Uri? = null): MainActivity {
        // setup() takes the activity through create, start and resume before the test goes on.
        controller = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).setData(data)).setup()
        started += controller
        return controller.get()
    }

    private fun book(name: String, text: String): Uri {
        File(app.cacheDir, name).writeText(text)
        return Uri.parse("content://books/$name")
    }

    private fun storedNames() = runBlocking { AppDatabase.getInstance(app).bookDao().getAllBooks().first().map { it.name } }

    /** Answers the activity's latest request for a result. */
    private fun answer(activity: MainActivity, code: Int, data: Intent?): Intent {
        // This takes the latest request off the shadow's queue, so each call answers one request.
        // The request's intent is returned so callers can check its action and extras.
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, code, data)
        return request.intent
    }

    @Test
    fun firstRunTutorialThenVersionNotes() {
        launch()
        compose.onNodeWithText("欢迎使用弦电子书").assertExists()
        compose.onNodeWithText("开始使用").performClick()
        assertTrue(appPrefs.getBoolean("tutorial_shown", false))
        assertEquals(126422, appPrefs.getInt("last_seen_version_code", -1))
        // Lowering the stored code to 1 makes 126422 count as newer on the next launch, so the
        // version notes show instead of the tutorial.
        appPrefs.edit().putInt("last_seen_version_code", 1).commit()
        forgetViewModelFactory()
        launch()
        compose.onNodeWithText("版本 126422 更新说明").assertExists()
        compose.onNodeWithText("知道了").performClick()
        assertEquals(126422, appPrefs.getInt("last_seen_version_code", -1))
    }

    @Test
    fun unopenableDatabaseShowsTheErrorScreen() {
        // 1500 bytes of text take the place of the database file, so opening the library fails.
        // The error screen appears, and its exit button finishes the activity.
        app.getDatabasePath(AppDatabase.NAME).apply { parentFile!!.mkdirs() }.writeText("not a database ".repeat(100))
        val activity = launch()
        compose.onNodeWithText("无法打开书库数据库").assertExists()
        compose.onNodeWithText("退出").performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun importThroughTheSystemPickerShowsTheBook() {
        seenTutorial()
        val activity = launch()
        compose.onNodeWithText("导入书籍").performClick()
        // The picked URI is served by BookFilesProvider. The book's name comes from the display
        // name without its extension.
        val request = answer(activity, Activity.RESULT_OK, Intent().setData(book("水浒.txt", "第一回 开篇\n好汉。")))
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.action)
        compose.waitForText("水浒")
        // A single heading makes one chapter, and with no author given the subtitle falls back to
        // the unknown-author text.
        compose.waitForText("TXT · 未知作者 · 1 章")
        assertEquals("已导入《水浒》", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun builtInBrowserWithAccessGrantedAndDenied() {
        seenTutorial()
        ebookPrefs.edit().putBoolean("use_built_in_file_browser", true).commit()
        File(Environment.getExternalStorageDirectory(), "外部.txt").writeText("外部的书")
        ShadowEnvironment.addExternalDir("storage")
        // The file sits in the external storage root, and all-files access starts out denied.
        allFilesAccess(AppOpsManager.MODE_ERRORED)
        val activity = launch()
        compose.onNodeWithText("导入书籍").performClick()
        // With access denied, importing first asks for the all-files settings screen. Cancelling
        // it shows the refusal toast and imports nothing.
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, answer(activity, Activity.RESULT_CANCELED, null).action)
        assertEquals("存储权限未授予，无法继续", ShadowToast.getTextOfLatestToast())
        allFilesAccess(AppOpsManager.MODE_ALLOWED)
        compose.onNodeWithText("导入书籍").performClick()
        // Once access is allowed, the built-in browser lists the file directly, and tapping it
        // imports it.
        compose.onNodeWithText("外部.txt").performClick()
        compose.waitForText("外部")
        assertEquals(listOf("外部"), storedNames())
    }

    @Test
    fun launchUriOnceAndNewIntentAtOnce() {
        seenTutorial()
        launch(book("一.txt", "一"))
        compose.waitForText("一")
        // A new intent is imported at once. Pausing and resuming must not import the launch URI a
        // second time, so the library ends with two books, newest first.
        controller.newIntent(Intent(Intent.ACTION_VIEW, book("二.txt", "二")))
        compose.waitForText("二")
        controller.pause().resume()
        assertEquals(listOf("二", "一"), storedNames())
    }

    @Test
    fun exportWritesTheFile() {
        seenTutorial()
        val activity = launch()
        val out = File(app.cacheDir, "backup.json")
        // The export button must be scrolled into view before it can be clicked.
        compose.onNodeWithText("导出备份").performScrollTo().performClick()
        val request = answer(activity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(out)))
        assertEquals("ebook-backup.json", request.getStringExtra(Intent.EXTRA_TITLE))
        waitUntil { ShadowToast.getTextOfLatestToast() == "备份已导出" }
        // No books were imported, so the backup is an empty JSON array.
        assertEquals("[]", out.readText())
    }

    @Test
    fun appLockTurnsOffWithoutASecureLockScreenAndCancellingClosesTheApp() {
        seenTutorial()
        ebookPrefs.edit().putBoolean("app_lock_enabled", true).commit()
        launch()
        // Without a secure lock screen the launch turns the lock setting off and says so in a
        // toast.
        assertEquals("未设置系统验证方式，已关闭应用锁", ShadowToast.getTextOfLatestToast())
        assertFalse(ebookPrefs.getBoolean("app_lock_enabled", true))

        ebookPrefs.edit().putBoolean("app_lock_enabled", true).commit()
        // Once the device reports a secure lock screen, the launch asks for authentication.
        // Cancelling it closes the app but leaves the lock setting on.
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(true)
        forgetViewModelFactory()
        val activity = launch()
        answer(activity, Activity.RESULT_CANCELED, null)
        assertEquals("身份验证取消", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        assertTrue(ebookPrefs.getBoolean("app_lock_enabled", false))
    }

    @Test
    fun bandOffIsShown() {
        seenTutorial()
        ebookPrefs.edit().putBoolean("band_enabled", false).commit()
        launch()
        compose.onNodeWithText("手环：手环功能已关闭").assertExists()
        assertFalse(BandMessaging.band.linked)
    }

    @Test
    fun transferKeepsTheScreenOn() {
        seenTutorial()
        val activity = launch(book("长.txt", "第一章 甲\n甲\n第二章 乙\n乙"))
        compose.waitForText("长")
        waitUntil { activity.viewModel.connectionManager.connectionState.value.isConnected }
        // This reads FLAG_KEEP_SCREEN_ON from the window's current attributes each time it is
        // called.
        val keepOn = { activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0 }
        // The band answers each chapter while the transfer runs: the screen is kept on then.
        val keptOnWhileSending = mutableListOf<Boolean>()
        val listener: (String) -> Unit = { keptOnWhileSending += keepOn() }
        BandMessaging.addMessageListener(listener)
        activity.viewModel.sendBookToBand(activity.viewModel.library.value.first().book)
        waitUntil { !activity.viewModel.isTransferring.value }
        BandMessaging.removeMessageListener(listener)
        // The book has two chapters, so the band stub sends two messages, and the flag was set at
        // each of them.
        assertEquals(listOf(true, true), keptOnWhileSending)
        // The flag is cleared after the transfer ends, possibly a little later, so the test waits
        // for it.
        waitUntil { !keepOn() }
        // Chapters 0 and 1 reached the stub with their one-character bodies.
        assertEquals(setOf(0, 1), BandMessaging.band.chapters.keys.filter { BandMessaging.band.chapters[it]!!.length == 1 }.toSet())
    }
}
