/*
 * Immutable pair of optional corner points, made Parcelable by writing both corners in a fixed
 * order that the Parcel constructor reads back the same way, with CREATOR letting Android rebuild
 * instances.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable

/* Response class for Geocode data - google places api response */
data class Bounds(
        /* fields */
        val northeast: LatLng?,
        val southwest: LatLng?) : Parcelable {

    /* write parcelable */
    override fun writeToParcel(dest: Parcel, fla: Int) {
        // Order must match the Parcel constructor, northeast first and then southwest; a null
        // corner is read back as null.
        dest.writeParcelable(northeast, 0)
        dest.writeParcelable(southwest, 0)
    }

    /* read from parcel */
    constructor(source: Parcel) : this(
            source.readParcelable<LatLng>(LatLng::class.java.classLoader),
            source.readParcelable<LatLng>(LatLng::class.java.classLoader)
    )

    override fun describeContents(): Int { return 0 }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Bounds> = object : Parcelable.Creator<Bounds> {
            override fun createFromParcel(source: Parcel): Bounds = Bounds(source)
            override fun newArray(size: Int): Array<Bounds?> = arrayOfNulls(size)
        }
    }
}
