/*
 * Parcelable carrier for an authorized transaction: the shared MobilePayArgs2 fields plus the
 * authorization pair. writeToParcel and the Parcel constructor must handle the fields in the same
 * order. Android uses CREATOR to rebuild the object.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.model.CardData
import com.evrovia.allpointsrewards.model.Store

/**
 * An in-store transaction authorized by a Zipline login; the token (second of the authorization
 * pair) is what the store scans.
 */
class AuthorizedMobilePayData(
    val authorization: Pair<String, String>,
    location: Location,
    store: Store,
    ziplineCard: CardData,
    mobileId: CardData
) : MobilePayArgs2(location, store, ziplineCard, mobileId), Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Pair is Serializable, so it goes through Java serialization. The write order
        // (authorization, location, store, cardData, altCardData) must match the reading
        // constructor.
        dest.writeSerializable(authorization)
        dest.writeParcelable(location, 0)
        dest.writeParcelable(store, 0)
        dest.writeParcelable(cardData, 0)
        dest.writeParcelable(altCardData, 0)
    }

    override fun describeContents(): Int = 0

    /**
     * Reads in the write order. Each !! throws if that value was written as null, and the cast
     * assumes the serialized pair holds two Strings.
     */
    constructor(source: Parcel) : this(
        @Suppress("UNCHECKED_CAST")
        (source.readSerializable() as Pair<String, String>),
        source.readParcelable<Location>(Location::class.java.classLoader)!!,
        source.readParcelable<Store>(Store::class.java.classLoader)!!,
        source.readParcelable<CardData>(CardData::class.java.classLoader)!!,
        source.readParcelable<CardData>(CardData::class.java.classLoader)!!
    )

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AuthorizedMobilePayData> = object : Parcelable.Creator<AuthorizedMobilePayData> {
            override fun createFromParcel(source: Parcel): AuthorizedMobilePayData = AuthorizedMobilePayData(source)
            override fun newArray(size: Int): Array<AuthorizedMobilePayData?> = arrayOfNulls(size)
        }
    }
}
