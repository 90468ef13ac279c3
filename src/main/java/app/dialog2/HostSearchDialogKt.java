/*
 * Shows a list-select dialog of host names with a cancel button and leaves the layout to
 * DialogListSelectKt.dialogListSelect. Each host string becomes a ListSelectItem with only its
 * label set. A pick arrives as the list index. A wrapper calls onPick and then onDismiss, so
 * choosing a host also closes the dialog.
 */
package app.dialog2;

import kotlin.collections.CollectionsKt;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public abstract class HostSearchDialogKt {
    public static final void HostSearchDialog(final String title, final List<String> hosts, final boolean enabled, final String cancelText, final Function1<? super Integer, Unit> onPick, final Function0<Unit> onDismiss, Composer composer, final int changed) {
        int dirty;
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(hosts, "hosts");
        Intrinsics.checkNotNullParameter(cancelText, "cancelText");
        Intrinsics.checkNotNullParameter(onPick, "onPick");
        Intrinsics.checkNotNullParameter(onDismiss, "onDismiss");
        Composer startRestartGroup = composer.startRestartGroup(-324338190);
        if ((changed & 6) == 0) {
            dirty = changed | (startRestartGroup.changed(title) ? 4 : 2);
        } else {
            dirty = changed;
        }
        if ((changed & 48) == 0) {
            dirty |= startRestartGroup.changedInstance(hosts) ? 32 : 16;
        }
        if ((changed & 384) == 0) {
            dirty |= startRestartGroup.changed(enabled) ? 256 : 128;
        }
        if ((changed & 3072) == 0) {
            dirty |= startRestartGroup.changed(cancelText) ? 2048 : 1024;
        }
        if ((changed & 24576) == 0) {
            dirty |= startRestartGroup.changedInstance(onPick) ? 16384 : 8192;
        }
        if ((changed & 196608) == 0) {
            dirty |= startRestartGroup.changedInstance(onDismiss) ? 131072 : 65536;
        }
        // 74899 keeps bit 0 and the lower bit of each of the six parameter groups. The result
        // equals 74898 only when every group reported "same" and bit 0 is clear, and only then may
        // the composer skip.
        if ((74899 & dirty) == 74898 && startRestartGroup.getSkipping()) {
            startRestartGroup.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-324338190, dirty, -1, "com.example.core_compose.dialog.dialogs.DialogHostSearch (DialogHostSearch.kt:21)");
            }
            Iterable<String> iterable = hosts;
            // collectionSizeOrDefault sizes the list to hosts.size for a Collection and to 10
            // otherwise; an empty hosts list gives an empty item list.
            ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
            for (String host : iterable) {
                arrayList.add(new ListSelectItem(host, (String) null, (String) null, 6, null));
            }
            List items = arrayList;
            startRestartGroup.startReplaceableGroup(8112603);
            boolean dismissChanged = true;
            // pickChanged and dismissChanged test the higher "changed" bit of the onPick and
            // onDismiss groups. The wrapper is rebuilt only in those cases or on first
            // composition.
            boolean pickChanged = (57344 & dirty) == 16384;
            if ((458752 & dirty) != 131072) {
                dismissChanged = false;
            }
            Object rememberedValue = startRestartGroup.rememberedValue();
            if (pickChanged || dismissChanged || rememberedValue == Composer.Companion.getEmpty()) {
                rememberedValue = (Function1<Integer, Unit>) index -> {
                    onPick.invoke(index);
                    onDismiss.invoke();
                    return Unit.INSTANCE;
                };
                startRestartGroup.updateRememberedValue(rememberedValue);
            }
            Function1 onPickWrapper = (Function1) rememberedValue;
            startRestartGroup.endReplaceableGroup();
            // Shifting dirty left by three moves each group one parameter position to the right,
            // to match dialogListSelect's arguments. enabled moves from 384 into the 7168 mask,
            // its fourth argument. onDismiss moves from bits 16-18 to bits 19-21, the 3670016
            // mask, its seventh argument. title stays first through dirty & 14.
            int shifted = dirty << 3;
            // The same onDismiss serves both as the list's own dismiss callback and as the cancel
            // button's action in its DialogButtonConfig.
            DialogListSelectKt.dialogListSelect(title, items, 0, enabled, (String) null, onPickWrapper, onDismiss, (DialogButtonConfig) null, new DialogButtonConfig(cancelText, onDismiss, null, 4, null), null, startRestartGroup, (dirty & 14) | (shifted & 7168) | (shifted & 3670016), 660);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        // The restart lambda runs HostSearchDialog again with the same arguments and bit 0 set in
        // changed, so the rerun is not skipped.
        ScopeUpdateScope endRestartGroup = startRestartGroup.endRestartGroup();
        if (endRestartGroup != null) {
            endRestartGroup.updateScope(new Function2<Composer, Integer, Unit>() {
                @Override
                public final Unit invoke(Composer composer, Integer force) {
                    HostSearchDialogKt.HostSearchDialog(title, hosts, enabled, cancelText, onPick, onDismiss, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
                    return Unit.INSTANCE;
                }
            });
        }
    }
}
