package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import android.location.Location
import android.os.Parcelable
import com.evrovia.allpointsrewards.model.CardData
import com.evrovia.allpointsrewards.model.Store

/**
 * What every mobile pay transaction carries: where the user was, the chosen store, the payment
 * card (cardData) and the Mobile ID card (altCardData). Subclasses write these to their Parcel.
 */
abstract class MobilePayArgs2(
    val location: Location,
    val store: Store,
    val cardData: CardData,
    val altCardData: CardData
) : Parcelable
