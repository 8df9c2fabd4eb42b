/*
 * Base adapter for the checkout's payment-mode lists. It inflates one row layout per mode, fills
 * the row from its mode in onBindViewHolder, and routes a row click to onItemClick, which
 * subclasses override to reach their screen. paymentModes is protected and mutable, so a subclass
 * can swap the whole list; after that it has to notify the adapter itself.
 */
package com.payu.ui.model.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.PaymentMode
import com.payu.ui.IdRes
import com.payu.ui.LayoutIds

/**
 * The checkout's lists of payment modes: each row shows the mode's name (else its first option's
 * bank name, else its type) and sub-text, and a click goes to onItemClick.
 */
abstract class PaymentModeAdapter(protected var paymentModes: ArrayList<PaymentMode>) :
    RecyclerView.Adapter<PaymentModeAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Either view may be absent from the inflated layout, so onBindViewHolder uses safe calls
         * on both.
         */
        val name = view.findViewById<TextView>(IdRes.tvPaymentModeName)
        val subText = view.findViewById<TextView>(IdRes.tvPaymentModeSubText)
    }

    /**
     * This does nothing here, so a click on a subclass that does not override it is ignored.
     */
    open fun onItemClick(paymentMode: PaymentMode) {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(LayoutIds.payu_payment_mode_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val paymentMode = paymentModes[position]
        holder.name?.text = paymentMode.name ?: paymentMode.optionDetail?.firstOrNull()?.bankName ?: paymentMode.type?.name
        val subText = paymentMode.l1OptionSubText ?: paymentMode.optionDetail?.firstOrNull()?.subText
        holder.subText?.text = subText
        // The sub-text falls back the same way the name does. A null or empty value hides the view
        // so the row leaves no blank space. Visibility is set on every bind because a recycled row
        // keeps the previous row's state.
        holder.subText?.visibility = if (subText.isNullOrEmpty()) View.GONE else View.VISIBLE
        // The listener captures this position's mode, so each rebind replaces the listener of a
        // recycled row.
        holder.itemView.setOnClickListener { onItemClick(paymentMode) }
    }

    override fun getItemCount() = paymentModes.size
}
