/*
 * Makes the pump-code card parcelable so it can be stored in a fragment's arguments Bundle and
 * rebuilt by Android.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.cards

import android.os.Parcel
import android.os.Parcelable

/**
 * The code the user enters at the pump.
 */
class TokenCard(title: String, val message: String, val token: String) : BaseCard(title), Parcelable {

    /**
     * Reads title, message and token in the same order writeToParcel writes them. A null string
     * fails the !! check and throws.
     */
    constructor(source: Parcel) : this(source.readString()!!, source.readString()!!, source.readString()!!)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(message)
        dest.writeString(token)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TokenCard> = object : Parcelable.Creator<TokenCard> {
            override fun createFromParcel(source: Parcel): TokenCard = TokenCard(source)
            override fun newArray(size: Int): Array<TokenCard?> = arrayOfNulls(size)
        }
    }
}
