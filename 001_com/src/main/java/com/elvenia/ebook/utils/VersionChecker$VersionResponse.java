/*
 * Wraps the list of device version entries and converts it to and from kotlinx.serialization
 * structured data. Its serializer has a single required element, device, and that element's list
 * serializer is built around the DeviceVersion serializer, so each entry is encoded and decoded by
 * that class's rules. deserialize records in a bit mask whether device was seen, and the
 * constructor refuses input where it was not.
 */
package com.elvenia.ebook.utils;

import a.a91;
import a.bb1;
import a.be0;
import a.kv0;
import a.v40;
import a.v72;
import a.w40;
import a.y21;
import a.yf;
import a.zo;
import a.zv2;

import java.util.List;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

public final class VersionChecker$VersionResponse {

    public static final Companion Companion = new Companion();
    /**
     * The single slot, for element 0, holds a yf built around DeviceVersion's shared serializer;
     * serialize, deserialize and childSerializers all reuse it.
     */
    public static final KSerializer[] serializers = {
        new yf(VersionChecker$DeviceVersion.$serializer.INSTANCE)
    };
    public final List device;

    public VersionChecker$VersionResponse(int i, List device) {
        // Only bit 1 is checked, so a mask of 0 fails and any odd mask passes. On failure y21.W is
        // called, and if it returns, throw null raises a NullPointerException.
        if (1 != (i & 1)) {
            y21.W(i, 1, $serializer.INSTANCE.getDescriptor());
            throw null;
        }
        this.device = device;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VersionChecker$VersionResponse)) {
            return false;
        }
        return a91.l(this.device, ((VersionChecker$VersionResponse) obj).device);
    }

    @Override
    public final int hashCode() {
        // Depends only on device, the one field equals compares.
        return this.device.hashCode();
    }

    @Override
    public final String toString() {
        return "VersionResponse(device=" + this.device + ")";
    }

    @be0
    public static final class $serializer implements kv0 {
        public static final $serializer INSTANCE = new $serializer();
        public static final int $stable;
        private static final SerialDescriptor descriptor;

        static {
            $stable = 8;
            v72 pluginGeneratedSerialDescriptor = new v72("com.elvenia.ebook.utils.VersionChecker.VersionResponse", INSTANCE, 1);
            // device is registered with false, unlike DeviceVersion's two defaultable fields,
            // since the constructor has no default for it.
            pluginGeneratedSerialDescriptor.l("device", false);
            descriptor = pluginGeneratedSerialDescriptor;
        }

        private $serializer() {
        }

        public final void serialize(Encoder encoder, VersionChecker$VersionResponse value) {
            a91.s(encoder, "encoder");
            a91.s(value, "value");
            SerialDescriptor serialDescriptor = descriptor;
            w40 compositeEncoder = encoder.beginStructure(serialDescriptor);
            ((zv2) compositeEncoder).w(serialDescriptor, 0, VersionChecker$VersionResponse.serializers[0], value.device);
            compositeEncoder.b(serialDescriptor);
        }

        @Override
        public void serialize(Encoder encoder, Object obj) {
            serialize(encoder, (VersionChecker$VersionResponse) obj);
        }

        @Override
        public final SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public final KSerializer[] childSerializers() {
            return new KSerializer[]{VersionChecker$VersionResponse.serializers[0]};
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return zo.l;
        }

        @Override
        public final VersionChecker$VersionResponse deserialize(Decoder decoder) {
            a91.s(decoder, "decoder");
            SerialDescriptor serialDescriptor = descriptor;
            v40 compositeDecoder = decoder.beginStructure(serialDescriptor);
            KSerializer[] elementSerializers = VersionChecker$VersionResponse.serializers;
            List list = null;
            boolean decoding = true;
            int i = 0;
            while (decoding) {
                // Reads indexes until -1; only index 0 is valid, and any other index ends decoding
                // with a bb1 exception carrying it.
                int decodeElementIndex = compositeDecoder.l(serialDescriptor);
                if (decodeElementIndex == -1) {
                    decoding = false;
                } else {
                    if (decodeElementIndex != 0) {
                        throw new bb1(decodeElementIndex);
                    }
                    // Each occurrence of device passes the list decoded so far back in as the
                    // fourth argument and sets bit 1.
                    list = (List) compositeDecoder.s(serialDescriptor, 0, elementSerializers[0], list);
                    i |= 1;
                }
            }
            compositeDecoder.b(serialDescriptor);
            // If device never appeared, list is still null and i is 0, so the constructor rejects
            // the input.
            return new VersionChecker$VersionResponse(i, list);
        }
    }

    public static final class Companion {
        public final KSerializer serializer() {
            return $serializer.INSTANCE;
        }
    }
}
