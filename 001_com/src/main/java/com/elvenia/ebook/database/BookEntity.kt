/*
 * Room row for the "books" table: id 0 lets Room assign a key on insert, format defaults to "txt",
 * and each metadata column may be null.
 */
package com.elvenia.ebook.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "books")
data class BookEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,

    val name: String,

    val path: String,

    val size: Long,

    val format: String = "txt",

    val coverImagePath: String? = null,

    val author: String? = null,

    val summary: String? = null,

    val bookStatus: String? = null,

    val category: String? = null,

    val localCategory: String? = null
)
