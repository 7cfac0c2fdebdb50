/*
 * Bottom sheet showing a grid of pump numbers, built by PumpNumberAdapter from the pumpCount and
 * selectedPump arguments. show is the entry point and writes those arguments. A tap reports the
 * pump to the activity if it is a SelectionListener, then closes the sheet.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.cards.SelectionListener
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.evrovia.ontherun.R

/**
 * Lets the user pick a pump number out of "pumpCount"; the pick goes to the host's
 * SelectionListener.
 */
class SelectPumpBottomSheetFragment : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_select_pump, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments give 0 pumps and selection 0.
        val pumpCount = arguments?.getInt(ARG_PUMP_COUNT) ?: 0
        val selected = arguments?.getInt(ARG_SELECTED) ?: 0
        view.findViewById<RecyclerView>(R.id.pumps).apply {
            // The header takes a whole row; pumps fill the grid after it.
            layoutManager = GridLayoutManager(context, COLUMNS).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    // With 4 columns and, say, 10 pumps, the rows are the header alone, then 4, 4
                    // and 2 pumps.
                    override fun getSpanSize(position: Int) = if (position == 0) COLUMNS else 1
                }
            }
            // If the activity is not a SelectionListener or has no onIndexSelected set, the pick
            // is dropped, but the sheet still closes.
            adapter = PumpNumberAdapter(pumpCount, selected) { pump ->
                (activity as? SelectionListener)?.onIndexSelected?.invoke(pump)
                dismiss()
            }
        }
    }

    companion object {
        private const val ARG_PUMP_COUNT = "pumpCount"
        private const val ARG_SELECTED = "selectedPump"
        private const val COLUMNS = 4

        fun show(fragmentManager: FragmentManager, pumpCount: Int, selectedPump: Int) {
            SelectPumpBottomSheetFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_PUMP_COUNT, pumpCount)
                    putInt(ARG_SELECTED, selectedPump)
                }
            }.show(fragmentManager, "select-pump")
        }
    }
}
