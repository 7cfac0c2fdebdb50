/*
 * Message screen whose host activity must implement MessageListener, which onAttach checks.
 * onViewCreated shows the message argument, then either hides the action button or labels it and
 * wires it to the host's onAction.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.evrovia.ontherun.R

/**
 * Shows a mobile pay message ("message") and, when "buttonText" is given, a button that runs the
 * host's onAction.
 */
class MessageFragment : Fragment() {

    private lateinit var callback: MessageListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        callback = activity as? MessageListener
            ?: throw ClassCastException(activity.toString() + " must implement MessageListener")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_mobile_pay_message, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing message argument leaves the text empty.
        view.findViewById<TextView>(R.id.message).text = arguments?.getString("message")
        val button = view.findViewById<Button>(R.id.action)
        val buttonText = arguments?.getString("buttonText")
        // Only a null buttonText hides the button; an empty string still shows an empty button.
        if (buttonText == null) {
            button.visibility = View.GONE
        } else {
            button.text = buttonText
            // onAction is read at tap time, so the host may replace it after this view is built.
            button.setOnClickListener { callback.onAction() }
        }
    }

    companion object {
        fun newInstance(bundle: Bundle?) = MessageFragment().apply { arguments = bundle }
    }
}
