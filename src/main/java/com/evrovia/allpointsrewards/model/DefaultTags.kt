/*
 * Carries up to three tag image URLs and a reward count. Gson reads it from JSON through the
 * serialized names, and it passes between Android components as a Parcelable.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The only constructor reads from a Parcel. Property initializers run from top to bottom, so they
 * consume three strings and then an int, the same order that writeToParcel writes them.
 */
class DefaultTags(source: Parcel) : Parcelable {
    @SerializedName("TagImageURL1")
    var tagImageURL1: String? = source.readString()

    @SerializedName("TagImageURL2")
    var tagImageURL2: String? = source.readString()

    @SerializedName("TagImageURL3")
    var tagImageURL3: String? = source.readString()

    @SerializedName("TotalRewardCount")
    var totalRewardCount: Int = source.readInt()

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(tagImageURL1)
        dest.writeString(tagImageURL2)
        dest.writeString(tagImageURL3)
        dest.writeInt(totalRewardCount)
    }

    /**
     * Returns zero because the object holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DefaultTags> = object : Parcelable.Creator<DefaultTags> {
            override fun createFromParcel(source: Parcel): DefaultTags {
                return DefaultTags(source)
            }

            override fun newArray(size: Int): Array<DefaultTags?> {
                return arrayOfNulls(size)
            }
        }
    }
}
