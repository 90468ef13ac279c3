package uds.dto;

import T6.j_2;

import p7.A_2;
import p7.Y_2;
import p7.Z_2;
import p7.j0_2;
import p7.u_2;

/**
 * UDS — возврат покупки.
 */
public final class UdsRefundRequestDto {
    /**
     * The only field. It is required on the wire, so there is no default-value constructor and no
     * null state.
     */
    private final double partialAmount;

    public UdsRefundRequestDto(double partialAmount) {
        this.partialAmount = partialAmount;
    }

    public static final class UdsRefundRequestDtoSerializer implements A_2 {
        public static final UdsRefundRequestDtoSerializer instance;
        public static final int stable;
        private static final n7.f_2 descriptor;

        private UdsRefundRequestDtoSerializer() {
        }

        @Override
        public final n7.f_2 a() {
            return descriptor;
        }

        @Override
        public l7.b_2[] b() {
            return A_2.a_2.a(this);
        }

        @Override
        public void d(o7.f_2 encoder, Object value) {
            serialize(encoder, (UdsRefundRequestDto) value);
        }

        @Override
        public final l7.b_2[] e() {
            return new l7.b_2[]{u_2.a};
        }

        @Override
        public final UdsRefundRequestDto c(o7.e_2 decoder) {
            double part;
            int s;
            o7.c_2 input = decoder.b(descriptor);
            // When input.v() is true, the single element is read directly and the mask is 1.
            if (input.v()) {
                part = input.r(descriptor, 0);
                s = 1;
            } else {
                part = 0.0;
                int value = 0;
                int loop = 1;
                // Indexes are read until -1, and anything other than 0 throws l7.n_2. If index 0
                // never arrives, part stays 0.0 and bit 1 stays clear.
                while (loop != 0) {
                    int idx = input.B(descriptor);
                    if (idx == -1) {
                        loop = 0;
                    } else if (idx == 0) {
                        part = input.r(descriptor, 0);
                        value |= 1;
                    } else {
                        throw new l7.n_2(idx);
                    }
                }

                s = value;
            }

            input.d(descriptor);
            return new UdsRefundRequestDto(s, part, null);
        }

        public final void serialize(o7.f_2 encoder, UdsRefundRequestDto value) {
            o7.d_2 output = encoder.b(descriptor);
            UdsRefundRequestDto.write(value, output, descriptor);
            output.d(descriptor);
        }

        static {
            stable = 8;
            instance = new UdsRefundRequestDtoSerializer();
            Z_2 pluginGenerated = new Z_2("com.mellelor.pos.lib.bonus_systems.uds.dto.UdsRefundRequestDto",
                    instance, 1);
            pluginGenerated.n("partialAmount", false);
            descriptor = pluginGenerated;
        }
    }

    public static final class UdsRefundRequestDtoCompanion {
        private UdsRefundRequestDtoCompanion() {
        }

        public UdsRefundRequestDtoCompanion(j_2 marker) {
            this();
        }

        public final l7.b_2 serializer() {
            return UdsRefundRequestDtoSerializer.instance;
        }
    }

    public static final UdsRefundRequestDtoCompanion Companion = new UdsRefundRequestDtoCompanion(null);

    // Конструктор для десериализации: бит seenarg1 отмечает, что поле присутствовало.
    public UdsRefundRequestDto(int seenarg1, double partialAmount, j0_2 serializationConstructorMarker) {
        // Bit 1 marks partialAmount. A clear bit sends the mask, 1 and the descriptor to Y_2.a
        // before the field is set.
        if (1 != (seenarg1 & 1)) {
            Y_2.a(seenarg1, 1, UdsRefundRequestDtoSerializer.instance.a());
        }

        this.partialAmount = partialAmount;
    }

    public static final void write(UdsRefundRequestDto $this, o7.d_2 output, n7.f_2 serialDesc) {
        // Written on every call with no presence test, since the element is marked required.
        output.v(serialDesc, 0, $this.partialAmount);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UdsRefundRequestDto)) return false;
        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, which
        // agrees with Double.hashCode.
        return Double.compare(this.partialAmount, ((UdsRefundRequestDto) o).partialAmount) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(partialAmount);
    }

    @Override
    public String toString() {
        return "UdsRefundRequestDto(partialAmount=" + partialAmount + ")";
    }
}
