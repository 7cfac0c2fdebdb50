/*
 * Builds a greeting row whose text depends on whether the user's first name has loaded.
 * bindViewHolder casts the holder to SalutationViewHolder and sets its one text view from
 * firstNameState and the salutation's form.
 */
package com.evrovia.allpointsrewards.view.dashboard

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.model.dashboard.Dashboard
import com.evrovia.allpointsrewards.view.ListItem
import com.evrovia.allpointsrewards.view.dashboard.state.LoadState
import com.evrovia.allpointsrewards.view.getStringResource
import com.evrovia.ontherun.R

data class SalutationItem(
    private val salutation: Dashboard.Salutation,
    private val firstNameState: LoadState<String>
) : ListItem() {
    private val salutationId = salutation.id

    override fun getKey(): String = salutationId

    override fun createViewHolder(view: View): RecyclerView.ViewHolder =
        SalutationViewHolder(view)

    override fun getLayoutResId(): Int = R.layout.salutation_item

    override fun bindViewHolder(holder: RecyclerView.ViewHolder) {
        with(holder as SalutationViewHolder) {
            // Idle and Loading both show the bare hi string, so the row has text before any name
            // arrives. The when is used as a value, so it has to cover every LoadState case.
            textView.text = when (firstNameState) {
                LoadState.Idle -> {
                    getStringResource(R.string.hi)
                }
                LoadState.Loading -> {
                    getStringResource(R.string.hi)
                }
                is LoadState.Loaded -> {
                    // SimpleGreeting is the only form handled here, and any new form needs its own
                    // branch before this compiles.
                    when (salutation.form) {
                        Dashboard.Salutation.Form.SimpleGreeting ->
                            listOf<String?>(getStringResource(R.string.hi), firstNameState.value)
                                .joinToString(", ")
                    }
                }
            }
        }
    }

    class SalutationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView = view.findViewById<TextView>(R.id.salutation_text_view)!!
    }
}
