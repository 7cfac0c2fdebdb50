/*
 * Holds one receipt line (item text, price and a currency string) as a Parcelable, so it can be
 * passed between Android components; the parcel constructor reads fields back in the order
 * writeToParcel writes them.
 */
package com.evrovia.allpointsrewards.view.mobilePay

import android.os.Parcel
import android.os.Parcelable

data class ReceiptLineItem(
    val item: String,
    val price: Double,
    val currencyType: String
) : Parcelable {
    /**
     * Field order must match writeToParcel; if either string was written as null, the !! check
     * throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readDouble(),
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(item)
        parcel.writeDouble(price)
        parcel.writeString(currencyType)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ReceiptLineItem> {
            override fun createFromParcel(parcel: Parcel) = ReceiptLineItem(parcel)

            override fun newArray(size: Int) = arrayOfNulls<ReceiptLineItem?>(size)
        }
    }
}
