package ui.vector;

import androidx.compose.ui.platform.CompositionLocalsKt;

import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.ColorFilter;

import androidx.compose.ui.graphics.vector.GroupComponent;
import androidx.compose.ui.graphics.vector.ImageVector;
import androidx.compose.ui.graphics.vector.PathComponent;
import androidx.compose.ui.graphics.vector.VectorGroup;
import androidx.compose.ui.graphics.vector.VectorNode;
import androidx.compose.ui.graphics.vector.VectorPainter;
import androidx.compose.ui.graphics.vector.VectorPath;

import kotlin.Unit;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.geometry.SizeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.unit.Density;

public abstract class VectorPainterKt {
   /**
    * Applies the size, mirror flag, filter, viewport and name to the given painter and returns
    * that same instance rather than a new one.
    */
   public static final VectorPainter a(VectorPainter painter, long size, long viewport, String name, ColorFilter filter, boolean mirror) {
      VectorApi.setSize(painter, size);
      painter.setAutoMirror$ui_release(mirror);
      painter.setIntrinsicColorFilter$ui_release(filter);
      VectorApi.setViewportSize(painter, viewport);
      painter.setName$ui_release(name);
      return painter;
   }

   /**
    * A color equal to Color.Unspecified gives no filter (null); any other color builds one from the color
    * and mode.
    */
   private static final ColorFilter b(long color, int mode) {
      return color != VectorApi.getUnspecifiedColor() ? VectorApi.tint(color, mode) : null;
   }

   // Copies every child of source into target, recursing into nested groups.
   public static final GroupComponent c(GroupComponent target, VectorGroup source) {
      int count = source.getSize();
      for(int index = 0; index < count; index++) {
         VectorNode child = source.get(index);
         // A child that is neither VectorPath nor VectorGroup is skipped, and nothing is written at its index in
         // target.
         if(child instanceof VectorPath) {
            PathComponent copy = new PathComponent();
            VectorPath leaf = (VectorPath)child;
            copy.setPathData(leaf.getPathData());
            VectorApi.setPathFillType(copy, VectorApi.getPathFillType(leaf));
            copy.setName(leaf.getName());
            copy.setFill(leaf.getFill());
            copy.setFillAlpha(leaf.getFillAlpha());
            copy.setStroke(leaf.getStroke());
            copy.setStrokeAlpha(leaf.getStrokeAlpha());
            copy.setStrokeLineWidth(leaf.getStrokeLineWidth());
            VectorApi.setStrokeLineCap(copy, VectorApi.getStrokeLineCap(leaf));
            VectorApi.setStrokeLineJoin(copy, VectorApi.getStrokeLineJoin(leaf));
            copy.setStrokeLineMiter(leaf.getStrokeLineMiter());
            copy.setTrimPathStart(leaf.getTrimPathStart());
            copy.setTrimPathEnd(leaf.getTrimPathEnd());
            copy.setTrimPathOffset(leaf.getTrimPathOffset());
            target.insertAt(index, copy);
         } else if(child instanceof VectorGroup) {
            GroupComponent groupCopy = new GroupComponent();
            VectorGroup group = (VectorGroup)child;
            groupCopy.setName(group.getName());
            groupCopy.setRotation(group.getRotation());
            groupCopy.setScaleX(group.getScaleX());
            groupCopy.setScaleY(group.getScaleY());
            groupCopy.setTranslationX(group.getTranslationX());
            groupCopy.setTranslationY(group.getTranslationY());
            groupCopy.setPivotX(group.getPivotX());
            groupCopy.setPivotY(group.getPivotY());
            groupCopy.setClipPathData(group.getClipPathData());
            c(groupCopy, group);
            target.insertAt(index, groupCopy);
         }
      }

      return target;
   }

   /**
    * Size comes from the default width and height through density. The viewport comes from the viewport width and
    * height, with a NaN replaced by the matching size component.
    */
   public static final VectorPainter d(Density density, ImageVector data, GroupComponent root) {
      long size = e(density, VectorApi.getDefaultWidth(data), VectorApi.getDefaultHeight(data));
      long viewport = f(size, data.getViewportWidth(), data.getViewportHeight());
      return a(new VectorPainter(root), size, viewport, data.getName(), b(VectorApi.getTintColor(data), VectorApi.getTintBlendMode(data)), data.getAutoMirror());
   }

   /**
    * Both dimensions go through VectorApi.toPx before being packed into one long.
    */
   private static final long e(Density density, float width, float height) {
      return SizeKt.Size(VectorApi.toPx(density, width), VectorApi.toPx(density, height));
   }

   // A NaN dimension falls back to the matching dimension of the given size.
   private static final long f(long fallback, float width, float height) {
      return SizeKt.Size(Float.isNaN(width) ? VectorApi.getWidth(fallback) : width, Float.isNaN(height) ? VectorApi.getHeight(fallback) : height);
   }

   public static final VectorPainter rememberVectorPainter(ImageVector data, Composer composer, int changed) {
      // Each composer.startReplaceableGroup here is closed by one of the two composer.endReplaceableGroup calls below, so they must stay
      // paired.
      composer.startReplaceableGroup(1413834416);
      if(ComposerKt.isTraceInProgress()) {
         ComposerKt.traceEventStart(1413834416, changed, -1, "androidx.compose.ui.graphics.vector.rememberVectorPainter (VectorPainter.kt:168)");
      }

      Density density = (Density)composer.consume(CompositionLocalsKt.getLocalDensity());
      Integer key = data.getGenId$ui_release();
      composer.startReplaceableGroup(511388516);
      // Uses | instead of || so both changed calls run on every pass, even when the first already
      // reports a change.
      boolean invalid = composer.changed(key) | composer.changed(density);
      Object cached = composer.rememberedValue();
      // The painter is rebuilt only when the key or density changed or nothing is cached yet;
      // otherwise the cached instance is returned.
      if(invalid || cached == Composer.Companion.getEmpty()) {
         GroupComponent root = new GroupComponent();
         c(root, data.getRoot());
         Unit unit = Unit.INSTANCE;
         cached = d(density, data, root);
         composer.updateRememberedValue(cached);
      }

      composer.endReplaceableGroup();
      VectorPainter painter = (VectorPainter)cached;
      if(ComposerKt.isTraceInProgress()) {
         ComposerKt.traceEventEnd();
      }

      composer.endReplaceableGroup();
      return painter;
   }
}
