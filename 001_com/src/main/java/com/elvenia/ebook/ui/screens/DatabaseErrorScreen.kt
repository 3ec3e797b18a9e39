/*
 * A full-screen message for when the library database can't be opened. It keeps no state of its
 * own, and its one button hands exiting to the caller through onExit.
 */
package com.elvenia.ebook.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Shown instead of the library when its database can't be opened. */
@Composable
fun DatabaseErrorScreen(onExit: () -> Unit) {
    MaterialTheme {
        Surface(modifier = Modifier.fillMaxSize()) {
            // spacedBy with CenterVertically keeps 16 dp between the title, the text and the
            // button, and centres them as a group on the screen.
            Column(
                modifier = Modifier.padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text("无法打开书库数据库", style = MaterialTheme.typography.headlineSmall)
                Text("书库文件已损坏或无法读取。请退出后重试，或清除应用数据后重新导入书籍。")
                Button(onClick = onExit) { Text("退出") }
            }
        }
    }
}
