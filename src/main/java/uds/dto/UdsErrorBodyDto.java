/*
 * Models an error response body and converts it with kotlinx.serialization; the body holds an
 * optional code, an optional message and a list of entries, and each entry holds four optional
 * strings. Decoding runs through the nested serializers. deserialize reads elements into locals,
 * records each element it reads as a bit in an int, and passes that mask to the bit-mask
 * constructor, which fills default values into slots whose bits are clear. Encoding goes the other
 * way: serialize opens a structure, calls the static writeSelf and closes it. The outer serializer
 * reaches the entry serializer only through slot 2 of the shared childSerializers array.
 */
package uds.dto;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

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
import kotlinx.serialization.internal.ArrayListSerializer;

public final class UdsErrorBodyDto {

    /**
     * Built once when the class loads, with a null marker; its serializer() method is how callers
     * obtain the UdsErrorBodyDtoSerializer singleton.
     */
    public static final UdsErrorBodyDtoCompanion Companion = new UdsErrorBodyDtoCompanion(null);
    public static final int STABILITY = 8;

    /**
     * Both strings end up null when their key is absent, and also when the key is present with a
     * null value, because they are decoded as nullable string elements.
     */
    private final String errorCode;
    private final String message;

    /**
     * A raw List filled by the ArrayListSerializer in slot 2; getErrors returns this same field
     * typed as List<UdsErrorBodyEntry>, with no copy and no per-item check.
     */
    private final List errors;

    /**
     * Indexed by descriptor element. Slots 0 and 1 stay null because the two string fields are
     * written with StringSerializer.INSTANCE directly. Slot 2 holds the list serializer for entries, and writeSelf,
     * childSerializers() and deserialize() all read it from here.
     */
    private static final KSerializer[] childSerializers = {
            null, null, new ArrayListSerializer(UdsErrorBodyEntry.UdsErrorBodyEntrySerializer.INSTANCE)
    };

    /**
     * Public so that the nested serializer can read slot 2. It returns the array itself, so
     * writing into it would change the serializer that writeSelf, childSerializers() and
     * deserialize() all use.
     */
    public static final KSerializer[] getChildSerializers() { return childSerializers; }

    public final String getErrorCode() { return errorCode; }

    public final String getMessage() { return message; }

    public final List<UdsErrorBodyEntry> getErrors() { return errors; }

    /**
     * Bit-mask constructor used by deserialize: bit 1 is errorCode, bit 2 is message and bit 4 is
     * errors, matching descriptor indices 0 to 2. For example, input with only a message key gives
     * seen1 = 2, so errorCode stays null, message takes the decoded value and errors becomes the
     * empty list. The marker argument is never read; it only sets this signature apart.
     */
    public UdsErrorBodyDto(int seen1, String errorCode, String message, List errors, SerializationConstructorMarker serializationConstructorMarker) {

        if((seen1 & 1) == 0) {
            this.errorCode = null;
        } else {
            this.errorCode = errorCode;
        }

        if((seen1 & 2) == 0) {
            this.message = null;
        } else {
            this.message = message;
        }

        // a missing "errors" key defaults to an empty list
        if((seen1 & 4) == 0) {
            this.errors = CollectionsKt.emptyList();
        } else {
            this.errors = errors;
        }

    }

    // ── writeSelf ────────────────────────────────────────────────────────────

    public static final void writeSelf(
            UdsErrorBodyDto self,
            CompositeEncoder output,
            SerialDescriptor serialDesc
    ) {

        // Writes the elements in index order 0, 1, 2, which must match the addElement order in
        // UdsErrorBodyDtoSerializer's descriptor. serialize calls this method between
        // beginStructure and endStructure, and it must not run outside that pair.
        KSerializer[] serializers = childSerializers;

        // A field is left out only when shouldEncodeElementDefault returns false for its index and the value equals the
        // constructor default. So a null errorCode normally produces no key, and reading that
        // output back restores null through the clear bit.
        if(!output.shouldEncodeElementDefault(serialDesc, 0) && self.errorCode == null) {
        } else {
            output.encodeNullableSerializableElement(serialDesc, 0, StringSerializer.INSTANCE, self.errorCode);
        }

        if(!output.shouldEncodeElementDefault(serialDesc, 1) && self.message == null) {
        } else {
            output.encodeNullableSerializableElement(serialDesc, 1, StringSerializer.INSTANCE, self.message);
        }

        // List equality makes any empty list match the default, so an empty ArrayList produced by
        // an earlier decode is also left out when defaults are not forced. A non-empty list is
        // written in every case.
        if(!output.shouldEncodeElementDefault(serialDesc, 2) && Intrinsics.areEqual(self.errors, CollectionsKt.emptyList())) {
        } else {
            output.encodeSerializableElement(serialDesc, 2, serializers[2], self.errors);
        }

    }

    /**
     * Compares all three fields with Intrinsics.areEqual. hashCode combines the same fields in the same order,
     * so equal objects hash alike.
     */
    @Override
    public boolean equals(Object other) {
        if(this == other) {
            return true;
        } else if(!(other instanceof uds.dto.UdsErrorBodyDto)) {
            return false;
        } else {
            uds.dto.UdsErrorBodyDto errorBodyDto = (uds.dto.UdsErrorBodyDto)other;
            if(!Intrinsics.areEqual(this.errorCode, errorBodyDto.errorCode)) {
                return false;
            } else if(!Intrinsics.areEqual(this.message, errorBodyDto.message)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.errors, errorBodyDto.errors);
            }
        }
    }

    @Override
    public int hashCode() {
        // Worked example: with errorCode and message both null and an empty errors list, the
        // result is (0 * 31 + 0) * 31 + 1 = 1, because an empty List hashes to 1.
        int result = this.errorCode == null ? 0 : this.errorCode.hashCode();
        result = result * 31 + (this.message == null ? 0 : this.message.hashCode());
        return result * 31 + this.errors.hashCode();
    }

    @Override
    public String toString() {
        // Null fields print as the text null, and the list prints through its own toString, which
        // calls each entry's toString in turn.
        return "UdsErrorBodyDto(errorCode=" +
                this.errorCode +
                ", message=" +
                this.message +
                ", errors=" +
                this.errors +
                ")";
    }

    /**
     * One item of the errors list: four optional strings, each defaulting to null when its key is
     * missing. Unlike the outer class, it has no shared child-serializer array; every element is
     * encoded and decoded with StringSerializer.INSTANCE directly.
     */
    public static final class UdsErrorBodyEntry {

        public static final UdsErrorBodyEntryCompanion Companion = new UdsErrorBodyEntryCompanion(null);

        private final String errorCode;
        private final String message;
        private final String field;
        private final String value;

        /**
         * Bits 1, 2, 4 and 8 map to errorCode, message, field and value. For example, input
         * holding only field and value gives seen1 = 4 | 8 = 12, which leaves errorCode and
         * message null.
         */
        public UdsErrorBodyEntry(int seen1, String errorCode, String message, String field, String value, SerializationConstructorMarker serializationConstructorMarker) {

            if((seen1 & 1) == 0) {
                this.errorCode = null;
            } else {
                this.errorCode = errorCode;
            }

            if((seen1 & 2) == 0) {
                this.message = null;
            } else {
                this.message = message;
            }

            if((seen1 & 4) == 0) {
                this.field = null;
            } else {
                this.field = field;
            }

            if((seen1 & 8) == 0) {
                this.value = null;
            } else {
                this.value = value;
            }

        }

        // ── writeSelf ────────────────────────────────────────────────────────

        public static final void writeSelf(
                UdsErrorBodyEntry self,
                CompositeEncoder output,
                SerialDescriptor serialDesc
        ) {

            // Each of the four fields follows one rule: it is written when shouldEncodeElementDefault returns true for its
            // index or when the value is not null.
            if (
                    !output.shouldEncodeElementDefault(serialDesc, 0) &&
                            self.errorCode == null
            ) {
            } else {
                output.encodeNullableSerializableElement(serialDesc, 0, StringSerializer.INSTANCE, self.errorCode);
            }

            if (
                    !output.shouldEncodeElementDefault(serialDesc, 1) &&
                            self.message == null
            ) {
            } else {
                output.encodeNullableSerializableElement(serialDesc, 1, StringSerializer.INSTANCE, self.message);
            }

            if (
                    !output.shouldEncodeElementDefault(serialDesc, 2) &&
                            self.field == null
            ) {
            } else {
                output.encodeNullableSerializableElement(serialDesc, 2, StringSerializer.INSTANCE, self.field);
            }

            if (
                    !output.shouldEncodeElementDefault(serialDesc, 3) &&
                            self.value == null
            ) {
            } else {
                output.encodeNullableSerializableElement(serialDesc, 3, StringSerializer.INSTANCE, self.value);
            }

        }

        public final String getErrorCode() {
            return errorCode;
        }

        public final String getField() {
            return field;
        }

        public final String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            // The printed prefix is Entry, not the class name, so log output shows Entry(...) for
            // these objects.
            return "Entry(errorCode=" +
                    this.errorCode +
                    ", message=" +
                    this.message +
                    ", field=" +
                    this.field +
                    ", value=" +
                    this.value +
                    ')';
        }

        @Override
        public int hashCode() {
            // A null field adds 0 before each multiply by 31, so an entry with all four fields
            // null hashes to 0. equals treats two such entries as equal, which keeps the two
            // methods consistent.
            int result = this.errorCode == null ? 0 : this.errorCode.hashCode();
            result = result * 31 + (this.message == null ? 0 : this.message.hashCode());
            result = result * 31 + (this.field == null ? 0 : this.field.hashCode());
            return result * 31 + (this.value == null ? 0
                    : this.value.hashCode());
        }

        @Override
        public boolean equals(Object other) {
            // Compares fields in the same order that hashCode combines them; Intrinsics.areEqual
            // counts two nulls as equal.
            if(this == other) {
                return true;
            } else if(!(other instanceof uds.dto.UdsErrorBodyDto.UdsErrorBodyEntry)) {
                return false;
            } else {
                uds.dto.UdsErrorBodyDto.UdsErrorBodyEntry entry = (uds.dto.UdsErrorBodyDto.UdsErrorBodyEntry)other;
                if(!Intrinsics.areEqual(this.errorCode, entry.errorCode)) {
                    return false;
                } else if(!Intrinsics.areEqual(this.message, entry.message)) {
                    return false;
                } else if(!Intrinsics.areEqual(this.field, entry.field)) {
                    return false;
                } else {
                    return Intrinsics.areEqual(this.value, entry.value);
                }
            }
        }

        /**
         * Stateless singleton that maps UdsErrorBodyEntry to and from a four-element structure.
         * The outer serializer reaches it only through the ArrayListSerializer stored in
         * UdsErrorBodyDto.childSerializers.
         */
        public static final class UdsErrorBodyEntrySerializer implements GeneratedSerializer {

            /**
             * Static initializers run in text order, so INSTANCE is already set when the static
             * block below passes it to the descriptor as its owner.
             */
            public static final UdsErrorBodyEntrySerializer INSTANCE = new uds.dto.UdsErrorBodyDto.UdsErrorBodyEntry.UdsErrorBodyEntrySerializer();
            public static final int STABILITY;
            private static final SerialDescriptor descriptor;

            static {
                STABILITY = 8;
                // The serial name is a fixed string that does not follow the Java package or
                // class, so moving or renaming this class leaves it unchanged. The four elements
                // get indices 0 to 3 in the order of the addElement calls below.
                PluginGeneratedSerialDescriptor serialDesc = new PluginGeneratedSerialDescriptor("com.mellelor.pos.lib.bonus_systems.uds.dto.UdsErrorBodyDto.Entry", INSTANCE, 4);
                // Passing true marks each element as optional, so a format may leave a key out and
                // deserialize still succeeds, with that element's bit left clear.
                serialDesc.addElement("errorCode", true);
                serialDesc.addElement("message", true);
                serialDesc.addElement("field", true);
                serialDesc.addElement("value", true);
                descriptor = serialDesc;
            }

            private UdsErrorBodyEntrySerializer() {
            }

            @Override
            public final SerialDescriptor getDescriptor() { return descriptor; }

            @Override
            public KSerializer[] typeParametersSerializers() { return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this); }

            /**
             * Untyped bridge required by the KSerializer interface; a value of any other type
             * fails on the cast.
             */
            @Override
            public void serialize(Encoder encoder, Object value) {
                serialize(encoder, (UdsErrorBodyEntry) value);
            }

            @Override
            public final KSerializer[] childSerializers() {
                StringSerializer stringSerializer = StringSerializer.INSTANCE;
                // One entry per element, in descriptor order; all four wrap the same string
                // serializer with BuiltinSerializersKt.getNullable.
                return new KSerializer[]{BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer)};
            }

            @Override
            public final UdsErrorBodyEntry deserialize(final Decoder decoder) {
                // Throws before any decoding starts when decoder is null.
                Intrinsics.checkNotNullParameter(decoder, "decoder");
                SerialDescriptor serialDesc = descriptor;
                CompositeDecoder string = decoder.beginStructure(serialDesc);
                // When decodeSequentially() is true, all elements are read in index order and every bit is set (15
                // = 1|2|4|8). Otherwise keys come in any order, and only those present set their
                // bit.
                final boolean decodeSequentially = string.decodeSequentially();
                String errorCode = null;
                String message = null;
                String field = null;
                String value = null;
                int seen = 0;

                if(decodeSequentially) {
                    StringSerializer stringSerializer = StringSerializer.INSTANCE;
                    // Sequential mode reads every element once, in index order, and passes null as
                    // the previous value because nothing has been read yet.
                    errorCode = (String) string.decodeNullableSerializableElement(serialDesc, 0, stringSerializer, null);
                    message = (String) string.decodeNullableSerializableElement(serialDesc, 1, stringSerializer, null);
                    field = (String) string.decodeNullableSerializableElement(serialDesc, 2, stringSerializer, null);
                    value = (String) string.decodeNullableSerializableElement(serialDesc, 3, stringSerializer, null);
                    seen = 15;
                } else {
                    boolean reading = true;

                    while(reading) {
                        // -1 ends the object. Any index above 3 throws UnknownFieldException instead of being
                        // skipped.
                        int index = string.decodeElementIndex(serialDesc);
                        if(index != -1) {
                            if(index != 0) {
                                if(index != 1) {
                                    if(index != 2) {
                                        if(index != 3) {
                                            throw new UnknownFieldException(index);
                                        }

                                        // The current local is passed in as the previous value. If
                                        // a key repeats, it is read again and the local takes
                                        // whatever the second read returns, while the OR leaves
                                        // the bit set as before.
                                        value = (String) string.decodeNullableSerializableElement(serialDesc, 3, StringSerializer.INSTANCE, value);
                                        seen |= 8;
                                    } else {
                                        field = (String) string.decodeNullableSerializableElement(serialDesc, 2, StringSerializer.INSTANCE, field);
                                        seen |= 4;
                                    }
                                } else {
                                    message = (String) string.decodeNullableSerializableElement(serialDesc, 1, StringSerializer.INSTANCE, message);
                                    seen |= 2;
                                }
                            } else {
                                errorCode = (String) string.decodeNullableSerializableElement(serialDesc, 0, StringSerializer.INSTANCE, errorCode);
                                seen |= 1;
                            }
                        } else {
                            reading = false;
                        }
                    }
                }

                // The structure is closed before the entry is built from the four locals and the
                // seen mask.
                string.endStructure(serialDesc);
                return new uds.dto.UdsErrorBodyDto.UdsErrorBodyEntry(seen, errorCode, message, field, value, null);
            }

            /**
             * Typed entry point: it rejects null arguments, opens the structure, hands the element
             * writes to writeSelf and then closes the structure.
             */
            public final void serialize(Encoder encoder, UdsErrorBodyEntry value) {
                Intrinsics.checkNotNullParameter(encoder, "encoder");
                Intrinsics.checkNotNullParameter(value, "value");
                SerialDescriptor serialDesc = descriptor;
                CompositeEncoder output = encoder.beginStructure(serialDesc);
                writeSelf(value, output, serialDesc);
                output.endStructure(serialDesc);
            }

        }

        /**
         * serializer() returns the single UdsErrorBodyEntrySerializer instance. The public
         * constructor that takes an unused marker exists so the static Companion field can be
         * built, and it delegates to the private constructor.
         */
        public static final class UdsErrorBodyEntryCompanion {
            private UdsErrorBodyEntryCompanion() {
            }

            public final KSerializer serializer() {
                return UdsErrorBodyEntrySerializer.INSTANCE;
            }

            public UdsErrorBodyEntryCompanion(DefaultConstructorMarker marker) {
                this();
            }
        }
    }

    /**
     * Serializer for the outer body. Its descriptor numbers errorCode, message and errors as 0, 1
     * and 2, and both writeSelf and deserialize depend on that numbering.
     */
    public static final class UdsErrorBodyDtoSerializer implements GeneratedSerializer {

        public static final UdsErrorBodyDtoSerializer INSTANCE;
        public static final int STABILITY;
        private static final SerialDescriptor descriptor;

        static {
            // Created through a local variable first, so the same object becomes INSTANCE and is
            // also passed to the descriptor as its owner.
            UdsErrorBodyDtoSerializer udsErrorBodyDtoSerializer = new UdsErrorBodyDtoSerializer();
            INSTANCE = udsErrorBodyDtoSerializer;
            STABILITY = 8;
            PluginGeneratedSerialDescriptor serialDesc = new PluginGeneratedSerialDescriptor("com.mellelor.pos.lib.bonus_systems.uds.dto.UdsErrorBodyDto", udsErrorBodyDtoSerializer, 3);
            // All three elements are optional. This is what lets deserialize leave bits clear, and
            // the constructor then fills in null, null and the empty list.
            serialDesc.addElement("errorCode", true);
            serialDesc.addElement("message", true);
            serialDesc.addElement("errors", true);
            descriptor = serialDesc;
        }

        private UdsErrorBodyDtoSerializer() {
        }

        @Override
        public final SerialDescriptor getDescriptor() { return descriptor; }

        @Override
        public KSerializer[] typeParametersSerializers() { return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this); }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (UdsErrorBodyDto) value);
        }

        @Override
        public final KSerializer[] childSerializers() {
            // The two strings are wrapped as nullable, while slot 2 is taken unchanged from the
            // shared array, so errors is described as a non-nullable list of entries.
            KSerializer[] serializers = UdsErrorBodyDto.getChildSerializers();
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            return new KSerializer[]{BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer), serializers[2]};
        }

        @Override
        public final UdsErrorBodyDto deserialize(final Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor serialDesc = descriptor;
            CompositeDecoder string = decoder.beginStructure(serialDesc);
            // Reads the shared array so that decoding uses the same list serializer that writeSelf
            // uses for encoding.
            KSerializer[] serializers = UdsErrorBodyDto.getChildSerializers();
            final boolean decodeSequentially = string.decodeSequentially();
            String errorCode = null;
            String message = null;
            List errors = null;
            int seen = 0;

            if (decodeSequentially) {
                StringSerializer stringSerializer = StringSerializer.INSTANCE;
                errorCode = (String) string.decodeNullableSerializableElement(serialDesc, 0, stringSerializer, null);
                message = (String) string.decodeNullableSerializableElement(serialDesc, 1, stringSerializer, null);
                // The list is read through decodeSerializableElement with serializers[2], while the strings use decodeNullableSerializableElement. seen =
                // 7 marks all three elements as read.
                errors = (List) string.decodeSerializableElement(serialDesc, 2, serializers[2], null);
                seen = 7;
            } else {
                boolean reading = true;

                while (reading) {
                    // An index of -1 ends the loop, indices 0 to 2 read their element and set its
                    // bit, and any other index throws UnknownFieldException.
                    int index = string.decodeElementIndex(serialDesc);

                    if (index != -1) {
                        if (index != 0) {
                            if (index != 1) {
                                if (index != 2) {
                                    throw new UnknownFieldException(index);
                                }

                                // If errors appears twice, the first result is passed in as the
                                // previous value and the local takes whatever the second read
                                // returns.
                                errors = (List) string.decodeSerializableElement(serialDesc, 2, serializers[2], errors);
                                seen |= 4;
                            } else {
                                message = (String) string.decodeNullableSerializableElement(serialDesc, 1, StringSerializer.INSTANCE, message);
                                seen |= 2;
                            }
                        } else {
                            errorCode = (String) string.decodeNullableSerializableElement(serialDesc, 0, StringSerializer.INSTANCE, errorCode);
                            seen |= 1;
                        }
                    } else {
                        reading = false;
                    }
                }
            }

            string.endStructure(serialDesc);
            // When the errors key is missing, the local is still null, but bit 4 is clear, so the
            // constructor stores the empty list instead of null.
            return new uds.dto.UdsErrorBodyDto(
                    seen,
                    errorCode,
                    message,
                    errors,
                    null
            );

        }

        /**
         * Entry point for encoding the whole body. The items inside errors are written by the list
         * serializer from the shared array, which uses UdsErrorBodyEntrySerializer for each item.
         */
        public final void serialize(Encoder encoder, UdsErrorBodyDto value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor serialDesc = descriptor;
            CompositeEncoder output = encoder.beginStructure(serialDesc);
            UdsErrorBodyDto.writeSelf(value, output, serialDesc);
            output.endStructure(serialDesc);
        }

    }

    /**
     * Gives static access to UdsErrorBodyDtoSerializer.INSTANCE; the constructor that takes a
     * marker only delegates to the private constructor.
     */
    public static final class UdsErrorBodyDtoCompanion {
        private UdsErrorBodyDtoCompanion() {
        }

        public final KSerializer serializer() {
            return UdsErrorBodyDtoSerializer.INSTANCE;
        }

        public UdsErrorBodyDtoCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
