/*
 * Builds a dialog request for a multi-select filter over log types. Each label becomes an item
 * that is enabled only when it is in availableLabels. Selected keys are turned into their
 * positions in keys to preselect items, so keys and labels are matched by index. On apply, the
 * chosen indices are mapped back to keys and handed to onApply as a set. The Compose renderer
 * caches its label and apply lambdas in remembered slots and passes them to dialogMultiSelect.
 */
package ui.logfilter;

import com.mellelor.pos.R;
import android.os.Bundle;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.res.StringResources_androidKt;

import app.dialog4.DialogContentRenderer;
import app.dialog4.DialogRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import app.dialog2.DialogMultiSelect;
import app.dialog2.MultiSelectItem;

public abstract class LogTypeFilterDialog {

    /**
     * Builds the dialog that lets the user pick which log types are shown.
     * Labels that are not in {@code availableLabels} are shown disabled.
     */
    public static DialogRequest createDialog(
            List<String> keys,
            List<String> labels,
            Set<String> availableLabels,
            Set<String> selectedKeys,
            Function1<? super Set<String>, Unit> onApply) {

        // collectionSizeOrDefault gives the list size as capacity, or 10 for a non-collection
        // iterable.
        List<MultiSelectItem> items = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(labels, 10));
        for (String label : labels) {
            // Duplicate labels each get their own item, and a label missing from availableLabels
            // still appears but disabled.
            items.add(new MultiSelectItem(label, availableLabels.contains(label)));
        }

        // indices (into keys) of the keys that start out selected
        List<Integer> indices = new ArrayList<>();
        for (String key : selectedKeys) {
            // indexOf returns the first match, so a duplicated key maps to its first position;
            // unknown keys return -1 and are dropped.
            int idx = keys.indexOf(key);
            if (idx >= 0) indices.add(idx);
        }
        Set<Integer> initialIndices = CollectionsKt.toSet(indices);

        return new DialogRequest(R.id.dialog_log_type_filter,
                new Bundle(),
                false,
                new DialogContentRenderer() {
                    private String pickLabel(String defaultLabel, String selectedLabel, Set<?> selectedTypes) {
                        // With nothing chosen the default text is shown, e.g. an empty set gives
                        // placeholder, and {0, 2} gives selectedLabel.
                        return selectedTypes.isEmpty() ? defaultLabel : selectedLabel;
                    }

                    private Unit applySelection(Function1<? super Set<String>, Unit> callback,
                                                List<String> allKeys,
                                                Set<Integer> selectedIndices) {
                        List<String> selectedKeys = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(selectedIndices, 10));
                        // Every index must be below keys.size(), or get throws; indices come from
                        // the items, which follow labels.
                        for (int idx : selectedIndices) {
                            selectedKeys.add(allKeys.get(idx));
                        }
                        // Converting to a set drops duplicate keys before the caller sees them.
                        callback.invoke(CollectionsKt.toSet(selectedKeys));
                        return Unit.INSTANCE;
                    }

                    @Override
                    public final void render(Function0 onDismiss, Composer composer, int $changed) {
                        // Each startReplaceableGroup must be matched by an endReplaceableGroup;
                        // this one is closed at the end of render.
                        composer.startReplaceableGroup(-1584417936);
                        if (ComposerKt.isTraceInProgress()) {
                            // Tracing runs only while a trace is active and is ended before the
                            // outer group closes.
                            ComposerKt.traceEventStart(-1584417936, $changed, -1, "com.example.pos.dlg.dialog.frg_log.logTypeFilterDialog.<no name provided>.render (DialogLogTypeFilter.kt:36)");
                        }
                        String placeholder = StringResources_androidKt.stringResource(R.string.log_filter_all, composer, 6);
                        String selectedLabel = StringResources_androidKt.stringResource(R.string.log_filter_selected, composer, 6);
                        String title = StringResources_androidKt.stringResource(R.string.title_log_filter, composer, 6);
                        String okText = StringResources_androidKt.stringResource(android.R.string.ok, composer, 6);

                        // remembered label function, rebuilt only when the label texts change
                        composer.startReplaceableGroup(626885855);
                        // The non-short-circuit | makes both changed calls run on every pass,
                        // because each one reads a slot; skipping the second would shift later
                        // remembered values.
                        boolean labelChanged = composer.changed(placeholder) | composer.changed(selectedLabel);
                        Object rememberedLabel = composer.rememberedValue();
                        // The empty sentinel marks the first composition, when nothing has been
                        // remembered yet.
                        if (labelChanged || rememberedLabel == Composer.Companion.getEmpty()) {
                            rememberedLabel = (Function1<Object, String>) (selected) -> pickLabel(placeholder, selectedLabel, (Set<?>) selected);
                            composer.updateRememberedValue(rememberedLabel);
                        }
                        Function1 pickLabel = (Function1) rememberedLabel;
                        composer.endReplaceableGroup();

                        // remembered apply function, rebuilt only when the callback or keys change
                        composer.startReplaceableGroup(626888202);
                        // changedInstance compares keys by identity, so a new list with the same
                        // contents still rebuilds the apply lambda.
                        boolean applyChanged = composer.changed(onApply) | composer.changedInstance(keys);
                        Object rememberedApply = composer.rememberedValue();
                        if (applyChanged || rememberedApply == Composer.Companion.getEmpty()) {
                            // The lambda captures the current onApply and keys, which is why
                            // either of them changing forces a rebuild.
                            rememberedApply = (Function1<Object, Unit>) (selected) -> applySelection(onApply, keys, (Set<Integer>) selected);
                            composer.updateRememberedValue(rememberedApply);
                        }
                        Function1 applySelection = (Function1) rememberedApply;
                        composer.endReplaceableGroup();

                        DialogMultiSelect.dialogMultiSelect(
                                title,
                                items,
                                initialIndices,
                                okText,
                                pickLabel,
                                applySelection,
                                onDismiss, composer, $changed << 18 & 3670016);
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventEnd();
                        }
                        // Closes the group opened at the top of render, after the trace has ended.
                        composer.endReplaceableGroup();
                    }
                },
                4,
                null);
    }
}
