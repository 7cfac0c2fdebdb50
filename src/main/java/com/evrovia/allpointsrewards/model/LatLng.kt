/*
 * Holds a latitude/longitude pair whose parts may be null. It parcels them through ParcelUtils,
 * which writes lat and then lng and reads them back in that order.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.view.ParcelUtils

data class LatLng(val lat: Double?, val lng: Double?) : Parcelable {
    constructor(source: Parcel) : this(
            ParcelUtils.decodeDouble(source),
            ParcelUtils.decodeDouble(source)
    )

    override fun describeContents() = 0

    /**
     * Renders as "lat,lng", for example 51.5,-0.12. A null part prints as the text null.
     */
    override fun toString(): String {
        return "$lat,$lng"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        ParcelUtils.encodeDouble(dest, lat)
        ParcelUtils.encodeDouble(dest, lng)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LatLng> = object : Parcelable.Creator<LatLng> {
            override fun createFromParcel(source: Parcel): LatLng = LatLng(source)
            override fun newArray(size: Int): Array<LatLng?> = arrayOfNulls(size)
        }
    }
}
