// Stand-in for the wristband itself (a device, not rebuilt here): it receives chapter messages, puts each chapter
// back together from its chunks, keeps it, and answers every message. It can be made to drop the link.
package stubs.band

import org.json.JSONObject

class StandInBand {
    val device = BandDevice("band-1", "Stand-in Band")
    var inReach = true
    var linked = false
        private set

    /** Drops the link once this many more messages have arrived (null: never). */
    var dropLinkAfter: Int? = null

    /** Chapters kept on the band, by index. */
    val chapters = sortedMapOf<Int, String>()
    /** Every chapter message in the order it arrived. */
    val received = mutableListOf<JSONObject>()

    private val parts = mutableMapOf<Int, Array<String?>>()
    internal var onReply: (String) -> Unit = {}
    internal var onLinkChanged: (Boolean) -> Unit = {}

    internal fun linkUp() {
        linked = true
        onLinkChanged(true)
    }

    fun linkDown() {
        if (!linked) return
        linked = false
        onLinkChanged(false)
    }

    internal fun receive(message: String) {
        val reply = JSONObject()
        try {
            val chapter = JSONObject(message)
            received += chapter
            val index = chapter.getInt("index")
            val total = chapter.optInt("totalChunks", 1)
            val number = chapter.optInt("chunkNum", 0)
            val slots = parts.getOrPut(index) { arrayOfNulls(total) }
            slots[number] = chapter.getString("content")
            val complete = slots.all { it != null }
            if (complete) {
                chapters[index] = slots.joinToString("")
                parts.remove(index)
            }
            reply.put("index", index).put("chunkNum", number).put("totalChunks", total).put("complete", complete)
                .put("stored", chapters.size)
        } catch (e: Exception) {
            reply.put("error", e.toString())
        }
        onReply(reply.toString())
        dropLinkAfter = dropLinkAfter?.minus(1)
        if (dropLinkAfter == 0) {
            dropLinkAfter = null
            linkDown()
        }
    }
}
