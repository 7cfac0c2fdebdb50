/*
 * Drives a ViewPager and its TabLayout from a list of LauncherTab entries. setTabs must run first:
 * it stores the tabs, finds the views, links the tabs to the pager and registers a listener that
 * calls each tab's onViewed when it is selected. setupPager then installs the adapter, fires
 * onViewed for the current page and restores the index kept by saveSelectedTab.
 */
package com.evrovia.allpointsrewards.view.launcher

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.evrovia.ontherun.R

class TabbedPagerController(private val activity: AppCompatActivity) {

    private lateinit var tabFragments: List<LauncherTab>
    lateinit var pager: ViewPager
    private lateinit var viewPagerOnPageChangeListener: ViewPager.OnPageChangeListener
    /**
     * Null until saveSelectedTab runs, and setupPager reapplies it.
     */
    var selectedTab: Int? = null

    fun setupPager() {

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the fragment of the visible page
        // reaches the resumed state.
        pager.adapter = object: FragmentPagerAdapter(activity.supportFragmentManager,
            FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getPageTitle(position: Int): CharSequence? = tabFragments.getOrNull(position)?.title

            // The factory runs only when the adapter needs a new fragment for that position.
            override fun getItem(position: Int) = tabFragments[position].factory()

            override fun getCount() = tabFragments.size

        }

        // This is called by hand because setting the adapter doesn't report the first page as
        // selected. If selectedTab then moves the pager, the listener reports that page as well.
        viewPagerOnPageChangeListener.onPageSelected(pager.currentItem)
        selectedTab?.also {
            pager.currentItem = it
        }
    }

    fun saveSelectedTab() {
        selectedTab = pager.currentItem
    }

    fun setTabs(myTabFragments: List<LauncherTab>) {
        tabFragments = myTabFragments
        pager = activity.findViewById<ViewPager>(R.id.view_pager)!!
        val tabLayout: TabLayout = activity.findViewById<TabLayout>(R.id.tabs)!!
        tabLayout.setupWithViewPager(pager)

        // Keeps two pages on each side alive, so with three tabs no page is destroyed while
        // swiping.
        pager.offscreenPageLimit = 2
        viewPagerOnPageChangeListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float,
                positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                tabFragments[position].onViewed()
            }
        }
        pager.addOnPageChangeListener(viewPagerOnPageChangeListener)
    }
}
