/*
 * Holds a barcode format code and a card number as a Parcelable value object. The Parcel
 * constructor reads the fields in the same order that writeToParcel writes them, and CREATOR uses
 * that constructor to rebuild instances.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable

data class PseudoCardNumber(val BarCodeFormat: Int, val CardNumber: String) : Parcelable {
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString()!!
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(BarCodeFormat)
        writeString(CardNumber)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PseudoCardNumber> = object : Parcelable.Creator<PseudoCardNumber> {
            override fun createFromParcel(source: Parcel): PseudoCardNumber = PseudoCardNumber(source)
            override fun newArray(size: Int): Array<PseudoCardNumber?> = arrayOfNulls(size)
        }
    }
}
