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
 * Single setting. maxScoresDiscount is 0.0 when its key is absent, the same rule as in
 * UdsLoyaltyProgramSettingsDto.
 */
public final class UdsMarketingSettingsDto {

    public static final UdsMarketingSettingsDtoCompanion Companion = new UdsMarketingSettingsDtoCompanion(null);

    private final double maxScoresDiscount;

    public final double getMaxScoresDiscount() {
        return this.maxScoresDiscount;
    }

    public UdsMarketingSettingsDto(int seen1, double maxScoresDiscount, j0_2 serializationConstructorMarker) {

        if((seen1 & 1) == 0) {
            this.maxScoresDiscount = 0.0;
        } else {
            this.maxScoresDiscount = maxScoresDiscount;
        }

    }

    public static final void writeSelf(
            UdsMarketingSettingsDto self,
            d_2 output,
            f_2 serialDesc
    ) {

        // Only +0.0 is skipped. -0.0 and NaN differ from 0.0 under Double.compare and are written.
        if(!output.C(serialDesc, 0) && Double.compare(self.maxScoresDiscount, 0.0) == 0) {
        } else {
            output.v(serialDesc, 0, self.maxScoresDiscount);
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
            // Double.compare keeps equals in line with Double.hashCode: NaN equals NaN, and 0.0
            // does not equal -0.0.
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

    public static final class UdsMarketingSettingsDtoSerializer implements A_2 {

        public static final UdsMarketingSettingsDtoSerializer INSTANCE;
        public static final int STABILITY;
        private static final f_2 descriptor;

        static {
            UdsMarketingSettingsDtoSerializer marketingSettingsDtoSerializer = new UdsMarketingSettingsDtoSerializer();
            INSTANCE = marketingSettingsDtoSerializer;
            STABILITY = 8;
            Z_2 serialDesc = new Z_2("com.mellelor.pos.lib.bonus_systems.uds.dto.UdsMarketingSettingsDto", marketingSettingsDtoSerializer, 1);
            serialDesc.n("maxScoresDiscount", true);
            descriptor = serialDesc;
        }

        private UdsMarketingSettingsDtoSerializer() {
        }

        @Override
        public final f_2 a() { return descriptor; }

        @Override
        public l7.b_2[] b() { return A_2.a_2.a(this); }

        @Override
        public void d(o7.f_2 encoder, Object value) {
            serialize(encoder, (UdsMarketingSettingsDto) value);
        }

        @Override
        public final b_2[] e() {
            return new b_2[]{u_2.a};
        }

        @Override
        public final UdsMarketingSettingsDto c(final e_2 decoder) {
            s_2.f(decoder, "decoder");
            f_2 serialDesc = descriptor;
            c_2 output = decoder.b(serialDesc);
            boolean decodeSequentially = output.v();
            double maxScoresDiscount = 0.0;
            int seen;
            // With one element, the sequential read sets seen = 1 directly.
            if(decodeSequentially) {
                maxScoresDiscount = output.r(serialDesc, 0);
                seen = 1;
            } else {
                boolean reading = true;
                seen = 0;

                while(reading) {
                    int index = output.B(serialDesc);
                    if(index != -1) {
                        if(index != 0) {
                            // Any index other than 0 and -1 throws l7.n_2.
                            throw new l7.n_2(index);
                        }

                        maxScoresDiscount = output.r(serialDesc, 0);
                        // Plain assignment is enough because bit 1 is the only bit; a repeated key
                        // just overwrites the value.
                        seen = 1;
                    } else {
                        reading = false;
                    }
                }
            }

            output.d(serialDesc);
            return new uds.dto.UdsMarketingSettingsDto(seen, maxScoresDiscount, null);
        }

        public final void serialize(o7.f_2 encoder, UdsMarketingSettingsDto value) {
            s_2.f(encoder, "encoder");
            s_2.f(value, "value");
            f_2 serialDesc = descriptor;
            d_2 output = encoder.b(serialDesc);
            UdsMarketingSettingsDto.writeSelf(value, output, serialDesc);
            output.d(serialDesc);
        }

    }

    public static final class UdsMarketingSettingsDtoCompanion {
        private UdsMarketingSettingsDtoCompanion() {
        }

        public final b_2 serializer() {
            return UdsMarketingSettingsDtoSerializer.INSTANCE;
        }

        public UdsMarketingSettingsDtoCompanion(j_2 marker) {
            this();
        }
    }
}
