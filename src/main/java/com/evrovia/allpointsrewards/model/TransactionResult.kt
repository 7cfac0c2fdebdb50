/*
 * Holds one transaction's outcome (an optional fuel part, an optional inside-store part and a
 * status code) as a Parcelable, so it can be carried in a Parcel. The secondary constructor and
 * writeToParcel must handle the three fields in the same order, or reading back will mix them up.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.view.encodeParcelable

data class TransactionResult(val FuelTransactionResult: FuelTransactionResult?,
                             val InsideStoreTransactionResult: InsideStoreTransactionResult?,
                             val TransactionStatus: Int) : Parcelable {
    /**
     * Reads in the same order writeToParcel writes, and passes each nested type's class loader so
     * its Parcelable can be found.
     */
    constructor(source: Parcel) : this(
            source.readParcelable<FuelTransactionResult>(com.evrovia.allpointsrewards.model.FuelTransactionResult::class.java.classLoader),
            source.readParcelable<InsideStoreTransactionResult>(com.evrovia.allpointsrewards.model.InsideStoreTransactionResult::class.java.classLoader),
            source.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        dest.encodeParcelable(FuelTransactionResult)
        dest.encodeParcelable(InsideStoreTransactionResult)
        writeInt(TransactionStatus)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TransactionResult> = object : Parcelable.Creator<TransactionResult> {
            override fun createFromParcel(source: Parcel): TransactionResult = TransactionResult(source)
            override fun newArray(size: Int): Array<TransactionResult?> = arrayOfNulls(size)
        }
    }
}
