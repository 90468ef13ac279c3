package app.core;

import S6.j_2;
import S6.k_2;
import S6.m_2;
import S6.n_2;
import S6.p_2;
import S6.q_2;
import S6.r_2;
import S6.s_2;
import S6.t_2;
import S6.u_2;
import S6.v_2;
import S6.w_2;

/**
 * Only gathers the listed interfaces into one type and adds no members.
 */
public interface ShopApi extends p_2, q_2, r_2, s_2, t_2,
        u_2, v_2, w_2, S6.b_2, S6.c_2, S6.e_2,
        S6.f_2, S6.g_2, S6.h_2, S6.i_2, j_2, k_2,
        m_2, n_2 {
}
