/*
 * Holds an authorization pair along with the location, store and two card records of
 * MobilePayArgs2, and makes all of it Parcelable.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import com.evrovia.allpointsrewards.model.CardData
import com.evrovia.allpointsrewards.model.Store

class ZiplineCheckoutState(
  val authorization : Pair<String,String>,
  location: Location,
  store: Store,
  ziplineCard: CardData,
  mobileId: CardData
) : MobilePayArgs2(location, store, ziplineCard, mobileId), Parcelable {

  override fun writeToParcel(dest: Parcel, flags: Int) {
    // The write order is authorization, location, store, cardData, then altCardData. The Parcel
    // constructor reads the same order, with the last two going to the ziplineCard and mobileId
    // parameters.
    dest.writeSerializable(authorization)
    dest.writeParcelable(location, 0)
    dest.writeParcelable(store, 0)
    dest.writeParcelable(cardData, 0)
    dest.writeParcelable(altCardData, 0)
  }

  override fun describeContents(): Int {
    return 0
  }

  /**
   * The Pair is read back through an unchecked cast, and each !! turns a null parcelable read into
   * a NullPointerException.
   */
  constructor(source: Parcel)
      : this(
    source.readSerializable() as Pair<String,String>,
      source.readParcelable(Location::class.java.classLoader)!!,
      source.readParcelable(Store::class.java.classLoader)!!,
      source.readParcelable(CardData::class.java.classLoader)!!,
      source.readParcelable(CardData::class.java.classLoader)!!
  )

  companion object {
    // @JvmField exposes CREATOR as a static field, which is where Android looks for it when
    // unparceling.
    @JvmField
    val CREATOR = object : Parcelable.Creator<ZiplineCheckoutState> {
      override fun createFromParcel(source: Parcel): ZiplineCheckoutState {
        return ZiplineCheckoutState(source)
      }

      override fun newArray(size: Int): Array<ZiplineCheckoutState?> {
        return arrayOfNulls(size)
      }
    }
  }
}
