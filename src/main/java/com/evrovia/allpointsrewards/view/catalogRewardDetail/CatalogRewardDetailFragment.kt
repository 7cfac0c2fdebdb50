/*
 * Shows the reward catalog screen: it looks up an already-added CatalogRewardRetainedFragment,
 * subscribes to its result stream, and hands the same stream to a pager adapter that builds one
 * page per reward item. A successful result sets the points message, and an error result finishes
 * the host activity. Both subscriptions go into a CompositeDisposable that is created in
 * onViewCreated and disposed in onDestroyView. The status bar is switched to a darker shade while
 * the view exists and switched back when it is destroyed. The retained fragment must already be in
 * the activity's fragment manager when onCreate runs, or the cast there throws.
 */
package com.evrovia.allpointsrewards.view.catalogRewardDetail

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.either.Either
import com.evrovia.allpointsrewards.model.CatalogRewardsResponse
import com.evrovia.allpointsrewards.view.changeStatusBarColor
import com.evrovia.allpointsrewards.view.darkenColor
import com.evrovia.allpointsrewards.view.getTintedDrawableOrNull
import com.evrovia.ontherun.R
import io.reactivex.disposables.CompositeDisposable

class CatalogRewardDetailFragment : Fragment() {
    /**
     * Read from R.color.primaryDark in onCreate, and left at 0 if there is no context at that
     * point.
     */
    private var primaryDarkColor: Int = 0
    /**
     * A darker shade of primaryDarkColor, used for the status bar while this fragment's view
     * exists.
     */
    private var darkenedColor: Int = 0
    /**
     * A new instance is made in each onViewCreated, because a disposed CompositeDisposable
     * immediately disposes anything added to it later.
     */
    private lateinit var onViewCreatedCompositeDisposable: CompositeDisposable
    private lateinit var catalogRewardRetainedFragment: CatalogRewardRetainedFragment

    override fun onDestroyView() {
        super.onDestroyView()
        // Passes the two colors in the reverse order from onViewCreated, so the status bar goes
        // back to primaryDark.
        requireActivity().changeStatusBarColor(darkenedColor, primaryDarkColor)
        // Ends both the text subscription and the adapter's subscription, so neither writes to a
        // destroyed view.
        onViewCreatedCompositeDisposable.dispose()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_catalog, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context?.let { primaryDarkColor = ContextCompat.getColor(it, R.color.primaryDark) }
        darkenedColor = darkenColor(primaryDarkColor)

        (requireActivity() as AppCompatActivity)
                .run {
                    // The tag must match the one addRetainedFragment uses, which is the class's
                    // canonical name. A missing fragment makes this non-null cast throw.
                    catalogRewardRetainedFragment = supportFragmentManager.findFragmentByTag(CatalogRewardRetainedFragment::class.java.canonicalName)
                            as CatalogRewardRetainedFragment
                }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireActivity().changeStatusBarColor(primaryDarkColor, darkenedColor)

        view.findViewById<Toolbar>(R.id.toolbar)!!
                .apply {
                    navigationIcon = getTintedDrawableOrNull(R.drawable.ic_close_circle, R.color.white)
                    // The close icon removes this fragment by popping the back stack.
                    setNavigationOnClickListener { fragmentManager?.popBackStack() }
                }

        val pointsAccruedTextView = view.findViewById<TextView>(R.id.points_accrued_message)!!

        onViewCreatedCompositeDisposable = CompositeDisposable()

        // The stream replays its latest result, so a recreated view shows the last response at
        // once without a new request.
        catalogRewardRetainedFragment.observeResults()
                .subscribe {
                    when (it) {
                        is Either.Right -> {
                            // The location half of the pair is not needed here.
                            val (_, catalogRewards: CatalogRewardsResponse) = it.value
                            pointsAccruedTextView.text = catalogRewards.pointsAccruedMessage
                        }
                        is Either.Left -> requireActivity().finish()
                    }
                }.run {
                    onViewCreatedCompositeDisposable.add(this)
                }

        view.findViewById<ViewPager>(R.id.catalog_pager)!!
                .apply {
                    // A negative margin of 36dp, converted to pixels for this screen's density,
                    // makes adjacent pages overlap.
                    pageMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            -36f, resources.displayMetrics)
                            .toInt()

                    // Keeps two pages on each side of the current one alive.
                    offscreenPageLimit = 2

                    // Uses childFragmentManager so that the page fragments are nested inside this
                    // fragment.
                    CatalogRewardPagerAdapter(childFragmentManager, catalogRewardRetainedFragment.observeResults())
                            // Unsubscribe when this fragment's view is destroyed
                            .apply { onViewCreatedCompositeDisposable.add(subscription) }
                            .let { adapter = it }
                }
    }

    companion object
}
