/*
 * Shows payment options in a RecyclerView, with a radio button for the selected option and a label
 * and icon chosen by each option's preference code. Each view holder sends taps on its root layout
 * to the adapter's onClickItem. That method finds the row position through the RecyclerView passed
 * in, clears every option's selection flag, reports the tapped option to the callback and then
 * redraws all rows. The adapter itself never sets isSelected to 1, so after a tap the redrawn rows
 * show whatever selection the callback has written into the shared model list.
 */
package product.clicklabs.jugnoo.driver.stripe.wallet.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.driver.R
import product.clicklabs.jugnoo.driver.adapters.ItemListener
import product.clicklabs.jugnoo.driver.stripe.wallet.model.PaymentOptionModel

class PaymentOptionsAdapter(private val activity: Activity, private val rv: RecyclerView,
                             private var paymentOptions: List<PaymentOptionModel>, private val callback: Callback)
    : RecyclerView.Adapter<PaymentOptionsAdapter.ViewHolderPaymentOption>(), ItemListener {

    interface Callback {
        fun onPaymentOptionClick(pos:Int, paymentOptionModel: PaymentOptionModel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderPaymentOption {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_payment_option, parent, false)
        return ViewHolderPaymentOption(view, this)
    }

    override fun getItemCount(): Int {
        return paymentOptions.size
    }

    override fun onBindViewHolder(holder: ViewHolderPaymentOption, position: Int) {
        // The radio is checked only when isSelected equals 1. It is set on every bind because
        // recycled holders keep the previous row's state.
        holder.itemView.findViewById<RadioButton>(R.id.rbPaymentOption).isChecked = paymentOptions[position].isSelected == 1
        when (paymentOptions[position].paymentOptionPref) {
            // Paytm wallet
            2 -> {
                holder.itemView.findViewById<ImageView>(R.id.ivPaymentOptionIcon).visibility = View.VISIBLE
                holder.itemView.findViewById<ImageView>(R.id.ivPaymentOptionIcon).setImageResource(R.drawable.ic_paytm_big)
                val linked = paymentOptions[position].linked == 1
                // The balance is shown only when linked is 1 and balance is non-null. For example,
                // linked 1 with balance 50 gives the wallet string followed by "(50)". Any other
                // case gives the add-wallet string.
                val wallet = if(linked && paymentOptions[position].balance != null) {
                    activity.getString(R.string.paytm_wallet) + "(" + paymentOptions[position].balance + ")"
                } else {
                    activity.getString(R.string.add_paytm_wallet)
                }
                holder.itemView.findViewById<TextView>(R.id.tvPaymentOption).text = wallet
            }

            // UPI / cards / netbanking
            6 ->{
                holder.itemView.findViewById<ImageView>(R.id.ivPaymentOptionIcon).visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.tvPaymentOption).text = activity.getString(R.string.upi_cards_netbanking)
            }

            else-> {
                // For other codes only the icon is hidden, and this branch does not set the label
                // text.
                holder.itemView.findViewById<ImageView>(R.id.ivPaymentOptionIcon).visibility = View.GONE
            }

        }
    }

    override fun onClickItem(parentView: View?, childView: View?) {
        // The tapped row's view is mapped to its layout position, which is NO_POSITION if the view
        // is not currently laid out.
        val pos = rv.getChildLayoutPosition(parentView!!)
        if (pos != RecyclerView.NO_POSITION) {
            if (childView!!.id == R.id.clRoot) {
                for (paymentOption in paymentOptions) {
                    paymentOption.isSelected = 0
                }
                // Flags are cleared before the callback and the list is refreshed after it, so the
                // redraw reflects any flag the callback sets.
                callback.onPaymentOptionClick(pos, paymentOptions[pos])
                notifyDataSetChanged()
            }
        }
    }


    inner class ViewHolderPaymentOption(view: View, listener: ItemListener) : RecyclerView.ViewHolder(view) {
        init {
            // The row view is passed as the parent and the root layout as the child, which matches
            // the id check in onClickItem.
            view.findViewById<ConstraintLayout>(R.id.clRoot).setOnClickListener {
                listener.onClickItem(view, view.findViewById<ConstraintLayout>(R.id.clRoot))
            }

        }
    }
}
