package uds.dto;

import T6.j_2;
import T6.s_2;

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
 * Tier reference with uid and name, both null when their key is missing.
 */
public final class UdsMembershipTierDto {

    public static final UdsMembershipTierDtoCompanion Companion = new UdsMembershipTierDtoCompanion(null);

    private final String uid;
    private final String name;

    /**
     * Only uid has a getter; name is used only by equals, hashCode and toString.
     */
    public final String getUid() { return this.uid; }

    /**
     * Bits: 1 = uid, 2 = name. A clear bit gives null.
     */
    public UdsMembershipTierDto(int seen1, String uid, String name, j0_2 serializationConstructorMarker) {

        if((seen1 & 1) == 0) {
            this.uid = null;
        } else {
            this.uid = uid;
        }

        if((seen1 & 2) == 0) {
            this.name = null;
        } else {
            this.name = name;
        }

    }

    public static final void writeSelf(
            UdsMembershipTierDto self,
            d_2 output,
            f_2 serialDesc
    ) {

        if(
                !output.C(serialDesc, 0) &&
                        self.uid == null
        ) {
        } else {
            // uid is written with FlexibleStringSerializer, while name uses n0_2.a. e() and c()
            // use the same split, so changing the serializer for uid means changing all three
            // places.
            output.g(serialDesc, 0, FlexibleStringSerializer.INSTANCE, self.uid);
        }

        if(
                !output.C(serialDesc, 1) &&
                        self.name == null
        ) {
        } else {
            output.g(serialDesc, 1, n0_2.a, self.name);
        }

    }

    @Override
    public boolean equals(Object other) {
        if(this == other) {
            return true;
        } else if(!(other instanceof uds.dto.UdsMembershipTierDto)) {
            return false;
        } else {
            uds.dto.UdsMembershipTierDto tierDto = (uds.dto.UdsMembershipTierDto)other;
            if(!s_2.a(this.uid, tierDto.uid)) {
                return false;
            } else {
                return s_2.a(this.name, tierDto.name);
            }
        }
    }

    @Override
    public int hashCode() {
        int result = this.uid == null ? 0 : this.uid.hashCode();
        return result * 31 + (this.name == null ? 0 : this.name.hashCode());
    }

    @Override
    public String toString() {
        return "UdsMembershipTierDto(uid=" + this.uid + ", name=" + this.name + ')';
    }

    public static final class UdsMembershipTierDtoSerializer implements A_2 {

        public static final uds.dto.UdsMembershipTierDto.UdsMembershipTierDtoSerializer INSTANCE;
        public static final int STABILITY;
        private static final f_2 descriptor;

        static {
            UdsMembershipTierDtoSerializer membershipTierDtoSerializer = new UdsMembershipTierDtoSerializer();
            INSTANCE = membershipTierDtoSerializer;
            STABILITY = 8;
            // The serial name is fixed and does not follow the Java package. Element 0 = uid and 1
            // = name must match the constructor bits and the writeSelf indices.
            Z_2 serialDesc = new Z_2("com.mellelor.pos.lib.bonus_systems.uds.dto.UdsMembershipTierDto", membershipTierDtoSerializer, 2);
            serialDesc.n("uid", true);
            serialDesc.n("name", true);
            descriptor = serialDesc;
        }

        private UdsMembershipTierDtoSerializer() {
        }

        @Override
        public final f_2 a() { return descriptor; }

        @Override
        public l7.b_2[] b() { return A_2.a_2.a(this); }

        @Override
        public void d(o7.f_2 encoder, Object value) {
            serialize(encoder, (UdsMembershipTierDto) value);
        }

        @Override
        public final b_2[] e() {
            return new b_2[]{m7.a_2.p(FlexibleStringSerializer.INSTANCE), m7.a_2.p(n0_2.a)};
        }

        @Override
        public final UdsMembershipTierDto c(final e_2 decoder) {
            s_2.f(decoder, "decoder");
            f_2 serialDesc = descriptor;
            c_2 input = decoder.b(serialDesc);
            String uid;
            String name;
            int seen;
            if(input.v()) {
                // The sequential path reads both elements in order and sets seen = 3.
                uid = (String) input.e(serialDesc, 0, FlexibleStringSerializer.INSTANCE, null);
                name = (String) input.e(serialDesc, 1, n0_2.a, null);
                seen = 3;
            } else {
                uid = null;
                name = null;
                seen = 0;
                boolean reading = true;
                while(reading) {
                    int index = input.B(serialDesc);
                    if(index != -1) {
                        if(index != 0) {
                            if(index != 1) {
                                // Indices outside 0 and 1 throw.
                                throw new l7.n_2(index);
                            }
                            name = (String) input.e(serialDesc, 1, n0_2.a, name);
                            seen |= 2;
                        } else {
                            // The current uid is passed in, so a repeated key's later read
                            // receives the earlier value.
                            uid = (String) input.e(serialDesc, 0, FlexibleStringSerializer.INSTANCE, uid);
                            seen |= 1;
                        }
                    } else {
                        reading = false;
                    }
                }
            }

            input.d(serialDesc);
            return new uds.dto.UdsMembershipTierDto(seen, uid, name, null);
        }

        public final void serialize(o7.f_2 encoder, UdsMembershipTierDto value) {
            s_2.f(encoder, "encoder");
            s_2.f(value, "value");
            f_2 serialDesc = descriptor;
            d_2 output = encoder.b(serialDesc);
            UdsMembershipTierDto.writeSelf(value, output, serialDesc);
            output.d(serialDesc);
        }
    }

    public static final class UdsMembershipTierDtoCompanion {
        private UdsMembershipTierDtoCompanion() {
        }

        public final b_2 serializer() {
            return UdsMembershipTierDtoSerializer.INSTANCE;
        }

        public UdsMembershipTierDtoCompanion(j_2 marker) {
            this();
        }
    }
}
