/*
 * Renders a DialogSurface holding one horizontal row: an element drawn by H.O_2.a, followed by the
 * message text in the theme's bodyMedium style. progressContent compares message to decide whether
 * it may skip, then emits the surface with a content lambda that builds the row through the
 * composer's node calls. When the composer needs to rerun it, the restart scope calls
 * progressContentWithFlags, which re-enters progressContent with bit 0 of the caller's flags set.
 */
package app.dialog2;

import J0.Dp;

import K.SkippableUpdater;
import K.Updater;

import androidx.compose.material3.MaterialTheme;

import androidx.compose.runtime.Applier;
import androidx.compose.runtime.ComposablesKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;

import v.PaddingKt;
import v.SizeKt;

import androidx.compose.ui.layout.LayoutKt;
import androidx.compose.ui.layout.MeasurePolicy;

import androidx.compose.ui.node.ComposeUiNode;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.foundation.layout.RowKt;
import androidx.compose.foundation.layout.RowScopeInstance;

import androidx.compose.ui.text.TextStyle;

/**
 * Abstract and made only of static members, so it is never instantiated and keeps no state of its
 * own.
 */
public abstract class DialogProgress {

    /**
     * message must be non-null and is the only input. This function itself adds no buttons and
     * takes no callbacks.
     */
    public static final void progressContent(final String message, Composer composer, final int changed) {
        Intrinsics.checkNotNullParameter(message, "message");
        Composer group = composer.startRestartGroup(1024968053);
        int dirty;
        // A zero slot in bits 1–2 means the caller did not say whether message changed, so it is
        // compared by equals: a different string adds 4 and the same string adds 2. A non-zero
        // slot is kept as given.
        if ((changed & 6) == 0) {
            dirty = (group.changed(message) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }

        // The body is skipped only when message was found unchanged (2) and bit 0 is clear. A
        // changed message gives 4, so the test yields 0 and the body runs. A restart sets bit 0,
        // which makes the test yield 3, so the body runs even for the same message.
        if ((dirty & 3) == 2 && group.getSkipping()) {
            group.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(
                    1024968053,
                    dirty,
                    -1,
                    "com.mellelor.core_compose.dialog.dialogs.DialogProgressContent (DialogProgress.kt:20)"
                );
            }

            // The content lambda is created under key -1869406931 and reads message from the
            // enclosing call, so a new message reaches it on the next run.
            PappDialogKt.DialogSurface(null, false, (Function3) ComposableLambdaKt.composableLambda(group, -1869406931, true, new Function3() {
                public final void content(ColumnScope $this$DialogSurface, Composer composer, int changed) {
                    Intrinsics.checkNotNullParameter($this$DialogSurface, "$this$DialogSurface");
                    // The ColumnScope receiver is never compared here, so only bits 0 and 4 of the
                    // incoming flags decide skipping. The body is skipped when they read 16 (bit 4
                    // set, bit 0 clear) and the composer is skipping.
                    if ((changed & 17) == 16 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventStart(-1869406931, changed, -1, "com.mellelor.core_compose.dialog.dialogs.DialogProgressContent.<anonymous> (DialogProgress.kt:23)");
                        }

                        Alignment.Vertical verticalAlignment = Alignment.Companion.getCenterVertically();
                        Modifier.Companion companion = Modifier.Companion;
                        Modifier rowModifier = PaddingKt.h(companion, Dp.p((float) 8));
                        composer.startReplaceableGroup(693286680);
                        // Children are packed from the start edge and centred vertically, so the
                        // element and the text line up on one line.
                        MeasurePolicy rowMeasurePolicy = RowKt.rowMeasurePolicy(Arrangement.INSTANCE.getStart(), verticalAlignment, composer, 48);
                        composer.startReplaceableGroup(-1323940314);
                        int compositeKeyHash = ComposablesKt.getCurrentCompositeKeyHash(composer, 0);
                        CompositionLocalMap localMap = composer.getCurrentCompositionLocalMap();
                        ComposeUiNode.Companion node = ComposeUiNode.Companion;
                        Function0 factory = node.getConstructor();
                        Function3 materializer = LayoutKt.modifierMaterializerOf(rowModifier);
                        if (!(composer.getApplier() instanceof Applier)) {
                            ComposablesKt.invalidApplier();
                        }

                        composer.startReusableNode();
                        // A new layout node is built only while inserting. On recomposition the
                        // existing node is reused and only updated below.
                        if (composer.getInserting()) {
                            composer.createNode(factory);
                        } else {
                            composer.useNode();
                        }

                        Composer updater = Updater.a(composer);
                        Updater.b(updater, rowMeasurePolicy, node.getSetMeasurePolicy());
                        Updater.b(updater, localMap, node.getSetResolvedCompositionLocals());
                        Function2 setCompositeKeyHash = node.getSetCompositeKeyHash();
                        // The composite key hash is written only to a new node, or when it differs
                        // from the remembered one.
                        if (updater.getInserting() || !Intrinsics.areEqual(updater.rememberedValue(), compositeKeyHash)) {
                            updater.updateRememberedValue(compositeKeyHash);
                            updater.apply(compositeKeyHash, setCompositeKeyHash);
                        }

                        // Applies rowModifier to the row's node before any of its children are
                        // emitted.
                        materializer.invoke(SkippableUpdater.a(SkippableUpdater.b(composer)), composer, 0);
                        composer.startReplaceableGroup(2058660585);
                        RowScopeInstance rowScope = RowScopeInstance.INSTANCE;
                        // Emitted first, so it sits at the start edge with the text after it.
                        H.O_2.a(SizeKt.m(companion, Dp.p((float) 40)), 0L, 0.0F, 0L, 0, composer, 6, 30);
                        // Typography is read from MaterialTheme during this composition, so a
                        // change in the surrounding theme restyles the text.
                        TextStyle textStyle = MaterialTheme.INSTANCE.getTypography(composer, MaterialTheme.$stable).getBodyMedium();
                        H.TextKt.b(message, PaddingKt.l(companion, Dp.p((float) 20), 0.0F, 0.0F, 0.0F, 14, null), 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, textStyle, composer, 48, 0, 65532);
                        // Four closings, innermost first: the groups 2058660585, the reusable node,
                        // -1323940314 and 693286680.
                        composer.endReplaceableGroup();
                        composer.endNode();
                        composer.endReplaceableGroup();
                        composer.endReplaceableGroup();
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventEnd();
                        }
                    }
                }

                @Override
                public Object invoke(Object o, Object o1, Object o2) {
                    content((ColumnScope) o, (Composer) o1, ((Number) o2).intValue());
                    return Unit.INSTANCE;
                }
            }), group, 384, 3);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }

        // endRestartGroup returns null when the composer does not need to rerun this function on
        // its own, and in that case no restart lambda is registered.
        ScopeUpdateScope restartScope = group.endRestartGroup();
        if (restartScope != null) {
            // The original changed is passed so message is compared again, and
            // progressContentWithFlags sets bit 0 before updateChangedFlags.
            restartScope.updateScope((nextComposer, force) -> {
                return progressContentWithFlags(message, changed, (Composer) nextComposer, (Integer) force);
            });
        }
    }

    /**
     * Returns Unit so it can be the body of the restart lambda. It sets bit 0 of the caller's
     * changed before updateChangedFlags; that is the bit the skip test in progressContent requires
     * to be clear.
     */
    private static final Unit progressContentWithFlags(String message, int changed, Composer composer, int force) {
        progressContent(message, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return Unit.INSTANCE;
    }
}
