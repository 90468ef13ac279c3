package uds.dto;

import G6.u_2;

import T6.j_2;
import T6.s_2;

import java.util.List;

import l7.b_2;
import n7.f_2;
import o7.c_2;
import o7.d_2;
import o7.e_2;
import p7.A_2;
import p7.Z_2;
import p7.j0_2;
import p7.n0_2;

/**
 * Error payload with an optional code, an optional message and a list of per-field entries. Any
 * key may be missing from the input; the constructor supplies a default for each one that was not
 * read.
 */
public final class UdsErrorBodyDto {

    public static final UdsErrorBodyDtoCompanion Companion = new UdsErrorBodyDtoCompanion(null);
    public static final int STABILITY = 8;

    private final String errorCode;
    private final String message;

    private final List errors;

    /**
     * Indexed by descriptor element. Slots 0 and 1 stay null because the two string fields are
     * written with n0_2.a directly. Slot 2 holds the list serializer for entries, and writeSelf,
     * e() and c() all read it from here.
     */
    private static final l7.b_2[] childSerializers = {
            null, null, new p7.f_2(UdsErrorBodyEntry.UdsErrorBodyEntrySerializer.INSTANCE)
    };

    public static final l7.b_2[] getChildSerializers() { return childSerializers; }

    public final String getErrorCode() { return errorCode; }

    public final String getMessage() { return message; }

    public final List getErrors() { return errors; }

    /**
     * seen1 has one bit per descriptor element, in descriptor order: 1 = errorCode, 2 = message, 4
     * = errors. A clear bit means the key was not read, and the argument is then ignored. For
     * example, seen1 = 5 keeps errorCode and errors but sets message to null even if a value was
     * passed.
     */
    public UdsErrorBodyDto(int seen1, String errorCode, String message, List errors, j0_2 serializationConstructorMarker) {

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
            this.errors = u_2.k();
        } else {
            this.errors = errors;
        }

    }

    // ── writeSelf ────────────────────────────────────────────────────────────

    public static final void writeSelf(
            UdsErrorBodyDto self,
            d_2 output,
            f_2 serialDesc
    ) {

        b_2[] serializers = childSerializers;

        // A field is left out only when C returns false for its index and the value equals the
        // constructor default. So a null errorCode normally produces no key, and reading that
        // output back restores null through the clear bit.
        if(!output.C(serialDesc, 0) && self.errorCode == null) {
        } else {
            output.g(serialDesc, 0, n0_2.a, self.errorCode);
        }

        if(!output.C(serialDesc, 1) && self.message == null) {
        } else {
            output.g(serialDesc, 1, n0_2.a, self.message);
        }

        // The list is compared by value with the same default the constructor uses, so an errors
        // value equal to it is skipped like a missing key. Keep the two defaults identical, or a
        // write and read back can change the object.
        if(!output.C(serialDesc, 2) && s_2.a(self.errors, u_2.k())) {
        } else {
            output.o(serialDesc, 2, serializers[2], self.errors);
        }

    }

    /**
     * Compares all three fields with s_2.a. hashCode combines the same fields in the same order,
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
            if(!s_2.a(this.errorCode, errorBodyDto.errorCode)) {
                return false;
            } else if(!s_2.a(this.message, errorBodyDto.message)) {
                return false;
            } else {
                return s_2.a(this.errors, errorBodyDto.errors);
            }
        }
    }

    @Override
    public int hashCode() {
        int result = this.errorCode == null ? 0 : this.errorCode.hashCode();
        result = result * 31 + (this.message == null ? 0 : this.message.hashCode());
        return result * 31 + this.errors.hashCode();
    }

    @Override
    public String toString() {
        return "UdsErrorBodyDto(errorCode=" +
                this.errorCode +
                ", message=" +
                this.message +
                ", errors=" +
                this.errors +
                ")";
    }

    /**
     * One per-field error item. All four fields are optional strings that default to null when
     * their key is absent.
     */
    public static final class UdsErrorBodyEntry {

        public static final UdsErrorBodyEntryCompanion Companion = new UdsErrorBodyEntryCompanion(null);

        private final String errorCode;
        private final String message;
        private final String field;
        private final String value;

        /**
         * Bits: 1 = errorCode, 2 = message, 4 = field, 8 = value. A clear bit forces null whatever
         * the argument holds.
         */
        public UdsErrorBodyEntry(int seen1, String errorCode, String message, String field, String value, j0_2 serializationConstructorMarker) {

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
                d_2 output,
                f_2 serialDesc
        ) {

            // Each of the four fields follows one rule: it is written when C returns true for its
            // index or when the value is not null.
            if (
                    !output.C(serialDesc, 0) &&
                            self.errorCode == null
            ) {
            } else {
                output.g(serialDesc, 0, n0_2.a, self.errorCode);
            }

            if (
                    !output.C(serialDesc, 1) &&
                            self.message == null
            ) {
            } else {
                output.g(serialDesc, 1, n0_2.a, self.message);
            }

            if (
                    !output.C(serialDesc, 2) &&
                            self.field == null
            ) {
            } else {
                output.g(serialDesc, 2, n0_2.a, self.field);
            }

            if (
                    !output.C(serialDesc, 3) &&
                            self.value == null
            ) {
            } else {
                output.g(serialDesc, 3, n0_2.a, self.value);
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

        /**
         * The prefix is "Entry", matching the last segment of the serial name rather than the Java
         * class name.
         */
        @Override
        public String toString() {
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
            int result = this.errorCode == null ? 0 : this.errorCode.hashCode();
            result = result * 31 + (this.message == null ? 0 : this.message.hashCode());
            result = result * 31 + (this.field == null ? 0 : this.field.hashCode());
            return result * 31 + (this.value == null ? 0
                    : this.value.hashCode());
        }

        @Override
        public boolean equals(Object other) {
            if(this == other) {
                return true;
            } else if(!(other instanceof uds.dto.UdsErrorBodyDto.UdsErrorBodyEntry)) {
                return false;
            } else {
                uds.dto.UdsErrorBodyDto.UdsErrorBodyEntry entry = (uds.dto.UdsErrorBodyDto.UdsErrorBodyEntry)other;
                if(!s_2.a(this.errorCode, entry.errorCode)) {
                    return false;
                } else if(!s_2.a(this.message, entry.message)) {
                    return false;
                } else if(!s_2.a(this.field, entry.field)) {
                    return false;
                } else {
                    return s_2.a(this.value, entry.value);
                }
            }
        }

        public static final class UdsErrorBodyEntrySerializer implements A_2 {

            public static final UdsErrorBodyEntrySerializer INSTANCE = new uds.dto.UdsErrorBodyDto.UdsErrorBodyEntry.UdsErrorBodyEntrySerializer();
            public static final int STABILITY;
            private static final f_2 descriptor;

            static {
                STABILITY = 8;
                // The serial name is a fixed string that does not follow the Java package or
                // class, so moving or renaming this class leaves it unchanged. The four elements
                // get indices 0 to 3 in the order of the n calls below.
                Z_2 serialDesc = new Z_2("com.mellelor.pos.lib.bonus_systems.uds.dto.UdsErrorBodyDto.Entry", INSTANCE, 4);
                // The true flag is passed for every element, matching the constructor, which has a
                // default for each missing key.
                serialDesc.n("errorCode", true);
                serialDesc.n("message", true);
                serialDesc.n("field", true);
                serialDesc.n("value", true);
                descriptor = serialDesc;
            }

            private UdsErrorBodyEntrySerializer() {
            }

            @Override
            public final f_2 a() { return descriptor; }

            @Override
            public l7.b_2[] b() { return A_2.a_2.a(this); }

            @Override
            public void d(o7.f_2 encoder, Object value) {
                serialize(encoder, (UdsErrorBodyEntry) value);
            }

            @Override
            public final l7.b_2[] e() {
                n0_2 stringSerializer = n0_2.a;
                // One entry per element, in descriptor order; all four wrap the same string
                // serializer with m7.a_2.p.
                return new b_2[]{m7.a_2.p(stringSerializer), m7.a_2.p(stringSerializer), m7.a_2.p(stringSerializer), m7.a_2.p(stringSerializer)};
            }

            @Override
            public final UdsErrorBodyEntry c(final e_2 decoder) {
                s_2.f(decoder, "decoder");
                f_2 serialDesc = descriptor;
                c_2 string = decoder.b(serialDesc);
                // When v() is true, all elements are read in index order and every bit is set (15
                // = 1|2|4|8). Otherwise keys come in any order, and only those present set their
                // bit.
                final boolean decodeSequentially = string.v();
                String errorCode = null;
                String message = null;
                String field = null;
                String value = null;
                int seen = 0;

                if(decodeSequentially) {
                    n0_2 stringSerializer = n0_2.a;
                    errorCode = (String) string.e(serialDesc, 0, stringSerializer, null);
                    message = (String) string.e(serialDesc, 1, stringSerializer, null);
                    field = (String) string.e(serialDesc, 2, stringSerializer, null);
                    value = (String) string.e(serialDesc, 3, stringSerializer, null);
                    seen = 15;
                } else {
                    boolean reading = true;

                    while(reading) {
                        // -1 ends the object. Any index above 3 throws l7.n_2 instead of being
                        // skipped.
                        int index = string.B(serialDesc);
                        if(index != -1) {
                            if(index != 0) {
                                if(index != 1) {
                                    if(index != 2) {
                                        if(index != 3) {
                                            throw new l7.n_2(index);
                                        }

                                        value = (String) string.e(serialDesc, 3, n0_2.a, value);
                                        seen |= 8;
                                    } else {
                                        field = (String) string.e(serialDesc, 2, n0_2.a, field);
                                        seen |= 4;
                                    }
                                } else {
                                    message = (String) string.e(serialDesc, 1, n0_2.a, message);
                                    seen |= 2;
                                }
                            } else {
                                // The current value is passed in, so a repeated key's later read
                                // receives the earlier value.
                                errorCode = (String) string.e(serialDesc, 0, n0_2.a, errorCode);
                                seen |= 1;
                            }
                        } else {
                            reading = false;
                        }
                    }
                }

                // Runs after both read paths and before the object is built.
                string.d(serialDesc);
                return new uds.dto.UdsErrorBodyDto.UdsErrorBodyEntry(seen, errorCode, message, field, value, null);
            }

            public final void serialize(o7.f_2 encoder, UdsErrorBodyEntry value) {
                s_2.f(encoder, "encoder");
                s_2.f(value, "value");
                f_2 serialDesc = descriptor;
                d_2 output = encoder.b(serialDesc);
                writeSelf(value, output, serialDesc);
                output.d(serialDesc);
            }

        }

        public static final class UdsErrorBodyEntryCompanion {
            private UdsErrorBodyEntryCompanion() {
            }

            public final l7.b_2 serializer() {
                return UdsErrorBodyEntrySerializer.INSTANCE;
            }

            public UdsErrorBodyEntryCompanion(j_2 marker) {
                this();
            }
        }
    }

    /**
     * Top-level serializer. Element indices 0 to 2 match the bits used by the constructor and by
     * writeSelf.
     */
    public static final class UdsErrorBodyDtoSerializer implements A_2 {

        public static final UdsErrorBodyDtoSerializer INSTANCE;
        public static final int STABILITY;
        private static final f_2 descriptor;

        static {
            UdsErrorBodyDtoSerializer udsErrorBodyDtoSerializer = new UdsErrorBodyDtoSerializer();
            INSTANCE = udsErrorBodyDtoSerializer;
            STABILITY = 8;
            // The serial name is fixed, and the element order must stay in step with
            // childSerializers and the bit masks; reordering these calls shifts every index.
            Z_2 serialDesc = new Z_2("com.mellelor.pos.lib.bonus_systems.uds.dto.UdsErrorBodyDto", udsErrorBodyDtoSerializer, 3);
            serialDesc.n("errorCode", true);
            serialDesc.n("message", true);
            serialDesc.n("errors", true);
            descriptor = serialDesc;
        }

        private UdsErrorBodyDtoSerializer() {
        }

        @Override
        public final f_2 a() { return descriptor; }

        @Override
        public l7.b_2[] b() { return A_2.a_2.a(this); }

        @Override
        public void d(o7.f_2 encoder, Object value) {
            serialize(encoder, (UdsErrorBodyDto) value);
        }

        @Override
        public final b_2[] e() {
            b_2[] serializers = UdsErrorBodyDto.getChildSerializers();
            n0_2 stringSerializer = n0_2.a;
            return new b_2[]{m7.a_2.p(stringSerializer), m7.a_2.p(stringSerializer), serializers[2]};
        }

        @Override
        public final UdsErrorBodyDto c(final e_2 decoder) {
            s_2.f(decoder, "decoder");
            f_2 serialDesc = descriptor;
            c_2 string = decoder.b(serialDesc);
            b_2[] serializers = UdsErrorBodyDto.getChildSerializers();
            final boolean decodeSequentially = string.v();
            String errorCode = null;
            String message = null;
            List errors = null;
            int seen = 0;

            if (decodeSequentially) {
                n0_2 stringSerializer = n0_2.a;
                errorCode = (String) string.e(serialDesc, 0, stringSerializer, null);
                message = (String) string.e(serialDesc, 1, stringSerializer, null);
                // The list is read through h with serializers[2], while the strings use e. seen =
                // 7 marks all three elements as read.
                errors = (List) string.h(serialDesc, 2, serializers[2], null);
                seen = 7;
            } else {
                boolean reading = true;

                while (reading) {
                    int index = string.B(serialDesc);

                    if (index != -1) {
                        if (index != 0) {
                            if (index != 1) {
                                if (index != 2) {
                                    // Any index other than -1 and 0 to 2 throws.
                                    throw new l7.n_2(index);
                                }

                                errors = (List) string.h(serialDesc, 2, serializers[2], errors);
                                seen |= 4;
                            } else {
                                message = (String) string.e(serialDesc, 1, n0_2.a, message);
                                seen |= 2;
                            }
                        } else {
                            errorCode = (String) string.e(serialDesc, 0, n0_2.a, errorCode);
                            seen |= 1;
                        }
                    } else {
                        reading = false;
                    }
                }
            }

            string.d(serialDesc);
            return new uds.dto.UdsErrorBodyDto(
                    seen,
                    errorCode,
                    message,
                    errors,
                    null
            );

        }

        public final void serialize(o7.f_2 encoder, UdsErrorBodyDto value) {
            s_2.f(encoder, "encoder");
            s_2.f(value, "value");
            f_2 serialDesc = descriptor;
            d_2 output = encoder.b(serialDesc);
            UdsErrorBodyDto.writeSelf(value, output, serialDesc);
            output.d(serialDesc);
        }

    }

    /**
     * Holds serializer(). The public constructor ignores its argument; the Companion field passes
     * null.
     */
    public static final class UdsErrorBodyDtoCompanion {
        private UdsErrorBodyDtoCompanion() {
        }

        public final l7.b_2 serializer() {
            return UdsErrorBodyDtoSerializer.INSTANCE;
        }

        public UdsErrorBodyDtoCompanion(j_2 marker) {
            this();
        }
    }
}
