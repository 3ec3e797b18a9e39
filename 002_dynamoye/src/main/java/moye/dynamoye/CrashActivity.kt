/*
 * Reads the crash report text that CrashHandler stored under REPORT_FILE, parses it into a
 * CrashReport and shows it on a Compose crash screen. showCrashPage splits the report into header
 * key/value lines and a stack block, fills missing header values from the package manager and
 * Build, then calls setContent. onCreate and onNewIntent both call it, so a new intent to a
 * running instance re-reads the file and replaces the screen. The screen's actions copy the raw
 * report text to the clipboard or call restartProtectedApp.
 */
package moye.dynamoye

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import moye.dynamoye.crashui.miuix.AppTheme
import moye.dynamoye.crashui.miuix.CrashReport
import moye.dynamoye.crashui.miuix.CrashScreen
import moye.dynamoye.crashui.miuix.ThemeMode
import moye.dynamoye.crashui.miuix.ThemeSettings
import moye.dynamoye.crashui.miuix.restartProtectedApp
import java.io.FileNotFoundException

class CrashActivity : ComponentActivity() {

    private fun showCrashPage() {
        // A missing file or any other read error yields a fallback message instead of throwing.
        // That text has no stack marker, so the whole of it becomes the crash block below.
        val report = try {
            openFileInput(CrashHandler.REPORT_FILE).bufferedReader().use { it.readText() }
        } catch (throwable: FileNotFoundException) {
            "崩溃报告未能写入，请重新打开应用后再次复现，并告知开发者报告文件未生成。"
        } catch (throwable: Exception) {
            "Dynamoye 未能读取崩溃报告：\n$throwable"
        }
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        val appName = packageManager.getApplicationLabel(applicationInfo).toString()
            .ifBlank { packageName }
        // When versionName is null or blank, the version code is used instead: longVersionCode
        // from API 28, the deprecated int field below that.
        val versionName = packageInfo.versionName.orEmpty()
            .ifBlank {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    packageInfo.longVersionCode.toString()
                } else {
                    @Suppress("DEPRECATION")
                    packageInfo.versionCode.toString()
                }
            }
        val deviceName = "${Build.MANUFACTURER} ${Build.MODEL}"
        val androidName = "Android ${Build.VERSION.RELEASE}（API ${Build.VERSION.SDK_INT}）"

        val reportLines = report.lineSequence().toList()
        val stackMarkerIndex = reportLines.indexOfFirst { line ->
            line == "完整异常堆栈"
        }
        // The crash block starts after the first "====" line that follows the stack marker.
        val endIndex = if (stackMarkerIndex >= 0) {
            // Example: if the marker is at index 5 and the first later "====" line is at index 8,
            // relative is 2 and endIndex is 5 + 1 + 2 = 8, so the crash block starts at index 9.
            // With no marker or no later "====" line, the crash block is the whole report.
            reportLines
                .drop(stackMarkerIndex + 1)
                .indexOfFirst { line -> line.contains("====") }
                .let { relative -> if (relative >= 0) stackMarkerIndex + 1 + relative else -1 }
        } else {
            -1
        }
        val crashBlock = (if (endIndex >= 0) reportLines.drop(endIndex + 1) else reportLines)
        // Header lines before the stack marker hold "key：value" pairs.
        val infoLines = reportLines.take(if (stackMarkerIndex >= 0) stackMarkerIndex else reportLines.size)
        val infoMap = infoLines.mapNotNull { line ->
            val firstColonIndex = line.indexOf('：')
            // Only the first full-width colon splits, so a value may contain more colons. A line
            // with no colon, or one that starts with a colon, is skipped. For duplicate keys,
            // toMap keeps the last value.
            if (firstColonIndex <= 0) {
                null
            } else {
                line.substring(0, firstColonIndex) to line.substring(firstColonIndex + 1)
            }
        }.toMap()
        val threadLine = crashBlock.firstOrNull { line -> line.contains("崩溃线程：") }
        // Takes the text after the first full-width colon on the first line holding the thread
        // label, or an empty string if no line has it.
        val crashThread = threadLine?.substringAfter('：').orEmpty()
        // Picks the first non-blank line that is not a thread, frame, elided-frame, suppressed or
        // cause line, which is normally the top exception's own line.
        val exceptionLine = crashBlock.firstOrNull { line ->
            val exceptionLineText = line.trim()
            exceptionLineText.isNotEmpty() &&
                !exceptionLineText.startsWith("崩溃线程：") &&
                !exceptionLineText.startsWith("at ") &&
                !exceptionLineText.startsWith("...") &&
                !exceptionLineText.startsWith("Suppressed:") &&
                !exceptionLineText.startsWith("Caused by:")
        }.orEmpty()
        // Example: "java.lang.IllegalStateException: bad state" gives the name
        // "IllegalStateException" and the message "bad state". A line with no ASCII colon gives an
        // empty message, and an empty line gives the fallback title.
        val exceptionName = exceptionLine.substringBefore(':').trim()
            .substringAfterLast('.')
            .ifBlank { "应用发生崩溃" }
        val exceptionMessage = exceptionLine.substringAfter(':', "").trim()
        // Only leading blank lines are dropped; blank lines inside the block are kept.
        val stackLines = crashBlock.dropWhile { line -> line.isBlank() }

        // Values parsed from the report header take precedence, and runtime values only fill
        // blanks; the app label always comes from the runtime.
        val crashReport = CrashReport(
            report = report,
            exceptionName = exceptionName,
            exceptionMessage = exceptionMessage,
            occurredAt = infoMap["时间"].orEmpty(),
            crashThread = crashThread,
            appInfo = listOf(
                "应用" to appName,
                "版本" to (infoMap["应用版本"].orEmpty().ifBlank { versionName }),
                "包名" to (infoMap["应用包名"].orEmpty().ifBlank { packageName }),
                "进程" to (infoMap["进程"].orEmpty().ifBlank { packageName }),
            ),
            systemInfo = listOf(
                "设备" to (infoMap["设备"].orEmpty().ifBlank { deviceName }),
                "系统" to (infoMap["Android"].orEmpty().ifBlank { androidName }),
            ),
            stackLines = stackLines,
        )
        // setContent replaces any earlier content, so a second call shows the newly read report.
        setContent {
            crashScreenBody(crashReport, this, report)
        }
    }

    companion object {
        /**
         * The copy action puts the unparsed report text on the clipboard, not the parsed fields.
         */
        @Composable
        private fun crashActionsBody(crashReport: CrashReport, activity: CrashActivity, report: String) {
            CrashScreen(
                crashReport,
                {
                    val clipboard =
                        activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(
                        ClipData.newPlainText("Dynamoye 崩溃报告", report),
                    )
                    Toast.makeText(
                        activity,
                        "完整报告已复制，请粘贴发送给开发者",
                        Toast.LENGTH_SHORT,
                    ).show()
                },
                activity::restartProtectedApp,
            )
        }

        @Composable
        private fun crashScreenBody(crashReport: CrashReport, activity: CrashActivity, report: String) {
            val isDark = isSystemInDarkTheme()
            // Keyed on isDark, so ThemeSettings is rebuilt only when the system dark setting
            // changes.
            val themeSettings = remember(isDark) {
                ThemeSettings(if (isDark) ThemeMode.Dark else ThemeMode.Light)
            }
            AppTheme(
                themeSettings = themeSettings,
                motionScheme = null,
                careMode = false,
            ) {
                crashActionsBody(crashReport, activity, report)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        showCrashPage()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stores the new intent so getIntent returns it, then rebuilds the page from the file.
        setIntent(intent)
        showCrashPage()
    }
}
