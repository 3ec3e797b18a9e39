package com.elvenia.ebook.logic

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import stubs.band.BandDevice
import stubs.band.BandMessaging
import java.io.IOException

/**
 * The link to the wristband, through the band's messaging SDK. Every message the band sends goes
 * to each of listeners; onConnected and onDisconnected (run in scope) follow the link.
 */
class BookSession(val context: Context, private val scope: CoroutineScope) {
    var onConnected: (() -> Unit)? = null
    var onDisconnected: (() -> Unit)? = null
    val listeners: MutableList<(String) -> Unit> = mutableListOf()

    private var device: BandDevice? = null

    /** The connected band's name, or null without a link. */
    val deviceName: String? get() = device?.name

    private val messageListener: (String) -> Unit = { message -> listeners.toList().forEach { it(message) } }
    private val linkListener: (Boolean) -> Unit = { up ->
        if (!up && device != null) {
            device = null
            scope.launch { onDisconnected?.invoke() }
        }
    }

    /** Connects to the band in reach and returns its name. */
    suspend fun connect(): String {
        val band = BandMessaging.connectedDevice() ?: throw IOException("未找到已配对的手环")
        BandMessaging.connect(band)
        device = band
        BandMessaging.addMessageListener(messageListener)
        BandMessaging.addLinkListener(linkListener)
        onConnected?.invoke()
        return band.name
    }

    /** Sends one text message; fails when there is no link. */
    suspend fun send(message: String) {
        val band = device ?: throw IOException("手环未连接")
        BandMessaging.send(band, message)
    }

    /** Drops the link and its listeners. */
    suspend fun release() {
        BandMessaging.removeMessageListener(messageListener)
        BandMessaging.removeLinkListener(linkListener)
        device?.let { BandMessaging.disconnect(it) }
        device = null
    }
}
