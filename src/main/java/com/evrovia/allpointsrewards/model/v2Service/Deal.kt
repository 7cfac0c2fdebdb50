/*
 * Carries one deal's fields and lets Android pass it between components by flattening it into a
 * Parcel. writeToParcel writes the eight properties in declaration order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order, so adding or
 * reordering a property means changing both together. Nullable numbers and flags go through
 * ParcelUtils helpers, while strings and the image list use Parcel's own methods.
 */
package com.evrovia.allpointsrewards.model.v2Service

import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.model.CatalogRewardMedia
import com.evrovia.allpointsrewards.view.ParcelUtils

data class Deal(
    val id: Int?,

    val title: String?,

    val offer: String?,

    val images: List<String>?,

    val isFavorite: Boolean?,

    val isFeatured: Boolean?,

    val distanceInMilesValue: Double?,

    val media: List<CatalogRewardMedia>?
) : Parcelable {

    /**
     * Reads fields in exactly writeToParcel's order; media always comes back as a non-null list.
     */
    constructor(source: Parcel) : this(
        ParcelUtils.decodeInt(source),
        source.readString(),
        source.readString(),
        source.createStringArrayList(),
        ParcelUtils.decodeBoolean(source),
        ParcelUtils.decodeBoolean(source),
        ParcelUtils.decodeDouble(source),
        ArrayList<CatalogRewardMedia>().apply { source.readTypedList(this, CatalogRewardMedia.CREATOR) }.toList()
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        ParcelUtils.encodeInt(dest, id)
        dest.writeString(title)
        dest.writeString(offer)
        dest.writeStringList(images)
        ParcelUtils.encodeBoolean(dest, isFavorite)
        ParcelUtils.encodeBoolean(dest, isFeatured)
        ParcelUtils.encodeDouble(dest, distanceInMilesValue)
        // Media elements are written with CatalogRewardMedia's own writeToParcel. They are read back
        // with CatalogRewardMedia.CREATOR.
        dest.writeTypedList(media)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Deal> = object : Parcelable.Creator<Deal> {
            override fun createFromParcel(source: Parcel): Deal = Deal(source)

            override fun newArray(size: Int): Array<Deal?> = arrayOfNulls(size)
        }
    }
}
