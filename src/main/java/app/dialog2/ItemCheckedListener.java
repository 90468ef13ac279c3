package app.dialog2;

import G6.X_2;

import K.q0_2;

import S6.l_2;

/**
 * Handles checkbox change: same toggle semantics as row tap.
 */
final class ItemCheckedListener implements l_2 {

	final int index;
	final q0_2 selection;

	ItemCheckedListener(int index, q0_2 selection) {
		this.index = index;
		this.selection = selection;
	}

	/**
	 * The result depends only on whether index is already in the set, not on checked, so this
	 * matches ItemToggleAction exactly.
	 */
	public final void setItemChecked(boolean checked) {
		this.selection.setValue(DialogMultiSelect.selectedItems(this.selection).contains(index) ? X_2.d(
				DialogMultiSelect.selectedItems(this.selection), index)
				: X_2.f(DialogMultiSelect.selectedItems(this.selection), index));
	}

	@Override
	public Object j(Object o) {
		setItemChecked((Boolean) o);
		return F6.F_2.a;
	}
}
