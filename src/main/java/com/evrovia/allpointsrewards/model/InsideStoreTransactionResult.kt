/*
 * Carries one in-store transaction record and passes it between Android components as a Parcel.
 * writeToParcel writes the ten fields in declaration order. The Parcel constructor, reached
 * through CREATOR, reads them back in that same order.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable

data class InsideStoreTransactionResult(
        val Amount: Double,
        val CurrencyType: String,
        val MerchantID: String,
        val NpcApprovalCode: String,
        val PosType: Int,
        val StoreCode: String,
        val StoreDescription: String,
        val StoreID: Int,
        val TransactionDate: String,
        val TransactionID: String)
    : Parcelable {
    /**
     * Reads the fields by position, so these calls must match writeToParcel one for one. Any null
     * string read here makes the !! throw NullPointerException.
     */
    constructor(source: Parcel) : this(
            source.readDouble(),
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readInt(),
            source.readString()!!,
            source.readString()!!,
            source.readInt(),
            source.readString()!!,
            source.readString()!!
    )

    override fun describeContents() = 0

    /**
     * Changing, adding or reordering a write here needs the same change in the Parcel constructor,
     * or later fields are read as the wrong types.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeDouble(Amount)
        writeString(CurrencyType)
        writeString(MerchantID)
        writeString(NpcApprovalCode)
        writeInt(PosType)
        writeString(StoreCode)
        writeString(StoreDescription)
        writeInt(StoreID)
        writeString(TransactionDate)
        writeString(TransactionID)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InsideStoreTransactionResult> = object : Parcelable.Creator<InsideStoreTransactionResult> {
            override fun createFromParcel(source: Parcel): InsideStoreTransactionResult = InsideStoreTransactionResult(source)
            override fun newArray(size: Int): Array<InsideStoreTransactionResult?> = arrayOfNulls(size)
        }
    }
}
