/*
 * Renders products as rows of name, quantity times price and line total, styled by the receipt
 * mode that ClientDisplay assigns. ClientDisplay replaces items and mode as a whole and then calls
 * notifyDataSetChanged, so rows are rebuilt rather than updated by position. Rows are left
 * untouched until a mode is set, and the medium mode hides every row.
 */
package app.clientdisplay

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.clientdisplay.ClientDisplay.ViewMode
import com.mellelor.pos.R
import printer2.Money
import printer2.formatAmount
import printer2.formatQuantity

internal class ReceiptAdapter(
    var items: List<DisplayProduct> = emptyList()
) : RecyclerView.Adapter<ReceiptAdapter.ItemViewHolder>() {

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val nameView = itemView.findViewById<View>(R.id.tvProductName) as TextView
        private val detailView = itemView.findViewById<TextView>(R.id.productDetails)
        private val totalView = itemView.findViewById<TextView>(R.id.tvItemTotal)

        /**
         * Reads the current item and mode at bind time; while mode is null, the row keeps whatever
         * it showed before.
         */
        fun bind() {
            val viewMode = mode ?: return
            val item = items[getPosition()]
            nameView.text = item.name
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, viewMode.fontSize)

            detailView.text = "${formatQuantity(item.quantity, 3, item.unit)} x ${Money(item.price)}"
            // Details use three quarters of the mode's font size: 30 sp gives 22.5 sp and 60 sp
            // gives 45 sp.
            detailView.setTextSize(TypedValue.COMPLEX_UNIT_SP, viewMode.fontSize * 0.75f)

            totalView.text = formatAmount(item.totalCost, 2)
            totalView.setTextSize(TypedValue.COMPLEX_UNIT_SP, viewMode.fontSize)

            val params: LinearLayout.LayoutParams
            // Compact rows wrap their height. Large rows match the list's height, so each row is
            // as tall as the list. Any other mode hides the row and leaves its layout params
            // unchanged.
            when (viewMode) {
                is ViewMode.ReceiptMode.CompactReceiptMode -> {
                    itemView.visibility = View.VISIBLE
                    params = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                }

                is ViewMode.ReceiptMode.LargeReceiptMode -> {
                    itemView.visibility = View.VISIBLE
                    params = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                }

                else -> {
                    itemView.visibility = View.GONE
                    return
                }
            }
            itemView.layoutParams = params
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.client_receipt_item, parent, false) as CardView
        return ItemViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind()
    }

    var mode: ViewMode.ReceiptMode? = null

    /**
     * Sum of the line totals; an empty list gives 0.0.
     */
    fun getTotal(): Double {
        return items.sumOf { it.totalCost }
    }

}
