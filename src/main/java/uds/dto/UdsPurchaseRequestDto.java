/*
 * Models a purchase request with an optional code, participant and nonce, plus a required cashier
 * and receipt, and gives each type a kotlinx.serialization serializer. Each serialize call opens a
 * structure, passes the object to its type's static write and closes the structure. write always
 * emits required elements, and emits optional ones only when they are non-null or the encoder asks
 * for defaults. Each deserialize reads elements into locals and sets one bit per index seen, then
 * passes that mask to a constructor that rejects missing required bits and nulls absent optional
 * fields. Companions return the single serializer instances, whose descriptors are built in static
 * blocks.
 */
package uds.dto;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;
import kotlinx.serialization.internal.DoubleSerializer;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

/**
 * UDS — оформление покупки.
 */
public final class UdsPurchaseRequestDto {
    /**
     * Optional element 0, presence bit 1; it is null whenever the input did not carry it.
     */
    private final String code;
    /**
     * Optional element 1, presence bit 2; it is encoded through ParticipantSerializer, so the
     * nested object keeps its own optional fields.
     */
    private final Participant participant;
    /**
     * Optional element 2, presence bit 4.
     */
    private final String nonce;
    /**
     * Required element 3, presence bit 8; the deserialization constructor throws if this bit is
     * missing.
     */
    private final Cashier cashier;
    /**
     * Required element 4, presence bit 16; it is checked together with cashier through the
     * combined mask 24.
     */
    private final Receipt receipt;

    /**
     * Stores the references as given, with no checks. Because hashCode and write use cashier and
     * receipt directly, callers are expected to pass non-null values for both.
     */
    public UdsPurchaseRequestDto(String code, Participant participant, String nonce, Cashier cashier, Receipt receipt) {
        this.code = code;
        this.participant = participant;
        this.nonce = nonce;
        this.cashier = cashier;
        this.receipt = receipt;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UdsPurchaseRequestDto)) return false;
        UdsPurchaseRequestDto that = (UdsPurchaseRequestDto) o;
        if (!Intrinsics.areEqual(this.code, that.code)) return false;
        if (!Intrinsics.areEqual(this.participant, that.participant)) return false;
        if (!Intrinsics.areEqual(this.nonce, that.nonce)) return false;
        if (!Intrinsics.areEqual(this.cashier, that.cashier)) return false;
        return Intrinsics.areEqual(this.receipt, that.receipt);
    }

    @Override
    public int hashCode() {
        return ((((code == null ? 0 : code.hashCode()) * 31 + (participant == null ? 0 : participant.hashCode())) * 31
                + (nonce == null ? 0 : nonce.hashCode())) * 31 + cashier.hashCode()) * 31 + receipt.hashCode();
    }

    @Override
    public String toString() {
        return "UdsPurchaseRequestDto(code=" + code + ", participant=" + participant + ", nonce=" + nonce
                + ", cashier=" + cashier + ", receipt=" + receipt + ")";
    }

    /**
     * Identifies the buyer by uid or phone. Both are optional, and the outer request may omit the
     * whole participant.
     */
    public static final class Participant {
        private final String uid;
        private final String phone;

        public Participant(String uid, String phone) {
            this.uid = uid;
            this.phone = phone;
        }

        // Конструктор со значениями по умолчанию: биты mask отмечают параметры, замененные на null.
        public Participant(String uid, String phone, int mask, DefaultConstructorMarker marker) {
            // Bit 1 of mask replaces uid with null and bit 2 replaces phone with null. For
            // example, mask 2 keeps the given uid and drops the phone. The marker argument is not
            // read.
            this((mask & 1) != 0 ? null : uid, (mask & 2) != 0 ? null : phone);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Participant)) return false;
            Participant that = (Participant) o;
            if (!Intrinsics.areEqual(this.uid, that.uid)) return false;
            return Intrinsics.areEqual(this.phone, that.phone);
        }

        @Override
        public int hashCode() {
            // For example, uid null and phone with hash p gives 0 * 31 + p = p.
            return (uid == null ? 0 : uid.hashCode()) * 31 + (phone == null ? 0 : phone.hashCode());
        }

        @Override
        public String toString() {
            return "Participant(uid=" + uid + ", phone=" + phone + ")";
        }

        /**
         * Static entry point that callers use to obtain ParticipantSerializer.instance.
         */
        public static final Companion Companion = new Companion(null);

        // Конструктор для десериализации: биты seenarg1 отмечают присутствующие поля.
        public Participant(int seenarg1, String uid, String phone, SerializationConstructorMarker serializationConstructorMarker) {
            // No element is required, so there is no missing-field check. A clear bit forces null
            // even if a non-null argument was passed.
            if ((seenarg1 & 1) == 0) {
                this.uid = null;
            } else {
                this.uid = uid;
            }

            if ((seenarg1 & 2) == 0) {
                this.phone = null;
            } else {
                this.phone = phone;
            }
        }

        /**
         * Emits uid as index 0 and phone as index 1, matching the descriptor order. It must run
         * between beginStructure and endStructure, which the typed serialize provides.
         */
        public static final void write(Participant $this, CompositeEncoder output, SerialDescriptor serialDesc) {
            // An optional field is emitted when output.shouldEncodeElementDefault returns true for its index or when the
            // value is non-null. Otherwise a null uid or phone is left out of the output.
            if (output.shouldEncodeElementDefault(serialDesc, 0) || $this.uid != null) {
                output.encodeNullableSerializableElement(serialDesc, 0, StringSerializer.INSTANCE, $this.uid);
            }

            if (output.shouldEncodeElementDefault(serialDesc, 1) || $this.phone != null) {
                output.encodeNullableSerializableElement(serialDesc, 1, StringSerializer.INSTANCE, $this.phone);
            }
        }

        /**
         * Stateless singleton; both serialize and deserialize work only through the shared
         * descriptor and the static helpers of Participant.
         */
        public static final class ParticipantSerializer implements GeneratedSerializer {
            /**
             * The only instance. It is returned by Companion.serializer and used by the outer
             * serializer for element 1.
             */
            public static final ParticipantSerializer instance;
            public static final int stable;
            /**
             * Two elements, both marked optional in the static block; its element order fixes the
             * indexes used by write and deserialize.
             */
            private static final SerialDescriptor descriptor;

            private ParticipantSerializer() {
            }

            @Override
            public final SerialDescriptor getDescriptor() {
                return descriptor;
            }

            @Override
            public KSerializer[] typeParametersSerializers() {
                // There are no type parameters here; the call delegates to the interface's default
                // implementation.
                return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
            }

            @Override
            public void serialize(Encoder encoder, Object value) {
                // Bridge from the untyped interface method; a value that is not a Participant
                // fails the cast with ClassCastException.
                serialize(encoder, (Participant) value);
            }

            @Override
            public final KSerializer[] childSerializers() {
                StringSerializer stringSerializer = StringSerializer.INSTANCE;
                // Both elements use the string serializer wrapped by BuiltinSerializersKt.getNullable. Every field in this
                // file that may be null gets the same wrapping.
                return new KSerializer[]{BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer)};
            }

            @Override
            public final Participant deserialize(Decoder decoder) {
                int i;
                // Both start as null so that an element absent from the input stays null. Each is
                // also passed back as the previous value when its index is read again.
                String str = null;
                String str2 = null;
                int i2;
                CompositeDecoder input = decoder.beginStructure(descriptor);
                // When input.decodeSequentially() is true, both fields are read once in index order, the loop is
                // skipped and the mask is set to 3 (both bits).
                if (input.decodeSequentially()) {
                    StringSerializer pVar = StringSerializer.INSTANCE;
                    str = (String) input.decodeNullableSerializableElement(descriptor, 0, pVar, null);
                    str2 = (String) input.decodeNullableSerializableElement(descriptor, 1, pVar, null);
                    i2 = 3;
                } else {
                    i = 0;
                    // Otherwise indexes arrive one at a time from input.decodeElementIndex until -1. Each index
                    // seen sets its presence bit, and any index outside 0..1 throws UnknownFieldException.
                    int loop = 1;
                    while (loop != 0) {
                        // Returns the next element index present in the input, or -1 once the
                        // structure has no more elements.
                        int idx = input.decodeElementIndex(descriptor);
                        if (idx == -1) {
                            loop = 0;
                        } else if (idx == 0) {
                            str = (String) input.decodeNullableSerializableElement(descriptor, 0, StringSerializer.INSTANCE, str);
                            i |= 1;
                        } else if (idx == 1) {
                            str2 = (String) input.decodeNullableSerializableElement(descriptor, 1, StringSerializer.INSTANCE, str2);
                            i |= 2;
                        } else {
                            throw new UnknownFieldException(idx);
                        }
                    }
                    i2 = i;
                }

                // input.endStructure ends the structure on both branches, before the object is built.
                input.endStructure(descriptor);
                // For input carrying only phone, i2 is 2, so the constructor keeps phone and sets
                // uid to null.
                return new Participant(i2, str, str2, null);
            }

            /**
             * The order begin, write, end is required; write alone does not open or close the
             * structure.
             */
            public final void serialize(Encoder encoder, Participant value) {
                CompositeEncoder output = encoder.beginStructure(descriptor);
                Participant.write(value, output, descriptor);
                output.endStructure(descriptor);
            }

            static {
                stable = 8;
                instance = new ParticipantSerializer();
                // The element count 2 must match the number of addElement calls below and the
                // indexes handled in write and deserialize.
                PluginGeneratedSerialDescriptor pluginGenerated = new PluginGeneratedSerialDescriptor("com.mellelor.pos.lib.bonus_systems.uds.dto.UdsPurchaseRequestDto.Participant", instance, 2);
                // The second argument true marks the element optional, which is why a missing uid
                // does not trigger a missing-field error.
                pluginGenerated.addElement("uid", true);
                pluginGenerated.addElement("phone", true);
                descriptor = pluginGenerated;
            }
        }

        /**
         * Holder for the serializer accessor; the private constructor is reached through the
         * marker constructor used by the static Companion field.
         */
        public static final class Companion {
            private Companion() {
            }

            public Companion(DefaultConstructorMarker marker) {
                this();
            }

            /**
             * Returns the shared singleton, so every caller uses the same descriptor.
             */
            public final KSerializer serializer() {
                return ParticipantSerializer.instance;
            }
        }
    }

    /**
     * Identifies the cashier by external id and name. The outer request requires a Cashier object,
     * but both of its fields may still be absent.
     */
    public static final class Cashier {
        private final String externalId;
        private final String name;

        public Cashier(String externalId, String name) {
            this.externalId = externalId;
            this.name = name;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Cashier)) return false;
            Cashier that = (Cashier) o;
            // Same rule as Participant: both fields must match, and two nulls count as equal.
            if (!Intrinsics.areEqual(this.externalId, that.externalId)) return false;
            return Intrinsics.areEqual(this.name, that.name);
        }

        @Override
        public int hashCode() {
            // Null fields contribute 0; for example, externalId with hash e and name null gives e
            // * 31.
            return (externalId == null ? 0 : externalId.hashCode()) * 31 + (name == null ? 0 : name.hashCode());
        }

        @Override
        public String toString() {
            return "Cashier(externalId=" + externalId + ", name=" + name + ")";
        }

        /**
         * Static accessor for CashierSerializer.instance.
         */
        public static final Companion Companion = new Companion(null);

        // Конструктор для десериализации: биты seenarg1 отмечают присутствующие поля.
        public Cashier(int seenarg1, String externalId, String name, SerializationConstructorMarker serializationConstructorMarker) {
            // With no required element there is no missing-field check; mask 1 keeps externalId
            // and sets name to null.
            if ((seenarg1 & 1) == 0) {
                this.externalId = null;
            } else {
                this.externalId = externalId;
            }

            if ((seenarg1 & 2) == 0) {
                this.name = null;
            } else {
                this.name = name;
            }
        }

        /**
         * Emits externalId as index 0 and name as index 1. It is called only from
         * CashierSerializer.serialize, inside the structure that method opens.
         */
        public static final void write(Cashier $this, CompositeEncoder output, SerialDescriptor serialDesc) {
            // Each name is emitted only when output.shouldEncodeElementDefault returns true for its index or the value is
            // non-null.
            if (output.shouldEncodeElementDefault(serialDesc, 0) || $this.externalId != null) {
                output.encodeNullableSerializableElement(serialDesc, 0, StringSerializer.INSTANCE, $this.externalId);
            }

            if (output.shouldEncodeElementDefault(serialDesc, 1) || $this.name != null) {
                output.encodeNullableSerializableElement(serialDesc, 1, StringSerializer.INSTANCE, $this.name);
            }
        }

        /**
         * Singleton serializer for the required cashier element of the outer request.
         */
        public static final class CashierSerializer implements GeneratedSerializer {
            public static final CashierSerializer instance;
            public static final int stable;
            private static final SerialDescriptor descriptor;

            private CashierSerializer() {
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
                serialize(encoder, (Cashier) value);
            }

            @Override
            public final KSerializer[] childSerializers() {
                StringSerializer stringSerializer = StringSerializer.INSTANCE;
                // Both children are nullable strings, matching the two optional elements.
                return new KSerializer[]{BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(stringSerializer)};
            }

            @Override
            public final Cashier deserialize(Decoder decoder) {
                int i;
                String str = null;
                String str2 = null;
                int i2;
                // Opening the structure with descriptor ties the element indexes below to the
                // order declared in the static block.
                CompositeDecoder input = decoder.beginStructure(descriptor);
                // When input.decodeSequentially() is true, both fields are read in index order and the mask is 3.
                if (input.decodeSequentially()) {
                    StringSerializer pVar = StringSerializer.INSTANCE;
                    str = (String) input.decodeNullableSerializableElement(descriptor, 0, pVar, null);
                    str2 = (String) input.decodeNullableSerializableElement(descriptor, 1, pVar, null);
                    i2 = 3;
                } else {
                    i = 0;
                    int loop = 1;
                    while (loop != 0) {
                        // Indexes are read until -1. Index 0 sets bit 1, index 1 sets bit 2, and
                        // anything else throws UnknownFieldException.
                        int idx = input.decodeElementIndex(descriptor);
                        if (idx == -1) {
                            loop = 0;
                        } else if (idx == 0) {
                            str = (String) input.decodeNullableSerializableElement(descriptor, 0, StringSerializer.INSTANCE, str);
                            i |= 1;
                        } else if (idx == 1) {
                            str2 = (String) input.decodeNullableSerializableElement(descriptor, 1, StringSerializer.INSTANCE, str2);
                            i |= 2;
                        } else {
                            // An index outside 0..1 means the decoder reported an element this
                            // descriptor does not declare.
                            throw new UnknownFieldException(idx);
                        }
                    }
                    i2 = i;
                }

                input.endStructure(descriptor);
                // An empty cashier object in the input gives mask 0 and a Cashier with both fields
                // null; the outer request still counts the cashier as present.
                return new Cashier(i2, str, str2, null);
            }

            /**
             * Opens the structure, delegates field output to Cashier.write, then closes it; the
             * outer write reaches here through encodeSerializableElement.
             */
            public final void serialize(Encoder encoder, Cashier value) {
                CompositeEncoder output = encoder.beginStructure(descriptor);
                Cashier.write(value, output, descriptor);
                output.endStructure(descriptor);
            }

            static {
                stable = 8;
                instance = new CashierSerializer();
                // Two elements; indexes 0 and 1 below must line up with write and deserialize.
                PluginGeneratedSerialDescriptor pluginGenerated = new PluginGeneratedSerialDescriptor("com.mellelor.pos.lib.bonus_systems.uds.dto.UdsPurchaseRequestDto.Cashier", instance, 2);
                pluginGenerated.addElement("externalId", true);
                pluginGenerated.addElement("name", true);
                descriptor = pluginGenerated;
            }
        }

        public static final class Companion {
            private Companion() {
            }

            public Companion(DefaultConstructorMarker marker) {
                this();
            }

            public final KSerializer serializer() {
                return CashierSerializer.instance;
            }
        }
    }

    /**
     * Holds the receipt amounts as doubles, with optional number and skipLoyaltyTotal strings. The
     * amounts are required on input and are always written on output.
     */
    public static final class Receipt {
        /**
         * Element 0, presence bit 1, required.
         */
        private final double total;
        /**
         * Element 1, presence bit 2, required.
         */
        private final double cash;
        /**
         * Element 2, presence bit 4, required.
         */
        private final double points;
        /**
         * Element 3, presence bit 8, optional.
         */
        private final String number;
        /**
         * Element 4, presence bit 16, optional; held as a String, not a number.
         */
        private final String skipLoyaltyTotal;

        /**
         * Stores all five values unchanged; no relation between total, cash and points is checked.
         */
        public Receipt(double total, double cash, double points, String number, String skipLoyaltyTotal) {
            this.total = total;
            this.cash = cash;
            this.points = points;
            this.number = number;
            this.skipLoyaltyTotal = skipLoyaltyTotal;
        }

        // Конструктор со значениями по умолчанию: биты mask отмечают параметры, замененные на null.
        public Receipt(double total, double cash, double points, String number, String skipLoyaltyTotal, int mask, DefaultConstructorMarker marker) {
            // Only bits 8 and 16 are tested, because they match the two string parameters; the
            // three doubles are always used as given. For example, mask 24 sets both number and
            // skipLoyaltyTotal to null.
            this(total, cash, points, (mask & 8) != 0 ? null : number, (mask & 16) != 0 ? null : skipLoyaltyTotal);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Receipt)) return false;
            Receipt that = (Receipt) o;
            if (Double.compare(this.total, that.total) != 0) return false;
            if (Double.compare(this.cash, that.cash) != 0) return false;
            if (Double.compare(this.points, that.points) != 0) return false;
            if (!Intrinsics.areEqual(this.number, that.number)) return false;
            return Intrinsics.areEqual(this.skipLoyaltyTotal, that.skipLoyaltyTotal);
        }

        @Override
        public int hashCode() {
            // Double.hashCode agrees with the Double.compare equality used in equals, so 0.0 and
            // -0.0 hash differently, as their equality requires.
            return (((Double.hashCode(total) * 31 + Double.hashCode(cash)) * 31 + Double.hashCode(points)) * 31
                    + (number == null ? 0 : number.hashCode())) * 31 + (skipLoyaltyTotal == null ? 0 : skipLoyaltyTotal.hashCode());
        }

        @Override
        public String toString() {
            return "Receipt(total=" + total + ", cash=" + cash + ", points=" + points
                    + ", number=" + number + ", skipLoyaltyTotal=" + skipLoyaltyTotal + ")";
        }

        /**
         * Static accessor for ReceiptSerializer.instance.
         */
        public static final Companion Companion = new Companion(null);

        // Конструктор для десериализации: биты seenarg1 отмечают присутствующие поля.
        public Receipt(int seenarg1, double total, double cash, double points, String number, String skipLoyaltyTotal, SerializationConstructorMarker serializationConstructorMarker) {
            // 7 is bits 1|2|4 for total, cash and points. For example, seenarg1 = 11 (total, cash,
            // number) fails this check because 11 & 7 is 3. PluginExceptionsKt.throwMissingFieldException then gets the seen mask, the
            // required mask and the descriptor.
            if (7 != (seenarg1 & 7)) {
                PluginExceptionsKt.throwMissingFieldException(seenarg1, 7, ReceiptSerializer.instance.getDescriptor());
            }

            // Reached only when all three amount bits are set, so the amounts are taken as given
            // with no presence test.
            this.total = total;
            this.cash = cash;
            this.points = points;
            // Bit 8 marks number; a clear bit leaves it null.
            if ((seenarg1 & 8) == 0) {
                this.number = null;
            } else {
                this.number = number;
            }

            // Bit 16 marks skipLoyaltyTotal; a clear bit leaves it null.
            if ((seenarg1 & 16) == 0) {
                this.skipLoyaltyTotal = null;
            } else {
                this.skipLoyaltyTotal = skipLoyaltyTotal;
            }
        }

        public static final void write(Receipt $this, CompositeEncoder output, SerialDescriptor serialDesc) {
            // The three amounts are written unconditionally, so 0.0 is emitted as well; only the
            // two strings can be left out.
            output.encodeDoubleElement(serialDesc, 0, $this.total);
            output.encodeDoubleElement(serialDesc, 1, $this.cash);
            output.encodeDoubleElement(serialDesc, 2, $this.points);
            if (output.shouldEncodeElementDefault(serialDesc, 3) || $this.number != null) {
                output.encodeNullableSerializableElement(serialDesc, 3, StringSerializer.INSTANCE, $this.number);
            }

            if (output.shouldEncodeElementDefault(serialDesc, 4) || $this.skipLoyaltyTotal != null) {
                output.encodeNullableSerializableElement(serialDesc, 4, StringSerializer.INSTANCE, $this.skipLoyaltyTotal);
            }
        }

        /**
         * Singleton serializer for the required receipt element; its descriptor marks the three
         * amounts as required.
         */
        public static final class ReceiptSerializer implements GeneratedSerializer {
            public static final ReceiptSerializer instance;
            public static final int stable;
            private static final SerialDescriptor descriptor;

            private ReceiptSerializer() {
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
                serialize(encoder, (Receipt) value);
            }

            @Override
            public final KSerializer[] childSerializers() {
                // The amounts use DoubleSerializer.INSTANCE directly, and the strings use the wrapped form used for
                // nullable fields.
                return new KSerializer[]{DoubleSerializer.INSTANCE, DoubleSerializer.INSTANCE, DoubleSerializer.INSTANCE, BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE), BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE)};
            }

            @Override
            public final Receipt deserialize(Decoder decoder) {
                int i;
                CompositeDecoder input = decoder.beginStructure(descriptor);
                boolean composite = input.decodeSequentially();
                // The locals are named out of order: d6 holds total, d5 holds cash, d4 holds
                // points, str4 holds number and str5 holds skipLoyaltyTotal. The final constructor
                // call passes them in that order.
                double d4 = 0.0;
                String str4 = null;
                double d5 = 0.0;
                String str5 = null;
                double d6 = 0.0;
                int i2;
                // When input.decodeSequentially() is true, all five elements are read in index order and the mask
                // is 31.
                if (composite) {
                    // In sequential mode each element is read exactly once by index, so all
                    // presence bits are treated as set.
                    double d7 = input.decodeDoubleElement(descriptor, 0);
                    double d8 = input.decodeDoubleElement(descriptor, 1);
                    double d9 = input.decodeDoubleElement(descriptor, 2);
                    String str6 = (String) input.decodeNullableSerializableElement(descriptor, 3, StringSerializer.INSTANCE, null);
                    String str7 = (String) input.decodeNullableSerializableElement(descriptor, 4, StringSerializer.INSTANCE, null);
                    // The sequential values are copied into the same locals the loop uses, so both
                    // branches reach the single constructor call.
                    d6 = d7;
                    d5 = d8;
                    d4 = d9;
                    str4 = str6;
                    str5 = str7;
                    i2 = 31;
                } else {
                    i = 0;
                    int loop = 1;
                    while (loop != 0) {
                        // The loop maps index k to bit 1 << k: 0→1, 1→2, 2→4, 3→8, 4→16. Any other
                        // index throws UnknownFieldException.
                        int idx = input.decodeElementIndex(descriptor);
                        if (idx == -1) {
                            loop = 0;
                        } else if (idx != 0) {
                            if (idx != 1) {
                                if (idx != 2) {
                                    if (idx == 3) {
                                        str4 = (String) input.decodeNullableSerializableElement(descriptor, 3, StringSerializer.INSTANCE, str4);
                                        i |= 8;
                                    } else if (idx == 4) {
                                        str5 = (String) input.decodeNullableSerializableElement(descriptor, 4, StringSerializer.INSTANCE, str5);
                                        i |= 16;
                                    } else {
                                        throw new UnknownFieldException(idx);
                                    }
                                } else {
                                    // Each amount overwrites its local and sets its bit; a
                                    // repeated index keeps the last value read.
                                    d4 = input.decodeDoubleElement(descriptor, 2);
                                    i |= 4;
                                }
                            } else {
                                d5 = input.decodeDoubleElement(descriptor, 1);
                                i |= 2;
                            }
                        } else {
                            d6 = input.decodeDoubleElement(descriptor, 0);
                            i |= 1;
                        }
                    }
                    i2 = i;
                }

                input.endStructure(descriptor);
                // For example, input carrying total, cash and number gives mask 1|2|8 = 11; points
                // is missing, so the constructor throws instead of building a receipt with points
                // 0.0.
                return new Receipt(i2, d6, d5, d4, str4, str5, null);
            }

            /**
             * Receipt.write runs inside the structure opened here; the outer write reaches this
             * method for element 4.
             */
            public final void serialize(Encoder encoder, Receipt value) {
                CompositeEncoder output = encoder.beginStructure(descriptor);
                Receipt.write(value, output, descriptor);
                output.endStructure(descriptor);
            }

            static {
                stable = 8;
                instance = new ReceiptSerializer();
                // Five elements; the order below fixes indexes 0 to 4, and the bit for index k is
                // 1 << k.
                PluginGeneratedSerialDescriptor pluginGenerated = new PluginGeneratedSerialDescriptor("com.mellelor.pos.lib.bonus_systems.uds.dto.UdsPurchaseRequestDto.Receipt", instance, 5);
                // false marks a required element, which is why its bit is part of the mask 7 that
                // the constructor checks.
                pluginGenerated.addElement("total", false);
                pluginGenerated.addElement("cash", false);
                pluginGenerated.addElement("points", false);
                pluginGenerated.addElement("number", true);
                pluginGenerated.addElement("skipLoyaltyTotal", true);
                descriptor = pluginGenerated;
            }
        }

        public static final class Companion {
            private Companion() {
            }

            public Companion(DefaultConstructorMarker marker) {
                this();
            }

            public final KSerializer serializer() {
                return ReceiptSerializer.instance;
            }
        }
    }

    /**
     * Top-level serializer; it combines the three nested serializers with two plain string
     * elements.
     */
    public static final class UdsPurchaseRequestDtoSerializer implements GeneratedSerializer {
        /**
         * The only instance, returned by the outer Companion.serializer.
         */
        public static final UdsPurchaseRequestDtoSerializer instance;
        public static final int stable;
        private static final SerialDescriptor descriptor;

        private UdsPurchaseRequestDtoSerializer() {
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
            serialize(encoder, (UdsPurchaseRequestDto) value);
        }

        @Override
        public final KSerializer[] childSerializers() {
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            // Participant is wrapped as nullable because it is optional, while cashier and receipt
            // use their serializers unwrapped because they are required.
            return new KSerializer[]{BuiltinSerializersKt.getNullable(stringSerializer), BuiltinSerializersKt.getNullable(Participant.ParticipantSerializer.instance), BuiltinSerializersKt.getNullable(stringSerializer), Cashier.CashierSerializer.instance, Receipt.ReceiptSerializer.instance};
        }

        @Override
        public final UdsPurchaseRequestDto deserialize(Decoder decoder) {
            int i;
            // Optional locals start as null; cashier and receipt are assigned in each branch
            // below.
            String str = null;
            Participant participant = null;
            String str3 = null;
            int i2;
            Cashier cashier;
            Receipt receipt;
            CompositeDecoder input = decoder.beginStructure(descriptor);
            if (input.decodeSequentially()) {
                StringSerializer pVar = StringSerializer.INSTANCE;
                str = (String) input.decodeNullableSerializableElement(descriptor, 0, pVar, null);
                participant = (Participant) input.decodeNullableSerializableElement(descriptor, 1, Participant.ParticipantSerializer.instance, null);
                str3 = (String) input.decodeNullableSerializableElement(descriptor, 2, pVar, null);
                // Cashier and receipt are read through input.decodeSerializableElement, while the optional fields use
                // input.decodeNullableSerializableElement. Keep that split in step with each field's optionality.
                cashier = (Cashier) input.decodeSerializableElement(descriptor, 3, Cashier.CashierSerializer.instance, null);
                receipt = (Receipt) input.decodeSerializableElement(descriptor, 4, Receipt.ReceiptSerializer.instance, null);
                // Sequential mode reads all five elements, so every bit 1|2|4|8|16 = 31 is set.
                i2 = 31;
            } else {
                i = 0;
                int loop = 1;
                // Cashier and receipt stay null until their indexes arrive; if either never
                // arrives, its bit stays clear and the constructor throws.
                cashier = null;
                receipt = null;
                while (loop != 0) {
                    // Indexes can arrive in any order; each branch sets bit 1 << idx.
                    int idx = input.decodeElementIndex(descriptor);
                    if (idx == -1) {
                        loop = 0;
                    } else if (idx == 0) {
                        str = (String) input.decodeNullableSerializableElement(descriptor, 0, StringSerializer.INSTANCE, str);
                        i |= 1;
                    } else if (idx == 1) {
                        participant = (Participant) input.decodeNullableSerializableElement(descriptor, 1, Participant.ParticipantSerializer.instance, participant);
                        i |= 2;
                    } else if (idx == 2) {
                        str3 = (String) input.decodeNullableSerializableElement(descriptor, 2, StringSerializer.INSTANCE, str3);
                        i |= 4;
                    } else if (idx == 3) {
                        // The previously read cashier is passed as the old value, so a repeated
                        // index replaces it.
                        cashier = (Cashier) input.decodeSerializableElement(descriptor, 3, Cashier.CashierSerializer.instance, cashier);
                        i |= 8;
                    } else if (idx == 4) {
                        receipt = (Receipt) input.decodeSerializableElement(descriptor, 4, Receipt.ReceiptSerializer.instance, receipt);
                        i |= 16;
                    } else {
                        throw new UnknownFieldException(idx);
                    }
                }

                i2 = i;
            }

            input.endStructure(descriptor);
            // For example, input with only cashier and receipt gives mask 8|16 = 24, which passes
            // the check; code, participant and nonce come out null.
            return new UdsPurchaseRequestDto(i2, str, participant, str3, cashier, receipt, null);
        }

        /**
         * Opens the structure, writes all elements through UdsPurchaseRequestDto.write and closes
         * it.
         */
        public final void serialize(Encoder encoder, UdsPurchaseRequestDto value) {
            CompositeEncoder output = encoder.beginStructure(descriptor);
            UdsPurchaseRequestDto.write(value, output, descriptor);
            output.endStructure(descriptor);
        }

        static {
            stable = 8;
            instance = new UdsPurchaseRequestDtoSerializer();
            // Five elements; their order fixes indexes 0 to 4 used in write, deserialize and the
            // constructor bits.
            PluginGeneratedSerialDescriptor pluginGenerated = new PluginGeneratedSerialDescriptor("com.mellelor.pos.lib.bonus_systems.uds.dto.UdsPurchaseRequestDto", instance, 5);
            pluginGenerated.addElement("code", true);
            pluginGenerated.addElement("participant", true);
            pluginGenerated.addElement("nonce", true);
            // Cashier and receipt are the two required elements, matching the mask 24 checked in
            // the constructor.
            pluginGenerated.addElement("cashier", false);
            pluginGenerated.addElement("receipt", false);
            descriptor = pluginGenerated;
        }
    }

    /**
     * Static accessor that returns UdsPurchaseRequestDtoSerializer.instance.
     */
    public static final Companion Companion = new Companion(null);

    // Конструктор для десериализации: биты seenarg1 отмечают присутствующие поля.
    public UdsPurchaseRequestDto(int seenarg1, String code, Participant participant, String nonce, Cashier cashier, Receipt receipt, SerializationConstructorMarker serializationConstructorMarker) {
        // 24 is 8|16, the bits for cashier and receipt. For example, mask 13 (code, nonce,
        // cashier) gives 13 & 24 = 8, so the missing receipt is reported.
        if (24 != (seenarg1 & 24)) {
            PluginExceptionsKt.throwMissingFieldException(seenarg1, 24, UdsPurchaseRequestDtoSerializer.instance.getDescriptor());
        }

        // Each optional field keeps its argument only when its bit is set; otherwise it becomes
        // null.
        if ((seenarg1 & 1) == 0) {
            this.code = null;
        } else {
            this.code = code;
        }

        if ((seenarg1 & 2) == 0) {
            this.participant = null;
        } else {
            this.participant = participant;
        }

        if ((seenarg1 & 4) == 0) {
            this.nonce = null;
        } else {
            this.nonce = nonce;
        }

        // Assigned without a bit test, since the check above has already required both bits.
        this.cashier = cashier;
        this.receipt = receipt;
    }

    /**
     * Writes elements in index order 0 to 4 into an already opened structure; the optional ones
     * follow the same shouldEncodeElementDefault-or-non-null rule.
     */
    public static final void write(UdsPurchaseRequestDto $this, CompositeEncoder output, SerialDescriptor serialDesc) {
        if (output.shouldEncodeElementDefault(serialDesc, 0) || $this.code != null) {
            output.encodeNullableSerializableElement(serialDesc, 0, StringSerializer.INSTANCE, $this.code);
        }

        // Participant is emitted only when output.shouldEncodeElementDefault returns true for index 1 or the value is
        // non-null. The nested write then decides each of its own fields.
        if (output.shouldEncodeElementDefault(serialDesc, 1) || $this.participant != null) {
            output.encodeNullableSerializableElement(serialDesc, 1, Participant.ParticipantSerializer.instance, $this.participant);
        }

        if (output.shouldEncodeElementDefault(serialDesc, 2) || $this.nonce != null) {
            output.encodeNullableSerializableElement(serialDesc, 2, StringSerializer.INSTANCE, $this.nonce);
        }

        // The required elements are always written, each through its own serializer, which opens a
        // nested structure and calls that type's write.
        output.encodeSerializableElement(serialDesc, 3, Cashier.CashierSerializer.instance, $this.cashier);
        output.encodeSerializableElement(serialDesc, 4, Receipt.ReceiptSerializer.instance, $this.receipt);
    }

    /**
     * Private constructor reached through the marker constructor used for the static Companion
     * field.
     */
    public final static class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns the shared singleton; callers pass it to a format's encode or decode call.
         */
        public final KSerializer serializer() {
            return UdsPurchaseRequestDtoSerializer.instance;
        }
    }
}
