package com.elvenia.ebook.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One chapter of a stored book. The text itself lives in the file at contentFilePath; wordCount is
 * its character count.
 */
@Entity(tableName = "chapters")
data class Chapter(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val bookId: Int,
    val index: Int,
    val name: String,
    val contentFilePath: String,
    val wordCount: Int
)

/**
 * A chapter without its file path, as the statistics queries read it.
 */
data class ChapterInfo(
    val id: Int,
    val bookId: Int,
    val index: Int,
    val name: String,
    val wordCount: Int
)
