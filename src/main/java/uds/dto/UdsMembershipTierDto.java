/*
 * Holds a membership tier as an optional uid and an optional name, each null when absent, and
 * converts it with kotlinx.serialization. deserialize collects the elements together with a
 * two-bit mask and passes the mask to the bit-mask constructor. serialize wraps the static
 * writeSelf in beginStructure and endStructure. uid goes through FlexibleStringSerializer and name
 * through StringSerializer.INSTANCE, and writeSelf, childSerializers and deserialize all keep that
 * pairing.
 */
package uds.dto;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.encoding.Encoder;

public final class UdsMembershipTierDto {

    public static final UdsMembershipTierDtoCompanion Companion = new UdsMembershipTierDtoCompanion(null);

    private final String uid;
    private final String name;

    public final String getUid() { return this.uid; }

    /**
     * Bit 1 is uid and bit 2 is name. For example, input holding only a name gives seen1 = 2,
     * which leaves uid null.
     */
    public UdsMembershipTierDto(int seen1, String uid, String name, SerializationConstructorMarker serializationConstructorMarker) {

        if((seen1 & 1) == 0) {
            this.uid = null;
        } else {
            this.uid = uid;
        }

        if((seen1 & 2) == 0) {
            this.name = null;
        } else {
            this.name = name;
        }

    }

    public static final void writeSelf(
            UdsMembershipTierDto self,
            CompositeEncoder output,
            SerialDescriptor serialDesc
    ) {

        if(
                !output.shouldEncodeElementDefault(serialDesc, 0) &&
                        self.uid == null
        ) {
        } else {
            // uid is written with FlexibleStringSerializer, while name uses StringSerializer.INSTANCE. childSerializers() and deserialize()
            // use the same split, so changing the serializer for uid means changing all three
            // places.
            output.encodeNullableSerializableElement(serialDesc, 0, FlexibleStringSerializer.INSTANCE, self.uid);
        }

        // name is left out only when defaults are not forced and its value is null.
        if(
                !output.shouldEncodeElementDefault(serialDesc, 1) &&
                        self.name == null
        ) {
        } else {
            output.encodeNullableSerializableElement(serialDesc, 1, StringSerializer.INSTANCE, self.name);
        }

    }

    @Override
    public boolean equals(Object other) {
        if(this == other) {
            return true;
        } else if(!(other instanceof uds.dto.UdsMembershipTierDto)) {
            return false;
        } else {
            uds.dto.UdsMembershipTierDto tierDto = (uds.dto.UdsMembershipTierDto)other;
            // Intrinsics.areEqual counts two nulls as equal, so two tiers with null uid and null
            // name are equal, and hashCode gives 0 for both of them.
            if(!Intrinsics.areEqual(this.uid, tierDto.uid)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.name, tierDto.name);
            }
        }
    }

    @Override
    public int hashCode() {
        // Worked example: with uid null and name null the result is 0 * 31 + 0 = 0.
        int result = this.uid == null ? 0 : this.uid.hashCode();
        return result * 31 + (this.name == null ? 0 : this.name.hashCode());
    }

    @Override
    public String toString() {
        return "UdsMembershipTierDto(uid=" + this.uid + ", name=" + this.name + ')';
    }

    public static final class UdsMembershipTierDtoSerializer implements GeneratedSerializer {

        public static final uds.dto.UdsMembershipTierDto.UdsMembershipTierDtoSerializer INSTANCE;
        public static final int STABILITY;
        private static final SerialDescriptor descriptor;

        static {
            // One object becomes both INSTANCE and the descriptor's owner; both elements are
            // optional, with indices 0 for uid and 1 for name.
            UdsMembershipTierDtoSerializer membershipTierDtoSerializer = new UdsMembershipTierDtoSerializer();
            INSTANCE = membershipTierDtoSerializer;
            STABILITY = 8;
            PluginGeneratedSerialDescriptor serialDesc = new PluginGeneratedSerialDescriptor("com.mellelor.pos.lib.bonus_systems.uds.dto.UdsMembershipTierDto", membershipTierDtoSerializer, 2);
            serialDesc.addElement("uid", true);
            serialDesc.addElement("name", true);
            descriptor = serialDesc;
        }

        private UdsMembershipTierDtoSerializer() {
        }

        @Override
        public final SerialDescriptor getDescriptor() { return descriptor; }

        @Override
        public KSerializer[] typeParametersSerializers() { return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this); }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (UdsMembershipTierDto) value);
        }

        @Override
        public final KSerializer[] childSerializers() {
            // Both slots are nullable and in index order: slot 0 wraps FlexibleStringSerializer
            // and slot 1 wraps StringSerializer, matching the serializer deserialize uses for each
            // index.
            return new KSerializer[]{BuiltinSerializersKt.getNullable(FlexibleStringSerializer.INSTANCE), BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE)};
        }

        @Override
        public final UdsMembershipTierDto deserialize(final Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor serialDesc = descriptor;
            CompositeDecoder input = decoder.beginStructure(serialDesc);
            String uid;
            String name;
            int seen;
            // Sequential mode reads uid and then name, and sets seen = 3 (1 | 2).
            if(input.decodeSequentially()) {
                uid = (String) input.decodeNullableSerializableElement(serialDesc, 0, FlexibleStringSerializer.INSTANCE, null);
                name = (String) input.decodeNullableSerializableElement(serialDesc, 1, StringSerializer.INSTANCE, null);
                seen = 3;
            } else {
                uid = null;
                name = null;
                seen = 0;
                boolean reading = true;
                while(reading) {
                    // An index of -1 ends the loop, 0 and 1 read their field, and any other index
                    // throws UnknownFieldException.
                    int index = input.decodeElementIndex(serialDesc);
                    if(index != -1) {
                        if(index != 0) {
                            if(index != 1) {
                                throw new UnknownFieldException(index);
                            }
                            name = (String) input.decodeNullableSerializableElement(serialDesc, 1, StringSerializer.INSTANCE, name);
                            seen |= 2;
                        } else {
                            // The current uid is passed in as the previous value; if the uid key
                            // repeats, the local takes the result of the later read.
                            uid = (String) input.decodeNullableSerializableElement(serialDesc, 0, FlexibleStringSerializer.INSTANCE, uid);
                            seen |= 1;
                        }
                    } else {
                        reading = false;
                    }
                }
            }

            input.endStructure(serialDesc);
            // For a clear bit the constructor stores null, which is also the starting value of the
            // locals here.
            return new uds.dto.UdsMembershipTierDto(seen, uid, name, null);
        }

        /**
         * Rejects null arguments, then writes both elements through writeSelf inside a single
         * structure.
         */
        public final void serialize(Encoder encoder, UdsMembershipTierDto value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor serialDesc = descriptor;
            CompositeEncoder output = encoder.beginStructure(serialDesc);
            UdsMembershipTierDto.writeSelf(value, output, serialDesc);
            output.endStructure(serialDesc);
        }
    }

    /**
     * Gives static access to the serializer singleton; the constructor that takes a marker only
     * delegates to the private constructor.
     */
    public static final class UdsMembershipTierDtoCompanion {
        private UdsMembershipTierDtoCompanion() {
        }

        public final KSerializer serializer() {
            return UdsMembershipTierDtoSerializer.INSTANCE;
        }

        public UdsMembershipTierDtoCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
