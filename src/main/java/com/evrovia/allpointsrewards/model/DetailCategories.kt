/*
 * Parcelable holder for a category's name, information text, image URL and group id, any of which
 * may be null.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class DetailCategories(val Name: String?,
                            val Information: String?,
                            val ImageUrl: String?,
                            val GroupId: String?) : Parcelable
{
    companion object
    {
        // @JvmField makes CREATOR a static field, which Android looks up to rebuild instances from
        // a Parcel.
        @JvmField
        val CREATOR: Parcelable.Creator<DetailCategories> = object : Parcelable.Creator<DetailCategories>
        {
            override fun createFromParcel(source: Parcel) = DetailCategories(source)
            override fun newArray(size: Int) = arrayOfNulls<DetailCategories>(size)
        }
    }

    // Reads the strings in the order writeToParcel writes them; changing one order without the
    // other shifts values into the wrong fields.
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString()
    )

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int)
    {
        dest.writeString(Name)
        dest.writeString(Information)
        dest.writeString(ImageUrl)
        dest.writeString(GroupId)
    }
}
