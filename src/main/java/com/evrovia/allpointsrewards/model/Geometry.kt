/*
 * Holds a geocoded location's point, bounds, viewport and location type, all nullable, and makes
 * the object Parcelable.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable

data class Geometry (
    val bounds: Bounds?,
    val location: LatLng?,
    val location_type: String?,
    val viewport: Bounds?
) : Parcelable {
    /**
     * Reads the four values in the same order writeToParcel writes them, and loads each nested
     * Parcelable with its own class's class loader.
     */
    constructor(source: Parcel) : this(
        source.readParcelable<Bounds?>(Bounds::class.java.classLoader),
        source.readParcelable<LatLng?>(LatLng::class.java.classLoader),
        source.readString(),
        source.readParcelable<Bounds?>(Bounds::class.java.classLoader)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest){
        // A null value may be written here, and readParcelable returns null for it, which fits the
        // nullable properties.
        writeParcelable(bounds, 0)
        writeParcelable(location, 0)
        writeString(location_type)
        writeParcelable(viewport, 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Geometry> = object : Parcelable.Creator<Geometry> {
            override fun createFromParcel(source: Parcel): Geometry = Geometry(source)
            override fun newArray(size: Int): Array<Geometry?> = arrayOfNulls(size)
        }
    }
}
