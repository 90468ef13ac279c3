/*
 * Holds one transaction result (an optional id and state plus three amounts) and converts it to
 * and from any kotlinx.serialization format. Decoding runs through Serializer.deserialize, which
 * collects field values and a presence bitmask and hands both to the mask-taking constructor.
 * Encoding runs through Serializer.serialize, which opens a structure and lets writeSelf emit each
 * field. Both directions depend on one element order fixed in the descriptor: id 0, state 1,
 * points 2, cash 3, total 4, matching mask bits 1, 2, 4, 8 and 16. Companion.serializer exposes
 * the single Serializer instance.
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
import kotlinx.serialization.internal.StringSerializer;

public final class UdsTransactionResponseDto {
    public static final Companion Companion = new Companion(null);
    /**
     * Null both when the input had no id and when it carried an explicit null, so the two cases
     * cannot be told apart after decoding.
     */
    private final Long id;
    private final String state;
    /**
     * The three amounts fall back to 0.0 when absent, so a missing amount and an explicit zero
     * decode to the same value.
     */
    private final double points;
    private final double cash;
    private final double total;

    // Each bit of bitMask marks a field present in the input; absent fields get their defaults.
    public UdsTransactionResponseDto(int bitMask, Long id, String state, double points, double cash,
                                     double total, SerializationConstructorMarker serializationConstructorMarker) {
        // Bit 1 stands for element 0, and each test here must stay in step with the bit
        // deserialize sets; for example, input holding only cash and id yields mask 9 (8|1), so
        // state becomes null and points and total become 0.0.
        if ((bitMask & 1) == 0) {
            this.id = null;
        } else {
            this.id = id;
        }
        if ((bitMask & 2) == 0) {
            this.state = null;
        } else {
            this.state = state;
        }
        if ((bitMask & 4) == 0) {
            this.points = 0.0D;
        } else {
            this.points = points;
        }
        if ((bitMask & 8) == 0) {
            this.cash = 0.0D;
        } else {
            this.cash = cash;
        }
        if ((bitMask & 16) == 0) {
            this.total = 0.0D;
        } else {
            this.total = total;
        }
    }

    // Writes a field only if it differs from its default or the output asks for defaults.
    public static final void writeSelf(UdsTransactionResponseDto self, CompositeEncoder output, SerialDescriptor serialDesc) {
        // shouldEncodeElementDefault is consulted per element, so a format set to write defaults
        // still receives a null id or zero amounts; otherwise a null id is left out of the output
        // entirely.
        if (output.shouldEncodeElementDefault(serialDesc, 0) || self.id != null) {
            output.encodeNullableSerializableElement(serialDesc, 0, LongSerializer.INSTANCE, self.id);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 1) || self.state != null) {
            output.encodeNullableSerializableElement(serialDesc, 1, StringSerializer.INSTANCE, self.state);
        }
        // Double.compare rather than == decides what counts as the default, so -0.0 (which
        // compares below 0.0) and NaN are both treated as non-default and written.
        if (output.shouldEncodeElementDefault(serialDesc, 2) || Double.compare(self.points, 0.0D) != 0) {
            output.encodeDoubleElement(serialDesc, 2, self.points);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 3) || Double.compare(self.cash, 0.0D) != 0) {
            output.encodeDoubleElement(serialDesc, 3, self.cash);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 4) || Double.compare(self.total, 0.0D) != 0) {
            output.encodeDoubleElement(serialDesc, 4, self.total);
        }
    }

    public final double getCash() {
        return this.cash;
    }

    public final Long getId() {
        return this.id;
    }

    public final double getPoints() {
        return this.points;
    }

    public final double getTotal() {
        return this.total;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof UdsTransactionResponseDto)) {
            return false;
        } else {
            // Fields are checked in declaration order and the first difference returns false;
            // Intrinsics.areEqual treats two nulls as equal, and Double.compare makes NaN equal to
            // NaN and -0.0 unequal to 0.0, consistent with Double.hashCode in hashCode.
            UdsTransactionResponseDto that = (UdsTransactionResponseDto) other;
            if (!Intrinsics.areEqual(this.id, that.id)) {
                return false;
            } else if (!Intrinsics.areEqual(this.state, that.state)) {
                return false;
            } else if (Double.compare(this.points, that.points) != 0) {
                return false;
            } else if (Double.compare(this.cash, that.cash) != 0) {
                return false;
            } else {
                return Double.compare(this.total, that.total) == 0;
            }
        }
    }

    @Override
    public int hashCode() {
        // Folds the fields as ((((id*31 + state)*31 + points)*31 + cash)*31 + total, with null
        // counting as 0; an instance with every field at its default therefore hashes to 0.
        Long currentId = this.id;
        int fieldHash = 0;
        int result = (currentId == null ? 0 : currentId.hashCode()) * 31;
        String currentState = this.state;
        if (currentState != null) {
            fieldHash = currentState.hashCode();
        }

        result = (result + fieldHash) * 31;
        fieldHash = Double.hashCode(this.points);
        return ((result + fieldHash) * 31 + Double.hashCode(this.cash)) * 31 + Double.hashCode(this.total);
    }

    @Override
    public String toString() {
        return "UdsTransactionResponseDto(id=" + this.id + ", " +
                "state=" + this.state + ", " +
                "points=" + this.points + ", " +
                "cash=" + this.cash + ", " +
                "total=" + this.total + ')';
    }

    /**
     * Stateless singleton acting as this type's KSerializer; its descriptor is built once in the
     * static block and shared by every call.
     */
    public static final class Serializer implements GeneratedSerializer {
        public static final Serializer INSTANCE = new Serializer();
        private static final SerialDescriptor descriptor;

        static {
            // Five elements are declared, so valid indices are 0 to 4; each is marked optional,
            // which lets a format accept input where any of them is absent.
            PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("com.mellelor.pos.lib.bonus_systems.uds.dto.UdsTransactionResponseDto", INSTANCE, 5);
            serialDescriptor.addElement("id", true);
            serialDescriptor.addElement("state", true);
            serialDescriptor.addElement("points", true);
            serialDescriptor.addElement("cash", true);
            serialDescriptor.addElement("total", true);
            descriptor = serialDescriptor;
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
        public KSerializer[] childSerializers() {
            // Array position must equal element index, because formats look up the serializer for
            // element i here; id and state are wrapped as nullable so explicit nulls are accepted.
            KSerializer idSerializer = BuiltinSerializersKt.getNullable(LongSerializer.INSTANCE);
            KSerializer stateSerializer = BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE);

            DoubleSerializer doubleSerializer = DoubleSerializer.INSTANCE;
            return new KSerializer[]{idSerializer, stateSerializer, doubleSerializer, doubleSerializer, doubleSerializer};
        }

        @Override
        public UdsTransactionResponseDto deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor serialDesc = getDescriptor();
            CompositeDecoder input = decoder.beginStructure(serialDesc);
            // A decoder that reports sequential decoding supplies every element in index order, so
            // all five are read directly and all five bits (31) are marked present.
            boolean sequential = input.decodeSequentially();
            double points;
            double cash;
            double total;
            Object id;
            Object state;
            int bitMask;
            if (sequential) {
                id = input.decodeNullableSerializableElement(serialDesc, 0, LongSerializer.INSTANCE, null);
                state = input.decodeNullableSerializableElement(serialDesc, 1, StringSerializer.INSTANCE, null);
                points = input.decodeDoubleElement(serialDesc, 2);
                cash = input.decodeDoubleElement(serialDesc, 3);
                total = input.decodeDoubleElement(serialDesc, 4);
                bitMask = 31;
            } else {
                // Seeded with the defaults so that fields never seen in the input keep null or
                // 0.0; bitMask records which fields were actually read.
                cash = 0.0D;
                total = 0.0D;
                points = 0.0D;
                state = null;
                bitMask = 0;
                id = null;

                // Reads fields in any order until the input reports the end of the structure.
                boolean reading = true;
                while (reading) {
                    // The index -1 ends the loop, and any index above 4 is rejected with
                    // UnknownFieldException; a repeated key overwrites the earlier value while its
                    // bit simply stays set.
                    int index = input.decodeElementIndex(serialDesc);
                    if (index != -1) {
                        if (index != 0) {
                            if (index != 1) {
                                if (index != 2) {
                                    if (index != 3) {
                                        if (index != 4) {
                                            throw new UnknownFieldException(index);
                                        }

                                        total = input.decodeDoubleElement(serialDesc, 4);
                                        bitMask |= 16;
                                    } else {
                                        cash = input.decodeDoubleElement(serialDesc, 3);
                                        bitMask |= 8;
                                    }
                                } else {
                                    points = input.decodeDoubleElement(serialDesc, 2);
                                    bitMask |= 4;
                                }
                            } else {
                                state = input.decodeNullableSerializableElement(serialDesc, 1, StringSerializer.INSTANCE, state);
                                bitMask |= 2;
                            }
                        } else {
                            // The value read so far for this element is passed in as the previous
                            // value.
                            id = input.decodeNullableSerializableElement(serialDesc, 0, LongSerializer.INSTANCE, id);
                            bitMask |= 1;
                        }
                    } else {
                        reading = false;
                    }
                }
            }

            // Closing the structure only after all reads lets the format finish the object before
            // the DTO is built from the collected values and mask.
            input.endStructure(serialDesc);
            return new UdsTransactionResponseDto(bitMask, (Long) id, (String) state, points, cash, total, null);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            // Untyped bridge required by the serializer interface; a value of any other type fails
            // the cast with ClassCastException.
            serialize(encoder, (UdsTransactionResponseDto) value);
        }

        public void serialize(Encoder encoder, UdsTransactionResponseDto value) {
            // A null encoder or value is rejected before any structure is opened.
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor serialDesc = getDescriptor();
            // writeSelf must run between beginStructure and endStructure so its elements land
            // inside this object.
            CompositeEncoder output = encoder.beginStructure(serialDesc);
            UdsTransactionResponseDto.writeSelf(value, output, serialDesc);
            output.endStructure(serialDesc);
        }
    }

    /**
     * Holds the static serializer() entry point; the marker-taking constructor only forwards to
     * the private one and is what creates the static Companion field.
     */
    public static final class Companion {
        private Companion() {
        }

        public final KSerializer serializer() {
            return UdsTransactionResponseDto.Serializer.INSTANCE;
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
