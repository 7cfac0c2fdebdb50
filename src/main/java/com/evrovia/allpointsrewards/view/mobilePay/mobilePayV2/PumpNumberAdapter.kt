/*
 * Lists a header row followed by one button per pump in a RecyclerView and reports the pump the
 * user taps. Position 0 is always the header and positions 1 through pumpCount are pumps, so an
 * adapter position equals the pump number it shows. selectedPump is the only mutable state. A tap
 * on a different pump updates it, rebinds every row so that only the tapped button looks selected,
 * and then calls pumpSelectedListener.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.ontherun.R

class PumpNumberAdapter(
  private val pumpCount: Int,
  private var selectedPump: Int,
  private val pumpSelectedListener: (Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  companion object {
    private const val TYPE_HEADER = 0
    private const val TYPE_PUMP = 1
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    return when (viewType) {
      TYPE_HEADER -> {
        val view = LayoutInflater.from(parent.context)
          .inflate(R.layout.choose_pump_header, parent, false)
        HeaderViewHolder(view)
      }

      TYPE_PUMP -> {
        val view = LayoutInflater.from(parent.context)
          .inflate(R.layout.pump_number, parent, false)
        PumpViewHolder(view)
      }

      else -> null!!
    }
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    when (holder.itemViewType) {
      TYPE_HEADER -> bindHeader(holder as? HeaderViewHolder)
      TYPE_PUMP -> bindPumpButton(holder as? PumpViewHolder, position)
    }
  }

  private fun bindHeader(holder: HeaderViewHolder?) {
    holder?.headerText?.text = holder?.itemView?.context?.getString(R.string.select_pump_number_with_colon)
  }

  private fun bindPumpButton(holder: PumpViewHolder?, pumpNumber: Int) {
    holder?.pumpButton?.apply {
      // Both branches set the selected flag and the text color because recycled views otherwise
      // keep the look of the pump they showed before.
      if (selectedPump == pumpNumber) {
        isSelected = true
        setTextColor(ContextCompat.getColor(context, R.color.white))
      } else {
        isSelected = false
        setTextColor(ContextCompat.getColor(context, R.color.black_54))
      }
      text = pumpNumber.toString()

      setOnClickListener {
        // Tapping the pump that is already selected does nothing, so the listener fires only when
        // the selection changes.
        if (selectedPump == pumpNumber) {
          return@setOnClickListener
        }
        selectedPump = pumpNumber
        // A full refresh is needed because the previously selected button, at another position,
        // must also be rebound to its unselected look.
        notifyDataSetChanged()
        pumpSelectedListener.invoke(pumpNumber)
      }
    }
  }

  /**
   * One extra row is for the header: pumpCount 4 gives 5 items, with pump buttons at positions 1
   * to 4.
   */
  override fun getItemCount(): Int = pumpCount + 1

  override fun getItemViewType(position: Int): Int {
    return when (position) {
      0 -> TYPE_HEADER
      else -> TYPE_PUMP
    }
  }

  class HeaderViewHolder(v: View) : RecyclerView.ViewHolder(v) {
    val headerText : TextView = itemView.findViewById(R.id.pump_header)
  }

  class PumpViewHolder(v: View) : RecyclerView.ViewHolder(v) {
    val pumpButton: Button = itemView.findViewById(R.id.pump_number)
  }
}
