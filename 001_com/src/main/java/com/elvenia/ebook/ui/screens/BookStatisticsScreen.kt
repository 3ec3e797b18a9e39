/*
 * Shows the statistics of one stored book, found by its name. A produceState coroutine loads the
 * book and three chapter queries from the process database. The composable body then shows a
 * loading line, a not-found line, or the counts and a per-chapter list. BookStatisticsScreen
 * exposes that body as a plain (Composer, Int) function by delegating to the lambda that content
 * builds, so the activity can wrap it.
 */
package com.elvenia.ebook.ui.screens

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.elvenia.ebook.database.AppDatabase
import com.elvenia.ebook.database.ChapterInfo

/**
 * The content of BookStatisticsActivity, as the (Composer, Int) function that the activity wraps in
 * a composable lambda: the statistics of the stored book with that name.
 */
@Suppress("UNCHECKED_CAST")
class BookStatisticsScreen(bookName: String, activity: ComponentActivity, val id: Int) :
    (Composer, Int) -> Unit by (content(bookName, activity) as (Composer, Int) -> Unit)

/**
 * Holds one loaded result. chapterCount and totalWords come from their own aggregate queries, not
 * from counting or summing chapters here.
 */
private class BookStatistics(val chapterCount: Int, val totalWords: Long, val chapters: List<ChapterInfo>)

/**
 * Each call builds a fresh lambda. The book name is the key of produceState, so a different name
 * restarts the load.
 */
private fun content(bookName: String, activity: ComponentActivity): @Composable () -> Unit = {
    // null while loading; a book that isn't stored loads as Result.failure.
    val statistics by produceState<Result<BookStatistics>?>(null, bookName) {
        // getInstance casts the application context to App, so this screen needs to run inside
        // that application.
        val database = AppDatabase.getInstance(activity)
        val book = database.bookDao().getBookByName(bookName)
        // Only a missing book is turned into a failure. A null total from getTotalWordCountForBook
        // is shown as 0.
        value = if (book == null) {
            Result.failure(NoSuchElementException(bookName))
        } else {
            val chapters = database.chapterDao()
            Result.success(
                BookStatistics(
                    chapters.getChapterCountForBook(book.id),
                    chapters.getTotalWordCountForBook(book.id) ?: 0L,
                    chapters.getChapterInfoForBook(book.id),
                )
            )
        }
    }
    MaterialTheme {
        Surface(modifier = Modifier.fillMaxSize()) {
            Column(
                modifier = Modifier.safeDrawingPadding().verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(bookName, style = MaterialTheme.typography.headlineSmall)
                // Copying the delegated state into a local val lets the when branches below test
                // it.
                val result = statistics
                // getOrNull is null both while loading and on failure, so the null check on result
                // has to come first to tell the two apart.
                val loaded = result?.getOrNull()
                when {
                    result == null -> Text("正在统计…")
                    loaded == null -> Text("书库中没有这本书：$bookName")
                    else -> {
                        Text("章节数：${loaded.chapterCount}")
                        Text("总字数：${loaded.totalWords}")
                        HorizontalDivider()
                        // Every chapter line is a Text inside the scrolling column, so all rows of
                        // a long book are composed at once.
                        loaded.chapters.forEach { Text("${it.name}：${it.wordCount} 字") }
                    }
                }
            }
        }
    }
}
