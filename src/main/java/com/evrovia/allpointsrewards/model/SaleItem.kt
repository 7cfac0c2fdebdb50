/*
 * A parcelable sale line with a required amount and description, plus an optional price and
 * quantity.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable

data class SaleItem(
        val Amount: Double,
        val Description: String,
        val Price: Double? = null,
        val Quantity: Double? = null
) : Parcelable {
    /**
     * Mirrors the order used by writeToParcel. Description is asserted non-null with !!, so a
     * parcel holding null there throws NullPointerException.
     */
    constructor(source: Parcel) : this(
            source.readDouble(),
            source.readString()!!,
            source.readValue(Double::class.java.classLoader) as Double?,
            source.readValue(Double::class.java.classLoader) as Double?
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeDouble(Amount)
        writeString(Description)
        // writeValue records the value's type, so a null Price or Quantity comes back as null
        // rather than 0.0.
        writeValue(Price)
        writeValue(Quantity)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SaleItem> = object : Parcelable.Creator<SaleItem> {
            override fun createFromParcel(source: Parcel): SaleItem =
                    SaleItem(source)

            override fun newArray(size: Int): Array<SaleItem?> =
                    arrayOfNulls(size)
        }
    }
}
