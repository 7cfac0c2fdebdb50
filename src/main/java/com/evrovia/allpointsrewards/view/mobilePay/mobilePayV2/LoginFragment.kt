/*
 * Zipline login form. newInstance uses a Bundle as the arguments, and onAttach requires the
 * hosting activity to be a LoginListener. onViewCreated fills the e-mail and error fields from the
 * arguments and passes the entered credentials to that listener when login is tapped. The fragment
 * sends nothing itself.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.evrovia.ontherun.R

/**
 * The Zipline login: e-mail ("email" prefills it), PIN and remember me. A previous failure is
 * shown from "error".
 */
class LoginFragment : Fragment() {

    private lateinit var callback: LoginListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Failing here means a wrong host crashes on attach rather than on the first login tap.
        callback = activity as? LoginListener
            ?: throw ClassCastException(activity.toString() + " must implement LoginListener")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_mobile_pay_login, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val email = view.findViewById<EditText>(R.id.email)
        val pin = view.findViewById<EditText>(R.id.pin)
        val remember = view.findViewById<CheckBox>(R.id.remember)
        arguments?.getString("email")?.let { email.setText(it) }
        view.findViewById<TextView>(R.id.error).apply {
            val error = arguments?.getString("error")
            text = error
            // A null, empty or blank error hides the view, so a first attempt shows no empty error
            // line.
            visibility = if (error.isNullOrBlank()) View.GONE else View.VISIBLE
        }
        view.findViewById<Button>(R.id.login).setOnClickListener {
            // Fields are passed exactly as typed, with no trimming or checks.
            callback.onCredentialsEntered(email.text.toString(), pin.text.toString(), remember.isChecked)
        }
    }

    companion object {
        fun newInstance(bundle: Bundle?) = LoginFragment().apply { arguments = bundle }
    }
}
