/*
 * Holds a participant record of an id, a points balance, discount and cashback rates and a
 * membership tier, and converts it to and from any kotlinx.serialization format.
 * Serializer.deserialize reads the fields into locals and builds a bitmask of which ones appeared.
 * It then hands that mask to the marker constructor, which fills 0.0 or null for every absent
 * field. On output, writeValue opens a structure, writeSelf skips fields still at those same
 * defaults, and the structure is closed, so a default dropped on write comes back unchanged on
 * read. Every element index from 0 to 4 follows the order in which the descriptor registers the
 * names.
 */
package uds.dto;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.DoubleSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;

public final class UdsParticipantDto {
    /**
     * Lets callers reach the serializer through Companion.serializer() without naming the nested
     * Serializer class.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Null both when the input omits the id and when it carries an explicit null; once the object
     * is built, the two cases cannot be told apart.
     */
    private final Long id;
    private final double points;

    private final double discountRate;

    private final double cashbackRate;

    private final UdsMembershipTierDto membershipTier;

    // Used by the generated serializer; each bit of seen0 marks a field that was present in the input.
    public UdsParticipantDto(int seen0, Long id, double points, double discountRate, double cashbackRate, UdsMembershipTierDto membershipTier, SerializationConstructorMarker serializationConstructorMarker) {
        // Bit 1 is element index 0, and each later field takes the next power of two, up to 0x10
        // for index 4, matching the readMask bits that deserialize sets.
        if ((seen0 & 1) == 0) {
            this.id = null;
        } else {
            this.id = id;
        }
        if ((seen0 & 2) == 0) {
            this.points = 0.0;
        } else {
            this.points = points;
        }
        if ((seen0 & 4) == 0) {
            this.discountRate = 0.0;
        } else {
            this.discountRate = discountRate;
        }
        if ((seen0 & 8) == 0) {
            this.cashbackRate = 0.0;
        } else {
            this.cashbackRate = cashbackRate;
        }
        if ((seen0 & 0x10) == 0) {
            this.membershipTier = null;
        } else {
            this.membershipTier = membershipTier;
        }
    }

    public final double getCashbackRate() {
        return this.cashbackRate;
    }

    public final double getDiscountRate() {
        return this.discountRate;
    }

    public final Long getId() {
        return this.id;
    }

    public final UdsMembershipTierDto getMembershipTier() {
        return this.membershipTier;
    }

    public final double getPoints() {
        return this.points;
    }

    // Writes only the fields that differ from their defaults, unless the format asks for defaults too.
    public static final void writeSelf(UdsParticipantDto self, CompositeEncoder output, SerialDescriptor serialDesc) {
        // A null id counts as the default, so it is written only when the format requests
        // defaults; a decoder that then finds no id leaves bit 1 clear and rebuilds null.
        if (output.shouldEncodeElementDefault(serialDesc, 0) || self.id != null) {
            output.encodeNullableSerializableElement(serialDesc, 0, LongSerializer.INSTANCE, self.id);
        }
        // Double.compare tells -0.0 apart from 0.0, so a points value of -0.0 is written out while
        // a plain 0.0 is skipped.
        if (output.shouldEncodeElementDefault(serialDesc, 1) || Double.compare(self.points, 0.0d) != 0) {
            output.encodeDoubleElement(serialDesc, 1, self.points);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 2) || Double.compare(self.discountRate, 0.0d) != 0) {
            output.encodeDoubleElement(serialDesc, 2, self.discountRate);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 3) || Double.compare(self.cashbackRate, 0.0d) != 0) {
            output.encodeDoubleElement(serialDesc, 3, self.cashbackRate);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 4) || self.membershipTier != null) {
            output.encodeNullableSerializableElement(serialDesc, 4, UdsMembershipTierDto.UdsMembershipTierDtoSerializer.INSTANCE, self.membershipTier);
        }
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UdsParticipantDto)) {
            return false;
        }
        UdsParticipantDto udsParticipantDto = (UdsParticipantDto) other;
        if (!Intrinsics.areEqual(id, udsParticipantDto.id)) {
            return false;
        }
        // Double.compare, unlike ==, makes two NaN values equal and -0.0 differ from 0.0, which
        // keeps equals consistent with the Double.hashCode values used below.
        if (Double.compare(points, udsParticipantDto.points) != 0) {
            return false;
        }
        if (Double.compare(discountRate, udsParticipantDto.discountRate) != 0) {
            return false;
        }
        if (Double.compare(cashbackRate, udsParticipantDto.cashbackRate) != 0) {
            return false;
        }
        return Intrinsics.areEqual(membershipTier, udsParticipantDto.membershipTier);
    }

    public int hashCode() {
        Long l = id;
        // Folds each field in declaration order with a multiplier of 31, and a null counts as 0;
        // for id 1, every double 0.0 and no tier, the result is 1*31^4 = 923521.
        int result = (((((((l == null ? 0 : l.hashCode()) * 31) + Double.hashCode(points)) * 31) + Double.hashCode(discountRate)) * 31) + Double.hashCode(cashbackRate)) * 31;
        UdsMembershipTierDto udsMembershipTierDto = membershipTier;
        return result + (udsMembershipTierDto != null ? udsMembershipTierDto.hashCode() : 0);
    }

    public String toString() {
        return "UdsParticipantDto(id=" + id + ", points=" + points + ", discountRate=" + discountRate + ", cashbackRate=" + cashbackRate + ", membershipTier=" + membershipTier + ")";
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Returns the single shared Serializer instance, so every call yields the same object.
         */
        public final KSerializer serializer() {
            return Serializer.INSTANCE;
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final class Serializer implements GeneratedSerializer {
        public static final Serializer INSTANCE = new Serializer();
        public static final int stableFlags = 8;
        private static final SerialDescriptor descriptor;

        static {
            // Formats that record type names identify the structure by this serial name, not by
            // the Java class name.
            PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.mellelor.pos.lib.bonus_systems.uds.dto.UdsParticipantDto", INSTANCE, 5);
            // The true flag marks each element optional, so decoding completes, rather than
            // failing, when any of the five names is missing.
            pluginGeneratedSerialDescriptor.addElement("id", true);
            pluginGeneratedSerialDescriptor.addElement("points", true);
            pluginGeneratedSerialDescriptor.addElement("discountRate", true);
            pluginGeneratedSerialDescriptor.addElement("cashbackRate", true);
            pluginGeneratedSerialDescriptor.addElement("membershipTier", true);
            descriptor = pluginGeneratedSerialDescriptor;
        }

        private Serializer() {
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            writeValue(encoder, (UdsParticipantDto) value);
        }

        @Override
        public KSerializer[] childSerializers() {
            KSerializer tierSerializer;
            // The order must match element indices 0 to 4; id and tier are wrapped to accept null,
            // while the three doubles are not.
            KSerializer idSerializer = BuiltinSerializersKt.getNullable(LongSerializer.INSTANCE);
            tierSerializer = BuiltinSerializersKt.getNullable(UdsMembershipTierDto.UdsMembershipTierDtoSerializer.INSTANCE);
            return new KSerializer[]{idSerializer, DoubleSerializer.INSTANCE, DoubleSerializer.INSTANCE, DoubleSerializer.INSTANCE, tierSerializer};
        }

        @Override
        public UdsParticipantDto deserialize(Decoder decoder) {
            int seenMask;
            double points;
            double cashbackRate;
            double discountRate;
            UdsMembershipTierDto membershipTier;
            Long id;
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor serialDesc = descriptor;
            int readMask = 0;
            CompositeDecoder input = decoder.beginStructure(serialDesc);
            // Formats that promise every element in index order take this branch and read all five
            // directly, so the mask is 31, with all five bits set.
            if (input.decodeSequentially()) {
                id = (Long) input.decodeNullableSerializableElement(serialDesc, 0, LongSerializer.INSTANCE, null);
                points = input.decodeDoubleElement(serialDesc, 1);
                discountRate = input.decodeDoubleElement(serialDesc, 2);
                cashbackRate = input.decodeDoubleElement(serialDesc, 3);
                membershipTier = (UdsMembershipTierDto) input.decodeNullableSerializableElement(serialDesc, 4, UdsMembershipTierDto.UdsMembershipTierDtoSerializer.INSTANCE, null);
                seenMask = 31;
            } else {
                // Starts from the same defaults the constructor applies, so a field that never
                // arrives stays 0.0 or null.
                boolean reading = true;
                points = 0.0d;
                discountRate = 0.0d;
                cashbackRate = 0.0d;
                id = null;
                membershipTier = null;
                while (reading) {
                    // -1 is the end-of-structure signal, and any index above 4 is rejected with
                    // UnknownFieldException; a repeated index overwrites the earlier value and
                    // sets the same bit again.
                    int index = input.decodeElementIndex(serialDesc);
                    if (index == -1) {
                        reading = false;
                    } else if (index == 0) {
                        // The current id is passed in as the previous value for the nullable
                        // decode.
                        id = (Long) input.decodeNullableSerializableElement(serialDesc, 0, LongSerializer.INSTANCE, id);
                        readMask |= 1;
                    } else if (index == 1) {
                        points = input.decodeDoubleElement(serialDesc, 1);
                        readMask |= 2;
                    } else if (index == 2) {
                        discountRate = input.decodeDoubleElement(serialDesc, 2);
                        readMask |= 4;
                    } else if (index == 3) {
                        cashbackRate = input.decodeDoubleElement(serialDesc, 3);
                        readMask |= 8;
                    } else {
                        if (index != 4) {
                            throw new UnknownFieldException(index);
                        }
                        membershipTier = (UdsMembershipTierDto) input.decodeNullableSerializableElement(serialDesc, 4, UdsMembershipTierDto.UdsMembershipTierDtoSerializer.INSTANCE, membershipTier);
                        readMask |= 16;
                    }
                }
                seenMask = readMask;
            }
            // endStructure must follow the last element read so the format can finish consuming
            // the object before the instance is built.
            input.endStructure(serialDesc);
            // The null marker argument serves only to select the mask-aware constructor.
            return new UdsParticipantDto(seenMask, id, points, discountRate, cashbackRate, membershipTier, (SerializationConstructorMarker) null);
        }

        public final void writeValue(Encoder encoder, UdsParticipantDto value) {
            // Throws before anything is written if the encoder or the value is null.
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor serialDesc = descriptor;
            // writeSelf writes into the composite encoder opened here, so it must run between
            // beginStructure and endStructure.
            CompositeEncoder output = encoder.beginStructure(serialDesc);
            UdsParticipantDto.writeSelf(value, output, serialDesc);
            output.endStructure(serialDesc);
        }
    }
}
