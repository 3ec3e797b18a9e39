package com.elvenia.ebook.database

/**
 * Chapter queries. Implemented by ChapterDao_Impl, which AppDatabase creates on itself; this is a
 * plain interface so that Room generates no second implementation.
 */
interface ChapterDao {
    suspend fun insertAll(chapters: List<Chapter>)

    suspend fun insertChapter(chapter: Chapter): Long

    suspend fun deleteChapters(chapters: List<Chapter>)

    suspend fun updateChapter(chapter: Chapter)

    suspend fun deleteChaptersByBookId(bookId: Int)

    suspend fun deleteChaptersByIds(chapterIds: List<Int>)

    suspend fun getChaptersForBook(bookId: Int): List<Chapter>

    suspend fun getChapterById(chapterId: Int): Chapter?

    suspend fun getChaptersByIds(chapterIds: List<Int>): List<Chapter>

    suspend fun getChapterByBookAndIndex(bookId: Int, index: Int): Chapter?

    suspend fun getChapterInfoForBook(bookId: Int): List<ChapterInfo>

    suspend fun getChapterInfoByIndex(bookId: Int, index: Int): ChapterInfo?

    suspend fun getChapterCountForBook(bookId: Int): Int

    suspend fun getTotalWordCountForBook(bookId: Int): Long?

    suspend fun getChaptersByIndices(bookId: Int, indices: List<Int>): List<Chapter>
}
