/*
 * Composes the main activity's whole screen from the view model's state flows. It shows the band
 * status line, import and export buttons that launch the activity's pickers and launchers, three
 * setting switches, the opened book's chapters, and one card per library book. While browsing is
 * on, the built-in FileBrowser replaces everything else, and its pick goes to importBooks. The
 * tutorial dialog takes precedence over the version notes. Closing either one clears its local
 * flag and reports to the activity through its callback.
 */
package com.elvenia.ebook.ui.screens

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.elvenia.ebook.ui.activity.BookStatisticsActivity
import com.elvenia.ebook.ui.activity.MainActivity

/** The version that the version notes name (MainActivity's currentVersionCode). */
private const val VERSION_CODE = 126422

/**
 * The library and everything the activity offers: import (system picker, or the built-in file
 * browser once storage access is granted), open a book, export a backup, per book send to band and
 * statistics, the settings, and the band's state. The tutorial and the version notes are dialogs.
 */
@OptIn(ExperimentalMaterial3Api::class, androidx.compose.foundation.layout.ExperimentalLayoutApi::class)
@Composable
fun MainScreen(
    activity: MainActivity,
    onTutorialFinished: () -> Unit,
    onVersionNotesSeen: () -> Unit,
    showTutorial: Boolean,
    showVersionNotes: Boolean,
) {
    // Each flow below is collected as Compose state, so any emission from the view model
    // recomposes this screen.
    val viewModel = activity.viewModel
    val library by viewModel.library.collectAsState()
    val opened by viewModel.openedBook.collectAsState()
    val connection by viewModel.connectionManager.connectionState.collectAsState()
    val bandEnabled by viewModel.connectionManager.isBandEnabled.collectAsState()
    val builtInBrowser by viewModel.useBuiltInFileBrowser.collectAsState()
    val appLock by viewModel.appLockEnabled.collectAsState()
    val transferring by viewModel.isTransferring.collectAsState()
    // The dialog flags start from the parameters but are local from then on. remember has no key,
    // so later values of showTutorial or showVersionNotes don't reach them.
    var tutorial by remember { mutableStateOf(showTutorial) }
    var versionNotes by remember { mutableStateOf(showVersionNotes) }
    var browsing by remember { mutableStateOf(false) }

    MaterialTheme {
        Surface(modifier = Modifier.fillMaxSize()) {
            // Browsing takes the whole surface, and the return below skips the library column and
            // both dialogs while the browser is open.
            if (browsing) {
                FileBrowser(
                    onPick = { file ->
                        browsing = false
                        viewModel.importBooks(listOf(Triple(android.net.Uri.fromFile(file), file.name, 0)))
                    },
                    onClose = { browsing = false },
                )
                // return@Surface ends only the Surface's content lambda; MaterialTheme and
                // MainScreen finish normally.
                return@Surface
            }
            Column(
                modifier = Modifier.safeDrawingPadding().verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text("弦电子书", style = MaterialTheme.typography.headlineMedium)
                Text(
                    buildString {
                        // The status always shows. The name is added only when non-empty and the
                        // error only when present, so status S, name N and no error give 手环：S（N）.
                        append("手环：").append(connection.status)
                        if (connection.deviceName.isNotEmpty()) append("（").append(connection.deviceName).append("）")
                        connection.error?.let { append(" ").append(it) }
                    }
                )
                if (transferring) Text("正在发送到手环…")
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The browser opens only from the callback that requestStoragePermission runs,
                    // not directly on click.
                    Button(onClick = { activity.requestStoragePermission { browsing = true } }) { Text("导入书籍") }
                    // These buttons only launch the activity's registered launchers; each result
                    // is handled by that launcher's callback in the activity, not here.
                    OutlinedButton(onClick = { activity.getContentLauncher.launch("*/*") }) { Text("导入单个文件") }
                    OutlinedButton(onClick = { activity.pickFileLauncher.launch("text/plain") }) { Text("导入 TXT") }
                    OutlinedButton(onClick = {
                        activity.openDocumentLauncher.launch(
                            Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
                        )
                    }) { Text("打开书籍") }
                    OutlinedButton(onClick = { activity.jsonFileLauncher.launch("ebook-backup.json") }) { Text("导出备份") }
                }
                // Each switch shows the flow's value and reports changes through the view model,
                // so it moves only once the flow emits the new value.
                SettingRow("手环功能", bandEnabled) { viewModel.connectionManager.setBandEnabled(it) }
                SettingRow("内置文件浏览器", builtInBrowser) { viewModel.setUseBuiltInFileBrowser(it) }
                SettingRow("应用锁", appLock) { viewModel.setAppLockEnabled(it) }
                HorizontalDivider()
                // The reading section appears only while openedBook is non-null, and its own
                // divider goes with it.
                opened?.let { book ->
                    Text("正在阅读：${book.book.name}", style = MaterialTheme.typography.titleMedium)
                    book.chapters.forEach { Text("${it.name}（${it.wordCount} 字）") }
                    HorizontalDivider()
                }
                Text("书库（${library.size}）", style = MaterialTheme.typography.titleMedium)
                if (library.isEmpty()) Text("书库还是空的，点“导入书籍”添加。")
                // chapterCount is read from the entry next to the book, not counted on this
                // screen.
                library.forEach { entry ->
                    val book = entry.book
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Column(modifier = Modifier.padding(12.dp)) {
                            Text(book.name, style = MaterialTheme.typography.titleSmall)
                            // format is upper-cased for display only, and a null author shows as
                            // the unknown-author text.
                            Text("${book.format.uppercase()} · ${book.author ?: "未知作者"} · ${entry.chapterCount} 章")
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                // Every card's send button is disabled while any transfer runs, so
                                // this screen starts at most one transfer at a time.
                                TextButton(onClick = { viewModel.sendBookToBand(book) }, enabled = !transferring) { Text("发送到手环") }
                                // The statistics activity receives the book's name, not its id,
                                // under the extra_book_name extra.
                                TextButton(onClick = {
                                    activity.startActivity(
                                        Intent(activity, BookStatisticsActivity::class.java).putExtra("extra_book_name", book.name)
                                    )
                                }) { Text("统计") }
                            }
                        }
                    }
                }
            }
            // The dialogs come after the column, so they are drawn above it. onDismissRequest does
            // nothing, so only the confirm button closes them.
            if (tutorial) {
                AlertDialog(
                    onDismissRequest = {},
                    title = { Text("欢迎使用弦电子书") },
                    text = { Text("1. 点“导入书籍”添加 txt、epub、docx、doc、pdf 或 mobi 文件。\n2. 在书籍上点“发送到手环”，把书传到手环。\n3. 在设置里可开启应用锁和内置文件浏览器。") },
                    confirmButton = { TextButton(onClick = { tutorial = false; onTutorialFinished() }) { Text("开始使用") } },
                )
            } else if (versionNotes) {
                // Shown only when the tutorial isn't. On a run that needs both, the notes appear
                // right after the tutorial is closed.
                AlertDialog(
                    onDismissRequest = {},
                    title = { Text("版本 $VERSION_CODE 更新说明") },
                    text = { Text("支持更多书籍格式，手环传输显示进度，新增应用锁与备份导出。") },
                    confirmButton = { TextButton(onClick = { versionNotes = false; onVersionNotesSeen() }) { Text("知道了") } },
                )
            }
        }
    }
}

/**
 * weight(1f) gives the label all the width the switch leaves, which pushes the switch to the row's
 * end.
 */
@Composable
private fun SettingRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onChange)
    }
}
