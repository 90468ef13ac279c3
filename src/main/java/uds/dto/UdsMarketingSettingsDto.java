/*
 * Wraps a single double, maxScoresDiscount, for kotlinx.serialization. The nested serializer's
 * deserialize reads the one element, marks it in a one-bit mask and passes the mask to the
 * bit-mask constructor, which falls back to 0.0 when the key is absent. serialize wraps the static
 * writeSelf, which leaves out a positive-zero value unless the encoder asks for defaults.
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

public final class UdsMarketingSettingsDto {

    public static final UdsMarketingSettingsDtoCompanion Companion = new UdsMarketingSettingsDtoCompanion(null);

    private final double maxScoresDiscount;

    public final double getMaxScoresDiscount() {
        return this.maxScoresDiscount;
    }

    /**
     * Only bit 1 is tested. With seen1 = 0 the field becomes 0.0 whatever value was passed, and
     * higher bits are ignored.
     */
    public UdsMarketingSettingsDto(int seen1, double maxScoresDiscount, SerializationConstructorMarker serializationConstructorMarker) {

        if((seen1 & 1) == 0) {
            this.maxScoresDiscount = 0.0;
        } else {
            this.maxScoresDiscount = maxScoresDiscount;
        }

    }

    public static final void writeSelf(
            UdsMarketingSettingsDto self,
            CompositeEncoder output,
            SerialDescriptor serialDesc
    ) {

        // -0.0 and NaN are not equal to 0.0 under Double.compare, so either value is written even
        // when defaults are skipped.
        if(!output.shouldEncodeElementDefault(serialDesc, 0) && Double.compare(self.maxScoresDiscount, 0.0) == 0) {
        } else {
            output.encodeDoubleElement(serialDesc, 0, self.maxScoresDiscount);
        }

    }

    @Override
    public boolean equals(Object other) {
        if(this == other) {
            return true;
        } else if(!(other instanceof uds.dto.UdsMarketingSettingsDto)) {
            return false;
        } else {
            uds.dto.UdsMarketingSettingsDto marketingSettingsDto = (uds.dto.UdsMarketingSettingsDto)other;
            // Double.compare keeps equals consistent with Double.hashCode: two NaN values are
            // equal, while 0.0 and -0.0 are not.
            return Double.compare(this.maxScoresDiscount, marketingSettingsDto.maxScoresDiscount) == 0;
        }
    }

    @Override
    public int hashCode() {
        return Double.hashCode(this.maxScoresDiscount);
    }

    @Override
    public String toString() {
        return "UdsMarketingSettingsDto(maxScoresDiscount=" + this.maxScoresDiscount + ')';
    }

    public static final class UdsMarketingSettingsDtoSerializer implements GeneratedSerializer {

        public static final UdsMarketingSettingsDtoSerializer INSTANCE;
        public static final int STABILITY;
        private static final SerialDescriptor descriptor;

        static {
            // The same object becomes INSTANCE and the descriptor's owner; the single element is
            // optional and has index 0.
            UdsMarketingSettingsDtoSerializer marketingSettingsDtoSerializer = new UdsMarketingSettingsDtoSerializer();
            INSTANCE = marketingSettingsDtoSerializer;
            STABILITY = 8;
            PluginGeneratedSerialDescriptor serialDesc = new PluginGeneratedSerialDescriptor("com.mellelor.pos.lib.bonus_systems.uds.dto.UdsMarketingSettingsDto", marketingSettingsDtoSerializer, 1);
            serialDesc.addElement("maxScoresDiscount", true);
            descriptor = serialDesc;
        }

        private UdsMarketingSettingsDtoSerializer() {
        }

        @Override
        public final SerialDescriptor getDescriptor() { return descriptor; }

        @Override
        public KSerializer[] typeParametersSerializers() { return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this); }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (UdsMarketingSettingsDto) value);
        }

        @Override
        public final KSerializer[] childSerializers() {
            return new KSerializer[]{DoubleSerializer.INSTANCE};
        }

        @Override
        public final UdsMarketingSettingsDto deserialize(final Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor serialDesc = descriptor;
            CompositeDecoder output = decoder.beginStructure(serialDesc);
            boolean decodeSequentially = output.decodeSequentially();
            double maxScoresDiscount = 0.0;
            int seen;
            if(decodeSequentially) {
                maxScoresDiscount = output.decodeDoubleElement(serialDesc, 0);
                // seen is set straight to 1 because the only element has just been read.
                seen = 1;
            } else {
                boolean reading = true;
                seen = 0;

                while(reading) {
                    int index = output.decodeElementIndex(serialDesc);
                    if(index != -1) {
                        if(index != 0) {
                            // Any index other than 0 and -1 throws UnknownFieldException.
                            throw new UnknownFieldException(index);
                        }

                        maxScoresDiscount = output.decodeDoubleElement(serialDesc, 0);
                        // Plain assignment gives the same result as an OR when there is only one
                        // bit. A repeated key just replaces the value with the later read.
                        seen = 1;
                    } else {
                        reading = false;
                    }
                }
            }

            output.endStructure(serialDesc);
            return new uds.dto.UdsMarketingSettingsDto(seen, maxScoresDiscount, null);
        }

        /**
         * Rejects null arguments, then writes the single element through writeSelf inside one
         * structure.
         */
        public final void serialize(Encoder encoder, UdsMarketingSettingsDto value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor serialDesc = descriptor;
            CompositeEncoder output = encoder.beginStructure(serialDesc);
            UdsMarketingSettingsDto.writeSelf(value, output, serialDesc);
            output.endStructure(serialDesc);
        }

    }

    /**
     * Gives static access to the serializer singleton; the constructor that takes a marker only
     * delegates to the private constructor.
     */
    public static final class UdsMarketingSettingsDtoCompanion {
        private UdsMarketingSettingsDtoCompanion() {
        }

        public final KSerializer serializer() {
            return UdsMarketingSettingsDtoSerializer.INSTANCE;
        }

        public UdsMarketingSettingsDtoCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
