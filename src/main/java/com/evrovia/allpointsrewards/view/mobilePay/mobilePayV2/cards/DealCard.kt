/*
 * Parcelable page holding a title and a Deal. The constructor reads the title, then the deal, in
 * the order writeToParcel writes them, and CREATOR rebuilds it through that constructor.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.cards

import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.model.v2Service.Deal

/**
 * A deal offered at the pump, shown after the payment card.
 */
class DealCard(title: String, val deal: Deal) : BaseCard(title), Parcelable {

    /**
     * Each !! throws if that value was written as null.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readParcelable<Deal>(Deal::class.java.classLoader)!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeParcelable(deal, 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DealCard> = object : Parcelable.Creator<DealCard> {
            override fun createFromParcel(source: Parcel): DealCard = DealCard(source)
            override fun newArray(size: Int): Array<DealCard?> = arrayOfNulls(size)
        }
    }
}
