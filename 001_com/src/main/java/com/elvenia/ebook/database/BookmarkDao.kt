package com.elvenia.ebook.database

/**
 * Bookmark queries. Implemented by BookmarkDao_Impl, which AppDatabase creates on itself; this is a
 * plain interface so that Room generates no second implementation.
 */
interface BookmarkDao {
    suspend fun insert(bookmark: BookmarkEntity): Long

    suspend fun insertAll(bookmarks: List<BookmarkEntity>)

    suspend fun delete(bookmark: BookmarkEntity)

    suspend fun update(bookmark: BookmarkEntity)

    suspend fun deleteAllByBookId(bookId: Int)

    suspend fun deleteById(id: Int)

    suspend fun getBookmarksByBookId(bookId: Int): List<BookmarkEntity>

    suspend fun getBookmarksByChapter(bookId: Int, chapterIndex: Int): List<BookmarkEntity>
}
