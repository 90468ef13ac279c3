/*
 * Adds a scrollbar thumb overlay through drawWithContent modifiers, one for a ScrollState and one
 * for a LazyListState. Each entry point derives a color from the theme foreground, remembers a
 * draw lambda in the composer, and wraps the receiver modifier with it. At draw time the lambda
 * draws the content first. It then computes a thumb length from the visible share of the content,
 * clamped to a minimum and to the viewport, plus a scroll fraction, and hands both to drawThumb.
 * The lazy variant has no exact content size, so it estimates one from the average size of the
 * visible items.
 */
package app.dialog;

import kotlin.Unit;

import J0.Dp;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import androidx.compose.ui.Modifier;

import androidx.compose.ui.draw.DrawModifierKt;

import theme.AppTheme;

import androidx.compose.ui.geometry.OffsetKt;
import androidx.compose.ui.geometry.SizeKt;

import c0.Color;

import androidx.compose.foundation.lazy.LazyListItemInfo;
import androidx.compose.ui.graphics.drawscope.ContentDrawScope;

import java.util.List;

import kotlin.ranges.RangesKt;

import androidx.compose.foundation.ScrollState;

import androidx.compose.foundation.lazy.LazyListState;
import androidx.compose.foundation.lazy.LazyListLayoutInfo;

/**
 * Dialog-level scrollbar helpers.
 *
 * 对话框级滚动条辅助方法。
 *
 * Key contents:
 * - Scrollbar appearance constants (track width, thumb width, min thumb length, padding).
 * - Scroll state scrollbar drawing entry point.
 * - Lazy list scrollbar drawing entry point.
 * - Thumb calculation and rendering math.
 *
 * 关键内容：
 * - 滚动条视觉常量（轨道宽度、滑块宽度、最小滑块长度、内边距）。
 * - 滚动状态滚动条绘制入口。
 * - 懒列表滚动条绘制入口。
 * - 滑块长度与位置计算、绘制数学逻辑。
 */
public abstract class DialogScrollbarKt {
   /**
    * Dp constants built from 3, 24, 1 and 8; trackWidth sets the drawn thumb width, minThumbLength
    * the shortest thumb, and padding the inset used for xOffset.
    */
   private static final float trackWidth;
   private static final float minThumbLength;
   private static final float padding;
   private static final float thumbWidth;

   static {
      trackWidth = Dp.p((float)3);
      minThumbLength = Dp.p((float)24);
      padding = Dp.p((float)1);
      thumbWidth = Dp.p((float)8);
   }

   /**
    * Draw a scrollbar overlay for a scrollable body.
    *
    * 为内容区域叠加绘制滚动滑块。
    *
    * @param scrollState     scroll state of the content.
    */
   public static final Modifier dialogScrollbar(Modifier $this$dialogScrollbar, ScrollState scrollState, Composer $composer, int $changed) {
      Intrinsics.checkNotNullParameter($this$dialogScrollbar, "<this>");
      Intrinsics.checkNotNullParameter(scrollState, "state");
      // Opens the outer replaceable group, which the final endReplaceableGroup closes; the inner
      // group around the remembered lambda is nested inside it.
      $composer.startReplaceableGroup(1609735438);
      if (ComposerKt.isTraceInProgress()) {
         ComposerKt.traceEventStart(1609735438, $changed, -1, "com.acmeretail.core_compose.dialog.dialogScrollbar (DialogScrollbar.kt:37)");
      }

      long scrollbarColor = Color.o(AppTheme.INSTANCE.getColors().getForeground(), 0.35F, 0.0F, 0.0F, 0.0F, 14, (Object)null);
      $composer.startReplaceableGroup(-570356162);
      // The lambda is rebuilt only when scrollState is flagged as changed: either the caller's
      // $changed bits under mask 48 equal 32, or, when those bits are not conclusive, the composer
      // reports a change. Otherwise the lambda cached from the previous composition is reused.
      boolean stateChanged = ($changed & 112 ^ 48) > 32 && $composer.changed(scrollState) || ($changed & 48) == 32;
      Object cached = $composer.rememberedValue();
      // The empty marker means nothing has been remembered yet, as on first composition.
      if (stateChanged || cached == Composer.Companion.getEmpty()) {
         cached = (Function1) drawScope -> DialogScrollbarKt.drawScrollbar(scrollState, scrollbarColor, (ContentDrawScope) drawScope);
         $composer.updateRememberedValue(cached);
      }

      Function1 drawScrollbar = (Function1)cached;
      $composer.endReplaceableGroup();
      Modifier result = DrawModifierKt.drawWithContent($this$dialogScrollbar, drawScrollbar);
      if (ComposerKt.isTraceInProgress()) {
         ComposerKt.traceEventEnd();
      }

      $composer.endReplaceableGroup();
      return result;
   }

   /**
    * Draw a scrollbar overlay for a lazy list.
    *
    * 为懒列表叠加绘制滚动滑块。
    *
    * @param listState     懒布局滚动状态。
    */
   public static final Modifier lazyListDialogScrollbar(Modifier $this$lazyListDialogScrollbar, final LazyListState listState, Composer $composer, int $changed) {
      Intrinsics.checkNotNullParameter($this$lazyListDialogScrollbar, "<this>");
      Intrinsics.checkNotNullParameter(listState, "state");
      $composer.startReplaceableGroup(1256297523);
      if (ComposerKt.isTraceInProgress()) {
         ComposerKt.traceEventStart(1256297523, $changed, -1, "com.acmeretail.core_compose.dialog.dialogScrollbar (DialogScrollbar.kt:59)");
      }

      long scrollbarColor = Color.o(AppTheme.INSTANCE.getColors().getForeground(), 0.35F, 0.0F, 0.0F, 0.0F, 14, (Object)null);
      $composer.startReplaceableGroup(-570326260);
      // Same caching rule as dialogScrollbar, keyed on listState instead.
      boolean stateChanged = ($changed & 112 ^ 48) > 32 && $composer.changed(listState) || ($changed & 48) == 32;
      Object cached = $composer.rememberedValue();
      if (stateChanged || cached == Composer.Companion.getEmpty()) {
         cached = (Function1) drawScope -> DialogScrollbarKt.drawLazyScrollbar(listState, scrollbarColor, (ContentDrawScope) drawScope);
         $composer.updateRememberedValue(cached);
      }

      Function1 drawLazyScrollbar = (Function1)cached;
      $composer.endReplaceableGroup();
      Modifier result = DrawModifierKt.drawWithContent($this$lazyListDialogScrollbar, drawLazyScrollbar);
      if (ComposerKt.isTraceInProgress()) {
         ComposerKt.traceEventEnd();
      }

      $composer.endReplaceableGroup();
      return result;
   }

   /**
    * Exposes the thumbWidth constant, built from 8, to other code.
    */
   public static final float getThumbWidth() {
      return thumbWidth;
   }

   private static final Unit drawScrollbar(ScrollState scrollState, long scrollbarColor, ContentDrawScope $this$drawWithContent) {
      Intrinsics.checkNotNullParameter($this$drawWithContent, "$this$drawWithContent");
      // Content is drawn before the thumb so the thumb paints on top of it.
      $this$drawWithContent.drawContent();
      int scrollMax = scrollState.getMaxValue();
      // Nothing is drawn when there is nothing to scroll (scrollMax 0) or when scrollMax is
      // Integer.MAX_VALUE.
      if (scrollMax > 0 && scrollMax != Integer.MAX_VALUE) {
         float viewportHeight = b0.Size.g(e0.f_2.d($this$drawWithContent));
         // Example: viewportHeight 400 and scrollMax 600 give contentHeight 1000 and a
         // proportional thumb of 160; with a scroll value of 300 the scrollFraction is 0.5.
         float contentHeight = viewportHeight + (float)scrollMax;
         // Thumb length follows the visible share of the content, kept between the minimum length and the viewport height.
         float proportionalHeight = viewportHeight * viewportHeight / contentHeight;
         float minThumbPx = J0.d_2.g($this$drawWithContent, minThumbLength);
         // If minThumbPx exceeds viewportHeight, the outer coerceAtMost still caps the thumb at
         // viewportHeight.
         float thumbHeight = RangesKt.coerceAtMost(RangesKt.coerceAtLeast(proportionalHeight, minThumbPx), viewportHeight);
         float scrollFraction = (float)scrollState.getValue() / (float)scrollMax;
         drawThumb($this$drawWithContent, scrollbarColor, thumbHeight, scrollFraction);
         return Unit.INSTANCE;
      } else {
         return Unit.INSTANCE;
      }
   }

   private static final Unit drawLazyScrollbar(LazyListState listState, long scrollbarColor, ContentDrawScope $this$drawWithContent) {
      Intrinsics.checkNotNullParameter($this$drawWithContent, "$this$drawWithContent");
      $this$drawWithContent.drawContent();
      LazyListLayoutInfo layout = listState.getLayoutInfo();
      List visibleItems = layout.getVisibleItemsInfo();
      int totalItems = layout.getTotalItemsCount();
      // Returns without a thumb when the list has no items or none is visible, which also keeps
      // the average below from dividing by zero.
      if (totalItems != 0 && !visibleItems.isEmpty()) {
         int visibleSizeSum = 0;
         for (LazyListItemInfo it : (List<LazyListItemInfo>) visibleItems) {
            visibleSizeSum += it.getSize();
         }

         // The content size is estimated from the average size of the visible items.
         float averageItemSize = (float)visibleSizeSum / (float)visibleItems.size();
         // Example: five visible items totalling 500 px give an average of 100, and with 20 items
         // the estimated total is 2000.
         float totalContentSize = averageItemSize * (float)totalItems;
         float viewportHeight = b0.Size.g(e0.f_2.d($this$drawWithContent));
         // No thumb when the estimate fits in the viewport, which also keeps the divisor
         // totalContentSize - viewportHeight positive below.
         if (totalContentSize <= viewportHeight) {
            return Unit.INSTANCE;
         } else {
            float thumbHeight = viewportHeight * viewportHeight / totalContentSize;
            float minThumbPx = J0.d_2.g($this$drawWithContent, minThumbLength);
            thumbHeight = RangesKt.coerceAtMost(RangesKt.coerceAtLeast(thumbHeight, minThumbPx), viewportHeight);
            // Scrolled distance is estimated as the items before the first visible one times the
            // average, plus the offset into that item. Continuing the example, index 3 with offset
            // 50 gives 350, and with a viewport of 400 the progress is 350 / 1600 ≈ 0.22.
            float firstVisibleItemOffset = (float)listState.getFirstVisibleItemIndex() * averageItemSize + (float)listState.getFirstVisibleItemScrollOffset();
            float scrollProgress = firstVisibleItemOffset / (totalContentSize - viewportHeight);
            // Clamped because the average-based estimate can push the progress outside 0..1 when
            // item sizes vary.
            float scrollFraction = RangesKt.coerceIn(scrollProgress, 0.0F, 1.0F);
            drawThumb($this$drawWithContent, scrollbarColor, thumbHeight, scrollFraction);
            return Unit.INSTANCE;
         }
      } else {
         return Unit.INSTANCE;
      }
   }

   // Draws the rounded thumb at the right edge, moved down the free track by the scroll fraction.
   private static final void drawThumb(ContentDrawScope $this$drawThumb, long color, float height, float fraction) {
      float trackWidthPx = J0.d_2.g($this$drawThumb, trackWidth);
      float paddingPx = J0.d_2.g($this$drawThumb, padding);
      // travelSpace is the track left free by the thumb, so fraction 0 puts the thumb at the top
      // and 1 flush with the far end. Example: a 160 px thumb, with the same measure as
      // viewportHeight at 400, leaves 240 of travel, and fraction 0.5 gives yOffset 120.
      float travelSpace = b0.Size.g(e0.f_2.d($this$drawThumb)) - height;
      float yOffset = fraction * travelSpace;
      // The thumb is inset from the far edge by its own width plus padding.
      float xOffset = b0.Size.i(e0.f_2.d($this$drawThumb)) - trackWidthPx - paddingPx;
      e0.f_2.o($this$drawThumb, color, OffsetKt.Offset(xOffset, yOffset), SizeKt.Size(trackWidthPx, height), b0.b_2.b(trackWidthPx / 2.0F, 0.0F, 2, (Object)null), null, 0.0F, null, 0, 240, (Object)null);
   }
}
