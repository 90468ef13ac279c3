/*
 * Draws the content of one lazy-list item. When composition is needed, it makes a single call to
 * H.O_2.a with a modifier chain that ends in centered wrapContentSize, wrapped in optional trace
 * events. Otherwise it skips the group.
 */
package app.dialog2;

import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.material3.ProgressIndicatorKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.unit.Dp;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

/* compiled from: DialogListSelect.kt */
final class ItemSlotPreview implements Function3 {
    public static final ItemSlotPreview INSTANCE = new ItemSlotPreview();

    ItemSlotPreview() {
    }

    @Override
    public Object invoke(Object obj, Object obj2, Object obj3) {
        // Unboxes the flags from a Number and forwards to the typed overload.
        invoke((LazyItemScope) obj, (Composer) obj2, ((Number) obj3).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(LazyItemScope $this$item, Composer $composer, int $changed) {
        Intrinsics.checkNotNullParameter($this$item, "$this$item");
        // Mask 17 keeps bits 0 and 4, and the body is skipped only when they read exactly 16 and
        // the composer is skipping. Example: 16 while skipping skips, but 17 runs because bit 0 is
        // set.
        if ((($changed & 17) != 16 || !$composer.getSkipping())) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1184664074, $changed, -1, "com.mellelor.core_compose.dialog.dialogs.ComposableSingletons$DialogListSelectKt.lambda-1.<anonymous> (DialogListSelect.kt:154)");
            }
            // Nothing is remembered here, so every run of the body rebuilds the modifier chain.
            H.O_2.a(v.SizeKt.wrapContentSize$default(v.PaddingKt.h(v.SizeKt.h(Modifier.Companion, 0.0f, 1, null), J0.Dp.p(16)), Alignment.Companion.getCenter(), false, 2, null), 0L, 0.0f, 0L, 0, $composer, 6, 30);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            $composer.skipToGroupEnd();
        }
    }
}
