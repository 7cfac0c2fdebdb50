/*
 * Holds a store card's location, open state and supported transaction types, and carries it
 * through a Parcel. writeToParcel and the Parcel constructor must keep the same field order, since
 * values are read back by position alone.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.cards

import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.model.PayTransactionType

class StoreCardItem : BaseCard, Parcelable {
    val id: String
    val name: String
    val addressLine1: String
    val addressLine2: String
    val latitude: Double
    val longitude: Double
    val open: Boolean
    /**
     * Transaction types this store supports; after a Parcel round trip the list comes back as an
     * ArrayList.
     */
    val supportedTransactionTypes: List<PayTransactionType>

    constructor(
        title: String,
        id: String,
        name: String,
        addressLine1: String,
        addressLine2: String,
        latitude: Double,
        longitude: Double,
        open: Boolean,
        supportedTransactionTypes: List<PayTransactionType>
    ) : super(title) {
        this.id = id
        this.name = name
        this.addressLine1 = addressLine1
        this.addressLine2 = addressLine2
        this.latitude = latitude
        this.longitude = longitude
        this.open = open
        this.supportedTransactionTypes = supportedTransactionTypes
    }

    /**
     * Each !! throws when the Parcel held a null string, so every string field must be non-null
     * when written.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readDouble(),
        source.readDouble(),
        source.readInt() == 1,
        ArrayList<PayTransactionType>().also {
            // Fills a fresh ArrayList using PayTransactionType's class loader, matching writeList
            // below.
            source.readList(it, PayTransactionType::class.java.classLoader)
        }
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(addressLine1)
        dest.writeString(addressLine2)
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
        // The boolean travels as an int: true is written as 1, and on reading only 1 gives true
        // while any other value gives false.
        dest.writeInt(if (open) 1 else 0)
        dest.writeList(supportedTransactionTypes)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StoreCardItem> = object : Parcelable.Creator<StoreCardItem> {
            override fun createFromParcel(source: Parcel): StoreCardItem {
                return StoreCardItem(source)
            }

            override fun newArray(size: Int): Array<StoreCardItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
