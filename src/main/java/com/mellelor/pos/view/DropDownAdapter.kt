/*
 * Supplies AutoCompleteTextView suggestions from a fixed item list. The Filter builds the matching
 * sublist in performFiltering, which runs on a worker thread. publishResults then swaps it into
 * shownItems, which getCount, getItem and getView read. Row text and matching both use nameOf.
 */
package com.mellelor.pos.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import app.model.NamedEntity

/**
 * Suggestions of an AutoCompleteTextView: the items whose name contains the typed text, ignoring
 * case. A tapped row goes to the onItemSelected listener, which sets the field's text itself.
 */
class DropDownAdapter<T>(private val items: List<T>, private val context: Context) : BaseAdapter(), Filterable {

    /**
     * Starts as the full list and is replaced by each published filter result; this adapter never
     * changes items itself.
     */
    private var shownItems: List<T> = items
    private var onItemSelected: ((T) -> Unit)? = null

    fun setOnItemSelected(listener: (T) -> Unit) {
        onItemSelected = listener
    }

    override fun getCount(): Int = shownItems.size

    override fun getItem(position: Int): T = shownItems[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled row is reused only if it is a TextView; otherwise the platform one-line
        // dropdown row is inflated.
        val view = (convertView as? TextView) ?: LayoutInflater.from(context)
                .inflate(android.R.layout.simple_dropdown_item_1line, parent, false) as TextView
        val item = getItem(position)
        view.text = nameOf(item)
        // Set on every bind so a recycled row reports the item it now shows, not an earlier one.
        view.setOnClickListener { onItemSelected?.invoke(item) }
        return view
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // Null or blank input matches everything; "  ab " matches any name containing "ab" in
            // any case.
            val text = constraint?.toString()?.trim() ?: ""
            val found = if (text.isEmpty()) items else items.filter { nameOf(it).contains(text, ignoreCase = true) }
            return FilterResults().apply {
                values = found
                count = found.size
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // A missing or non-list result falls back to the full list.
            shownItems = (results?.values as? List<T>) ?: items
            if (shownItems.isEmpty()) notifyDataSetInvalidated() else notifyDataSetChanged()
        }

        override fun convertResultToString(resultValue: Any?): CharSequence = nameOf(resultValue)
    }

    /**
     * A NamedEntity with a null name, or any other object, falls back to toString; null gives "".
     */
    private fun nameOf(item: Any?): String = (item as? NamedEntity)?.name ?: item?.toString() ?: ""
}
