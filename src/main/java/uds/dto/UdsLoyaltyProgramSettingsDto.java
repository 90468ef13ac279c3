/*
 * Holds two doubles, maxScoresDiscount and rate, and converts them with kotlinx.serialization.
 * deserialize reads the elements, tracks which ones arrived in a two-bit mask and passes the mask
 * to the bit-mask constructor, which puts 0.0 into any missing slot. serialize wraps the static
 * writeSelf in beginStructure and endStructure, and writeSelf leaves out a value equal to 0.0
 * unless the encoder asks for defaults. equals and the default check compare with Double.compare,
 * and hashCode uses Double.hashCode, which agrees with that comparison.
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
import kotlinx.serialization.internal.DoubleSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.encoding.Encoder;

public final class UdsLoyaltyProgramSettingsDto {

    public static final UdsLoyaltyProgramSettingsDtoCompanion Companion = new UdsLoyaltyProgramSettingsDtoCompanion(null);

    private final double maxScoresDiscount;

    private final double rate;

    /**
     * Bit 1 is maxScoresDiscount and bit 2 is rate. For example, input holding only rate 1.5 gives
     * seen1 = 2, so the object has maxScoresDiscount 0.0 and rate 1.5.
     */
    public UdsLoyaltyProgramSettingsDto(int seen1, double maxScoresDiscount, double rate, SerializationConstructorMarker serializationConstructorMarker) {

        if((seen1 & 1) == 0) {
            this.maxScoresDiscount = 0.0;
        } else {
            this.maxScoresDiscount = maxScoresDiscount;
        }

        if((seen1 & 2) == 0) {
            this.rate = 0.0;
        } else {
            this.rate = rate;
        }

    }

    public static final void writeSelf(
            UdsLoyaltyProgramSettingsDto self,
            CompositeEncoder output,
            SerialDescriptor serialDesc
    ) {

        // Double.compare tells -0.0 apart from 0.0, so a stored -0.0 is written even when defaults
        // are skipped, and so is NaN. Only positive zero counts as the default.
        if(!output.shouldEncodeElementDefault(serialDesc, 0) && Double.compare(self.maxScoresDiscount, 0.0) == 0) {
        } else {
            output.encodeDoubleElement(serialDesc, 0, self.maxScoresDiscount);
        }

        if(!output.shouldEncodeElementDefault(serialDesc, 1) && Double.compare(self.rate, 0.0) == 0) {
        } else {
            output.encodeDoubleElement(serialDesc, 1, self.rate);
        }

    }

    public final double getMaxScoresDiscount() { return maxScoresDiscount; }

    public final double getRate() { return rate; }

    @Override
    public boolean equals(Object other) {
        if(this == other) {
            return true;
        } else if(!(other instanceof uds.dto.UdsLoyaltyProgramSettingsDto)) {
            return false;
        } else {
            uds.dto.UdsLoyaltyProgramSettingsDto programSettingsDto = (uds.dto.UdsLoyaltyProgramSettingsDto)other;
            // Double.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0. This matches
            // Double.hashCode, so equal objects also hash alike.
            if(Double.compare(this.maxScoresDiscount, programSettingsDto.maxScoresDiscount) != 0) {
                return false;
            } else {
                return Double.compare(this.rate, programSettingsDto.rate) == 0;
            }
        }
    }

    @Override
    public int hashCode() {
        // Worked example: with both fields at 0.0 the result is 0 * 31 + 0 = 0, because
        // Double.hashCode(0.0) is 0.
        return Double.hashCode(this.maxScoresDiscount) * 31 + Double.hashCode(this.rate);
    }

    @Override
    public String toString() {
        return "UdsLoyaltyProgramSettingsDto(maxScoresDiscount=" +
                this.maxScoresDiscount +
                ", rate=" +
                this.rate +
                ')';
    }

    public static final class UdsLoyaltyProgramSettingsDtoSerializer implements GeneratedSerializer {

        public static final UdsLoyaltyProgramSettingsDtoSerializer INSTANCE;
        public static final int STABILITY;
        private static final SerialDescriptor descriptor;

        static {
            // One object serves both as INSTANCE and as the owner passed to the descriptor, whose
            // two optional elements take indices 0 and 1.
            UdsLoyaltyProgramSettingsDtoSerializer programSettingsDtoSerializer = new UdsLoyaltyProgramSettingsDtoSerializer();
            INSTANCE = programSettingsDtoSerializer;
            STABILITY = 8;
            PluginGeneratedSerialDescriptor serialDesc = new PluginGeneratedSerialDescriptor("com.mellelor.pos.lib.bonus_systems.uds.dto.UdsLoyaltyProgramSettingsDto", programSettingsDtoSerializer, 2);
            serialDesc.addElement("maxScoresDiscount", true);
            serialDesc.addElement("rate", true);
            descriptor = serialDesc;
        }

        private UdsLoyaltyProgramSettingsDtoSerializer() {
        }

        @Override
        public final SerialDescriptor getDescriptor() { return descriptor; }

        @Override
        public KSerializer[] typeParametersSerializers() { return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this); }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (UdsLoyaltyProgramSettingsDto) value);
        }

        @Override
        public final KSerializer[] childSerializers() {
            // Plain, non-nullable double serializers, one for each element, in index order.
            return new KSerializer[]{DoubleSerializer.INSTANCE, DoubleSerializer.INSTANCE};
        }

        @Override
        public final UdsLoyaltyProgramSettingsDto deserialize(final Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor serialDesc = descriptor;
            CompositeDecoder input = decoder.beginStructure(serialDesc);
            double rate;
            double maxScoresDiscount;
            int seen;
            // Sequential mode reads both doubles in order and marks both bits (3 = 1 | 2).
            if(input.decodeSequentially()) {
                maxScoresDiscount = input.decodeDoubleElement(serialDesc, 0);
                rate = input.decodeDoubleElement(serialDesc, 1);
                seen = 3;
            } else {
                // The locals start at 0.0, the same value the constructor uses for a clear bit, so
                // a missing key yields 0.0 either way.
                rate = 0.0;
                maxScoresDiscount = 0.0;
                seen = 0;
                boolean reading = true;
                while(reading) {
                    int index = input.decodeElementIndex(serialDesc);
                    if(index != -1) {
                        if(index != 0) {
                            if(index != 1) {
                                // An index outside 0 and 1 throws UnknownFieldException rather than being
                                // ignored.
                                throw new UnknownFieldException(index);
                            }
                            rate = input.decodeDoubleElement(serialDesc, 1);
                            seen |= 2;
                        } else {
                            maxScoresDiscount = input.decodeDoubleElement(serialDesc, 0);
                            seen |= 1;
                        }
                    } else {
                        reading = false;
                    }
                }
            }

            input.endStructure(serialDesc);
            return new uds.dto.UdsLoyaltyProgramSettingsDto(seen, maxScoresDiscount, rate, null);
        }

        /**
         * Rejects null arguments, then lets writeSelf write the elements inside a single
         * structure.
         */
        public final void serialize(Encoder encoder, UdsLoyaltyProgramSettingsDto value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor serialDesc = descriptor;
            CompositeEncoder output = encoder.beginStructure(serialDesc);
            UdsLoyaltyProgramSettingsDto.writeSelf(value, output, serialDesc);
            output.endStructure(serialDesc);
        }

    }

    /**
     * Gives static access to the serializer singleton; the constructor that takes a marker only
     * delegates to the private constructor.
     */
    public static final class UdsLoyaltyProgramSettingsDtoCompanion {
        private UdsLoyaltyProgramSettingsDtoCompanion() {
        }

        public final KSerializer serializer() {
            return UdsLoyaltyProgramSettingsDtoSerializer.INSTANCE;
        }

        public UdsLoyaltyProgramSettingsDtoCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
