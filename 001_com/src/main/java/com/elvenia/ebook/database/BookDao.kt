package com.elvenia.ebook.database

import androidx.room.Dao
import androidx.room.Embedded
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface BookDao {
    @Insert
    suspend fun insert(book: BookEntity): Long

    /** Newest first: the highest id was stored last. */
    @Query("SELECT * FROM books ORDER BY id DESC")
    fun getAllBooks(): Flow<List<BookEntity>>

    /** The library as the main screen shows it: newest first, each book with its chapter count. */
    @Query("SELECT books.*, (SELECT COUNT(id) FROM chapters WHERE chapters.bookId = books.id) AS chapterCount FROM books ORDER BY id DESC")
    fun getLibrary(): Flow<List<LibraryBook>>

    @Query("SELECT * FROM books WHERE id = :id LIMIT 1")
    suspend fun getBookById(id: Int): BookEntity?

    @Query("SELECT * FROM books WHERE name = :name LIMIT 1")
    suspend fun getBookByName(name: String): BookEntity?
}

data class LibraryBook(@Embedded val book: BookEntity, val chapterCount: Int)
