/*
 * Drives the crash path end to end. Calling the default uncaught-exception handler by hand writes
 * dynamoye-crash.txt and starts CrashActivity. The test then rebuilds CrashActivity and checks the
 * headline, thread, stack lines and package it parses from the report. It also checks the
 * clipboard copy and the restart into MainActivity. crash() is shared by the tests and returns the
 * exact text that was written.
 */
package moye.dynamoye

import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.elvenia.ebook.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CrashPageTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<App>()

    /**
     * The default handler is run by hand on a named thread, with a two-level exception so that a
     * cause line appears. The report file it wrote is then returned.
     */
    private fun crash(): String {
        val error = IllegalStateException("boom", IllegalArgumentException("root cause"))
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread("reader-thread"), error)
        return app.openFileInput("dynamoye-crash.txt").bufferedReader().readText()
    }

    @Test
    fun handlerWritesTheReportThatCrashActivityShows() {
        val report = crash()
        // The marker line and the thread line have to sit on lines of their own for CrashActivity
        // to split the report.
        assertTrue(report.contains("\n完整异常堆栈\n") && report.contains("崩溃线程：reader-thread\n"))
        val started = shadowOf(app).nextStartedActivity
        assertEquals(CrashActivity::class.java.name, started.component?.className)
        // CrashActivity is rebuilt from the very intent the handler started.
        Robolectric.buildActivity(CrashActivity::class.java, started).setup()
        compose.onNodeWithText("IllegalStateException").assertExists()
        compose.onNodeWithText("boom").assertExists()
        compose.onNodeWithText("线程：reader-thread").assertExists()
        compose.onNodeWithText("java.lang.IllegalStateException: boom").assertExists()
        // The cause is shown as its own stack line, prefixed with Caused by.
        compose.onNodeWithText("Caused by: java.lang.IllegalArgumentException: root cause").assertExists()
        compose.onNodeWithText("包名：com.elvenia.ebook").assertExists()
    }

    @Test
    fun missingReportShowsTheFallbackText() {
        Robolectric.buildActivity(CrashActivity::class.java).setup()
        // With no stack marker the text is both the headline and the one stack line.
        compose.onAllNodesWithText("崩溃报告未能写入，请重新打开应用后再次复现，并告知开发者报告文件未生成。").assertCountEquals(2)
    }

    @Test
    fun copyPutsTheWholeReportOnTheClipboardAndRestartStartsTheApp() {
        val report = crash()
        val launcher = ComponentName(app, "com.elvenia.ebook.ui.activity.MainActivity")
        // CrashActivity is launched without the handler's intent and still reads the report from
        // the file.
        val activity = Robolectric.buildActivity(CrashActivity::class.java).setup().get()
        compose.onNodeWithText("复制报告").performScrollTo().performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The whole file is copied unchanged, not just the parts shown on screen.
        assertEquals(report, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("完整报告已复制，请粘贴发送给开发者", ShadowToast.getTextOfLatestToast())
        compose.onNodeWithText("重启应用").performScrollTo().performClick()
        // Restart must start MainActivity by its component name and finish the crash screen.
        assertEquals(launcher, shadowOf(activity).nextStartedActivity.component)
        assertTrue(activity.isFinishing)
    }
}
