/*
 * Holds a set of profile strings and Boolean consent flags and flattens them into an Android
 * Parcel so the object can be passed between components. writeToParcel writes ten strings, then
 * six flag bytes, then the creation date string. The Parcel constructor reads them back in that
 * same order, so the two must always be changed together. Null and false flags both travel as byte
 * 0 and come back as false, never as null.
 */
package com.evrovia.allpointsrewards.view.registrationScreen.countries

import android.os.Parcel
import android.os.Parcelable

data class ProfileData(
    val email: String?,
    val firstName: String?,
    val lastName: String?,
    val mobile: String?,
    val altId: String?,
    val birthday: String?,
    val gender: String?,
    val address: String?,
    val zipCode: String?,
    val country: String?,
    val alcohol: Boolean?,
    val tobacco: Boolean?,
    val lottery: Boolean?,
    val emailNotifications: Boolean?,
    val notifications: Boolean?,
    val textMessage: Boolean?,
    val utcCreateDate: String?
) : Parcelable {
    /**
     * Each Boolean is true only when the byte read is exactly 1.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        1.toByte() == source.readByte(),
        1.toByte() == source.readByte(),
        1.toByte() == source.readByte(),
        1.toByte() == source.readByte(),
        1.toByte() == source.readByte(),
        1.toByte() == source.readByte(),
        source.readString()
    )

    override fun describeContents() = 0

    /**
     * A field inserted here between mobile and altId, without the same change in the constructor,
     * would shift every later read by one.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(email)
        writeString(firstName)
        writeString(lastName)
        writeString(mobile)
        writeString(altId)
        writeString(birthday)
        writeString(gender)
        writeString(address)
        writeString(zipCode)
        writeString(country)
        writeByte((if (alcohol == true) 1 else 0).toByte())
        writeByte((if (tobacco == true) 1 else 0).toByte())
        writeByte((if (lottery == true) 1 else 0).toByte())
        writeByte((if (emailNotifications == true) 1 else 0).toByte())
        writeByte((if (notifications == true) 1 else 0).toByte())
        writeByte((if (textMessage == true) 1 else 0).toByte())
        writeString(utcCreateDate)
    }

    companion object {
        /**
         * JvmField makes CREATOR a static field, which the Parcelable mechanism needs in order to
         * rebuild instances.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ProfileData> = object : Parcelable.Creator<ProfileData> {
            override fun createFromParcel(source: Parcel): ProfileData = ProfileData(source)
            override fun newArray(size: Int): Array<ProfileData?> = arrayOfNulls(size)
        }
    }

}
