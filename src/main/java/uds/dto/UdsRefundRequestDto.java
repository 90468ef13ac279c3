/*
 * Holds one required refund amount and serializes it with kotlinx.serialization. serialize wraps
 * the static write between beginStructure and endStructure, and write always emits the amount.
 * deserialize reads the single element and records a presence bit, then passes both to a
 * constructor that throws when the bit is clear. The companion field returns the single serializer
 * instance.
 */
package uds.dto;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.DoubleSerializer;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

/**
 * UDS — возврат покупки.
 */
public final class UdsRefundRequestDto {
    /**
     * Element 0, presence bit 1; it is required on input and always written on output.
     */
    private final double partialAmount;

    /**
     * Stores the amount as given; no sign or range check is applied.
     */
    public UdsRefundRequestDto(double partialAmount) {
        this.partialAmount = partialAmount;
    }

    /**
     * Stateless singleton whose descriptor declares one required double element.
     */
    public static final class UdsRefundRequestDtoSerializer implements GeneratedSerializer {
        public static final UdsRefundRequestDtoSerializer instance;
        public static final int stable;
        private static final SerialDescriptor descriptor;

        private UdsRefundRequestDtoSerializer() {
        }

        @Override
        public final SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (UdsRefundRequestDto) value);
        }

        @Override
        public final KSerializer[] childSerializers() {
            // A single child matching the one double element.
            return new KSerializer[]{DoubleSerializer.INSTANCE};
        }

        @Override
        public final UdsRefundRequestDto deserialize(Decoder decoder) {
            double part;
            int s;
            // The structure opened here must be closed by endStructure before the object is built.
            CompositeDecoder input = decoder.beginStructure(descriptor);
            // When input.decodeSequentially() is true, the single element is read directly and the mask is 1.
            if (input.decodeSequentially()) {
                part = input.decodeDoubleElement(descriptor, 0);
                s = 1;
            } else {
                part = 0.0;
                int value = 0;
                int loop = 1;
                // Indexes are read until -1, and anything other than 0 throws UnknownFieldException. If index 0
                // never arrives, part stays 0.0 and bit 1 stays clear.
                while (loop != 0) {
                    int idx = input.decodeElementIndex(descriptor);
                    if (idx == -1) {
                        loop = 0;
                    } else if (idx == 0) {
                        part = input.decodeDoubleElement(descriptor, 0);
                        value |= 1;
                    } else {
                        throw new UnknownFieldException(idx);
                    }
                }

                s = value;
            }

            input.endStructure(descriptor);
            // For an input without partialAmount, s is 0 and the constructor throws, so the
            // default 0.0 never becomes a refund amount.
            return new UdsRefundRequestDto(s, part, null);
        }

        /**
         * Opens the structure, delegates to UdsRefundRequestDto.write, then closes it.
         */
        public final void serialize(Encoder encoder, UdsRefundRequestDto value) {
            CompositeEncoder output = encoder.beginStructure(descriptor);
            UdsRefundRequestDto.write(value, output, descriptor);
            output.endStructure(descriptor);
        }

        static {
            stable = 8;
            instance = new UdsRefundRequestDtoSerializer();
            // The element count 1 must match the single addElement call below.
            PluginGeneratedSerialDescriptor pluginGenerated = new PluginGeneratedSerialDescriptor("com.mellelor.pos.lib.bonus_systems.uds.dto.UdsRefundRequestDto",
                    instance, 1);
            // false marks the amount required, which makes bit 1 mandatory in the constructor
            // check.
            pluginGenerated.addElement("partialAmount", false);
            descriptor = pluginGenerated;
        }
    }

    /**
     * Accessor holder; the static field Companion below holds its only instance.
     */
    public static final class UdsRefundRequestDtoCompanion {
        private UdsRefundRequestDtoCompanion() {
        }

        public UdsRefundRequestDtoCompanion(DefaultConstructorMarker marker) {
            this();
        }

        public final KSerializer serializer() {
            return UdsRefundRequestDtoSerializer.instance;
        }
    }

    /**
     * Created through the marker constructor; callers use Companion.serializer() to get the
     * serializer.
     */
    public static final UdsRefundRequestDtoCompanion Companion = new UdsRefundRequestDtoCompanion(null);

    // Конструктор для десериализации: бит seenarg1 отмечает, что поле присутствовало.
    public UdsRefundRequestDto(int seenarg1, double partialAmount, SerializationConstructorMarker serializationConstructorMarker) {
        // Bit 1 marks partialAmount. A clear bit sends the mask, 1 and the descriptor to PluginExceptionsKt.throwMissingFieldException
        // before the field is set.
        if (1 != (seenarg1 & 1)) {
            PluginExceptionsKt.throwMissingFieldException(seenarg1, 1, UdsRefundRequestDtoSerializer.instance.getDescriptor());
        }

        // Runs only after bit 1 is confirmed, so the amount always comes from the input.
        this.partialAmount = partialAmount;
    }

    /**
     * Called inside the structure opened by serialize; the amount is written even when it is 0.0.
     */
    public static final void write(UdsRefundRequestDto $this, CompositeEncoder output, SerialDescriptor serialDesc) {
        output.encodeDoubleElement(serialDesc, 0, $this.partialAmount);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UdsRefundRequestDto)) return false;
        return Double.compare(this.partialAmount, ((UdsRefundRequestDto) o).partialAmount) == 0;
    }

    @Override
    public int hashCode() {
        // Uses the same bit-level view of the double as Double.compare, keeping it consistent with
        // equals.
        return Double.hashCode(partialAmount);
    }

    @Override
    public String toString() {
        return "UdsRefundRequestDto(partialAmount=" + partialAmount + ")";
    }
}
