/*
 * Progress screen whose text is posted through a main-thread Handler after a delay. onViewCreated
 * schedules the text from the arguments, and updateLoaderText lets the host replace it later.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.evrovia.ontherun.R

/**
 * The mobile pay progress screen. Its text ("loaderText") is shown after "loaderTextDelayInMs".
 */
class MobilePayLoaderFragment : Fragment() {

    private val handler = Handler(Looper.getMainLooper())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_mobile_pay_loader, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments or without a delay key the delay is 0, so the text appears on the next
        // main-loop pass.
        updateLoaderText(arguments?.getString("loaderText"), arguments?.getLong("loaderTextDelayInMs") ?: 0L)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping pending posts stops a queued update from running after the view is gone.
        handler.removeCallbacksAndMessages(null)
    }

    fun updateLoaderText(text: String?, delay: Long) {
        // Only the latest request stays queued, so an older update with a longer delay cannot
        // overwrite a newer one.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            // If the view is null by then, nothing is set; a null text clears the label.
            view?.findViewById<TextView>(R.id.loaderText)?.text = text ?: ""
        }, delay)
    }

    companion object {
        fun newInstance(bundle: Bundle?) = MobilePayLoaderFragment().apply { arguments = bundle }
    }
}
