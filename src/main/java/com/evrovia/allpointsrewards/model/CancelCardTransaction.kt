/*
 * Immutable data naming a session, token, store pump and merchant, made Parcelable so it can
 * travel in a Parcel; writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.view.encodeParcelable

data class CancelCardTransaction(
        val SessionID: String,

        val Token: String,

        val Store: StorePump,

        val MerchantID: String
) : Parcelable {
    override fun writeToParcel(dest: Parcel, fla: Int) {
        dest.writeString(SessionID)
        dest.writeString(Token)
        // Store is written with the view-package encodeParcelable extension but read with
        // readParcelable, so the two must stay compatible.
        dest.encodeParcelable(Store)
        dest.writeString(MerchantID)
    }

    /**
     * Each !! throws if that field reads back as null.
     */
    constructor(source: Parcel) : this(
            source.readString()!!,
            source.readString()!!,
            source.readParcelable<StorePump>(StorePump::class.java.classLoader)!!,
            source.readString()!!
    )

    override fun describeContents(): Int { return 0 }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<CancelCardTransaction> =
                object : Parcelable.Creator<CancelCardTransaction> {
            override fun createFromParcel(source: Parcel): CancelCardTransaction =
                    CancelCardTransaction(source)
            override fun newArray(size: Int): Array<CancelCardTransaction?> =
                    arrayOfNulls(size)
        }
    }
}
