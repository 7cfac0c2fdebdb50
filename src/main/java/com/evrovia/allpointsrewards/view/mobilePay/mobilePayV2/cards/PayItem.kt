/*
 * Parcelable barcode page. writeToParcel and the Parcel constructor must agree on the order:
 * title, message, value, humanReadableValue, type.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.cards

import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.view.catalogRewardDetail.util.BarcodeType

/**
 * A barcode for the cashier to scan: the value drawn as the barcode type, with an optional text
 * form under it.
 */
class PayItem(
    title: String,
    val message: String,
    val value: String,
    val humanReadableValue: String?,
    val type: BarcodeType
) : BaseCard(title), Parcelable {

    /**
     * Only humanReadableValue may be null. The type travels as its enum name, and valueOf throws
     * if that name is not a BarcodeType constant.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString(),
        BarcodeType.valueOf(source.readString()!!)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(message)
        dest.writeString(value)
        dest.writeString(humanReadableValue)
        // The name, unlike the ordinal, still maps to the same constant if constants are
        // reordered.
        dest.writeString(type.name)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PayItem> = object : Parcelable.Creator<PayItem> {
            override fun createFromParcel(source: Parcel): PayItem = PayItem(source)
            override fun newArray(size: Int): Array<PayItem?> = arrayOfNulls(size)
        }
    }
}
