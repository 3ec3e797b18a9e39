/*
 * Runs band transfers end to end through a real MainActivity under Robolectric, with
 * BandMessaging.band at the far end of the link. start() launches the activity, listens on its
 * BookSession and waits until connecting has finished. storeBook() writes a book and its chapter
 * files straight into the database. Each test then sends through the view model and checks what
 * the band stored, the connection state and the last notification. resetBand() runs before each
 * test so the band starts unlinked, in reach and empty, and release() destroys the activity.
 */
package com.elvenia.ebook.logic

import android.app.NotificationManager
import android.content.Context
import androidx.lifecycle.lifecycleScope
import androidx.test.core.app.ApplicationProvider
import com.elvenia.ebook.App
import com.elvenia.ebook.database.AppDatabase
import com.elvenia.ebook.database.BookEntity
import com.elvenia.ebook.database.Chapter
import com.elvenia.ebook.forgetViewModelFactory
import com.elvenia.ebook.ui.activity.MainActivity
import com.elvenia.ebook.waitUntil
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.band.BandMessaging
import viewmodel.MainViewModel
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BandTransferTest {
    private val band = BandMessaging.band
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    private lateinit var viewModel: MainViewModel
    private lateinit var session: BookSession
    private val messages = mutableListOf<String>()

    /** Starts the app's MainActivity, which joins the session, the manager and the notifications. */
    private fun start() {
        // commit() writes synchronously, so the flag is stored before setup() starts the activity.
        ApplicationProvider.getApplicationContext<App>().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit()
            .putBoolean("tutorial_shown", true).commit()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        viewModel = activity.viewModel
        session = viewModel.connectionManager.session!!
        // Records every message the session hears, in order.
        session.listeners.add { messages += it }
        // connect() runs in a coroutine, so this waits until the status has left the one connect()
        // sets while it is connecting.
        waitUntil { viewModel.connectionManager.connectionState.value.status != "正在连接…" }
    }

    private fun storeBook(vararg texts: String): BookEntity = runBlocking {
        val db = AppDatabase.getInstance(activity)
        val id = db.bookDao().insert(BookEntity(name = "长书", path = "/b", size = 1)).toInt()
        db.chapterDao().insertAll(texts.mapIndexed { i, text ->
            val file = File(activity.filesDir, "c$i.txt").apply { writeText(text) }
            Chapter(0, id, i, "第${i + 1}章", file.path, text.length)
        })
        db.bookDao().getBookById(id)!!
    }

    private fun notificationText() =
        shadowOf(activity.getSystemService(NotificationManager::class.java)).allNotifications.last()
            .extras.getCharSequence("android.text").toString()

    @Before
    fun resetBand() {
        forgetViewModelFactory()
        // The band object is shared by all tests, so its link, reach, drop setting and recorded
        // chapters and messages are reset here.
        band.linkDown()
        band.inReach = true
        band.dropLinkAfter = null
        band.chapters.clear()
        band.received.clear()
    }

    /** Destroying the activity releases its band session, which would otherwise outlive the test. */
    @After
    fun release() {
        // This is skipped when a test has already destroyed the activity, as
        // connectsHearsTheBandAndLetsItGoAtDestroy does.
        if (!activity.isDestroyed) controller.pause().stop().destroy()
    }

    @Test
    fun connectsHearsTheBandAndLetsItGoAtDestroy() {
        start()
        val state = viewModel.connectionManager.connectionState.value
        assertTrue(state.isConnected)
        assertEquals("Stand-in Band", state.deviceName)
        // The single message heard back carries the same index, 7, as the one sent.
        runBlocking { session.send("""{"index":7,"name":"n","content":"x","wordCount":1}""") }
        assertEquals(7, org.json.JSONObject(messages.single()).getInt("index"))
        controller.pause().stop().destroy()
        // Destroying the activity ends the link, and release() then skips its own destroy.
        assertFalse(band.linked)
    }

    @Test
    fun sendsABookWholeAndInOrder() {
        start()
        // The text is one full chunk plus two characters, so chapter 1 must split into exactly two
        // chunks.
        val long = "甲".repeat(TransferManager.CHUNK_SIZE) + "乙乙"
        val book = storeBook("第一章的文字", long, "尾声")
        val transferring = mutableListOf<Boolean>()
        // Collection starts before the send, so the list sees the initial false, the true while
        // sending and the false after.
        activity.lifecycleScope.launch { viewModel.isTransferring.collect { transferring += it } }
        viewModel.sendBookToBand(book)
        waitUntil { transferring.size >= 3 }
        assertEquals(listOf(false, true, false), transferring)
        assertEquals(mapOf(0 to "第一章的文字", 1 to long, 2 to "尾声"), band.chapters)
        val sent = band.received
        // Four messages are sent: chapter 0 whole, chapter 1 as two chunks and chapter 2 whole.
        assertEquals(listOf(0, 1, 1, 2), sent.map { it.getInt("index") })
        assertFalse(sent[0].has("chunkNum") || sent[0].has("totalChunks"))
        // optInt defaults to 0, so the first chunk passes whether its chunkNum is 0 or absent.
        assertEquals(listOf(0, 1), sent.subList(1, 3).map { it.optInt("chunkNum", 0) })
        assertEquals(listOf(2, 2), sent.subList(1, 3).map { it.getInt("totalChunks") })
        // The first chunk reports the whole chapter's length, CHUNK_SIZE + 2, not its own length.
        assertEquals(long.length, sent[1].getInt("wordCount"))
        // The second chunk keeps chapter 1's name, which storeBook numbers as i + 1.
        assertEquals("第2章", sent[2].getString("name"))
        assertEquals("《长书》已传输到手环，共 3 章", notificationText())
    }

    @Test
    fun aDroppedLinkMidTransferFails() {
        start()
        val book = storeBook("一", "二", "三")
        // The link drops after one message, so only chapter 0 can arrive and the send fails.
        band.dropLinkAfter = 1
        viewModel.sendBookToBand(book)
        // Both conditions must hold: sendBookToBand clears the flag in its finally, after
        // ConnectionManager.sendBook has recorded the failure.
        waitUntil { !viewModel.isTransferring.value && viewModel.connectionManager.connectionState.value.error != null }
        val state = viewModel.connectionManager.connectionState.value
        assertEquals("连接失败", state.status)
        assertFalse(state.isConnected)
        assertEquals("《长书》传输失败：手环未连接", notificationText())
        // Only the chapter sent before the drop is stored on the band.
        assertEquals(setOf(0), band.chapters.keys)
    }
}
