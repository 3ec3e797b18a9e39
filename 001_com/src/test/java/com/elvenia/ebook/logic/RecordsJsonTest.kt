/*
 * Checks the JSON form of the ChapterForTransfer and BookmarkData records with
 * kotlinx.serialization. Fields left at their defaults are dropped when encoding and filled back
 * in when decoding. Required fields must be present, and an element index outside a record is
 * refused with a fixed message. Both serializers are fetched once as fields and shared by every
 * test.
 */
package com.elvenia.ebook.logic

import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.AbstractDecoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.EmptySerializersModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

@Suppress("UNCHECKED_CAST")
class RecordsJsonTest {
    // The records' Java companions are classes to Kotlin, so a companion is made to ask it.
    private val chapters = ChapterForTransfer.Companion().serializer() as KSerializer<ChapterForTransfer>
    private val bookmarks = BookmarkData.Companion().serializer() as KSerializer<BookmarkData>

    @Test
    fun chapterRoundTripLeavesDefaultsOut() {
        // The arguments map to index, wordCount, chunkNum, name, content and totalChunks, as the
        // expected JSON shows. chunkNum 0 and totalChunks 1 are the defaults that get left out.
        val whole = ChapterForTransfer(0, 3, 0, "一", "abc", 1)
        assertEquals("""{"index":0,"name":"一","content":"abc","wordCount":3}""", Json.encodeToString(chapters, whole))
        val chunk = ChapterForTransfer(2, 9, 1, "n", "def", 3)
        val json = Json.encodeToString(chapters, chunk)
        assertEquals("""{"index":2,"name":"n","content":"def","wordCount":9,"chunkNum":1,"totalChunks":3}""", json)
        assertEquals(chunk, Json.decodeFromString(chapters, json))
        assertEquals(whole, Json.decodeFromString(chapters, """{"index":0,"name":"一","content":"abc","wordCount":3}"""))
        // With encodeDefaults all six fields are written, so splitting on commas gives six pieces.
        // This works only because none of the strings here holds a comma.
        assertEquals(6, Json { encodeDefaults = true }.encodeToString(chapters, whole).split(',').size)
    }

    @Test
    fun bookmarkRoundTripLeavesDefaultsOut() {
        // The last three arguments 0, 0 and 0L are defaults, so only name, chapterIndex and
        // chapterName are written.
        val plain = BookmarkData("b", 4, "ch", 0, 0, 0L)
        assertEquals("""{"name":"b","chapterIndex":4,"chapterName":"ch"}""", Json.encodeToString(bookmarks, plain))
        val full = BookmarkData("b", 4, "ch", 10, 20, 30L)
        assertEquals(full, Json.decodeFromString(bookmarks, Json.encodeToString(bookmarks, full)))
    }

    @Test
    fun missingRequiredFieldsAreRejected() {
        assertThrows(MissingFieldException::class.java) {
            // content is missing here, and chapterIndex is missing in the bookmark case below, so
            // each is required.
            Json.decodeFromString(chapters, """{"index":0,"name":"n","wordCount":1}""")
        }
        assertThrows(MissingFieldException::class.java) {
            Json.decodeFromString(bookmarks, """{"name":"b","chapterName":"c"}""")
        }
        // A decoder that reports an element index the record does not have.
        val badIndex = object : AbstractDecoder() {
            override val serializersModule = EmptySerializersModule()
            // Both records have six elements, 0 to 5, so index 6 falls outside each of them. It is
            // returned on the first call, so deserialize fails before any value is read.
            override fun decodeElementIndex(descriptor: SerialDescriptor) = 6
        }
        for (records in listOf(chapters, bookmarks)) {
            val error = assertThrows(SerializationException::class.java) { records.deserialize(badIndex) }
            assertEquals("An unknown field for index 6", error.message)
        }
    }
}
