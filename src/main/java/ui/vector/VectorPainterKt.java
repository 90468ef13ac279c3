package ui.vector;

import androidx.compose.ui.platform.u0_2;

import c0.r0_2;
import c0.s0_2;

import ui.vector.c_2;
import ui.vector.d_2;
import ui.vector.g_2;
import ui.vector.n_2;
import ui.vector.p_2;
import ui.vector.q_2;
import ui.vector.s_2;

import kotlin.Unit;

public abstract class VectorPainterKt {
   /**
    * Applies the size, mirror flag, filter, viewport and name to the given painter and returns
    * that same instance rather than a new one.
    */
   public static final q_2 a(q_2 painter, long size, long viewport, String name, s0_2 filter, boolean mirror) {
      painter.u(size);
      painter.q(mirror);
      painter.r(filter);
      painter.v(viewport);
      painter.t(name);
      return painter;
   }

   /**
    * A color equal to r0_2.b.e() gives no filter (null); any other color builds one from the color
    * and mode.
    */
   private static final s0_2 b(long color, int mode) {
      return color != r0_2.b.e() ? s0_2.b.a(color, mode) : null;
   }

   // Copies every child of source into target, recursing into nested groups.
   public static final c_2 c(c_2 target, n_2 source) {
      int count = source.A();
      for(int index = 0; index < count; index++) {
         p_2 child = source.f(index);
         // A child that is neither s_2 nor n_2 is skipped, and nothing is written at its index in
         // target.
         if(child instanceof s_2) {
            g_2 copy = new g_2();
            s_2 leaf = (s_2)child;
            copy.k(leaf.m());
            copy.l(leaf.o());
            copy.j(leaf.g());
            copy.h(leaf.a());
            copy.i(leaf.f());
            copy.m(leaf.p());
            copy.n(leaf.w());
            copy.r(leaf.B());
            copy.o(leaf.y());
            copy.p(leaf.z());
            copy.q(leaf.A());
            copy.u(leaf.E());
            copy.s(leaf.C());
            copy.t(leaf.D());
            target.i(index, copy);
         } else if(child instanceof n_2) {
            c_2 groupCopy = new c_2();
            n_2 group = (n_2)child;
            groupCopy.p(group.m());
            groupCopy.s(group.w());
            groupCopy.t(group.y());
            groupCopy.u(group.z());
            groupCopy.v(group.B());
            groupCopy.w(group.C());
            groupCopy.q(group.o());
            groupCopy.r(group.p());
            groupCopy.o(group.g());
            c(groupCopy, group);
            target.i(index, groupCopy);
         }
      }

      return target;
   }

   /**
    * Size comes from data.e() and data.d() through density. The viewport comes from data.l() and
    * data.k(), with a NaN replaced by the matching size component.
    */
   public static final q_2 d(J0.e_2 density, d_2 data, c_2 root) {
      long size = e(density, data.e(), data.d());
      long viewport = f(size, data.l(), data.k());
      return a(new q_2(root), size, viewport, data.g(), b(data.j(), data.i()), data.c());
   }

   /**
    * Both dimensions go through density.y0 before being packed into one long.
    */
   private static final long e(J0.e_2 density, float width, float height) {
      return b0.m_2.a(density.y0(width), density.y0(height));
   }

   // A NaN dimension falls back to the matching dimension of the given size.
   private static final long f(long fallback, float width, float height) {
      return b0.m_2.a(Float.isNaN(width) ? b0.l_2.i(fallback) : width, Float.isNaN(height) ? b0.l_2.g(fallback) : height);
   }

   public static final q_2 rememberVectorPainter(d_2 data, K.m_2 composer, int changed) {
      // Each composer.e here is closed by one of the two composer.M calls below, so they must stay
      // paired.
      composer.e(1413834416);
      if(K.p_2.G()) {
         K.p_2.S(1413834416, changed, -1, "androidx.compose.ui.graphics.vector.rememberVectorPainter (VectorPainter.kt:168)");
      }

      J0.e_2 density = (J0.e_2)composer.R(u0_2.d());
      Integer key = data.f();
      composer.e(511388516);
      // Uses | instead of || so both Q calls run on every pass, even when the first already
      // reports a change.
      boolean invalid = composer.Q(key) | composer.Q(density);
      Object cached = composer.f();
      // The painter is rebuilt only when the key or density changed or nothing is cached yet;
      // otherwise the cached instance is returned.
      if(invalid || cached == K.m_2.a.a()) {
         c_2 root = new c_2();
         c(root, data.h());
         Unit unit = Unit.INSTANCE;
         cached = d(density, data, root);
         composer.H(cached);
      }

      composer.M();
      q_2 painter = (q_2)cached;
      if(K.p_2.G()) {
         K.p_2.R();
      }

      composer.M();
      return painter;
   }
}
