/*
 * Carries an optional confirmation title and message as a Parcelable. writeToParcel writes title
 * then message, and the Parcel constructor reads them back in that same order. Changing either
 * order would swap the fields.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable

data class ConfirmationDialog(val title: String?,
                              val message: String?) : Parcelable {
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString()
    )

    /**
     * A null dest writes nothing.
     */
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(title)
        dest?.writeString(message)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ConfirmationDialog> = object : Parcelable.Creator<ConfirmationDialog> {
            override fun createFromParcel(source: Parcel): ConfirmationDialog = ConfirmationDialog(source)
            override fun newArray(size: Int): Array<ConfirmationDialog?> = arrayOfNulls(size)
        }
    }
}
