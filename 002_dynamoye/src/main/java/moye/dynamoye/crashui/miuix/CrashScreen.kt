/*
 * Shows a parsed crash report as one scrolling Compose page with buttons to copy it or restart the
 * app. CrashScreen lays out the CrashReport fields from top to bottom. It passes the stack lines
 * to StackLines, which picks each line's colour and weight from its prefix. The buttons only call
 * the lambdas passed in, and restartProtectedApp relaunches the app's launch activity in a fresh
 * task and then finishes the calling activity.
 */
package moye.dynamoye.crashui.miuix

import android.app.Activity
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** A crash report parsed for the page; report is the whole text, as it is copied. */
data class CrashReport(
    val report: String,
    val exceptionName: String,
    val exceptionMessage: String,
    val occurredAt: String,
    val crashThread: String,
    val appInfo: List<Pair<String, String>>,
    val systemInfo: List<Pair<String, String>>,
    val stackLines: List<String>,
)

/**
 * The exception message line is dropped when empty. The app and system info pairs are shown as one
 * run, app entries first, each as "label：value".
 */
@Composable
fun CrashScreen(crashReport: CrashReport, onCopy: () -> Unit, onRestart: () -> Unit) {
    Surface(modifier = Modifier.fillMaxSize()) {
        // The 16dp padding comes after verticalScroll, so it is part of the scrolled content,
        // while the safe-drawing insets stay outside the scroll.
        Column(
            modifier = Modifier.safeDrawingPadding().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(crashReport.exceptionName, style = MaterialTheme.typography.headlineSmall, color = MaterialTheme.colorScheme.error)
            if (crashReport.exceptionMessage.isNotEmpty()) Text(crashReport.exceptionMessage)
            Text("时间：${crashReport.occurredAt}")
            Text("线程：${crashReport.crashThread}")
            HorizontalDivider()
            (crashReport.appInfo + crashReport.systemInfo).forEach { (label, value) -> Text("$label：$value") }
            HorizontalDivider()
            StackLines(crashReport.stackLines)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = onCopy) { Text("复制报告") }
                OutlinedButton(onClick = onRestart) { Text("重启应用") }
            }
            // The note asks users to copy the full report as text, because a screenshot holds only
            // the stack lines visible on screen.
            Text(
                "截图或拍照只会记录屏幕内的几行，无法包含完整调用链。请复制完整报告，再将文字粘贴发送给开发者。",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * Monospace stack lines: the first line and "Caused by:" lines bold in the error colour, the app's
 * own "at moye." frames in the primary colour, other frames in the secondary text colour. An empty
 * list shows one placeholder line.
 */
@Composable
private fun StackLines(lines: List<String>) {
    val colors = MaterialTheme.colorScheme
    Column(modifier = Modifier.padding(vertical = 4.dp)) {
        lines.ifEmpty { listOf("未找到堆栈信息。") }.forEachIndexed { index, line ->
            val text = line.trim()
            // Index 0 is the exception line itself. The headline check runs first in the when, so
            // a headline that begins with "at " still gets the error colour.
            val headline = index == 0 || text.startsWith("Caused by:")
            val color: Color = when {
                headline -> colors.error
                // Matching uses the trimmed text, so an indented "at moye." frame counts as the
                // app's own. The narrower "at moye." prefix must be tested before "at ", or app
                // frames would get the secondary colour.
                text.startsWith("at moye.") -> colors.primary
                text.startsWith("at ") -> colors.onSurfaceVariant
                else -> colors.onSurface
            }
            Text(
                line,
                color = color,
                fontFamily = FontFamily.Monospace,
                fontSize = 12.sp,
                fontWeight = if (headline) FontWeight.Bold else FontWeight.Normal,
            )
        }
    }
}

/** Starts the app's launch activity again in a new task and closes the crash page. */
fun Activity.restartProtectedApp() {
    // When no launch intent is found, nothing is started, but the crash page still finishes.
    packageManager.getLaunchIntentForPackage(packageName)?.let {
        // CLEAR_TASK with NEW_TASK clears the old task's activities, so the app restarts on a
        // fresh back stack.
        startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }
    finish()
}
