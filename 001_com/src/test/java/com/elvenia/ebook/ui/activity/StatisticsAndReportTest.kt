/*
 * Opens BookStatisticsActivity and CrashReportActivity under Robolectric and checks their Compose
 * text. The statistics tests seed the shared database first, while the crash report test writes
 * the report file that the screen reads.
 */
package com.elvenia.ebook.ui.activity

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import com.elvenia.ebook.App
import com.elvenia.ebook.waitForText
import com.elvenia.ebook.database.AppDatabase
import com.elvenia.ebook.database.BookEntity
import com.elvenia.ebook.database.Chapter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StatisticsAndReportTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<App>()

    /**
     * With a null name the extra is left out entirely, which lets the test reach the missing-extra
     * case.
     */
    private fun statisticsFor(name: String?) = Robolectric.buildActivity(
        BookStatisticsActivity::class.java,
        Intent(app, BookStatisticsActivity::class.java).apply { name?.let { putExtra("extra_book_name", it) } },
    ).setup().get()

    @Test
    fun statisticsOfAStoredBook() {
        runBlocking {
            val db = AppDatabase.getInstance(app)
            val id = db.bookDao().insert(BookEntity(name = "三国", path = "/b", size = 1)).toInt()
            // The word counts 120 and 80 add up to the 200 total that the screen is expected to
            // show.
            db.chapterDao().insertAll(listOf(Chapter(0, id, 0, "第一回", "/1", 120), Chapter(0, id, 1, "第二回", "/2", 80)))
        }
        statisticsFor("三国")
        compose.waitForText("章节数：2")
        compose.onNodeWithText("总字数：200").assertExists()
        compose.onNodeWithText("第一回：120 字").assertExists()
        compose.onNodeWithText("第二回：80 字").assertExists()
    }

    @Test
    fun unknownBookAndMissingExtra() {
        statisticsFor("不存在")
        compose.waitForText("书库中没有这本书：不存在")
        // Without the extra, the activity finishes right after setup.
        assertTrue(statisticsFor(null).isFinishing)
    }

    @Test
    fun crashReportScreenWithAndWithoutAReport() {
        Robolectric.buildActivity(CrashReportActivity::class.java).setup()
        compose.onNodeWithText("暂无崩溃报告").assertExists()
        // The second launch reads the newly written file and shows its text as it stands.
        app.openFileOutput("dynamoye-crash.txt", 0).use { it.write("时间：now\n完整异常堆栈".toByteArray()) }
        Robolectric.buildActivity(CrashReportActivity::class.java).setup()
        compose.onNodeWithText("时间：now\n完整异常堆栈").assertExists()
    }
}
