/*
 * Wraps the footer view with no bound data, for the row after the last place.
 */
package com.evrovia.allpointsrewards.view.placelist.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view)
