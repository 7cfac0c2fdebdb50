/*
 * Holds one store's location, merchant and point-of-sale details so Android can pass it between
 * components in a Parcel. writeToParcel writes the fields in a fixed order. The Parcel
 * constructor, reached through CREATOR, reads them back in that same order.
 */
package com.evrovia.allpointsrewards.model

import android.os.Parcel
import android.os.Parcelable

data class Store (
    val City: String,
    val DistanceMiles: Double,
    val Latitude: Double,
    val Longitude: Double,
    val MerchantID: String,
    val MerchantName: String,
    val PosType: Int,
    val State: String,
    val StoreCode: String,
    val StoreDescription: String,
    val StoreID: String,
    val StoreName: String,
    val Street: String,
    val Zip: String,
    val supportedTransactionTypes: List<PayTransactionType>): Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them, so reordering either side
     * shifts every later value. A null string slot in the parcel makes !! throw.
     */
    constructor(source: Parcel) : this(
        source.readString()!!, source.readDouble(), source.readDouble(), source.readDouble(), source.readString()!!, source.readString()!!, source.readInt(), source.readString()!!, source.readString()!!, source.readString()!!, source.readString()!!, source.readString()!!, source.readString()!!, source.readString()!!, arrayListOf<PayTransactionType>().apply {
            // Fills a new ArrayList with the transaction types, using that class's loader to
            // rebuild each element.
            source.readList(this, PayTransactionType::class.java.classLoader)
        }
    ) {
    }


    /**
     * The write order here must match the Parcel constructor field for field, with the list
     * written last.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(City)
        dest.writeDouble(DistanceMiles)
        dest.writeDouble(Latitude)
        dest.writeDouble(Longitude)
        dest.writeString(MerchantID)
        dest.writeString(MerchantName)
        dest.writeInt(PosType)
        dest.writeString(State)
        dest.writeString(StoreCode)
        dest.writeString(StoreDescription)
        dest.writeString(StoreID)
        dest.writeString(StoreName)
        dest.writeString(Street)
        dest.writeString(Zip)
        dest.writeList(supportedTransactionTypes)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where the Android framework looks
         * for it when rebuilding a Store.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Store> = object : Parcelable.Creator<Store> {
            override fun createFromParcel(source: Parcel): Store {
                return Store(source)
            }

            override fun newArray(size: Int): Array<Store?> {
                return arrayOfNulls(size)
            }
        }
    }


}
