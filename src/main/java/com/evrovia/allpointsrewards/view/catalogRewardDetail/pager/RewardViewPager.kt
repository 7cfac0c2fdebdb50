package com.evrovia.allpointsrewards.view.catalogRewardDetail.pager

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/**
 * The pager of a catalog reward's media pages in fragment_reward_detail.
 */
class RewardViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs)
