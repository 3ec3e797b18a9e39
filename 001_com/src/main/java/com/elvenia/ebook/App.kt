package com.elvenia.ebook

import android.app.Application
import androidx.room.Room
import com.elvenia.ebook.database.AppDatabase
import moye.dynamoye.CrashHandler

/**
 * The application: installs the crash page's handler and holds the one database of the process.
 */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        CrashHandler.install(this)
    }

    val database: AppDatabase by lazy {
        Room.databaseBuilder(this, AppDatabase::class.java, AppDatabase.NAME).build()
    }
}
