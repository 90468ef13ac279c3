/*
 * Holds two kinds of static data that other classes read directly: int constants, and int arrays
 * of numeric ids. The INDEX_ fields are constant variables, so their values are compiled into
 * every class that reads them, and reading them does not initialize this class. The STYLEABLE_
 * fields are blank finals. The one static initializer fills each of them with a literal array the
 * first time the class is initialized, which happens for example on the first read of any
 * STYLEABLE_ field. No array initializer reads another field, so the order of assignments in that
 * block creates no dependency between them.
 */
package app.resources2;

/**
 * Attribute index constants and styleable attribute id arrays.
 */
public abstract class StyleableIds {
    /**
     * Each INDEX_ field is a static final int set from a literal, which makes it a constant
     * variable. The compiler copies the number into every place that uses it, so a changed value
     * reaches other classes only after they are recompiled. Reading one of these fields also never
     * runs this class's static initializer.
     */
    public static final int INDEX_A0 = 6;
    public static final int INDEX_A1 = 27;
    /**
     * Values repeat across names. INDEX_A2 and INDEX_C0 are both 8, and INDEX_A3, INDEX_A7 and
     * INDEX_B2 are all 9. A number alone therefore cannot tell which constant produced it, and a
     * switch using two of these equal constants as case labels would not compile.
     */
    public static final int INDEX_A2 = 8;
    public static final int INDEX_A3 = 9;
    public static final int INDEX_A4 = 3;
    public static final int INDEX_A6 = 1;
    public static final int INDEX_A7 = 9;
    /**
     * INDEX_A8 is 61 and INDEX_B8 is 64. From INDEX_B8 the run climbs by one to INDEX_K8 at 73,
     * while INDEX_a8 through INDEX_z8 further down cover 35 to 60 in steps of one. Each value is
     * its own literal, so inserting a name into such a run renumbers nothing.
     */
    public static final int INDEX_A8 = 61;
    public static final int INDEX_B0 = 7;
    public static final int INDEX_B1 = 28;
    public static final int INDEX_B2 = 9;
    public static final int INDEX_B3 = 10;
    public static final int INDEX_B4 = 4;
    public static final int INDEX_B6 = 2;
    public static final int INDEX_B7 = 10;
    public static final int INDEX_B8 = 64;
    public static final int INDEX_C0 = 8;
    public static final int INDEX_C1 = 29;
    public static final int INDEX_C2 = 10;
    public static final int INDEX_C3 = 11;
    public static final int INDEX_C4 = 6;
    /**
     * Zero is held by many names, among them INDEX_C5, INDEX_F5, INDEX_G, INDEX_I2 and INDEX_K4.
     * Used as an array index, 0 is the only valid position in a one-element array and is out of
     * range for a zero-length one.
     */
    public static final int INDEX_C5 = 0;
    public static final int INDEX_C6 = 3;
    public static final int INDEX_C7 = 11;
    public static final int INDEX_C8 = 65;
    public static final int INDEX_D0 = 9;
    public static final int INDEX_D1 = 30;
    public static final int INDEX_D2 = 11;
    public static final int INDEX_D3 = 12;
    public static final int INDEX_D4 = 7;
    public static final int INDEX_D6 = 4;
    public static final int INDEX_D7 = 12;
    public static final int INDEX_D8 = 66;
    public static final int INDEX_E0 = 10;
    public static final int INDEX_E1 = 31;
    public static final int INDEX_E2 = 12;
    public static final int INDEX_E3 = 13;
    public static final int INDEX_E4 = 8;
    public static final int INDEX_E6 = 5;
    public static final int INDEX_E7 = 13;
    public static final int INDEX_E8 = 67;
    public static final int INDEX_F0 = 11;
    public static final int INDEX_F1 = 32;
    public static final int INDEX_F2 = 15;
    public static final int INDEX_F3 = 14;
    public static final int INDEX_F4 = 9;
    public static final int INDEX_F5 = 0;
    public static final int INDEX_F6 = 6;
    public static final int INDEX_F7 = 14;
    public static final int INDEX_F8 = 68;
    /**
     * INDEX_G through INDEX_Z step by one from 0 to 19. The run continues in INDEX_a0 through
     * INDEX_g0 with 20 to 26, so INDEX_Z at 19 and INDEX_a0 at 20 are adjacent values despite
     * their distant names.
     */
    public static final int INDEX_G = 0;
    public static final int INDEX_G0 = 12;
    public static final int INDEX_G1 = 33;
    public static final int INDEX_G2 = 16;
    public static final int INDEX_G3 = 15;
    public static final int INDEX_G4 = 10;
    public static final int INDEX_G6 = 7;
    public static final int INDEX_G7 = 15;
    public static final int INDEX_G8 = 69;
    public static final int INDEX_H = 1;
    public static final int INDEX_H0 = 13;
    public static final int INDEX_H1 = 34;
    public static final int INDEX_H3 = 16;
    public static final int INDEX_H6 = 8;
    public static final int INDEX_H7 = 16;
    public static final int INDEX_H8 = 70;
    public static final int INDEX_I = 2;
    public static final int INDEX_I0 = 14;
    public static final int INDEX_I1 = 35;
    public static final int INDEX_I2 = 0;
    public static final int INDEX_I3 = 19;
    public static final int INDEX_I6 = 9;
    public static final int INDEX_I7 = 17;
    public static final int INDEX_I8 = 71;
    public static final int INDEX_J = 3;
    public static final int INDEX_J0 = 15;
    public static final int INDEX_J1 = 36;
    public static final int INDEX_J3 = 20;
    public static final int INDEX_J5 = 0;
    public static final int INDEX_J6 = 10;
    public static final int INDEX_J7 = 18;
    public static final int INDEX_J8 = 72;
    public static final int INDEX_K = 4;
    public static final int INDEX_K0 = 16;
    public static final int INDEX_K1 = 37;
    public static final int INDEX_K3 = 21;
    public static final int INDEX_K4 = 0;
    public static final int INDEX_K5 = 1;
    public static final int INDEX_K6 = 11;
    public static final int INDEX_K7 = 19;
    public static final int INDEX_K8 = 73;
    public static final int INDEX_L = 5;
    public static final int INDEX_L0 = 17;
    /**
     * INDEX_K1 is 37 and INDEX_L1 is 39, so no name ending in 1 holds 38. Above this point
     * INDEX_A1 through INDEX_K1 hold 27 to 37, continuing the run that INDEX_a1 through INDEX_z1
     * start at 1 and end at 26.
     */
    public static final int INDEX_L1 = 39;
    public static final int INDEX_L4 = 1;
    public static final int INDEX_L5 = 2;
    public static final int INDEX_L6 = 12;
    public static final int INDEX_L7 = 20;
    public static final int INDEX_M = 6;
    public static final int INDEX_M0 = 18;
    public static final int INDEX_M1 = 40;
    public static final int INDEX_M3 = 0;
    public static final int INDEX_M5 = 3;
    public static final int INDEX_M6 = 13;
    public static final int INDEX_M7 = 21;
    /**
     * INDEX_M8, INDEX_N8 and INDEX_O8 hold 0, 1 and 2, while every other INDEX_ name ending in 8
     * lies between 35 and 73. A shared suffix therefore does not imply a shared range of values.
     */
    public static final int INDEX_M8 = 0;
    public static final int INDEX_N = 7;
    public static final int INDEX_N0 = 19;
    public static final int INDEX_N1 = 41;
    public static final int INDEX_N2 = 0;
    public static final int INDEX_N3 = 1;
    public static final int INDEX_N4 = 0;
    public static final int INDEX_N5 = 4;
    public static final int INDEX_N6 = 14;
    public static final int INDEX_N7 = 22;
    public static final int INDEX_N8 = 1;
    public static final int INDEX_O = 8;
    public static final int INDEX_O0 = 20;
    public static final int INDEX_O2 = 1;
    public static final int INDEX_O3 = 2;
    public static final int INDEX_O4 = 1;
    public static final int INDEX_O5 = 5;
    public static final int INDEX_O6 = 15;
    public static final int INDEX_O7 = 23;
    public static final int INDEX_O8 = 2;
    public static final int INDEX_P = 9;
    public static final int INDEX_P0 = 21;
    public static final int INDEX_P2 = 2;
    public static final int INDEX_P3 = 3;
    public static final int INDEX_P5 = 6;
    public static final int INDEX_P6 = 16;
    public static final int INDEX_P7 = 24;
    public static final int INDEX_Q = 10;
    public static final int INDEX_Q0 = 23;
    /**
     * INDEX_Q1, INDEX_R1 and INDEX_S1 hold 0, 1 and 2. INDEX_U1 and INDEX_V1 restart at 0 and 1,
     * and INDEX_X1, INDEX_Y1 and INDEX_Z1 restart again at 0, 1 and 2, so small values recur
     * within one suffix.
     */
    public static final int INDEX_Q1 = 0;
    public static final int INDEX_Q5 = 7;
    public static final int INDEX_Q6 = 17;
    public static final int INDEX_Q7 = 25;
    public static final int INDEX_R = 11;
    public static final int INDEX_R1 = 1;
    public static final int INDEX_R3 = 1;
    public static final int INDEX_R4 = 0;
    public static final int INDEX_R5 = 8;
    public static final int INDEX_R6 = 18;
    public static final int INDEX_R7 = 26;
    public static final int INDEX_S = 12;
    public static final int INDEX_S1 = 2;
    public static final int INDEX_S3 = 2;
    public static final int INDEX_S4 = 1;
    public static final int INDEX_S5 = 9;
    public static final int INDEX_S6 = 19;
    public static final int INDEX_S7 = 27;
    public static final int INDEX_T = 13;
    public static final int INDEX_T3 = 3;
    public static final int INDEX_T4 = 2;
    public static final int INDEX_T6 = 20;
    public static final int INDEX_T7 = 28;
    public static final int INDEX_U = 14;
    public static final int INDEX_U0 = 3;
    public static final int INDEX_U1 = 0;
    public static final int INDEX_U3 = 4;
    public static final int INDEX_U6 = 21;
    public static final int INDEX_U7 = 29;
    public static final int INDEX_V = 15;
    public static final int INDEX_V1 = 1;
    public static final int INDEX_V3 = 5;
    public static final int INDEX_V4 = 0;
    public static final int INDEX_V5 = 2;
    public static final int INDEX_V6 = 22;
    public static final int INDEX_V7 = 30;
    public static final int INDEX_W = 16;
    public static final int INDEX_W0 = 0;
    public static final int INDEX_W3 = 7;
    public static final int INDEX_W4 = 1;
    public static final int INDEX_W5 = 3;
    public static final int INDEX_W6 = 23;
    public static final int INDEX_W7 = 31;
    public static final int INDEX_X = 17;
    public static final int INDEX_X1 = 0;
    public static final int INDEX_X3 = 8;
    public static final int INDEX_X4 = 2;
    public static final int INDEX_X5 = 4;
    public static final int INDEX_X6 = 24;
    public static final int INDEX_X7 = 32;
    public static final int INDEX_Y = 18;
    public static final int INDEX_Y1 = 1;
    public static final int INDEX_Y3 = 9;
    public static final int INDEX_Y5 = 5;
    public static final int INDEX_Y6 = 25;
    public static final int INDEX_Y7 = 33;
    public static final int INDEX_Z = 19;
    public static final int INDEX_Z0 = 0;
    public static final int INDEX_Z1 = 2;
    public static final int INDEX_Z3 = 10;
    public static final int INDEX_Z5 = 6;
    public static final int INDEX_Z6 = 26;
    public static final int INDEX_Z7 = 34;
    /**
     * INDEX_a0 through INDEX_g0 continue the INDEX_G to INDEX_Z run at 20 to 26. INDEX_i0 through
     * INDEX_q0 start over at 1 and climb to 9, so INDEX_a0 and INDEX_t1 are both 20 even though
     * they belong to different runs.
     */
    public static final int INDEX_a0 = 20;
    public static final int INDEX_a1 = 1;
    public static final int INDEX_a5 = 0;
    public static final int INDEX_a8 = 35;
    public static final int INDEX_b0 = 21;
    public static final int INDEX_b1 = 2;
    public static final int INDEX_b4 = 0;
    public static final int INDEX_b5 = 1;
    /**
     * INDEX_b7 through INDEX_l7 count 0 to 10, then INDEX_m7 is 12 and INDEX_n7 is 14. Meanwhile
     * INDEX_A7 through INDEX_Z7 run from 9 to 34, so INDEX_A7 equals INDEX_k7 at 9 and INDEX_B7
     * equals INDEX_l7 at 10.
     */
    public static final int INDEX_b7 = 0;
    public static final int INDEX_b8 = 36;
    public static final int INDEX_c0 = 22;
    public static final int INDEX_c1 = 3;
    public static final int INDEX_c4 = 1;
    public static final int INDEX_c5 = 2;
    public static final int INDEX_c7 = 1;
    public static final int INDEX_c8 = 37;
    public static final int INDEX_d0 = 23;
    public static final int INDEX_d1 = 4;
    public static final int INDEX_d4 = 2;
    public static final int INDEX_d5 = 3;
    public static final int INDEX_d6 = 0;
    public static final int INDEX_d7 = 2;
    public static final int INDEX_d8 = 38;
    public static final int INDEX_e0 = 24;
    public static final int INDEX_e1 = 5;
    public static final int INDEX_e4 = 3;
    public static final int INDEX_e5 = 4;
    public static final int INDEX_e6 = 1;
    public static final int INDEX_e7 = 3;
    public static final int INDEX_e8 = 39;
    public static final int INDEX_f0 = 25;
    public static final int INDEX_f1 = 6;
    public static final int INDEX_f4 = 4;
    public static final int INDEX_f6 = 2;
    public static final int INDEX_f7 = 4;
    public static final int INDEX_f8 = 40;
    public static final int INDEX_g0 = 26;
    public static final int INDEX_g1 = 7;
    public static final int INDEX_g4 = 5;
    public static final int INDEX_g6 = 3;
    public static final int INDEX_g7 = 5;
    public static final int INDEX_g8 = 41;
    public static final int INDEX_h1 = 8;
    public static final int INDEX_h4 = 6;
    public static final int INDEX_h6 = 4;
    public static final int INDEX_h7 = 6;
    public static final int INDEX_h8 = 42;
    public static final int INDEX_i0 = 1;
    public static final int INDEX_i1 = 9;
    public static final int INDEX_i4 = 7;
    public static final int INDEX_i6 = 5;
    public static final int INDEX_i7 = 7;
    public static final int INDEX_i8 = 43;
    public static final int INDEX_j0 = 2;
    public static final int INDEX_j1 = 10;
    public static final int INDEX_j3 = 0;
    public static final int INDEX_j4 = 8;
    public static final int INDEX_j6 = 6;
    public static final int INDEX_j7 = 8;
    public static final int INDEX_j8 = 44;
    public static final int INDEX_k0 = 3;
    public static final int INDEX_k1 = 11;
    public static final int INDEX_k3 = 1;
    public static final int INDEX_k4 = 9;
    public static final int INDEX_k6 = 7;
    public static final int INDEX_k7 = 9;
    public static final int INDEX_k8 = 45;
    /**
     * INDEX_l through INDEX_t count 0 to 8, and INDEX_w through INDEX_y count 0 to 2. In value the
     * first group overlaps INDEX_G through INDEX_O one for one, for example INDEX_l and INDEX_G
     * are both 0 and INDEX_t and INDEX_O are both 8.
     */
    public static final int INDEX_l = 0;
    public static final int INDEX_l0 = 4;
    public static final int INDEX_l1 = 12;
    public static final int INDEX_l3 = 2;
    public static final int INDEX_l6 = 8;
    public static final int INDEX_l7 = 10;
    public static final int INDEX_l8 = 46;
    public static final int INDEX_m = 1;
    public static final int INDEX_m0 = 5;
    public static final int INDEX_m1 = 13;
    public static final int INDEX_m3 = 3;
    public static final int INDEX_m4 = 0;
    public static final int INDEX_m6 = 9;
    public static final int INDEX_m7 = 12;
    public static final int INDEX_m8 = 47;
    public static final int INDEX_n = 2;
    public static final int INDEX_n0 = 6;
    public static final int INDEX_n1 = 14;
    public static final int INDEX_n3 = 4;
    public static final int INDEX_n4 = 1;
    public static final int INDEX_n7 = 14;
    public static final int INDEX_n8 = 48;
    public static final int INDEX_o = 3;
    public static final int INDEX_o0 = 7;
    public static final int INDEX_o1 = 15;
    public static final int INDEX_o3 = 5;
    public static final int INDEX_o4 = 2;
    public static final int INDEX_o8 = 49;
    public static final int INDEX_p = 4;
    public static final int INDEX_p0 = 8;
    public static final int INDEX_p1 = 16;
    public static final int INDEX_p2 = 0;
    public static final int INDEX_p3 = 6;
    public static final int INDEX_p4 = 3;
    public static final int INDEX_p7 = 0;
    public static final int INDEX_p8 = 50;
    public static final int INDEX_q = 5;
    public static final int INDEX_q0 = 9;
    public static final int INDEX_q1 = 17;
    public static final int INDEX_q2 = 1;
    public static final int INDEX_q4 = 4;
    public static final int INDEX_q8 = 51;
    public static final int INDEX_r = 6;
    public static final int INDEX_r1 = 18;
    public static final int INDEX_r3 = 0;
    public static final int INDEX_r4 = 5;
    public static final int INDEX_r7 = 0;
    public static final int INDEX_r8 = 52;
    public static final int INDEX_s = 7;
    public static final int INDEX_s1 = 19;
    public static final int INDEX_s2 = 0;
    public static final int INDEX_s3 = 1;
    public static final int INDEX_s4 = 6;
    public static final int INDEX_s7 = 1;
    public static final int INDEX_s8 = 53;
    public static final int INDEX_t = 8;
    public static final int INDEX_t1 = 20;
    public static final int INDEX_t2 = 1;
    public static final int INDEX_t3 = 2;
    public static final int INDEX_t4 = 7;
    public static final int INDEX_t7 = 2;
    public static final int INDEX_t8 = 54;
    public static final int INDEX_u0 = 0;
    public static final int INDEX_u1 = 21;
    public static final int INDEX_u2 = 2;
    public static final int INDEX_u3 = 3;
    /**
     * Among the lowercase names ending in 4, INDEX_b4 through INDEX_k4 count 0 to 9 and INDEX_m4
     * through INDEX_t4 count 0 to 7. INDEX_u4 then jumps to 11 and INDEX_v4 is 12, and INDEX_x4
     * through INDEX_z4 start over at 0.
     */
    public static final int INDEX_u4 = 11;
    public static final int INDEX_u7 = 3;
    public static final int INDEX_u8 = 55;
    public static final int INDEX_v0 = 1;
    public static final int INDEX_v1 = 22;
    public static final int INDEX_v2 = 3;
    public static final int INDEX_v3 = 4;
    public static final int INDEX_v4 = 12;
    public static final int INDEX_v6 = 0;
    public static final int INDEX_v7 = 4;
    public static final int INDEX_v8 = 56;
    public static final int INDEX_w = 0;
    public static final int INDEX_w0 = 2;
    public static final int INDEX_w1 = 23;
    public static final int INDEX_w2 = 4;
    public static final int INDEX_w3 = 5;
    public static final int INDEX_w6 = 1;
    public static final int INDEX_w7 = 5;
    public static final int INDEX_w8 = 57;
    public static final int INDEX_x = 1;
    public static final int INDEX_x0 = 3;
    public static final int INDEX_x1 = 24;
    public static final int INDEX_x2 = 5;
    public static final int INDEX_x3 = 6;
    public static final int INDEX_x4 = 0;
    public static final int INDEX_x6 = 2;
    public static final int INDEX_x7 = 6;
    public static final int INDEX_x8 = 58;
    public static final int INDEX_y = 2;
    public static final int INDEX_y0 = 4;
    public static final int INDEX_y1 = 25;
    public static final int INDEX_y2 = 6;
    public static final int INDEX_y3 = 7;
    public static final int INDEX_y4 = 1;
    public static final int INDEX_y5 = 0;
    public static final int INDEX_y7 = 7;
    public static final int INDEX_y8 = 59;
    public static final int INDEX_z0 = 5;
    public static final int INDEX_z1 = 26;
    public static final int INDEX_z2 = 7;
    public static final int INDEX_z3 = 8;
    public static final int INDEX_z4 = 2;
    public static final int INDEX_z6 = 0;
    public static final int INDEX_z7 = 8;
    public static final int INDEX_z8 = 60;
    /**
     * Each STYLEABLE_ field is a blank final, so the compiler requires the static block below to
     * assign it exactly once. A new field needs a matching assignment there, or the class will not
     * compile. final fixes only the reference: the int elements can still be assigned, and every
     * class that reads the field gets the same array object, including any element written through
     * it.
     */
    public static final int[] STYLEABLE_A;
    public static final int[] STYLEABLE_A5;
    public static final int[] STYLEABLE_B;
    public static final int[] STYLEABLE_B5;
    public static final int[] STYLEABLE_C;
    public static final int[] STYLEABLE_D;
    public static final int[] STYLEABLE_D5;
    public static final int[] STYLEABLE_E;
    public static final int[] STYLEABLE_E5;
    public static final int[] STYLEABLE_F;
    public static final int[] STYLEABLE_G5;
    public static final int[] STYLEABLE_H2;
    public static final int[] STYLEABLE_H4;
    public static final int[] STYLEABLE_H5;
    public static final int[] STYLEABLE_I4;
    public static final int[] STYLEABLE_I5;
    public static final int[] STYLEABLE_J2;
    public static final int[] STYLEABLE_J4;
    public static final int[] STYLEABLE_K2;
    public static final int[] STYLEABLE_L2;
    public static final int[] STYLEABLE_L3;
    public static final int[] STYLEABLE_L8;
    public static final int[] STYLEABLE_M2;
    public static final int[] STYLEABLE_M4;
    public static final int[] STYLEABLE_O1;
    public static final int[] STYLEABLE_P1;
    public static final int[] STYLEABLE_P4;
    public static final int[] STYLEABLE_P8;
    public static final int[] STYLEABLE_Q2;
    public static final int[] STYLEABLE_Q3;
    public static final int[] STYLEABLE_Q4;
    public static final int[] STYLEABLE_Q8;
    public static final int[] STYLEABLE_R0;
    public static final int[] STYLEABLE_R2;
    public static final int[] STYLEABLE_R8;
    public static final int[] STYLEABLE_S0;
    public static final int[] STYLEABLE_S2;
    public static final int[] STYLEABLE_S8;
    public static final int[] STYLEABLE_T0;
    public static final int[] STYLEABLE_T1;
    public static final int[] STYLEABLE_T2;
    public static final int[] STYLEABLE_T5;
    public static final int[] STYLEABLE_T8;
    public static final int[] STYLEABLE_U2;
    public static final int[] STYLEABLE_U4;
    public static final int[] STYLEABLE_U5;
    public static final int[] STYLEABLE_U8;
    public static final int[] STYLEABLE_V0;
    public static final int[] STYLEABLE_V2;
    public static final int[] STYLEABLE_V8;
    public static final int[] STYLEABLE_W1;
    public static final int[] STYLEABLE_W2;
    public static final int[] STYLEABLE_W8;
    public static final int[] STYLEABLE_X0;
    public static final int[] STYLEABLE_X2;
    public static final int[] STYLEABLE_X8;
    public static final int[] STYLEABLE_Y0;
    public static final int[] STYLEABLE_Y2;
    public static final int[] STYLEABLE_Y4;
    public static final int[] STYLEABLE_Z2;
    public static final int[] STYLEABLE_Z4;
    public static final int[] STYLEABLE_a;
    public static final int[] STYLEABLE_a2;
    public static final int[] STYLEABLE_a3;
    public static final int[] STYLEABLE_a4;
    public static final int[] STYLEABLE_a6;
    public static final int[] STYLEABLE_a7;
    public static final int[] STYLEABLE_b;
    public static final int[] STYLEABLE_b2;
    public static final int[] STYLEABLE_b3;
    public static final int[] STYLEABLE_b6;
    public static final int[] STYLEABLE_c;
    public static final int[] STYLEABLE_c2;
    public static final int[] STYLEABLE_c3;
    public static final int[] STYLEABLE_c6;
    public static final int[] STYLEABLE_d;
    public static final int[] STYLEABLE_d2;
    public static final int[] STYLEABLE_d3;
    public static final int[] STYLEABLE_e;
    public static final int[] STYLEABLE_e2;
    public static final int[] STYLEABLE_e3;
    public static final int[] STYLEABLE_f;
    public static final int[] STYLEABLE_f2;
    public static final int[] STYLEABLE_f3;
    public static final int[] STYLEABLE_f5;
    public static final int[] STYLEABLE_g;
    public static final int[] STYLEABLE_g2;
    public static final int[] STYLEABLE_g3;
    public static final int[] STYLEABLE_g5;
    public static final int[] STYLEABLE_h;
    public static final int[] STYLEABLE_h0;
    public static final int[] STYLEABLE_h2;
    public static final int[] STYLEABLE_h3;
    public static final int[] STYLEABLE_h5;
    public static final int[] STYLEABLE_i;
    public static final int[] STYLEABLE_i2;
    public static final int[] STYLEABLE_i3;
    public static final int[] STYLEABLE_i5;
    public static final int[] STYLEABLE_j;
    public static final int[] STYLEABLE_j2;
    public static final int[] STYLEABLE_j5;
    public static final int[] STYLEABLE_k;
    public static final int[] STYLEABLE_k2;
    public static final int[] STYLEABLE_k5;
    public static final int[] STYLEABLE_l2;
    public static final int[] STYLEABLE_l4;
    public static final int[] STYLEABLE_l5;
    public static final int[] STYLEABLE_m2;
    public static final int[] STYLEABLE_m5;
    public static final int[] STYLEABLE_n2;
    public static final int[] STYLEABLE_n5;
    public static final int[] STYLEABLE_n6;
    public static final int[] STYLEABLE_o2;
    public static final int[] STYLEABLE_o5;
    public static final int[] STYLEABLE_o6;
    public static final int[] STYLEABLE_o7;
    public static final int[] STYLEABLE_p5;
    public static final int[] STYLEABLE_p6;
    public static final int[] STYLEABLE_q3;
    public static final int[] STYLEABLE_q5;
    public static final int[] STYLEABLE_q6;
    public static final int[] STYLEABLE_q7;
    public static final int[] STYLEABLE_r0;
    public static final int[] STYLEABLE_r2;
    public static final int[] STYLEABLE_r5;
    public static final int[] STYLEABLE_r6;
    public static final int[] STYLEABLE_s0;
    public static final int[] STYLEABLE_s5;
    public static final int[] STYLEABLE_s6;
    public static final int[] STYLEABLE_t0;
    public static final int[] STYLEABLE_t5;
    public static final int[] STYLEABLE_t6;
    public static final int[] STYLEABLE_u;
    public static final int[] STYLEABLE_u5;
    public static final int[] STYLEABLE_u6;
    public static final int[] STYLEABLE_v;
    public static final int[] STYLEABLE_v5;
    public static final int[] STYLEABLE_w4;
    public static final int[] STYLEABLE_w5;
    public static final int[] STYLEABLE_x5;
    public static final int[] STYLEABLE_y6;
    public static final int[] STYLEABLE_z;
    public static final int[] STYLEABLE_z5;

    static {
        // This block runs once, when the class is first initialized, and allocates all the arrays
        // in one pass. STYLEABLE_a has 29 entries, so its valid positions are 0 to 28. Its values
        // rise from left to right, which is what Arrays.binarySearch needs if it is applied here.
        STYLEABLE_a = new int[]{2130968657, 2130968664, 2130968665, 2130968903, 2130968904, 2130968905, 2130968906, 2130968907, 2130968908, 2130968949, 2130968971, 2130968972, 2130969004, 2130969126, 2130969134, 2130969140, 2130969141, 2130969145, 2130969164, 2130969187, 2130969314, 2130969491, 2130969548, 2130969555, 2130969556, 2130969709, 2130969713, 2130969861, 2130969875};
        // A one-element array, so only position 0 is valid. Its single value 16842931 is also the
        // first element of STYLEABLE_j2, STYLEABLE_d3 and STYLEABLE_r5, each in its own array
        // object.
        STYLEABLE_b = new int[]{16842931};
        STYLEABLE_c = new int[]{16843071};
        // A zero-length array, not null. Loops over it run zero times and length reads return 0,
        // but reading any position throws ArrayIndexOutOfBoundsException. STYLEABLE_z is built by
        // its own new expression, so the two empty arrays are never the same reference.
        STYLEABLE_d = new int[0];
        // Six entries, positions 0 to 5. Its first two values, 2130968657 and 2130968664, are also
        // the first two of STYLEABLE_a. At position 2 the arrays diverge, with 2130968818 here and
        // 2130968665 there, so a position taken from one array does not carry over to the other.
        STYLEABLE_e = new int[]{2130968657, 2130968664, 2130968818, 2130969126, 2130969713, 2130969875};
        STYLEABLE_f = new int[]{2130969033, 2130969171};
        STYLEABLE_g = new int[]{16842994, 2130968732, 2130968735, 2130969303, 2130969304, 2130969486, 2130969652, 2130969660};
        // Holds the same six values in the same order as STYLEABLE_p6, yet each new expression
        // allocates its own array. The two are therefore distinct objects: == between them is
        // false while Arrays.equals is true, and a write to one leaves the other unchanged.
        STYLEABLE_h = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        // 16843161 sits at position 1 here, at position 0 in STYLEABLE_j, and is the only value of
        // STYLEABLE_q6. One id can thus occupy different positions in different arrays.
        STYLEABLE_i = new int[]{16842960, 16843161};
        STYLEABLE_j = new int[]{16843161, 16843849, 16843850, 16843851};
        // Nine entries, positions 0 to 8. 2130969004 is at position 3 here, at position 12 in
        // STYLEABLE_a and at position 0 in the one-element STYLEABLE_m2. It also appears in
        // STYLEABLE_r0, STYLEABLE_n2, STYLEABLE_r2, STYLEABLE_q3, STYLEABLE_p5, STYLEABLE_r5,
        // STYLEABLE_c6 and STYLEABLE_G5.
        STYLEABLE_k = new int[]{16842964, 16843919, 16844096, 2130969004, 2130969034, 2130969292, 2130969293, 2130969294, 2130969699};
        STYLEABLE_u = new int[]{2130969690, 2130969691, 2130969695, 2130969696};
        STYLEABLE_v = new int[]{2130969288, 2130969289, 2130969290};
        STYLEABLE_z = new int[0];
        // The remaining assignments cover the uppercase and digit-suffixed names. Every right-hand
        // side is a literal array, and none reads another field, so these statements can be
        // reordered or regrouped without changing any value.
        STYLEABLE_A = new int[]{16843033, 2130969678, 2130969858, 2130969859};
        STYLEABLE_B = new int[]{16843074, 2130969852, 2130969853, 2130969854};
        STYLEABLE_C = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
        STYLEABLE_D = new int[]{16842804, 2130968650, 2130968651, 2130968652, 2130968653, 2130968654, 2130968984, 2130968985, 2130968986, 2130968987, 2130968989, 2130968990, 2130968991, 2130968992, 2130969008, 2130969066, 2130969103, 2130969112, 2130969216, 2130969296, 2130969767, 2130969822};
        // Each literal in this block is a decimal int literal and must not exceed
        // Integer.MAX_VALUE, 2147483647. None here goes above 2130969948, so no long suffix or
        // cast is needed; a larger literal would be a compile error rather than a silent wrap.
        STYLEABLE_E = new int[]{16842839, 16842926, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968592, 2130968593, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968611, 2130968612, 2130968613, 2130968618, 2130968626, 2130968627, 2130968628, 2130968629, 2130968648, 2130968705, 2130968724, 2130968725, 2130968726, 2130968727, 2130968728, 2130968737, 2130968738, 2130968765, 2130968776, 2130968831, 2130968832, 2130968833, 2130968835, 2130968836, 2130968837, 2130968838, 2130968863, 2130968865, 2130968887, 2130968918, 2130968968, 2130968969, 2130968970, 2130968974, 2130968979, 2130968997, 2130968998, 2130969001, 2130969002, 2130969003, 2130969140, 2130969158, 2130969299, 2130969300, 2130969301, 2130969302, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969520, 2130969521, 2130969522, 2130969547, 2130969549, 2130969563, 2130969565, 2130969566, 2130969567, 2130969624, 2130969625, 2130969626, 2130969627, 2130969670, 2130969671, 2130969731, 2130969790, 2130969792, 2130969793, 2130969794, 2130969796, 2130969797, 2130969798, 2130969799, 2130969810, 2130969811, 2130969878, 2130969879, 2130969881, 2130969882, 2130969922, 2130969936, 2130969937, 2130969938, 2130969939, 2130969940, 2130969941, 2130969942, 2130969943, 2130969944, 2130969945};
        // 27 entries, positions 0 to 26. The values rise strictly from left to right, so
        // Arrays.binarySearch finds an id here by position. For example, 2130969142 is found at
        // position 18 and 2130969921 at position 26.
        STYLEABLE_F = new int[]{2130968646, 2130968658, 2130968668, 2130968669, 2130968670, 2130968671, 2130968672, 2130968674, 2130968675, 2130968676, 2130968677, 2130968678, 2130968679, 2130968680, 2130968681, 2130968682, 2130968683, 2130968684, 2130969142, 2130969143, 2130969215, 2130969372, 2130969376, 2130969498, 2130969500, 2130969920, 2130969921};
        STYLEABLE_h0 = new int[]{16843065, 2130969131, 2130969165, 2130969170, 2130969417, 2130969644, 2130969646, 2130969890, 2130969893, 2130969900};
        STYLEABLE_r0 = new int[]{2130968625, 2130968666, 2130969004, 2130969052, 2130969053, 2130969054, 2130969055, 2130969056, 2130969057, 2130969058, 2130969135, 2130969410, 2130969490, 2130969512, 2130969514, 2130969515, 2130969577};
        STYLEABLE_s0 = new int[]{16843072, 2130968893, 2130969181, 2130969631, 2130969639};
        STYLEABLE_t0 = new int[]{16843039, 16843040, 16843840, 2130968666, 2130968691, 2130968692, 2130968693, 2130968694, 2130968695, 2130968697, 2130968698, 2130968699, 2130968700, 2130969119, 2130969319, 2130969320, 2130969321, 2130969512, 2130969514, 2130969515, 2130969519, 2130969631, 2130969639, 2130969643};
        STYLEABLE_R0 = new int[]{2130968630};
        STYLEABLE_S0 = new int[]{2130969562, 2130969642};
        STYLEABLE_T0 = new int[]{16843071, 16843072, 2130968741, 2130968742, 2130968743, 2130968745, 2130968746, 2130968747, 2130968909, 2130968910, 2130968912, 2130968913, 2130968915};
        STYLEABLE_V0 = new int[]{2130968749, 2130968750, 2130968751, 2130968752, 2130968753, 2130968754, 2130968755, 2130968756, 2130968757, 2130968758, 2130968759};
        STYLEABLE_X0 = new int[]{16843016, 2130968762, 2130968763, 2130968764};
        STYLEABLE_Y0 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968768, 2130968769, 2130968773, 2130968774, 2130968777, 2130968778, 2130968779, 2130968781, 2130968782, 2130968783, 2130968784, 2130968785, 2130968786, 2130968787, 2130968792, 2130968793, 2130968794, 2130968796, 2130968811, 2130968812, 2130968813, 2130968814, 2130968815, 2130968816, 2130968817, 2130969020, 2130969132, 2130969146, 2130969150, 2130969580, 2130969631, 2130969639, 2130969649, 2130969812, 2130969827};
        STYLEABLE_O1 = new int[]{2130968767, 2130968788, 2130968789, 2130968790, 2130969628, 2130969661, 2130969662};
        STYLEABLE_P1 = new int[]{2130969166, 2130969168, 2130969169};
        STYLEABLE_T1 = new int[]{2130968807, 2130968810};
        STYLEABLE_W1 = new int[]{2130968808, 2130969350, 2130969629};
        STYLEABLE_a2 = new int[]{2130968822, 2130968823, 2130968824, 2130968916, 2130969036, 2130969037, 2130969038, 2130969039, 2130969040, 2130969041, 2130969042, 2130969043, 2130969051, 2130969114, 2130969375, 2130969618, 2130969620, 2130969700, 2130969861, 2130969863, 2130969864, 2130969871, 2130969874, 2130969877};
        STYLEABLE_b2 = new int[]{2130969226, 2130969227};
        STYLEABLE_c2 = new int[]{16843173, 16843551, 16844359, 2130968631, 2130969211};
        STYLEABLE_d2 = new int[]{16843015, 2130968729, 2130968739, 2130968740};
        // The opening values match STYLEABLE_h2 through 16843072 at position 12. After that,
        // STYLEABLE_h2 inserts 16843189 and 16843190, so 16843551 is at position 13 here but at
        // position 15 in STYLEABLE_h2.
        STYLEABLE_e2 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968634, 2130968637, 2130968686, 2130968687, 2130968688, 2130968761, 2130968898, 2130968899, 2130968983, 2130969082, 2130969083, 2130969084, 2130969085, 2130969086, 2130969087, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969093, 2130969094, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969122, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969286, 2130969291, 2130969468, 2130969469, 2130969528, 2130969535, 2130969540, 2130969557, 2130969558, 2130969559, 2130969903, 2130969905, 2130969907, 2130969927};
        // Like STYLEABLE_e2 and STYLEABLE_h2, this array begins with 16842948 at position 0, but
        // from position 1 it takes 16842965 through 16842969 instead of 16842960. Positions shared
        // by name with those arrays therefore do not line up.
        STYLEABLE_f2 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968686, 2130968687, 2130968688, 2130968761, 2130968800, 2130968801, 2130968802, 2130968803, 2130968804, 2130968895, 2130968898, 2130968899, 2130969082, 2130969083, 2130969084, 2130969085, 2130969086, 2130969087, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969093, 2130969094, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969122, 2130969220, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969286, 2130969287, 2130969291};
        STYLEABLE_g2 = new int[]{2130968901, 2130969539};
        // Besides the two extra values near the front, this array lacks 2130969246 and 2130969269,
        // which STYLEABLE_e2 contains. Positions here drift further from STYLEABLE_e2 toward the
        // end of the array.
        STYLEABLE_h2 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968634, 2130968637, 2130968686, 2130968687, 2130968688, 2130968761, 2130968894, 2130968898, 2130968899, 2130968966, 2130968983, 2130969082, 2130969083, 2130969084, 2130969085, 2130969086, 2130969087, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969093, 2130969094, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969122, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969270, 2130969271, 2130969272, 2130969273, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969286, 2130969291, 2130969468, 2130969469, 2130969528, 2130969535, 2130969540, 2130969559, 2130969905, 2130969907};
        STYLEABLE_i2 = new int[]{2130969210, 2130969698};
        STYLEABLE_j2 = new int[]{16842931, 2130969223, 2130969224, 2130969225, 2130969274, 2130969284, 2130969285};
        STYLEABLE_k2 = new int[]{2130968645, 2130968943, 2130968944, 2130968945, 2130968946, 2130968947, 2130968948, 2130968950, 2130968951, 2130968952, 2130969414};
        STYLEABLE_l2 = new int[]{2130968643, 2130968644, 2130968685, 2130968830, 2130968988, 2130969118, 2130969669, 2130969833};
        STYLEABLE_m2 = new int[]{2130969004};
        STYLEABLE_n2 = new int[]{2130968821, 2130969004, 2130969044, 2130969045, 2130969132, 2130969649, 2130969653};
        STYLEABLE_o2 = new int[]{2130968689, 2130968690};
        STYLEABLE_r2 = new int[]{16842766, 2130968666, 2130968667, 2130968704, 2130969004, 2130969020, 2130969059, 2130969060, 2130969132, 2130969144, 2130969374, 2130969554, 2130969580, 2130969631, 2130969639, 2130969649, 2130969915};
        // One element, 2130968689, which equals position 0 of STYLEABLE_o2. STYLEABLE_o2 also has
        // 2130968690 at position 1, a position that does not exist here.
        STYLEABLE_H2 = new int[]{2130968689};
        STYLEABLE_J2 = new int[]{2130969198, 2130969297};
        STYLEABLE_K2 = new int[]{2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 2130969109, 2130969110};
        STYLEABLE_L2 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969102, 2130969111, 2130969112, 2130969113, 2130969912};
        STYLEABLE_M2 = new int[]{16843017, 16843264, 2130969116};
        // Three entries, positions 0 to 2. STYLEABLE_R2 on the next line is this array without its
        // middle value 16842960. As a result, 16842961 is at position 2 here but at position 1
        // there, while 16842755 is at position 0 in both.
        STYLEABLE_Q2 = new int[]{16842755, 16842960, 16842961};
        STYLEABLE_R2 = new int[]{16842755, 16842961};
        STYLEABLE_S2 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        STYLEABLE_T2 = new int[]{16843173, 16844052};
        STYLEABLE_U2 = new int[]{2130968633, 2130968701, 2130968723, 2130968917, 2130968938, 2130969159, 2130969160, 2130969161, 2130969162, 2130969510, 2130969594, 2130969595, 2130969597, 2130969929};
        STYLEABLE_V2 = new int[]{2130969319, 2130969320, 2130969321, 2130969512, 2130969514, 2130969515, 2130969517, 2130969519};
        // 19 entries, positions 0 to 18. STYLEABLE_R8 holds these values minus 16843551 and a few
        // later ones, so 16843552 is at position 1 here and at position 0 in STYLEABLE_R8.
        STYLEABLE_W2 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968942, 2130969117, 2130969468, 2130969470, 2130969903, 2130969905, 2130969907};
        // 21 entries. This array and STYLEABLE_Z2 agree through position 15, where both hold
        // 2130969907. At position 16 they split: this array has 2130969931 and STYLEABLE_Z2 has
        // 2130969930. From there each value in STYLEABLE_Z2 sits one position later than its match
        // here.
        STYLEABLE_X2 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968942, 2130969117, 2130969468, 2130969470, 2130969905, 2130969907, 2130969931, 2130969932, 2130969933, 2130969934, 2130969935};
        STYLEABLE_Y2 = new int[]{2130968942, 2130968983, 2130969117, 2130969208, 2130969470, 2130969528, 2130969530, 2130969531, 2130969532, 2130969533, 2130969663, 2130969905};
        STYLEABLE_Z2 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968942, 2130969117, 2130969468, 2130969470, 2130969905, 2130969907, 2130969930, 2130969931, 2130969932, 2130969933, 2130969934};
        STYLEABLE_a3 = new int[]{2130969117, 2130969470, 2130969471, 2130969472, 2130969501, 2130969503, 2130969504, 2130969909, 2130969910, 2130969911, 2130969924, 2130969925, 2130969926};
        STYLEABLE_b3 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968686, 2130968687, 2130968688, 2130968761, 2130968898, 2130968899, 2130969122, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969286, 2130969291, 2130969373, 2130969378, 2130969416, 2130969420};
        STYLEABLE_c3 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130968972, 2130968977, 2130969408, 2130969647};
        STYLEABLE_d3 = new int[]{16842931, 16842996, 16842997, 16843137};
        STYLEABLE_e3 = new int[]{2130969163, 2130969167, 2130969899};
        STYLEABLE_f3 = new int[]{16843436, 16843437};
        STYLEABLE_g3 = new int[]{2130968659, 2130968660, 2130968661, 2130968662, 2130968666};
        STYLEABLE_h3 = new int[]{2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327};
        STYLEABLE_i3 = new int[]{16843296, 16843916, 2130968996, 2130969656, 2130969657, 2130969658, 2130969659};
        STYLEABLE_q3 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968666, 2130968667, 2130968926, 2130969004, 2130969145, 2130969147, 2130969148, 2130969149, 2130969151, 2130969152, 2130969580, 2130969631, 2130969639, 2130969701, 2130969702, 2130969876};
        STYLEABLE_L3 = new int[]{16842766, 2130968766, 2130969628, 2130969662};
        STYLEABLE_Q3 = new int[]{16843277, 2130968666, 2130968955, 2130968956, 2130968957, 2130968958, 2130969496, 2130969564, 2130969946, 2130969947, 2130969948};
        STYLEABLE_a4 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969179, 2130969191, 2130969192, 2130969199, 2130969200, 2130969205};
        STYLEABLE_l4 = new int[]{16843237, 2130968744, 2130968768, 2130968770, 2130968771, 2130968772, 2130968773, 2130969580, 2130969631, 2130969639, 2130969692, 2130969701, 2130969702};
        STYLEABLE_w4 = new int[]{16843015, 2130968729, 2130968731, 2130968733, 2130968734, 2130968739, 2130968760, 2130968775, 2130969022, 2130969029, 2130969917};
        STYLEABLE_H4 = new int[]{2130969693, 2130969694};
        STYLEABLE_I4 = new int[]{2130968973, 2130968975, 2130968976, 2130968978, 2130969217};
        STYLEABLE_J4 = new int[]{2130968739, 2130969917};
        // The pair 2130969631, 2130969639 that forms this array also appears adjacent, in the same
        // order, in STYLEABLE_s0, STYLEABLE_t0, STYLEABLE_Y0, STYLEABLE_r2, STYLEABLE_q3,
        // STYLEABLE_l4 and STYLEABLE_T5, each time at a different position.
        STYLEABLE_M4 = new int[]{2130969631, 2130969639};
        STYLEABLE_P4 = new int[]{2130969837, 2130969838, 2130969839, 2130969840, 2130969894, 2130969895, 2130969896};
        STYLEABLE_Q4 = new int[]{16843958, 16844159, 2130969296};
        STYLEABLE_U4 = new int[]{16842804, 16844159, 2130969296};
        STYLEABLE_Y4 = new int[]{2130968666, 2130968809, 2130969209};
        STYLEABLE_Z4 = new int[]{2130969315, 2130969317, 2130969490, 2130969710, 2130969862};
        STYLEABLE_f5 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
        STYLEABLE_g5 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968594, 2130968614, 2130968616, 2130968632, 2130968902, 2130969151, 2130969152, 2130969499, 2130969645, 2130969884};
        STYLEABLE_h5 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969553, 2130969703};
        STYLEABLE_i5 = new int[]{2130969422, 2130969423, 2130969424, 2130969425, 2130969426, 2130969427};
        STYLEABLE_j5 = new int[]{2130968634, 2130968637, 2130968983, 2130969467, 2130969469, 2130969528, 2130969557, 2130969558, 2130969559, 2130969905};
        STYLEABLE_k5 = new int[]{2130969502, 2130969505};
        STYLEABLE_l5 = new int[]{2130968640, 2130968939, 2130969220, 2130969428, 2130969468, 2130969650};
        STYLEABLE_m5 = new int[]{2130968959, 2130969221};
        STYLEABLE_n5 = new int[]{2130969764, 2130969765, 2130969766};
        STYLEABLE_o5 = new int[]{16843093, 16843097, 16843173, 2130969318, 2130969631};
        STYLEABLE_p5 = new int[]{2130968617, 2130968666, 2130969004, 2130969177, 2130969178, 2130969183, 2130969184, 2130969188, 2130969189, 2130969190, 2130969202, 2130969203, 2130969204, 2130969205, 2130969214, 2130969409};
        STYLEABLE_q5 = new int[]{2130969125, 2130969186, 2130969411, 2130969512, 2130969517, 2130969519, 2130969631, 2130969639};
        STYLEABLE_r5 = new int[]{16842931, 16842964, 16842973, 16843039, 2130968707, 2130968975, 2130968976, 2130968994, 2130969004, 2130969125, 2130969178, 2130969180, 2130969182, 2130969183, 2130969184, 2130969185, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969201, 2130969203, 2130969205, 2130969206, 2130969409, 2130969631, 2130969639, 2130969704, 2130969705, 2130969706, 2130969707, 2130969885};
        STYLEABLE_s5 = new int[]{2130968806, 2130969762};
        STYLEABLE_t5 = new int[]{2130968647, 2130968980, 2130968981, 2130968982, 2130969295, 2130969369, 2130969377, 2130969473, 2130969494, 2130969507, 2130969593, 2130969673, 2130969674, 2130969675, 2130969676, 2130969677, 2130969886, 2130969887, 2130969888};
        STYLEABLE_u5 = new int[]{16843126, 16843465, 2130969509};
        STYLEABLE_v5 = new int[]{2130969689};
        STYLEABLE_w5 = new int[]{16842972, 16843551, 2130969262, 2130969468, 2130969927};
        // One element, 2130969350, which is also position 1 of STYLEABLE_W1.
        STYLEABLE_x5 = new int[]{2130969350};
        STYLEABLE_z5 = new int[]{2130969418, 2130969919};
        STYLEABLE_A5 = new int[]{2130969511, 2130969518};
        STYLEABLE_B5 = new int[]{16842948, 16842987, 16842993, 2130969061, 2130969062, 2130969063, 2130969064, 2130969065, 2130969222, 2130969579, 2130969668, 2130969679};
        STYLEABLE_D5 = new int[]{2130969172};
        STYLEABLE_E5 = new int[]{2130968696};
        STYLEABLE_G5 = new int[]{16842804, 16843087, 16843088, 2130968666, 2130968960, 2130968962, 2130969004, 2130969115, 2130969133, 2130969490, 2130969701, 2130969702, 2130969860};
        STYLEABLE_H5 = new int[]{16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968635, 2130968636, 2130968649, 2130968656, 2130968666, 2130968811, 2130968892, 2130968961, 2130969120, 2130969125, 2130969133, 2130969153, 2130969219, 2130969560, 2130969561, 2130969621, 2130969622, 2130969623, 2130969708, 2130969717, 2130969916, 2130969928};
        STYLEABLE_I5 = new int[]{2130968921, 2130968922, 2130968923, 2130968924, 2130968925, 2130968927, 2130968928, 2130968929, 2130968930, 2130968931};
        STYLEABLE_T5 = new int[]{2130968909, 2130968910, 2130968911, 2130968912, 2130968913, 2130968914, 2130968915, 2130969631, 2130969639, 2130969701, 2130969702};
        STYLEABLE_U5 = new int[]{16843039, 16843040, 16843840, 2130968666, 2130968691, 2130968920, 2130969631, 2130969639};
        STYLEABLE_a6 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130969123, 2130969124, 2130969212, 2130969213, 2130969419, 2130969834, 2130969835, 2130969836, 2130969841, 2130969842, 2130969843, 2130969847, 2130969848, 2130969849, 2130969850, 2130969851, 2130969855, 2130969856, 2130969857, 2130969890, 2130969891, 2130969892, 2130969897, 2130969898, 2130969899};
        STYLEABLE_b6 = new int[]{2130969665, 2130969666, 2130969667};
        STYLEABLE_c6 = new int[]{16843039, 2130968615, 2130968638, 2130968663, 2130968666, 2130968667, 2130969004, 2130969370, 2130969631, 2130969639};
        STYLEABLE_n6 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969548};
        STYLEABLE_o6 = new int[]{16842960, 2130968900};
        STYLEABLE_p6 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        STYLEABLE_q6 = new int[]{16843161};
        STYLEABLE_r6 = new int[]{2130968963};
        STYLEABLE_s6 = new int[]{16843044, 16843045, 16843074, 2130969651, 2130969672, 2130969729, 2130969730, 2130969732, 2130969844, 2130969845, 2130969846, 2130969889, 2130969901, 2130969902};
        STYLEABLE_t6 = new int[]{2130969917};
        STYLEABLE_u6 = new int[]{16842754, 16842994, 16843087};
        // 27 entries, positions 0 to 26, in rising order. Positions 0 to 21 hold 2130969733 to
        // 2130969754 with no gaps, so up to there a value equals 2130969733 plus its position.
        // Position 22 holds 2130969756, and 2130969758 is also skipped, so past position 21 a
        // position cannot be found by subtraction.
        STYLEABLE_y6 = new int[]{2130969733, 2130969734, 2130969735, 2130969736, 2130969737, 2130969738, 2130969739, 2130969740, 2130969741, 2130969742, 2130969743, 2130969744, 2130969745, 2130969746, 2130969747, 2130969748, 2130969749, 2130969750, 2130969751, 2130969752, 2130969753, 2130969754, 2130969756, 2130969757, 2130969759, 2130969760, 2130969761};
        STYLEABLE_a7 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969103, 2130969112, 2130969767, 2130969822};
        STYLEABLE_o7 = new int[]{2130969817};
        STYLEABLE_q7 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968712, 2130968713, 2130968714, 2130968715, 2130968716, 2130968717, 2130968718, 2130968719, 2130968720, 2130968721, 2130968722, 2130968932, 2130968933, 2130968934, 2130968935, 2130968936, 2130968937, 2130968940, 2130968941, 2130969010, 2130969011, 2130969012, 2130969013, 2130969014, 2130969015, 2130969016, 2130969017, 2130969023, 2130969024, 2130969025, 2130969026, 2130969027, 2130969028, 2130969030, 2130969031, 2130969035, 2130969127, 2130969128, 2130969129, 2130969130, 2130969136, 2130969137, 2130969138, 2130969139, 2130969523, 2130969524, 2130969525, 2130969526, 2130969527, 2130969536, 2130969537, 2130969538, 2130969550, 2130969551, 2130969552, 2130969631, 2130969639, 2130969682, 2130969683, 2130969684, 2130969685, 2130969686, 2130969687, 2130969688, 2130969714, 2130969715, 2130969716};
        STYLEABLE_L8 = new int[]{16842804, 2130969018, 2130969019};
        // 2130968903 through 2130968908 appear here at positions 5 to 10 and in STYLEABLE_a at
        // positions 3 to 8. The same run of ids is offset by two between the arrays.
        STYLEABLE_P8 = new int[]{16842927, 16843072, 2130968730, 2130968819, 2130968820, 2130968903, 2130968904, 2130968905, 2130968906, 2130968907, 2130968908, 2130969314, 2130969316, 2130969371, 2130969409, 2130969488, 2130969489, 2130969548, 2130969709, 2130969711, 2130969712, 2130969861, 2130969865, 2130969866, 2130969867, 2130969868, 2130969869, 2130969870, 2130969872, 2130969873};
        STYLEABLE_Q8 = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968666, 2130969648};
        STYLEABLE_R8 = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130969903};
        STYLEABLE_S8 = new int[]{16842960, 2130968655, 2130968896, 2130968897, 2130968999, 2130969221, 2130969465, 2130969528, 2130969680, 2130969904, 2130969906};
        STYLEABLE_T8 = new int[]{2130968900, 2130969573, 2130969574, 2130969575, 2130969576};
        STYLEABLE_U8 = new int[]{16842752, 16842970, 2130969513, 2130969516, 2130969832};
        STYLEABLE_V8 = new int[]{16842964, 2130968666, 2130968667};
        // One element, 16842948. That value is also position 0 of STYLEABLE_e2, STYLEABLE_f2,
        // STYLEABLE_h2, STYLEABLE_b3 and STYLEABLE_B5.
        STYLEABLE_W8 = new int[]{16842948};
        // This is the last assignment. Once it completes, initialization finishes and each
        // STYLEABLE_ field refers to a non-null array. If any allocation in this block threw, for
        // example OutOfMemoryError, the class would be marked erroneous, and later attempts to use
        // it would throw NoClassDefFoundError.
        STYLEABLE_X8 = new int[]{16842960, 16842994, 16842995};
    }

}
