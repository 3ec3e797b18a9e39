package com.elvenia.ebook

import android.app.Application
import androidx.room.Room
import com.elvenia.ebook.database.AppDatabase

/**
 * The application: holds the one database of the process.
 */
class App : Application() {
    val database: AppDatabase by lazy {
        Room.databaseBuilder(this, AppDatabase::class.java, AppDatabase.NAME).build()
    }
}
