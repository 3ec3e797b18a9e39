/*
 * Holds one bookmark as an immutable value: a label, a chapter index and chapter name, two integer
 * offsets and a long time. It also carries a kotlinx.serialization serializer, reached through
 * Companion.serializer(), which returns the single $serializer instance. Its serialize writes the
 * fields in descriptor order. Its deserialize accepts them in any order, records each one in a bit
 * mask, and passes everything to the mask-checking constructor. The first three elements must be
 * present when decoding, while the offsets and time fall back to zero and may be left out on
 * encoding when they are zero.
 */
package com.elvenia.ebook.logic;

import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlin.DeprecationLevel;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.PluginHelperInterfacesKt;
import kotlinx.serialization.internal.StringSerializer;
import kotlinx.serialization.UnknownFieldException;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

public final class BookmarkData {
    /**
     * Static instance so Java callers can reach the serializer as
     * BookmarkData.Companion.serializer().
     */
    public static final Companion Companion = new Companion();
    public final String name;
    public final long time;
    public final int chapterIndex;
    public final int offsetInChapter;
    public final int scrollOffset;
    public final String chapterName;

    /**
     * Arguments are ordered name, chapterIndex, chapterName, offsetInChapter, scrollOffset, time,
     * which differs from the field declaration order, so positional calls must follow this
     * signature; name and chapterName must be non-null.
     */
    public BookmarkData(String name, int chapterIndex, String chapterName, int offsetInChapter, int scrollOffset, long time) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(chapterName, "chapterName");
        this.name = name;
        this.chapterIndex = chapterIndex;
        this.chapterName = chapterName;
        this.offsetInChapter = offsetInChapter;
        this.scrollOffset = scrollOffset;
        this.time = time;
    }

    // Used by the serializer; seen holds one bit per decoded element, the first three are required.
    public BookmarkData(int seen, String name, int chapterIndex, String chapterName, int offsetInChapter, int scrollOffset, long time) {
        // Bits 1, 2 and 4 stand for name, chapterIndex and chapterName. For example, a mask of 39
        // (1|2|4|32) passes because 39 & 7 is 7, whereas a mask of 3, with chapterName missing,
        // gives 3 & 7 = 3 and raises the missing-field exception for the absent element.
        if (7 != (seen & 7)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 7, $serializer.INSTANCE.getDescriptor());
            throw null;
        }
        this.name = name;
        this.chapterIndex = chapterIndex;
        this.chapterName = chapterName;
        // Bits 8, 16 and 32 mark the optional elements; when a bit is clear the argument is
        // ignored and the field gets 0, so a decoded mask of exactly 7 yields zero offsets and
        // zero time.
        if ((seen & 8) == 0) {
            this.offsetInChapter = 0;
        } else {
            this.offsetInChapter = offsetInChapter;
        }
        if ((seen & 0x10) == 0) {
            this.scrollOffset = 0;
        } else {
            this.scrollOffset = scrollOffset;
        }
        if ((seen & 0x20) == 0) {
            this.time = 0L;
        } else {
            this.time = time;
        }
    }

    @kotlin.Deprecated(message = "This synthesized declaration should not be used directly", level = DeprecationLevel.HIDDEN)
    public static final class $serializer implements GeneratedSerializer {
        public static final BookmarkData.$serializer INSTANCE;
        public static final int $stable;
        private static final SerialDescriptor descriptor;

        private $serializer() {
        }

        static {
            BookmarkData.$serializer instance = new BookmarkData.$serializer();
            INSTANCE = instance;
            $stable = 8;
            // The element order here fixes indices 0 to 5, which serialize, deserialize,
            // childSerializers and the bit mask (bit 1 << index) all rely on, so reordering these
            // lines alone would mismatch fields; the boolean marks an element as optional,
            // matching the defaults in the mask constructor.
            PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.elvenia.ebook.logic.BookmarkData", instance, 6);
            pluginGeneratedSerialDescriptor.addElement("name", false);
            pluginGeneratedSerialDescriptor.addElement("chapterIndex", false);
            pluginGeneratedSerialDescriptor.addElement("chapterName", false);
            pluginGeneratedSerialDescriptor.addElement("offsetInChapter", true);
            pluginGeneratedSerialDescriptor.addElement("scrollOffset", true);
            pluginGeneratedSerialDescriptor.addElement("time", true);
            descriptor = pluginGeneratedSerialDescriptor;
        }

        @Override
        public KSerializer[] childSerializers() {
            // Serializers are listed in the same index order as the descriptor elements.
            return new KSerializer[]{StringSerializer.INSTANCE, IntSerializer.INSTANCE, StringSerializer.INSTANCE, IntSerializer.INSTANCE, IntSerializer.INSTANCE, LongSerializer.INSTANCE};
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public BookmarkData deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor desc = getDescriptor();
            // Locals start at null or zero and only count if the matching bit in seen gets set;
            // the constructor rejects or replaces the rest.
            CompositeDecoder input = decoder.beginStructure(desc);
            String name = null;
            String chapterName = null;
            long time = 0;
            int chapterIndex = 0;
            int offsetInChapter = 0;
            int scrollOffset = 0;
            int seen = 0;
            boolean reading = true;
            while (reading) {
                // Elements may arrive in any order and any may be absent; -1 is the decoder's
                // end-of-structure marker, and an index outside 0 to 5 aborts with
                // UnknownFieldException.
                int index = input.decodeElementIndex(desc);
                switch (index) {
                    case -1:
                        reading = false;
                        break;
                    case 0:
                        name = input.decodeStringElement(desc, 0);
                        seen |= 1;
                        break;
                    case 1:
                        chapterIndex = input.decodeIntElement(desc, 1);
                        seen |= 2;
                        break;
                    case 2:
                        chapterName = input.decodeStringElement(desc, 2);
                        seen |= 4;
                        break;
                    case 3:
                        offsetInChapter = input.decodeIntElement(desc, 3);
                        seen |= 8;
                        break;
                    case 4:
                        scrollOffset = input.decodeIntElement(desc, 4);
                        seen |= 16;
                        break;
                    case 5:
                        time = input.decodeLongElement(desc, 5);
                        seen |= 32;
                        break;
                    default:
                        throw new UnknownFieldException(index);
                }
            }
            input.endStructure(desc);
            // The mask, not the local values, tells the constructor which fields were actually
            // read.
            return new BookmarkData(seen, name, chapterIndex, chapterName, offsetInChapter, scrollOffset, time);
        }

        public void serialize(Encoder encoder, BookmarkData bookmarkData) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(bookmarkData, "value");
            SerialDescriptor desc = getDescriptor();
            CompositeEncoder output = encoder.beginStructure(desc);
            // The three required elements are always written.
            output.encodeStringElement(desc, 0, bookmarkData.name);
            output.encodeIntElement(desc, 1, bookmarkData.chapterIndex);
            output.encodeStringElement(desc, 2, bookmarkData.chapterName);
            // An optional element is written when the format asks for defaults or its value
            // differs from 0; with default omission in effect, a scrollOffset of 0 produces no
            // entry, and decoding restores 0 through the mask constructor.
            if (output.shouldEncodeElementDefault(desc, 3) || bookmarkData.offsetInChapter != 0) {
                output.encodeIntElement(desc, 3, bookmarkData.offsetInChapter);
            }
            if (output.shouldEncodeElementDefault(desc, 4) || bookmarkData.scrollOffset != 0) {
                output.encodeIntElement(desc, 4, bookmarkData.scrollOffset);
            }
            if (output.shouldEncodeElementDefault(desc, 5) || bookmarkData.time != 0) {
                output.encodeLongElement(desc, 5, bookmarkData.time);
            }
            output.endStructure(desc);
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return PluginHelperInterfacesKt.EMPTY_SERIALIZER_ARRAY;
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            // Untyped entry point from the serializer interface; it casts and delegates, so a
            // value of another type fails with ClassCastException.
            serialize(encoder, (BookmarkData) value);
        }
    }

    @Override
    public String toString() {
        return "BookmarkData(name=" + this.name + ", chapterIndex=" + this.chapterIndex + ", chapterName=" + this.chapterName + ", offsetInChapter=" + this.offsetInChapter + ", scrollOffset=" + this.scrollOffset + ", time=" + this.time + ")";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BookmarkData)) {
            return false;
        }
        BookmarkData bookmarkData = (BookmarkData) obj;
        if (!Intrinsics.areEqual(this.name, bookmarkData.name)) {
            return false;
        }
        if (this.chapterIndex != bookmarkData.chapterIndex) {
            return false;
        }
        if (!Intrinsics.areEqual(this.chapterName, bookmarkData.chapterName)) {
            return false;
        }
        if (this.offsetInChapter != bookmarkData.offsetInChapter) {
            return false;
        }
        if (this.scrollOffset != bookmarkData.scrollOffset) {
            return false;
        }
        return this.time == bookmarkData.time;
    }

    @Override
    public int hashCode() {
        // Combines the six fields with multiplier 31 in the same order that equals compares them;
        // Long.hashCode folds the high and low halves of time into one int.
        return (((((((((this.name.hashCode() * 31) + this.chapterIndex) * 31) + this.chapterName.hashCode()) * 31) + this.offsetInChapter) * 31) + this.scrollOffset) * 31) + Long.hashCode(this.time);
    }

    public static final class Companion {
        public final KSerializer serializer() {
            // Always returns the same shared serializer instance.
            return BookmarkData.$serializer.INSTANCE;
        }
    }

}
