/*
 * The reply to both the transaction report call and the transaction results call: an optional
 * Error plus an optional list of TransactionResult, made Parcelable.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.view.encodeParcelable

data class TransactionResultsResponse(val Error: Error?, val TransactionResults: List<TransactionResult>?) : Parcelable {
    /**
     * Reads the Error first, then the list through TransactionResult.CREATOR, mirroring
     * writeToParcel. A null list written by writeTypedList reads back as null from
     * createTypedArrayList.
     */
    constructor(source: Parcel) : this(
            source.readParcelable<Error>(com.evrovia.allpointsrewards.model.Error::class.java.classLoader),
            source.createTypedArrayList(TransactionResult.CREATOR)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        encodeParcelable(Error)
        writeTypedList(TransactionResults)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TransactionResultsResponse> = object : Parcelable.Creator<TransactionResultsResponse> {
            override fun createFromParcel(source: Parcel): TransactionResultsResponse = TransactionResultsResponse(source)
            override fun newArray(size: Int): Array<TransactionResultsResponse?> = arrayOfNulls(size)
        }
    }
}
