// Stand-in for the wristband maker's messaging SDK (a device, not rebuilt here). It offers only what the app's
// BookSession calls: find the connected band, connect, send a message, listen for messages and for the link.
package stubs.band

import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList

/** A paired band as the SDK reports it. */
class BandDevice(val id: String, val name: String)

object BandMessaging {
    /** The one band paired with this phone. */
    val band = StandInBand()

    private val messageListeners = CopyOnWriteArrayList<(String) -> Unit>()
    private val linkListeners = CopyOnWriteArrayList<(Boolean) -> Unit>()

    init {
        band.onReply = { reply -> messageListeners.forEach { it(reply) } }
        band.onLinkChanged = { up -> linkListeners.forEach { it(up) } }
    }

    /** The band that is paired and in reach, or null. */
    fun connectedDevice(): BandDevice? = if (band.inReach) band.device else null

    @Throws(IOException::class)
    fun connect(device: BandDevice) {
        if (device.id != band.device.id || !band.inReach) throw IOException("band ${device.name} is not in reach")
        band.linkUp()
    }

    fun disconnect(device: BandDevice) {
        if (device.id == band.device.id) band.linkDown()
    }

    /** Sends one text message; the band answers through the message listeners. */
    @Throws(IOException::class)
    fun send(device: BandDevice, message: String) {
        if (device.id != band.device.id || !band.linked) throw IOException("no link to band ${device.name}")
        band.receive(message)
    }

    fun addMessageListener(listener: (String) -> Unit) = messageListeners.add(listener)

    fun removeMessageListener(listener: (String) -> Unit) = messageListeners.remove(listener)

    fun addLinkListener(listener: (Boolean) -> Unit) = linkListeners.add(listener)

    fun removeLinkListener(listener: (Boolean) -> Unit) = linkListeners.remove(listener)
}
