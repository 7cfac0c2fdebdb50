/*
 * Parcelable receipt row holding a place, a date, an optional total, receipt text, optional line
 * items and the row's UI expanded flag. The parcel constructor reads the fields back in exactly
 * the order writeToParcel writes them. equals and hashCode cover the same fields, including
 * isExpanded.
 */
package com.evrovia.allpointsrewards.view.mobilePay

import android.os.Parcel
import android.os.Parcelable

class ReceiptItem(
    val placeName: String,
    val placeAddress: String,
    val dateTime: String,
    val total: Double?,
    val currencyType: String,
    val receiptText: String,
    val receiptLineItems: List<ReceiptLineItem>? = null,
    var isExpanded: Boolean = false
) : Parcelable {

    /**
     * Reads must mirror writeToParcel field for field. The non-null assertions hold because those
     * String fields are non-null when written.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readValue(Double::class.java.classLoader) as Double?,
        source.readString()!!,
        source.readString()!!,
        source.createTypedArrayList(ReceiptLineItem.CREATOR),
        source.readInt() == 1
    )

    override fun describeContents(): Int = 0

    /**
     * The nullable total goes through writeValue so that null survives the round trip.
     * writeTypedList of null is read back by createTypedArrayList as null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(placeName)
        dest.writeString(placeAddress)
        dest.writeString(dateTime)
        dest.writeValue(total)
        dest.writeString(currencyType)
        dest.writeString(receiptText)
        dest.writeTypedList(receiptLineItems)
        // Booleans are stored as 1 or 0 and decoded by comparing with 1.
        dest.writeInt(if (isExpanded) 1 else 0)
    }

    /**
     * Toggling isExpanded changes equality, so two copies of the same receipt compare unequal once
     * one is expanded.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReceiptItem) return false
        return placeName == other.placeName &&
                placeAddress == other.placeAddress &&
                dateTime == other.dateTime &&
                total == other.total &&
                currencyType == other.currencyType &&
                receiptText == other.receiptText &&
                receiptLineItems == other.receiptLineItems &&
                isExpanded == other.isExpanded
    }

    /**
     * This is the usual 31-multiplier combination over the same fields as equals. Null total and
     * null line items add 0, and the expanded flag adds 1 or 0.
     */
    override fun hashCode(): Int {
        var result = placeName.hashCode()
        result = 31 * result + placeAddress.hashCode()
        result = 31 * result + dateTime.hashCode()
        result = 31 * result + (total?.hashCode() ?: 0)
        result = 31 * result + currencyType.hashCode()
        result = 31 * result + receiptText.hashCode()
        result = 31 * result + (receiptLineItems?.hashCode() ?: 0)
        result = 31 * result + (if (isExpanded) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "ReceiptItem(placeName=$placeName, placeAddress=$placeAddress, dateTime=$dateTime, " +
                "total=$total, currencyType=$currencyType, receiptText=$receiptText, " +
                "receiptLineItems=$receiptLineItems, isExpanded=$isExpanded)"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReceiptItem?> = object : Parcelable.Creator<ReceiptItem?> {
            override fun createFromParcel(source: Parcel): ReceiptItem = ReceiptItem(source)

            override fun newArray(size: Int): Array<ReceiptItem?> = arrayOfNulls(size)
        }
    }
}
