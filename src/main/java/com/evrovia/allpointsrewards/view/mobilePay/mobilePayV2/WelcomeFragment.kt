/*
 * Shows the mobile pay welcome screen and forwards its resume events and button taps to the
 * hosting activity through WelcomeListener. The activity is captured as the callback in onAttach,
 * so every later callback call depends on that cast having succeeded. An activity that doesn't
 * implement the interface fails fast with a ClassCastException naming it. The pay, viewReceipts
 * and learnMore buttons each map to one listener method.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.evrovia.ontherun.R

class WelcomeFragment : androidx.fragment.app.Fragment() {
    lateinit var callback: WelcomeListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // Casts the activity rather than the context argument, and does so before the view
            // exists, so callback is set ahead of onViewCreated and onResume.
            callback = activity as WelcomeListener
        } catch (e: Exception) {
            throw ClassCastException(this.activity.toString() + " must implement WelcomeListener")
        }
    }

    override fun onResume() {
        super.onResume()
        // Reported on every resume, including returns from other screens, not only the first
        // display.
        callback.onScreenResumed()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mobile_pay_welcome, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Button>(R.id.pay).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                callback.onPayClicked()
            }
        })

        view.findViewById<Button>(R.id.viewReceipts)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    callback.onViewReceiptsClicked()
                }
            })

        view.findViewById<Button>(R.id.learnMore).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                callback.onLearnMoreClicked()
            }
        })
    }

    override fun onDetach() {
        super.onDetach()
    }

    companion object {
        fun newInstance(): WelcomeFragment {
            return WelcomeFragment()
        }
    }
}
