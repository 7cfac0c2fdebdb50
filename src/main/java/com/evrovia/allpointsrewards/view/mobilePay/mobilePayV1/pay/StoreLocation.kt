/*
 * Mutable store record holding id, name, address, coordinates, city, state and an optional Android
 * Location, passed through intents or bundles as a Parcelable. The parcel constructor reads fields
 * in exactly the order writeToParcel writes them. Adding, removing or moving a field means
 * changing both together.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay

import android.location.Location
import android.os.Parcel
import android.os.Parcelable

class StoreLocation(
    var id: String?,
    var name: String?,
    private var address: String?,
    var latitude: Double,
    var longitude: Double,
    var city: String?,
    var state: String?,
    var location: Location?
) : Parcelable {

    /**
     * Nullable strings and the location can come back as null; the class loader lets
     * readParcelable rebuild the Location.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable<Location>(StoreLocation::class.java.classLoader)
    )

    override fun describeContents(): Int {
        return 0
    }
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(address)
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        parcel.writeString(city)
        parcel.writeString(state)
        parcel.writeParcelable(location, 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<StoreLocation> {
            override fun createFromParcel(parcel: Parcel): StoreLocation {
                return StoreLocation(parcel)
            }

            override fun newArray(size: Int): Array<StoreLocation?> {
                return arrayOfNulls(size)
            }
        }
    }
}
