/*
 * Store picker page. The type and pump fields hold the user's choices, and the local refresh
 * function recomputes the pump button and confirm button from them after every change. Types are
 * picked in a horizontal TransactionTypeAdapter. The pump number comes back through the activity
 * as SelectionListener after it, as TransactionListener, opens the picker.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.cards

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.model.PayTransactionType
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.TransactionListener
import com.evrovia.ontherun.R

/**
 * One store of the store picker: its address, the transaction types it supports and, for a pump
 * at a store that needs one, the pump number. Confirming goes to the parent ItemActionListener.
 */
class StoreCardFragment : Fragment() {

    /**
     * Fields rather than locals, so the listeners and refresh share them. They are not saved, so a
     * recreated view starts with nothing chosen.
     */
    private var type: PayTransactionType? = null
    private var pump: Int? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_store_card_mobile_pay, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val card = arguments?.getParcelable<StoreCardItem>(ARG_CARD) ?: return
        view.findViewById<TextView>(R.id.title).text = card.title
        view.findViewById<TextView>(R.id.name).text = card.name
        view.findViewById<TextView>(R.id.addressLine1).text = card.addressLine1
        view.findViewById<TextView>(R.id.addressLine2).text = card.addressLine2
        val pumpButton = view.findViewById<Button>(R.id.pump)
        val confirm = view.findViewById<Button>(R.id.confirm)
        // A store with exactly one type has it preselected. With several or none, type stays null
        // and confirm is disabled until the user picks one.
        type = card.supportedTransactionTypes.singleOrNull()
        fun refresh() {
            // A pump is required only at an open store with the PUMP type. For example, open, PUMP
            // and no pump gives a visible pump button and a disabled confirm.
            val needsPump = card.open && type == PayTransactionType.PUMP
            pumpButton.visibility = if (needsPump) View.VISIBLE else View.GONE
            pumpButton.text = pump?.let { getString(R.string.pump_number, it.toString()) } ?: getString(R.string.select_pump_number_with_colon)
            confirm.isEnabled = type != null && (!needsPump || pump != null)
        }
        view.findViewById<RecyclerView>(R.id.transactionTypes).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            // Items carry only the initial selection.
            adapter = TransactionTypeAdapter(card.supportedTransactionTypes.map { TransactionItem(it, it == type) }) {
                type = it
                refresh()
            }
        }
        // The index listener is registered before the picker is requested, so it is in place when
        // a pick is reported.
        pumpButton.setOnClickListener {
            (activity as? SelectionListener)?.setIndexListener { index ->
                pump = index
                refresh()
            }
            (activity as? TransactionListener)?.showSelectPump(pump)
        }
        confirm.setOnClickListener {
            // Nothing happens while type is null or when the parent fragment is not an
            // ItemActionListener.
            type?.let { (parentFragment as? ItemActionListener)?.onItemAction(card, it, pump) }
        }
        // Sets the button states once before any tap.
        refresh()
    }

    companion object {
        private const val ARG_CARD = "storeCard"

        fun newInstance(card: StoreCardItem) = StoreCardFragment().apply {
            arguments = Bundle().apply { putParcelable(ARG_CARD, card) }
        }
    }
}
