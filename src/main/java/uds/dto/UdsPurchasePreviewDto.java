/*
 * Holds a purchase preview of two doubles, maxPoints and total, and converts it to and from any
 * kotlinx.serialization format. Serializer.deserialize records which of the two elements appeared
 * as bits 1 and 2 of a mask and passes that mask to the marker constructor, which sets 0.0 for an
 * absent element. writeValue wraps writeSelf between beginStructure and endStructure. writeSelf
 * leaves out any value equal to 0.0 unless the format asks for defaults, so an omitted value
 * decodes back to the same 0.0.
 */
package uds.dto;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.DoubleSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;

public final class UdsPurchasePreviewDto {
    public static final Companion Companion = new Companion(null);

    /**
     * Element index 0 in the descriptor; it reads as 0.0 when the input lacks it.
     */
    private final double maxPoints;
    /**
     * Element index 1, defaulting to 0.0 in the same way.
     */
    private final double total;

    // Used by the generated serializer; each bit of seen0 marks a field that was present in the input.
    public UdsPurchasePreviewDto(int seen0, double maxPoints, double total, SerializationConstructorMarker serializationConstructorMarker) {
        // For example, input that holds only total sets the mask to 2, so bit 1 is clear and
        // maxPoints becomes 0.0 whatever value was passed.
        if ((seen0 & 1) == 0) {
            this.maxPoints = 0.0d;
        } else {
            this.maxPoints = maxPoints;
        }
        if ((seen0 & 2) == 0) {
            this.total = 0.0d;
        } else {
            this.total = total;
        }
    }

    public final double getMaxPoints() {
        return this.maxPoints;
    }

    // Writes only the fields that differ from their defaults, unless the format asks for defaults too.
    public static final void writeSelf(UdsPurchasePreviewDto self, CompositeEncoder output, SerialDescriptor serialDesc) {
        // Double.compare treats -0.0 as unequal to 0.0, so -0.0 is written even though it looks
        // like the default.
        if (output.shouldEncodeElementDefault(serialDesc, 0) || Double.compare(self.maxPoints, 0.0d) != 0) {
            output.encodeDoubleElement(serialDesc, 0, self.maxPoints);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 1) || Double.compare(self.total, 0.0d) != 0) {
            output.encodeDoubleElement(serialDesc, 1, self.total);
        }
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UdsPurchasePreviewDto)) {
            return false;
        }
        UdsPurchasePreviewDto udsPurchasePreviewDto = (UdsPurchasePreviewDto) other;
        // Double.compare, unlike ==, treats two NaN values as equal, which matches how
        // Double.hashCode treats them.
        if (Double.compare(this.maxPoints, udsPurchasePreviewDto.maxPoints) != 0) {
            return false;
        }
        return Double.compare(this.total, udsPurchasePreviewDto.total) == 0;
    }

    public int hashCode() {
        // Computes maxPoints' hash times 31 plus total's hash; 0.0 hashes to 0, so an all-default
        // preview hashes to 0.
        return (Double.hashCode(this.maxPoints) * 31) + Double.hashCode(this.total);
    }

    public String toString() {
        return "UdsPurchasePreviewDto(maxPoints=" + this.maxPoints + ", total=" + this.total + ")";
    }

    public static final class Companion {
        private Companion() {
        }

        public final KSerializer serializer() {
            // Every call returns the same shared Serializer instance.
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
            PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.mellelor.pos.lib.bonus_systems.uds.dto.UdsPurchasePreviewDto", INSTANCE, 2);
            // The true flag makes each element optional, so an input missing either name still
            // decodes.
            pluginGeneratedSerialDescriptor.addElement("maxPoints", true);
            pluginGeneratedSerialDescriptor.addElement("total", true);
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
            writeValue(encoder, (UdsPurchasePreviewDto) value);
        }

        @Override
        public KSerializer[] childSerializers() {
            // One entry per element, in index order; neither entry is wrapped for null.
            return new KSerializer[]{DoubleSerializer.INSTANCE, DoubleSerializer.INSTANCE};
        }

        @Override
        public UdsPurchasePreviewDto deserialize(Decoder decoder) {
            double maxPoints;
            double total;
            int seenMask;
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor serialDesc = descriptor;
            CompositeDecoder input = decoder.beginStructure(serialDesc);
            int readMask = 0;
            // Formats that deliver both elements in order skip the loop, so the mask is fixed at
            // 3, with both bits set.
            if (input.decodeSequentially()) {
                maxPoints = input.decodeDoubleElement(serialDesc, 0);
                total = input.decodeDoubleElement(serialDesc, 1);
                seenMask = 3;
            } else {
                boolean reading = true;
                // total is gathered in readTotal and copied after the loop; both values start at
                // 0.0, so an element the input skips keeps its default.
                double readTotal = 0.0d;
                maxPoints = 0.0d;
                while (reading) {
                    // -1 ends the loop, and an index other than 0 or 1 throws
                    // UnknownFieldException; if an index repeats, the last value read wins.
                    int index = input.decodeElementIndex(serialDesc);
                    if (index == -1) {
                        reading = false;
                    } else if (index == 0) {
                        maxPoints = input.decodeDoubleElement(serialDesc, 0);
                        readMask |= 1;
                    } else {
                        if (index != 1) {
                            throw new UnknownFieldException(index);
                        }
                        readTotal = input.decodeDoubleElement(serialDesc, 1);
                        readMask |= 2;
                    }
                }
                total = readTotal;
                seenMask = readMask;
            }
            // endStructure must come after the last element read and before the instance is
            // returned.
            input.endStructure(serialDesc);
            return new UdsPurchasePreviewDto(seenMask, maxPoints, total, (SerializationConstructorMarker) null);
        }

        public final void writeValue(Encoder encoder, UdsPurchasePreviewDto value) {
            // Throws before anything is written if the encoder or the value is null.
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor serialDesc = descriptor;
            // writeSelf writes into this composite encoder, so it must run before endStructure
            // closes it.
            CompositeEncoder output = encoder.beginStructure(serialDesc);
            UdsPurchasePreviewDto.writeSelf(value, output, serialDesc);
            output.endStructure(serialDesc);
        }
    }
}
