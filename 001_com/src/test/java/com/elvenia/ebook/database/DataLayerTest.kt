/*
 * Tests the Room data layer on the app's AppDatabase singleton under Robolectric. It covers the
 * chapter DAO's reads, writes and ordering, the bookmark DAO's order and id handling, and whether
 * canOpenDatabase tells a real database file from a plain text file. chapter() uses id 0 unless
 * one is passed, and the tests read back the ids that the inserts return.
 */
package com.elvenia.ebook.database

import androidx.test.core.app.ApplicationProvider
import com.elvenia.ebook.App
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val app = ApplicationProvider.getApplicationContext<App>()
    private val db = AppDatabase.getInstance(app)

    private fun chapter(index: Int, words: Int, bookId: Int = 1, id: Int = 0) =
        Chapter(id, bookId, index, "c$index", "/f$index", words)

    @Test
    fun chapterDaoQueriesAndWrites() = runBlocking {
        val dao = db.chapterDao()
        // The chapters go in out of index order, and the next assertion shows that
        // getChaptersForBook still returns them sorted by index.
        dao.insertAll(listOf(chapter(2, 30), chapter(0, 10)))
        val firstId = dao.insertChapter(chapter(1, 20)).toInt()
        // This chapter belongs to book 2, so every book-1 query must leave it out; the last
        // assertion checks that it survives deleteChaptersByBookId(1).
        dao.insertChapter(chapter(0, 5, bookId = 2))
        assertEquals(listOf(0, 1, 2), dao.getChaptersForBook(1).map { it.index })
        assertEquals(3, dao.getChapterCountForBook(1))
        // The sum is 10 + 20 + 30 = 60, returned as a Long; a book with no chapters gives null for
        // the sum but 0 for the count.
        assertEquals(60L, dao.getTotalWordCountForBook(1))
        assertNull(dao.getTotalWordCountForBook(9))
        assertEquals(0, dao.getChapterCountForBook(9))
        assertEquals("c1", dao.getChapterById(firstId)?.name)
        assertNull(dao.getChapterById(999))
        assertEquals(30, dao.getChapterByBookAndIndex(1, 2)?.wordCount)
        assertEquals(listOf(ChapterInfo(firstId, 1, 1, "c1", 20)), dao.getChapterInfoForBook(1).filter { it.index == 1 })
        assertEquals(10, dao.getChapterInfoByIndex(1, 0)?.wordCount)
        assertNull(dao.getChapterInfoByIndex(1, 7))
        // Index 5 has no row and is skipped, and the rows come back as [0, 2] by index, not in the
        // order asked, [2, 0].
        assertEquals(listOf(0, 2), dao.getChaptersByIndices(1, listOf(2, 0, 5)).map { it.index })
        val byIds = dao.getChaptersForBook(1).map { it.id }
        // The duplicated id yields a single row, and the result follows chapter index, not the
        // order of the id list.
        assertEquals(listOf(0, 1), dao.getChaptersByIds(listOf(byIds[1], byIds[0], byIds[0])).map { it.index })
        // An existing id is replaced, and an update keeps the id.
        dao.insertChapter(chapter(1, 21, id = firstId))
        assertEquals(3, dao.getChapterCountForBook(1))
        dao.updateChapter(chapter(1, 22, id = firstId).copy(name = "renamed"))
        assertEquals("renamed", dao.getChapterById(firstId)?.name)
        assertEquals(22, dao.getChapterById(firstId)?.wordCount)
        // The row is deleted even though its index and word count differ from the stored row, so
        // the match ignores those fields.
        dao.deleteChapters(listOf(chapter(9, 0, id = firstId)))
        assertNull(dao.getChapterById(firstId))
        dao.deleteChaptersByIds(listOf(byIds[0]))
        assertEquals(listOf(2), dao.getChaptersForBook(1).map { it.index })
        dao.deleteChaptersByBookId(1)
        assertEquals(0, dao.getChapterCountForBook(1))
        assertEquals(1, dao.getChapterCountForBook(2))
    }

    @Test
    fun bookmarkDaoQueriesAndWrites() = runBlocking {
        val dao = db.bookmarkDao()
        // Only this bookmark sets time; the assertion below reads 7 back from the last bookmark
        // listed.
        val id = dao.insert(BookmarkEntity(bookId = 1, name = "a", chapterIndex = 2, chapterName = "x", offsetInChapter = 5, time = 7)).toInt()
        assertTrue(id > 0)
        dao.insertAll(listOf(
            BookmarkEntity(bookId = 1, name = "b", chapterIndex = 2, chapterName = "x", offsetInChapter = 1),
            BookmarkEntity(bookId = 1, name = "c", chapterIndex = 0, chapterName = "y"),
            BookmarkEntity(bookId = 2, name = "d", chapterIndex = 0, chapterName = "z"),
        ))
        // The bookmarks come back as c, b, a, the reverse of insertion order, so a is last.
        assertEquals(listOf("c", "b", "a"), dao.getBookmarksByBookId(1).map { it.name })
        assertEquals(setOf("a", "b"), dao.getBookmarksByChapter(1, 2).map { it.name }.toSet())
        val a = dao.getBookmarksByBookId(1).last()
        assertEquals(7L, a.time)
        dao.update(a.copy(name = "a2"))
        // update keeps the row's id, so the renamed bookmark still has the id that insert
        // returned.
        assertEquals(id, dao.getBookmarksByBookId(1).single { it.name == "a2" }.id)
        // a still carries its stored id, so this insert replaces that row instead of adding one,
        // and the count stays 3.
        dao.insert(a.copy(name = "a3"))
        assertEquals(3, dao.getBookmarksByBookId(1).size)
        // a's id now points at the a3 row, so that row goes; deleteById then drops the first
        // listed bookmark, leaving only b.
        dao.delete(a)
        dao.deleteById(dao.getBookmarksByBookId(1).first().id)
        assertEquals(listOf("b"), dao.getBookmarksByBookId(1).map { it.name })
        dao.deleteAllByBookId(1)
        assertTrue(dao.getBookmarksByBookId(1).isEmpty())
        assertEquals(1, dao.getBookmarksByBookId(2).size)
    }

    @Test
    fun canOpenDatabaseTellsAGoodFileFromAnotherFile() {
        assertTrue(AppDatabase.canOpenDatabase(app))
        // The database is closed before its file is overwritten with 39 × 200 = 7,800 characters
        // of plain text, which canOpenDatabase must reject.
        db.close()
        app.getDatabasePath(AppDatabase.NAME).writeText("this is not a database, only some text ".repeat(200))
        assertFalse(AppDatabase.canOpenDatabase(app))
    }
}
