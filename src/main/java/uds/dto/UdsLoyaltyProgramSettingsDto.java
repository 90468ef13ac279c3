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
import p7.u_2;

/**
 * Two numeric settings, each 0.0 when its key is missing.
 */
public final class UdsLoyaltyProgramSettingsDto {

    public static final UdsLoyaltyProgramSettingsDtoCompanion Companion = new UdsLoyaltyProgramSettingsDtoCompanion(null);

    private final double maxScoresDiscount;

    private final double rate;

    /**
     * Bits: 1 = maxScoresDiscount, 2 = rate. A clear bit gives 0.0.
     */
    public UdsLoyaltyProgramSettingsDto(int seen1, double maxScoresDiscount, double rate, j0_2 serializationConstructorMarker) {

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
            d_2 output,
            f_2 serialDesc
    ) {

        // Double.compare treats -0.0 and NaN as different from 0.0, so only a positive zero counts
        // as the default and is skipped; -0.0 and NaN are written.
        if(!output.C(serialDesc, 0) && Double.compare(self.maxScoresDiscount, 0.0) == 0) {
        } else {
            output.v(serialDesc, 0, self.maxScoresDiscount);
        }

        if(!output.C(serialDesc, 1) && Double.compare(self.rate, 0.0) == 0) {
        } else {
            output.v(serialDesc, 1, self.rate);
        }

    }

    public final double getMaxScoresDiscount() { return maxScoresDiscount; }

    public final double getRate() { return rate; }

    /**
     * Double.compare makes NaN equal NaN and 0.0 differ from -0.0. This agrees with
     * Double.hashCode below, so equals and hashCode stay consistent.
     */
    @Override
    public boolean equals(Object other) {
        if(this == other) {
            return true;
        } else if(!(other instanceof uds.dto.UdsLoyaltyProgramSettingsDto)) {
            return false;
        } else {
            uds.dto.UdsLoyaltyProgramSettingsDto programSettingsDto = (uds.dto.UdsLoyaltyProgramSettingsDto)other;
            if(Double.compare(this.maxScoresDiscount, programSettingsDto.maxScoresDiscount) != 0) {
                return false;
            } else {
                return Double.compare(this.rate, programSettingsDto.rate) == 0;
            }
        }
    }

    @Override
    public int hashCode() {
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

    public static final class UdsLoyaltyProgramSettingsDtoSerializer implements A_2 {

        public static final UdsLoyaltyProgramSettingsDtoSerializer INSTANCE;
        public static final int STABILITY;
        private static final f_2 descriptor;

        static {
            UdsLoyaltyProgramSettingsDtoSerializer programSettingsDtoSerializer = new UdsLoyaltyProgramSettingsDtoSerializer();
            INSTANCE = programSettingsDtoSerializer;
            STABILITY = 8;
            Z_2 serialDesc = new Z_2("com.mellelor.pos.lib.bonus_systems.uds.dto.UdsLoyaltyProgramSettingsDto", programSettingsDtoSerializer, 2);
            serialDesc.n("maxScoresDiscount", true);
            serialDesc.n("rate", true);
            descriptor = serialDesc;
        }

        private UdsLoyaltyProgramSettingsDtoSerializer() {
        }

        @Override
        public final f_2 a() { return descriptor; }

        @Override
        public l7.b_2[] b() { return A_2.a_2.a(this); }

        @Override
        public void d(o7.f_2 encoder, Object value) {
            serialize(encoder, (UdsLoyaltyProgramSettingsDto) value);
        }

        @Override
        public final b_2[] e() {
            // Both elements, indices 0 and 1, use the same double serializer.
            return new b_2[]{u_2.a, u_2.a};
        }

        @Override
        public final UdsLoyaltyProgramSettingsDto c(final e_2 decoder) {
            s_2.f(decoder, "decoder");
            f_2 serialDesc = descriptor;
            c_2 input = decoder.b(serialDesc);
            double rate;
            double maxScoresDiscount;
            int seen;
            // The sequential path reads both values in index order and sets seen = 3. The other
            // path starts from 0.0 and sets bits only for keys present.
            if(input.v()) {
                maxScoresDiscount = input.r(serialDesc, 0);
                rate = input.r(serialDesc, 1);
                seen = 3;
            } else {
                rate = 0.0;
                maxScoresDiscount = 0.0;
                seen = 0;
                boolean reading = true;
                while(reading) {
                    int index = input.B(serialDesc);
                    if(index != -1) {
                        if(index != 0) {
                            if(index != 1) {
                                // An index outside 0 and 1 throws l7.n_2 rather than being
                                // ignored.
                                throw new l7.n_2(index);
                            }
                            rate = input.r(serialDesc, 1);
                            seen |= 2;
                        } else {
                            maxScoresDiscount = input.r(serialDesc, 0);
                            seen |= 1;
                        }
                    } else {
                        reading = false;
                    }
                }
            }

            input.d(serialDesc);
            return new uds.dto.UdsLoyaltyProgramSettingsDto(seen, maxScoresDiscount, rate, null);
        }

        public final void serialize(o7.f_2 encoder, UdsLoyaltyProgramSettingsDto value) {
            s_2.f(encoder, "encoder");
            s_2.f(value, "value");
            f_2 serialDesc = descriptor;
            d_2 output = encoder.b(serialDesc);
            UdsLoyaltyProgramSettingsDto.writeSelf(value, output, serialDesc);
            output.d(serialDesc);
        }

    }

    public static final class UdsLoyaltyProgramSettingsDtoCompanion {
        private UdsLoyaltyProgramSettingsDtoCompanion() {
        }

        public final b_2 serializer() {
            return UdsLoyaltyProgramSettingsDtoSerializer.INSTANCE;
        }

        public UdsLoyaltyProgramSettingsDtoCompanion(j_2 marker) {
            this();
        }
    }
}
