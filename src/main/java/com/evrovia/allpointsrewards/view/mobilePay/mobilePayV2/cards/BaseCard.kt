package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.cards

import android.os.Parcelable

/**
 * A page of the mobile pay card pager; CardPagerAdapter picks the fragment for each kind.
 */
sealed class BaseCard(val title: String) : Parcelable
