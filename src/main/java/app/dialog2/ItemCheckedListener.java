/*
 * Toggles one index in the shared selection when its row's checkbox reports a change. Together
 * with ItemToggleAction, it is one of the two per-row writers of that state.
 */
package app.dialog2;

import kotlin.collections.SetsKt;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function1;

/**
 * Handles checkbox change: same toggle semantics as row tap.
 */
final class ItemCheckedListener implements Function1 {

	final int index;
	final MutableState selection;

	ItemCheckedListener(int index, MutableState selection) {
		this.index = index;
		this.selection = selection;
	}

	/**
	 * The checked argument is not read. The index is removed if present and added if absent, so
	 * the result depends only on the current set.
	 */
	public final void setItemChecked(boolean checked) {
		this.selection.setValue(DialogMultiSelect.selectedItems(this.selection).contains(index) ? SetsKt.minus(
				DialogMultiSelect.selectedItems(this.selection), index)
				: SetsKt.plus(DialogMultiSelect.selectedItems(this.selection), index));
	}

	@Override
	public Object invoke(Object o) {
		setItemChecked((Boolean) o);
		return kotlin.Unit.INSTANCE;
	}
}
