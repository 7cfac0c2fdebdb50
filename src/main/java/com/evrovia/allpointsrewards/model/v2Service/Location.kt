package com.evrovia.allpointsrewards.model.v2Service

import android.os.Parcel
import android.os.Parcelable

/**
 * Location of a retailer deal.
 */
data class Location(
    /** The first line of a street address. */
    val addressLine1: String?,

    /** The second line of a street address. */
    val addressLine2: String?,

    /** The city or town reference for the location. */
    val city: String?,

    /** The country reference for the location. */
    val country: String?,

    /** The latitude of the location. */
    val latitude: Double?,

    /** The longitude of the location. */
    val longitude: Double?,

    /** The state reference for the location. */
    val state: String?,

    /** The postal code of the location.  Typically the zip code. */
    val postalCode: String?,

    /** Time zone in ID format. */
    val timeZone: String?,

    /** The phone number used by the location. */
    val phoneNumber: String?,
) : Parcelable {

    /**
     * Reads must stay in exactly the same order and with the same types as writeToParcel. A Parcel
     * holds no field names, so a swap silently shifts every later value.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readValue(Double::class.java.classLoader) as Double?,
        source.readValue(Double::class.java.classLoader) as Double?,
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString()
    )

    /**
     * Nothing here is a file descriptor, so this is always 0.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(addressLine1)
        dest.writeString(addressLine2)
        dest.writeString(city)
        dest.writeString(country)
        // writeValue tags the value with its type, which lets a null Double survive the round
        // trip. writeDouble cannot hold null.
        dest.writeValue(latitude)
        dest.writeValue(longitude)
        dest.writeString(state)
        dest.writeString(postalCode)
        dest.writeString(timeZone)
        dest.writeString(phoneNumber)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Location> = object : Parcelable.Creator<Location> {
            override fun createFromParcel(source: Parcel): Location = Location(source)

            override fun newArray(size: Int): Array<Location?> = arrayOfNulls(size)
        }
    }
}
