/*
 * Shows the Mobile ID screen from fragment_mobile_id_screen and tints the status bar while it is
 * visible. onCreate works out the two colors first, then onViewCreated and onDestroyView use them
 * in opposite orders. The toolbar's close button pops the fragment through hideMobileIdFragment.
 */
package com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.evrovia.allpointsrewards.view.changeStatusBarColor
import com.evrovia.allpointsrewards.view.darkenColor
import com.evrovia.allpointsrewards.view.getTintedDrawableOrNull
import com.evrovia.ontherun.R

class MobileIdFragment : Fragment() {

    /**
     * Both colors stay 0 if no context was attached during onCreate.
     */
    private var primaryColor = 0
    private var darkColor = 0

    companion object{
        fun createFragment() = MobileIdFragment()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Passes the same two colors as onViewCreated, in reverse order, when the view goes away.
        activity?.changeStatusBarColor(darkColor, primaryColor, 100)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mobile_id_screen, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        context?.let {
            primaryColor = ContextCompat.getColor(it, R.color.primaryDark)
            darkColor = darkenColor(primaryColor)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each toolbar access repeats findViewById on the same id, so the layout must contain
        // R.id.toolbar or these lines throw.
        requireView().findViewById<Toolbar>(R.id.toolbar).title = ""

        if (context != null)
            // The close icon is set only when a context is attached.
            requireView().findViewById<Toolbar>(R.id.toolbar).navigationIcon = getTintedDrawableOrNull(R.drawable.ic_close_circle, R.color.white)

        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            (activity as? AppCompatActivity)?.hideMobileIdFragment()
        }

        activity?.changeStatusBarColor(primaryColor, darkColor, 100)

    }
}
