/*
 * Holds a card with a title, a message, an index and a cancel transaction, and carries it through
 * a Parcel. The Parcel constructor reads fields in exactly the order writeToParcel writes them,
 * and CREATOR hands that constructor to the platform.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.cards

import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.model.CancelCardTransaction

class CancelCardItem : BaseCard, Parcelable {
    val message: String
    val index: Int
    val cancelPump: CancelCardTransaction

    constructor(title: String, message: String, index: Int, cancelPump: CancelCardTransaction) :
            super(title) {
        this.message = message
        this.index = index
        this.cancelPump = cancelPump
    }

    /**
     * Reads title, message, index, then the transaction; each !! throws if the Parcel held null
     * there, so writers must never write a null string or transaction.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readInt(),
        source.readParcelable<CancelCardTransaction>(
            CancelCardTransaction::class.java.classLoader
        )!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(message)
        dest.writeInt(index)
        dest.writeParcelable(cancelPump, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CancelCardItem> = object : Parcelable.Creator<CancelCardItem> {
            override fun createFromParcel(source: Parcel): CancelCardItem {
                return CancelCardItem(source)
            }

            override fun newArray(size: Int): Array<CancelCardItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
