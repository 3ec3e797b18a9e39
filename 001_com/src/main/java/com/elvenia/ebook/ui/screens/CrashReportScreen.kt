/*
 * Shows the crash handler's last report as monospaced, scrollable text, or a placeholder when no
 * report can be read.
 */
package com.elvenia.ebook.ui.screens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import moye.dynamoye.CrashHandler

/** The content of CrashReportActivity: the last crash report that the crash handler wrote. */
object CrashReportScreen {
    @JvmField
    val content: @Composable () -> Unit = {
        val context = LocalContext.current
        val report = remember {
            // remember reads the file once when the content enters composition. Any failure, such
            // as a missing report file, becomes null and shows the placeholder.
            runCatching { context.openFileInput(CrashHandler.REPORT_FILE).bufferedReader().use { it.readText() } }
                .getOrNull()
        }
        MaterialTheme {
            Surface(modifier = Modifier.fillMaxSize()) {
                Text(
                    report ?: "暂无崩溃报告",
                    fontFamily = FontFamily.Monospace,
                    modifier = Modifier.safeDrawingPadding().verticalScroll(rememberScrollState()).padding(16.dp),
                )
            }
        }
    }
}
