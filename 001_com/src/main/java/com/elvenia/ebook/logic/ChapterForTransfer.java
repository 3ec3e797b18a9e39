/*
 * Holds one chapter, or one piece of it, as an immutable value: its index, name, text content and
 * word count, plus a chunk number and total chunk count. It carries a kotlinx.serialization
 * serializer, reached through Companion.serializer(). The serializer's serialize writes the fields
 * in descriptor order. Its deserialize reads them in whatever order the format supplies, records
 * each one in a bit mask, and hands the mask to a constructor that demands the first four elements
 * and fills the other two with defaults. chunkNum defaults to 0 and totalChunks to 1, and these
 * same defaults decide which of the two serialize may omit.
 */
package com.elvenia.ebook.logic;

import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlin.DeprecationLevel;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.PluginHelperInterfacesKt;
import kotlinx.serialization.internal.StringSerializer;
import kotlinx.serialization.UnknownFieldException;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

public final class ChapterForTransfer {
    public static final Companion Companion = new Companion();
    public final int index;
    public final String name;
    public final String content;
    public final int wordCount;
    public final int chunkNum;
    public final int totalChunks;

    /**
     * Arguments are ordered index, wordCount, chunkNum, name, content, totalChunks, which differs
     * from both field and descriptor order, so positional calls must follow this signature; name
     * and content must be non-null.
     */
    public ChapterForTransfer(int index, int wordCount, int chunkNum, String name, String content, int totalChunks) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(content, "content");
        this.index = index;
        this.name = name;
        this.content = content;
        this.wordCount = wordCount;
        this.chunkNum = chunkNum;
        this.totalChunks = totalChunks;
    }

    // Used by the serializer; seen holds one bit per decoded element, the first four are required.
    public ChapterForTransfer(int seen, int index, String name, String content, int wordCount, int chunkNum, int totalChunks) {
        // Bits 1, 2, 4 and 8 stand for index, name, content and wordCount. A mask of 47
        // (1|2|4|8|32) gives 47 & 15 = 15 and passes, while a mask of 11, with content missing,
        // gives 11 and throws the missing-field exception.
        if (15 != (seen & 0xf)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 15, $serializer.INSTANCE.getDescriptor());
            throw null;
        }
        this.index = index;
        this.name = name;
        this.content = content;
        this.wordCount = wordCount;
        // A clear 16 bit gives chunkNum 0 and ignores the argument.
        if ((seen & 0x10) == 0) {
            this.chunkNum = 0;
        } else {
            this.chunkNum = chunkNum;
        }
        // totalChunks defaults to 1, not 0. deserialize starts its local at 0, but when the
        // element was absent this branch replaces it, so input with no totalChunks entry decodes
        // as 1.
        if ((seen & 0x20) == 0) {
            this.totalChunks = 1;
        } else {
            this.totalChunks = totalChunks;
        }
    }

    @kotlin.Deprecated(message = "This synthesized declaration should not be used directly", level = DeprecationLevel.HIDDEN)
    public static final class $serializer implements GeneratedSerializer {
        public static final ChapterForTransfer.$serializer INSTANCE;
        public static final int $stable;
        private static final SerialDescriptor descriptor;

        private $serializer() {
        }

        static {
            ChapterForTransfer.$serializer instance = new ChapterForTransfer.$serializer();
            INSTANCE = instance;
            $stable = 8;
            // Indices 0 to 5 defined here must stay aligned with childSerializers, the element
            // branches in deserialize and serialize, and the bit positions checked by the mask
            // constructor; the boolean marks the two defaulted elements as optional.
            PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.elvenia.ebook.logic.ChapterForTransfer", instance, 6);
            pluginGeneratedSerialDescriptor.addElement("index", false);
            pluginGeneratedSerialDescriptor.addElement("name", false);
            pluginGeneratedSerialDescriptor.addElement("content", false);
            pluginGeneratedSerialDescriptor.addElement("wordCount", false);
            pluginGeneratedSerialDescriptor.addElement("chunkNum", true);
            pluginGeneratedSerialDescriptor.addElement("totalChunks", true);
            descriptor = pluginGeneratedSerialDescriptor;
        }

        @Override
        public KSerializer[] childSerializers() {
            // Serializer order matches descriptor index order: int, string, string, then three
            // ints.
            return new KSerializer[]{IntSerializer.INSTANCE, StringSerializer.INSTANCE, StringSerializer.INSTANCE, IntSerializer.INSTANCE, IntSerializer.INSTANCE, IntSerializer.INSTANCE};
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public ChapterForTransfer deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor desc = getDescriptor();
            CompositeDecoder input = decoder.beginStructure(desc);
            int chunkNum = 0;
            String name = null;
            String content = null;
            boolean reading = true;
            int wordCount = 0;
            int index = 0;
            int totalChunks = 0;
            int seen = 0;
            while (reading) {
                // -1 means the decoder has no more elements; any index above 5 aborts decoding
                // with UnknownFieldException rather than skipping it.
                int elementIndex = input.decodeElementIndex(desc);
                if (elementIndex != -1) {
                    if (elementIndex == 0) {
                        index = input.decodeIntElement(desc, 0);
                        seen |= 1;
                    } else if (elementIndex == 1) {
                        name = input.decodeStringElement(desc, 1);
                        seen |= 2;
                    } else if (elementIndex == 2) {
                        content = input.decodeStringElement(desc, 2);
                        seen |= 4;
                    } else if (elementIndex == 3) {
                        wordCount = input.decodeIntElement(desc, 3);
                        seen |= 8;
                    } else if (elementIndex == 4) {
                        chunkNum = input.decodeIntElement(desc, 4);
                        seen |= 16;
                    } else if (elementIndex == 5) {
                        totalChunks = input.decodeIntElement(desc, 5);
                        seen |= 32;
                    } else {
                        throw new UnknownFieldException(elementIndex);
                    }
                } else {
                    reading = false;
                }
            }
            input.endStructure(desc);
            // Passes the mask so absent optional elements get their defaults instead of the zero
            // locals.
            return new ChapterForTransfer(seen, index, name, content, wordCount, chunkNum, totalChunks);
        }

        public void serialize(Encoder encoder, ChapterForTransfer chapterForTransfer) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(chapterForTransfer, "value");
            SerialDescriptor desc = getDescriptor();
            CompositeEncoder output = encoder.beginStructure(desc);
            // The four required elements are always written, in index order.
            output.encodeIntElement(desc, 0, chapterForTransfer.index);
            output.encodeStringElement(desc, 1, chapterForTransfer.name);
            output.encodeStringElement(desc, 2, chapterForTransfer.content);
            output.encodeIntElement(desc, 3, chapterForTransfer.wordCount);
            // Optional elements are emitted when the format encodes defaults or the value differs
            // from its own default. chunkNum is written unless it is 0, and totalChunks unless it
            // is 1, so a chunk with totalChunks 3 always carries it while a one-piece chapter may
            // omit it.
            if (output.shouldEncodeElementDefault(desc, 4) || chapterForTransfer.chunkNum != 0) {
                output.encodeIntElement(desc, 4, chapterForTransfer.chunkNum);
            }
            if (output.shouldEncodeElementDefault(desc, 5) || chapterForTransfer.totalChunks != 1) {
                output.encodeIntElement(desc, 5, chapterForTransfer.totalChunks);
            }
            output.endStructure(desc);
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return PluginHelperInterfacesKt.EMPTY_SERIALIZER_ARRAY;
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            // Untyped interface entry point; it casts and delegates, so a value of another type
            // fails with ClassCastException.
            serialize(encoder, (ChapterForTransfer) value);
        }
    }

    @Override
    public String toString() {
        return "ChapterForTransfer(index=" + this.index + ", name=" + this.name + ", content=" + this.content + ", wordCount=" + this.wordCount + ", chunkNum=" + this.chunkNum + ", totalChunks=" + this.totalChunks + ")";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ChapterForTransfer)) {
            return false;
        }
        ChapterForTransfer chapterForTransfer = (ChapterForTransfer) obj;
        if (this.index != chapterForTransfer.index) {
            return false;
        }
        if (!Intrinsics.areEqual(this.name, chapterForTransfer.name)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.content, chapterForTransfer.content)) {
            return false;
        }
        if (this.wordCount != chapterForTransfer.wordCount) {
            return false;
        }
        if (this.chunkNum != chapterForTransfer.chunkNum) {
            return false;
        }
        return this.totalChunks == chapterForTransfer.totalChunks;
    }

    @Override
    public int hashCode() {
        // Folds the fields with multiplier 31 in the same order equals compares them; content is
        // hashed in full, so the cost grows with the text length.
        return (((((((((this.index * 31) + this.name.hashCode()) * 31) + this.content.hashCode()) * 31) + this.wordCount) * 31) + this.chunkNum) * 31) + this.totalChunks;
    }

    public static final class Companion {
        public final KSerializer serializer() {
            // Always returns the same shared serializer instance.
            return ChapterForTransfer.$serializer.INSTANCE;
        }
    }

}
