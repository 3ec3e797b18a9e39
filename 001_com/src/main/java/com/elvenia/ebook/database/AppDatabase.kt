package com.elvenia.ebook.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.room.Database
import androidx.room.RoomDatabase
import com.elvenia.ebook.App

@Database(entities = [BookEntity::class, Chapter::class, BookmarkEntity::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun bookDao(): BookDao

    private val chapters: ChapterDao by lazy { ChapterDao_Impl(this) }
    private val bookmarks: BookmarkDao by lazy { BookmarkDao_Impl(this) }

    fun chapterDao(): ChapterDao = chapters

    fun bookmarkDao(): BookmarkDao = bookmarks

    companion object {
        const val NAME = "ebook.db"

        /** The one database of the process, held by the application. */
        @JvmStatic
        fun getInstance(context: Context): AppDatabase = (context.applicationContext as App).database

        /**
         * False when the database file exists but can't be read as a database. The file is probed
         * read-only with an error handler that keeps it, since Room's own handler would delete it.
         */
        @JvmStatic
        fun canOpenDatabase(context: Context): Boolean = runCatching {
            val file = context.getDatabasePath(NAME)
            if (file.exists()) {
                SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY) { }.use { db ->
                    db.rawQuery("SELECT count(*) FROM sqlite_master", null).use { it.moveToFirst() }
                }
            }
            getInstance(context).openHelper.writableDatabase
        }.isSuccess
    }
}
