package app.dialog2;

import G6.X_2;

import K.q0_2;

/**
 * Handles row click: toggles the item's index in the selection.
 */
final class ItemToggleAction implements S6.a_2 {
		final int index;
		final q0_2 selection;

		ItemToggleAction(int index, q0_2 selection) {
			this.index = index;
			this.selection = selection;
		}

		/**
		 * Flips membership of index: it is removed when present and added when absent. The key is
		 * the row position, so reordering items moves ticks to other entries.
		 */
		public final void toggleItem() {
			this.selection.setValue(DialogMultiSelect.selectedItems(this.selection).contains(index) ? X_2.d(
					DialogMultiSelect.selectedItems(this.selection), index)
					: X_2.f(DialogMultiSelect.selectedItems(this.selection), index));
		}

		@Override
		public Object c() {
			toggleItem();
			return F6.F_2.a;
		}

	}
