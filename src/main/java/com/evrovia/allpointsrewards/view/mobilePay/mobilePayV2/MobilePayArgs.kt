/*
 * Carries a result code, an authorization pair, a location, a store and two cards between Android
 * components as a Parcelable; the superclass holds the last four. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.model.CardData
import com.evrovia.allpointsrewards.model.Store

class MobilePayArgs(
    val code: Int,
    val authorization: Pair<String, String>,
    location: Location,
    store: Store,
    ziplineCard: CardData,
    mobileId: CardData
) : MobilePayArgs2(location, store, ziplineCard, mobileId), Parcelable {

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(code)
        // Pair is Serializable, so it goes through writeSerializable, and the Parcel constructor
        // casts it back without a check.
        dest.writeSerializable(authorization)
        dest.writeParcelable(location, 0)
        dest.writeParcelable(store, 0)
        // These two are read back by position as ziplineCard and then mobileId, so their order
        // must match the constructor.
        dest.writeParcelable(cardData, 0)
        dest.writeParcelable(altCardData, 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MobilePayArgs> = object : Parcelable.Creator<MobilePayArgs> {
            override fun createFromParcel(source: Parcel): MobilePayArgs = MobilePayArgs(source)
            override fun newArray(size: Int): Array<MobilePayArgs?> = arrayOfNulls(size)
        }
    }

    /**
     * A null read from any Parcelable field throws through !!, so each of these fields must be
     * written non-null.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readSerializable() as Pair<String, String>,
        source.readParcelable<Location>(Location::class.java.classLoader)!!,
        source.readParcelable<Store>(Store::class.java.classLoader)!!,
        source.readParcelable<CardData>(CardData::class.java.classLoader)!!,
        source.readParcelable<CardData>(CardData::class.java.classLoader)!!
    )
}
