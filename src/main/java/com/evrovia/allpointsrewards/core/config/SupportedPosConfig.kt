/*
 * Holds three optional FlagPair entries and makes them Parcelable by writing each one in turn with
 * writeParcelable. A null entry is written as a null marker and read back as null, so a default
 * instance round-trips unchanged. The Parcel constructor reads the entries in the order first,
 * second, third, matching writeToParcel; reordering either side would shift values between fields.
 */
package com.evrovia.allpointsrewards.core.config

import android.os.Parcel
import android.os.Parcelable

open class SupportedPosConfig(
    val first: FlagPair? = null,
    val second: FlagPair? = null,
    val third: FlagPair? = null
) : Parcelable {
    @Suppress("UNCHECKED_CAST")
    constructor(source: Parcel) : this(
        source.readParcelable<FlagPair>(FlagPair::class.java.classLoader),
        source.readParcelable<FlagPair>(FlagPair::class.java.classLoader),
        source.readParcelable<FlagPair>(FlagPair::class.java.classLoader)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeParcelable(first, 0)
        writeParcelable(second, 0)
        writeParcelable(third, 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SupportedPosConfig> =
            object : Parcelable.Creator<SupportedPosConfig> {
                override fun createFromParcel(source: Parcel): SupportedPosConfig =
                    SupportedPosConfig(source)

                override fun newArray(size: Int): Array<SupportedPosConfig?> = arrayOfNulls(size)
            }
    }
}

/**
 * Used while no config has been stored: no POS has any transaction type enabled.
 */
val DEFAULT_POS_CONFIG = SupportedPosConfig()
