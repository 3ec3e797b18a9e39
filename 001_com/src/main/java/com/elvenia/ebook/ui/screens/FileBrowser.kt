/*
 * Lets the user walk the folders of external storage and pick a file. folder is the only
 * navigation state, and entries are recomputed each time it changes. Tapping a folder descends
 * into it and tapping a file calls onPick. Going up stops at the storage root, and onClose leaves
 * without a pick.
 */
package com.elvenia.ebook.ui.screens

import android.os.Environment
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.io.File

/** The built-in file browser over external storage: folders first, then files; a picked file goes to onPick. */
@Composable
fun FileBrowser(onPick: (File) -> Unit, onClose: () -> Unit) {
    val root = remember { Environment.getExternalStorageDirectory() }
    var folder by remember { mutableStateOf(root) }
    // Keyed on folder, so each navigation reloads the listing. listFiles returns null for a folder
    // that can't be read, and that folder shows as empty.
    val entries = remember(folder) {
        // Sorts by !isDirectory first, which puts folders (false) before files (true), then by
        // lower-cased name. For example, folder b, file A.txt and folder a become a, b, A.txt.
        folder.listFiles().orEmpty().sortedWith(compareBy<File>({ !it.isDirectory }, { it.name.lowercase() }))
    }
    Column(
        modifier = Modifier.safeDrawingPadding().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text("选择书籍", style = MaterialTheme.typography.titleLarge)
        Text(folder.path)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Disabled at the root, so the user can't climb above external storage. A null
            // parentFile leaves folder unchanged.
            TextButton(onClick = { folder.parentFile?.let { folder = it } }, enabled = folder != root) { Text("上一级") }
            TextButton(onClick = onClose) { Text("关闭") }
        }
        // The empty note and the entries share the column, so an empty folder still shows the path
        // and both buttons.
        if (entries.isEmpty()) Text("此文件夹是空的")
        entries.forEach { file ->
            Text(
                if (file.isDirectory) "📁 ${file.name}" else file.name,
                modifier = Modifier.fillMaxWidth()
                    .clickable { if (file.isDirectory) folder = file else onPick(file) }
                    .padding(vertical = 8.dp),
            )
        }
    }
}
