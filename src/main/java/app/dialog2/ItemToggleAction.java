/*
 * Row-click handler that flips one index in the shared selection. ListItemRenderer builds one for
 * each row and remembers it keyed on the row's index.
 */
package app.dialog2;

import kotlin.collections.SetsKt;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

/**
 * Handles row click: toggles the item's index in the selection.
 */
final class ItemToggleAction implements Function0 {
		final int index;
		final MutableState selection;

		ItemToggleAction(int index, MutableState selection) {
			this.index = index;
			this.selection = selection;
		}

		/**
		 * Builds a new set rather than mutating the current one. With a selection of {1, 3}, index
		 * 3 yields {1} and index 2 yields {1, 2, 3}; the state then notifies its readers.
		 */
		public final void toggleItem() {
			this.selection.setValue(DialogMultiSelect.selectedItems(this.selection).contains(index) ? SetsKt.minus(
					DialogMultiSelect.selectedItems(this.selection), index)
					: SetsKt.plus(DialogMultiSelect.selectedItems(this.selection), index));
		}

		@Override
		public Object invoke() {
			toggleItem();
			return kotlin.Unit.INSTANCE;
		}

	}
