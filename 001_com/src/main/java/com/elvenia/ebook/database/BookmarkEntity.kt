/*
 * Room row in "bookmarks" that can also be serialized: bookId holds a book id without a declared
 * foreign key, and time defaults to creation time in epoch milliseconds.
 */
package com.elvenia.ebook.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

@Serializable
@Entity(tableName = "bookmarks")
data class BookmarkEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,

    val bookId: Int,

    val name: String,

    val chapterIndex: Int,

    val chapterName: String,

    val offsetInChapter: Int = 0,

    val scrollOffset: Int = 0,

    val time: Long = System.currentTimeMillis()
)
