package com.elvenia.ebook.logic

import com.elvenia.ebook.database.AppDatabase
import com.elvenia.ebook.database.BookEntity
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import notification.NotificationHelper
import org.json.JSONObject
import java.io.File

/**
 * Sends one stored book to the band: each chapter's text in chunks of CHUNK_SIZE characters, one
 * ChapterForTransfer JSON message per chunk, in order. Progress is what the band confirms.
 */
class TransferManager(private val bookSession: BookSession) {
    private var bookName = ""
    private var chapterCount = 0
    private var confirmed = 0

    suspend fun sendBook(book: BookEntity) {
        val chapters = AppDatabase.getInstance(bookSession.context).chapterDao().getChaptersForBook(book.id)
        bookName = book.name
        chapterCount = chapters.size
        confirmed = 0
        NotificationHelper.showProgress(bookName, 0, chapterCount)
        try {
            for (chapter in chapters) {
                val chunks = File(chapter.contentFilePath).readText().chunked(CHUNK_SIZE).ifEmpty { listOf("") }
                chunks.forEachIndexed { number, content ->
                    val record = ChapterForTransfer(chapter.index, chapter.wordCount, number, chapter.name, content, chunks.size)
                    bookSession.send(Json.encodeToString(serializer, record))
                }
            }
        } catch (e: Exception) {
            NotificationHelper.showResult("《$bookName》传输失败：${e.message ?: e}")
            throw e
        }
        NotificationHelper.showResult("《$bookName》已传输到手环，共 $chapterCount 章")
    }

    /** A reply of the band: a completed chapter moves the progress on. */
    fun onReply(message: String) {
        val reply = runCatching { JSONObject(message) }.getOrNull() ?: return
        if (reply.optBoolean("complete") && confirmed < chapterCount) {
            confirmed++
            NotificationHelper.showProgress(bookName, confirmed, chapterCount)
        }
    }

    companion object {
        const val CHUNK_SIZE = 4000

        // The record's Java companion is a class to Kotlin, so a companion is made to ask it.
        @Suppress("UNCHECKED_CAST")
        private val serializer = ChapterForTransfer.Companion().serializer() as KSerializer<ChapterForTransfer>
    }
}
