package viewmodel

import android.app.Application
import android.content.Context
import com.elvenia.ebook.database.BookEntity
import com.elvenia.ebook.logic.BookSession
import com.elvenia.ebook.logic.TransferManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** What the main screen shows of the band link; error is set when connecting or sending failed. */
data class ConnectionState(
    val status: String = "未连接",
    val deviceName: String = "",
    val error: String? = null,
    val isConnected: Boolean = false,
)

/**
 * Keeps connectionState true to the band link. MainActivity hands in the session and the transfer
 * manager and routes the session's callbacks here.
 */
class ConnectionManager(application: Application, private val scope: CoroutineScope) {
    var session: BookSession? = null
    var transferManager: TransferManager? = null

    val connectionState = MutableStateFlow(ConnectionState())

    private val prefs = application.getSharedPreferences("ebook_prefs", Context.MODE_PRIVATE)
    private val bandEnabled = MutableStateFlow(prefs.getBoolean("band_enabled", true))
    val isBandEnabled: StateFlow<Boolean> = bandEnabled

    fun setBandEnabled(enabled: Boolean) {
        prefs.edit().putBoolean("band_enabled", enabled).apply()
        bandEnabled.value = enabled
        if (enabled) {
            connect()
        } else {
            scope.launch { session?.release() }
            connectionState.value = ConnectionState("手环功能已关闭")
        }
    }

    fun connect() {
        val session = session ?: return
        if (!isBandEnabled.value) return
        connectionState.value = ConnectionState("正在连接…")
        scope.launch {
            runCatching { session.connect() }.onFailure { failed(it) }
        }
    }

    fun onConnected() {
        connectionState.value = ConnectionState("已连接", session?.deviceName.orEmpty(), null, true)
    }

    /** A failure that ended the link stays shown until the next connect. */
    fun onDisconnected() {
        connectionState.update { if (it.error != null) it else ConnectionState("已断开") }
    }

    fun onMessage(message: String) {
        transferManager?.onReply(message)
    }

    /** Sends a stored book to the band; a failure leaves the state failed with its error. */
    suspend fun sendBook(book: BookEntity) {
        val transfer = transferManager ?: return
        runCatching { transfer.sendBook(book) }.onFailure { failed(it) }
    }

    private fun failed(error: Throwable) {
        connectionState.value = ConnectionState("连接失败", "", error.message ?: error.toString(), false)
    }
}
