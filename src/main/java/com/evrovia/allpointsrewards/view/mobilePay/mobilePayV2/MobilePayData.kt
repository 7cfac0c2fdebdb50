/*
 * Parcelable form of a transaction without authorization, holding only the MobilePayArgs2 fields.
 * CREATOR and the Parcel constructor rebuild it from what writeToParcel wrote.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.model.CardData
import com.evrovia.allpointsrewards.model.Store

/**
 * An in-store transaction that needs no Zipline authorization: the payment card number itself is
 * scanned.
 */
class MobilePayData(
    location: Location,
    store: Store,
    ziplineCard: CardData,
    mobileId: CardData
) : MobilePayArgs2(location, store, ziplineCard, mobileId), Parcelable {

    /**
     * Writes only the four shared fields, in the order the reading constructor expects. Unlike
     * AuthorizedMobilePayData, no pair comes first.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(location, 0)
        dest.writeParcelable(store, 0)
        dest.writeParcelable(cardData, 0)
        dest.writeParcelable(altCardData, 0)
    }

    override fun describeContents(): Int = 0

    /**
     * Each !! throws if the matching value was written as null.
     */
    constructor(source: Parcel) : this(
        source.readParcelable<Location>(Location::class.java.classLoader)!!,
        source.readParcelable<Store>(Store::class.java.classLoader)!!,
        source.readParcelable<CardData>(CardData::class.java.classLoader)!!,
        source.readParcelable<CardData>(CardData::class.java.classLoader)!!
    )

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MobilePayData> = object : Parcelable.Creator<MobilePayData> {
            override fun createFromParcel(source: Parcel): MobilePayData = MobilePayData(source)
            override fun newArray(size: Int): Array<MobilePayData?> = arrayOfNulls(size)
        }
    }
}
