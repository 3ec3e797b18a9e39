/*
 * Holds one device's version entry (type, device name, version code, version name and update log)
 * and converts it to and from kotlinx.serialization structured data. The nested serializer
 * declares five elements in a fixed index order. serialize writes the elements by those indexes,
 * and deserialize reads them back in any order, recording each index it sees as a bit in a mask.
 * The constructor takes that mask, rejects input that lacks type, version_code or version_name,
 * and fills in defaults for the two optional fields.
 */
package com.elvenia.ebook.utils;

import a.a91;
import a.bb1;
import a.be0;
import a.ew2;
import a.f71;
import a.hl0;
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

import util.HashUtils;
import util.StringBuilders;

public final class VersionChecker$DeviceVersion {

    public static final Companion Companion = new Companion();
    /**
     * Slots line up with element indexes 0 to 4, and only slot 4 (update_log) is filled;
     * serialize, deserialize and childSerializers all read that one slot, so the list serializer
     * is created once.
     */
    public static final KSerializer[] serializers = {
        null,
        null,
        null,
        null,
        new yf(ew2.a_4)
    };
    public final String type;
    public final String deviceName;
    public final int versionCode;
    public final String versionName;
    public final List updateLog;

    // i is the bit mask of the fields present in the decoded input; type, version_code and version_name are required
    public VersionChecker$DeviceVersion(
            int i, String type, String device_name, int version_code, String version_name, List update_log) {
        // 13 is bits 1, 4 and 8 (elements 0, 2 and 3). For example, a mask of 29 passes with
        // device_name absent, while 7 fails because bit 8 is clear. On failure construction never
        // completes: if y21.W returns, throw null raises a NullPointerException.
        if (13 != (i & 13)) {
            y21.W(i, 13, $serializer.INSTANCE.getDescriptor());
            throw null;
        }
        this.type = type;
        // Bit 2 clear means device_name was not in the input, so it becomes the empty string, the
        // same value serialize compares against before skipping it.
        if ((i & 2) == 0) {
            this.deviceName = "";
        } else {
            this.deviceName = device_name;
        }
        this.versionCode = version_code;
        this.versionName = version_name;
        // When bit 16 is clear, update_log takes hl0.a_4, the value serialize compares against.
        if ((i & 16) == 0) {
            this.updateLog = hl0.a_4;
        } else {
            this.updateLog = update_log;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VersionChecker$DeviceVersion)) {
            return false;
        }
        VersionChecker$DeviceVersion other = (VersionChecker$DeviceVersion) obj;
        // Fields are checked in declaration order and the first mismatch returns false;
        // versionCode is compared as a primitive, the others through a91.l.
        if (!a91.l(this.type, other.type)) {
            return false;
        }
        if (!a91.l(this.deviceName, other.deviceName)) {
            return false;
        }
        if (this.versionCode != other.versionCode) {
            return false;
        }
        if (!a91.l(this.versionName, other.versionName)) {
            return false;
        }
        return a91.l(this.updateLog, other.updateLog);
    }

    @Override
    public final int hashCode() {
        // Uses the same five fields equals compares: type's hash times 31 goes with deviceName
        // into HashUtils.combine, versionCode is added, the sum times 31 is combined with
        // versionName, and updateLog's hash is added last.
        return this.updateLog.hashCode() + HashUtils.combine(this.versionName, (HashUtils.combine(this.deviceName, this.type.hashCode() * 31, 31) + this.versionCode) * 31, 31);
    }

    @Override
    public final String toString() {
        return StringBuilders.concat("DeviceVersion(type=", this.type, ", device_name=", this.deviceName, ", version_code=").append(this.versionCode).append(", version_name=").append(this.versionName).append(", update_log=").append(this.updateLog).append(")").toString();
    }

    @be0
    public static final class $serializer implements kv0 {
        public static final $serializer INSTANCE = new $serializer();
        public static final int $stable;
        private static final SerialDescriptor descriptor;

        static {
            $stable = 8;
            // The order of the l calls fixes element indexes 0 to 4, which serialize, deserialize
            // and the mask bits rely on; true is passed only for device_name and update_log, the
            // two fields the constructor can default.
            v72 pluginGeneratedSerialDescriptor = new v72("com.elvenia.ebook.utils.VersionChecker.DeviceVersion", INSTANCE, 5);
            pluginGeneratedSerialDescriptor.l("type", false);
            pluginGeneratedSerialDescriptor.l("device_name", true);
            pluginGeneratedSerialDescriptor.l("version_code", false);
            pluginGeneratedSerialDescriptor.l("version_name", false);
            pluginGeneratedSerialDescriptor.l("update_log", true);
            descriptor = pluginGeneratedSerialDescriptor;
        }

        private $serializer() {
        }

        public final void serialize(Encoder encoder, VersionChecker$DeviceVersion value) {
            a91.s(encoder, "encoder");
            a91.s(value, "value");
            SerialDescriptor serialDescriptor = descriptor;
            w40 compositeEncoder = encoder.beginStructure(serialDescriptor);
            KSerializer[] elementSerializers = VersionChecker$DeviceVersion.serializers;
            zv2 elementEncoder = (zv2) compositeEncoder;
            // Elements 0, 2 and 3 are written unconditionally because the constructor requires
            // their mask bits when decoding.
            elementEncoder.x(serialDescriptor, 0, value.type);
            // Optional fields are written only when they differ from their defaults, unless defaults are forced
            if (elementEncoder.o(serialDescriptor) || !a91.l(value.deviceName, "")) {
                elementEncoder.x(serialDescriptor, 1, value.deviceName);
            }
            elementEncoder.u(2, value.versionCode, serialDescriptor);
            elementEncoder.x(serialDescriptor, 3, value.versionName);
            if (elementEncoder.o(serialDescriptor) || !a91.l(value.updateLog, hl0.a_4)) {
                elementEncoder.w(serialDescriptor, 4, elementSerializers[4], value.updateLog);
            }
            compositeEncoder.b(serialDescriptor);
        }

        @Override
        public void serialize(Encoder encoder, Object obj) {
            serialize(encoder, (VersionChecker$DeviceVersion) obj);
        }

        @Override
        public final SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public final KSerializer[] childSerializers() {
            KSerializer listSerializer = VersionChecker$DeviceVersion.serializers[4];
            ew2 stringSerializer = ew2.a_4;
            // Entries follow element index order: strings for 0, 1 and 3, f71.a_4 for the int at
            // 2, and the shared list serializer at 4.
            return new KSerializer[]{stringSerializer, stringSerializer, f71.a_4, stringSerializer, listSerializer};
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return zo.l;
        }

        @Override
        public final VersionChecker$DeviceVersion deserialize(Decoder decoder) {
            a91.s(decoder, "decoder");
            SerialDescriptor serialDescriptor = descriptor;
            v40 compositeDecoder = decoder.beginStructure(serialDescriptor);
            KSerializer[] elementSerializers = VersionChecker$DeviceVersion.serializers;
            String type = null;
            String deviceName = null;
            String versionName = null;
            List list = null;
            boolean decoding = true;
            int i = 0;
            int versionCode = 0;
            while (decoding) {
                // Each index returned sets bit 1 << index in i, so element order in the input does
                // not matter; a repeated string or int element overwrites the earlier value.
                int decodeElementIndex = compositeDecoder.l(serialDescriptor);
                if (decodeElementIndex != -1) {
                    if (decodeElementIndex != 0) {
                        if (decodeElementIndex != 1) {
                            if (decodeElementIndex != 2) {
                                if (decodeElementIndex != 3) {
                                    if (decodeElementIndex != 4) {
                                        // Any index outside 0 to 4 stops decoding with a bb1
                                        // exception carrying that index.
                                        throw new bb1(decodeElementIndex);
                                    }
                                    list = (List) compositeDecoder.s(serialDescriptor, 4, elementSerializers[4], list);
                                    i |= 16;
                                } else {
                                    versionName = compositeDecoder.h(serialDescriptor, 3);
                                    i |= 8;
                                }
                            } else {
                                versionCode = compositeDecoder.u(serialDescriptor, 2);
                                i |= 4;
                            }
                        } else {
                            deviceName = compositeDecoder.h(serialDescriptor, 1);
                            i |= 2;
                        }
                    } else {
                        type = compositeDecoder.h(serialDescriptor, 0);
                        i |= 1;
                    }
                } else {
                    decoding = false;
                }
            }
            compositeDecoder.b(serialDescriptor);
            // Fields never seen are still null or 0 here, and the constructor either defaults them
            // or rejects the mask.
            return new VersionChecker$DeviceVersion(i, type, deviceName, versionCode, versionName, list);
        }
    }

    public static final class Companion {
        public final KSerializer serializer() {
            return $serializer.INSTANCE;
        }
    }
}
