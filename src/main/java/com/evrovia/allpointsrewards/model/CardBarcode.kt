/*
 * Mutable, nullable barcode description, type, value and readable value, made Parcelable by
 * writing the four strings in declaration order and reading them back in that same order.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Response of the barcode on the pay card for use
 * */
data class CardBarcode(var description: String?, var type: String?, var value: String?,
                       var humanReadableValue: String?) : Parcelable {
    /**
     * Null fields are allowed here, because writeString stores null and readString returns it, so
     * no field needs a default.
     */
    override fun writeToParcel(dest: Parcel, fla: Int) {
        dest.writeString(description)
        dest.writeString(type)
        dest.writeString(value)
        dest.writeString(humanReadableValue)
    }

    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()
    )

    override fun describeContents(): Int { return 0 }

    /**
     * Because the fields are var, changing one after parceling also changes equals and hashCode.
     */
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<CardBarcode> =
                object : Parcelable.Creator<CardBarcode> {
            override fun createFromParcel(source: Parcel): CardBarcode = CardBarcode(source)
            override fun newArray(size: Int): Array<CardBarcode?> = arrayOfNulls(size)
        }
    }
}
