/*
 * Adapts the expandable search field to an AutoCompleteTextView whose drop-down lists items.
 * Picking an item wraps it in a private SelectedState that goes through setState. setState then
 * stores the item as selectedItem, copies its name into the text, tells the DropDownItemListener
 * and closes the drop-down before the base class records the state. Collapsing or clearing drops
 * the stored item. Clearing reports onItemCleared only when an item was actually selected.
 */
package com.mellelor.pos.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.AutoCompleteTextView
import app.model.Client
import app.model.NamedEntity
import app.model.Product

class AutoCompleteImageView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) :
        ExpandableSearchView<AutoCompleteTextView>(context, attributeSet, defStyle) {

    private var onItemListener: DropDownItemListener? = null
    private var selectedItem: NamedEntity? = null

    private fun setItemState(item: Any?) {
        setState(SelectedState(item))
    }


    override fun collapse() {
        selectedItem = null
        super.collapse()
    }

    override fun showExpandedState() {

        // Restores the remembered item's name, or empty text when none, so reopening shows the
        // last choice.
        searchTextView.setText(selectedItem?.name ?: "")
        searchTextView.dismissDropDown()
        super.showExpandedState()
    }

    override fun setState(newState: ViewState) {
        if (newState is SelectedState) {
            val item = newState.item
            try {
                selectedItem = item as NamedEntity
            } catch (e: ClassCastException) {
                if (item is Product) {
                    selectedItem = item as NamedEntity?
                } else if (item is Client) {
                    selectedItem = item as NamedEntity?
                }
            }

            // Setting a non-empty name fires the base text watcher, which calls setState with a
            // FilledState and starts the debounced search. The super call below then replaces
            // currentState with this SelectedState.
            searchTextView.setText(selectedItem?.name ?: "")
            onItemListener?.onItemSelected(item)
            searchTextView.dismissDropDown()
        }
        // The base setState has no branch for SelectedState, so it only stores it as currentState
        // and logs it.
        super.setState(newState)
        Log.d("AutoCompleteImageView", "setState: " + currentState.javaClass.simpleName + " view " + labelText)
    }


    override fun clearSearchText() {
        if (selectedItem != null) {
            selectedItem = null
            onItemListener?.onItemCleared()
        }
        super.clearSearchText()
    }

    fun setOnDropDownItemListener(onItemListener: DropDownItemListener) {
        this.onItemListener = onItemListener
    }

    fun <T> setItemsList(items: List<T>) {
        if (minified) {
            // -1 is ViewGroup.LayoutParams.MATCH_PARENT when used as the drop-down width.
            searchTextView.dropDownWidth = -1
        }
        val adapter = DropDownAdapter<T>(items, context)
        adapter.setOnItemSelected { item -> setItemState(item) }
        searchTextView.setAdapter(adapter)
    }

    interface DropDownItemListener {
        fun onItemSelected(item: Any?)
        fun onItemCleared()
    }

    private class SelectedState(internal val item: Any?) : ViewState()

    companion object {

        const val DEFAULT_GAP = 8
    }
}
