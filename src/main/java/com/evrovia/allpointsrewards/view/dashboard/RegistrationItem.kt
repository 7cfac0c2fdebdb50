/*
 * Binds the dashboard's sign-in prompt row, keyed by the registration entry's id. Its only
 * behaviour is a button that opens the registration screen through the shared click listener. The
 * listener is set on every bind, so a recycled holder never keeps a different handler.
 */
package com.evrovia.allpointsrewards.view.dashboard

import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.model.dashboard.Dashboard
import com.evrovia.allpointsrewards.view.ListItem
import com.evrovia.ontherun.R

data class RegistrationItem(private val registration: Dashboard.Registration) : ListItem() {
    override fun getKey(): String = registration.id

    override fun getLayoutResId(): Int = R.layout.registration_item

    override fun createViewHolder(view: View): RecyclerView.ViewHolder {
        return RegistrationViewHolder(view)
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder) {
        holder as RegistrationViewHolder
        holder.signInButton.setOnClickListener(RegistrationClickListener)
    }

    class RegistrationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val signInButton: Button = view.findViewById<Button>(R.id.sign_in_button)!!
    }
}
