/*
 * Carries one fuel purchase record, with its store, pump, approval code and optional sale items,
 * across Android Parcel boundaries. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, and CREATOR sends all unparcelling through that constructor.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

data class FuelTransactionResult (
        val Amount: Double,
        val CurrencyType: String,
        val MerchantID: String,
        val NpcApprovalCode: String,
        val PosType: Int,
        val StoreCode: String,
        val StoreDescription: String,
        val StoreID: Int,
        val TransactionDate: String,
        val TransactionID: String,
        val PumpID: String,
        val UnitsOfMeasure: String,
        val SalesItems: ArrayList<SaleItem>?) : Parcelable {
    /**
     * Each string is read with !!, so a parcel that holds a null string for any of these fields
     * throws NullPointerException here; only SalesItems may come back null.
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
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.createTypedArrayList(SaleItem.CREATOR)
    )

    override fun describeContents() = 0

    /**
     * Values are read back only by position, so any write added, removed or reordered here needs
     * the same change in the Parcel constructor.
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
        writeString(PumpID)
        writeString(UnitsOfMeasure)
        writeTypedList(SalesItems)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FuelTransactionResult> = object : Parcelable.Creator<FuelTransactionResult> {
            override fun createFromParcel(source: Parcel): FuelTransactionResult = FuelTransactionResult(source)
            override fun newArray(size: Int): Array<FuelTransactionResult?> = arrayOfNulls(size)
        }
    }
}
